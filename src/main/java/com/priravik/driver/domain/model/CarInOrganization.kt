/*
 * Gson-mapped status of a car within an organization. Its defaults are a free-ride status with
 * grey colour, plus a read-only check.
 */
package com.priravik.driver.domain.model

import com.google.gson.annotations.SerializedName

data class CarInOrganization(
    @SerializedName("Id")           var carId: Long? = null,
    @SerializedName("StatusName")   var statusName: String? = null,
    @SerializedName("StatusCode")   var statusCode: CarStatusCode = CarStatusCode.FREE_RIDE,
    @SerializedName("StatusColor")  var statusColor: String = "#898989",
    @SerializedName("DriverAutoBundle")  var autoBundle: Long = 0,
    @SerializedName("IsReadOnly")   var isReadOnly: Int? = 0
) {
    /**
     * A null isReadOnly fails the comparison, so it counts as read-only, as does any value other
     * than 0.
     */
    fun isNotReadOnly(): Boolean {
        return try {
            isReadOnly == 0
        } catch (ignore: Exception) {
            true
        }
    }
}
