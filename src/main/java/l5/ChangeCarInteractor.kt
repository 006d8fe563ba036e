package l5

import android.content.Context
import com.google.gson.JsonObject
import com.priravik.driver.network.RequestRunner
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.networkComponent
import ql.Car
import ql.CarsResult

/** How a change to the cars went, and the message for the driver. */
class CarActionResult(val success: Boolean = false, val message: String? = null) {
    val isSuccess: Boolean get() = success
}

/**
 * The driver's cars on the server: `GET api/v1/profile/cars` lists them,
 * `POST api/v1/profile/cars/{id}/select` makes one active, `POST api/v1/profile/cars/{id}/remove`
 * removes one. A failed call throws, with the server's message.
 */
class ChangeCarInteractor(context: Context) {
    private val client = networkComponent(context).apiClient

    /** The add-car page of the last load. */
    var addCarUrl: String? = null
        private set

    suspend fun loadCars(): CarsResult = call<CarsResult> { it.send("GET", "api/v1/profile/cars") }.also { addCarUrl = it.addCarUrl }

    suspend fun saveCar(car: Car): CarActionResult = call { it.postText("api/v1/profile/cars/${car.id}/select", JsonObject()) }

    suspend fun removeCar(car: Car): CarActionResult = call { it.postText("api/v1/profile/cars/${car.id}/remove", JsonObject()) }

    private suspend inline fun <reified T> call(noinline request: (network.ApiClient) -> String): T = withContext(Dispatchers.IO) {
        val outcome = RequestRunner.perform<T>(client, T::class.java, request)
        outcome.data ?: throw IOException(outcome.result.message)
    }
}
