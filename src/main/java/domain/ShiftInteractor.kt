package domain

import android.content.Context
import api.ApiException
import com.google.gson.reflect.TypeToken
import com.priravik.driver.network.RequestRunner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import model.Shift
import network.networkComponent

/**
 * The driver's shifts from the server ("GetShifts"); buying ("BuyShift", paid from the balance)
 * or activating ("ActivateShift") one loads the list again for every observer.
 */
class ShiftInteractor(private val context: Context) {
    private val changes = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    fun observeShifts(): Flow<List<Shift>> = flow {
        emit(shifts())
        changes.collect { emit(shifts()) }
    }

    suspend fun buyShift(item: Shift) = command("BuyShift", item)

    suspend fun activateShift(item: Shift) = command("ActivateShift", item)

    private suspend fun shifts(): List<Shift> = call("GetShifts", emptyMap(), object : TypeToken<List<Shift>>() {}) ?: emptyList()

    private suspend fun command(name: String, item: Shift) {
        call(name, mapOf("Id" to item.id.toString()), object : TypeToken<String>() {})
        changes.emit(Unit)
    }

    /** The named call's decoded answer; a failed call throws. */
    private suspend fun <T> call(name: String, params: Map<String, String>, type: TypeToken<T>): T? = withContext(Dispatchers.IO) {
        val outcome = RequestRunner.perform<T>(networkComponent(context).apiClient, type.type) { RequestRunner.callNamed(it, name, params) }
        if (!outcome.result.success) throw ApiException(outcome.result.code, outcome.result.message.orEmpty())
        outcome.data
    }
}
