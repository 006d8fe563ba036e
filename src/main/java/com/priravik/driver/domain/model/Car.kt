package com.priravik.driver.domain.model

import com.google.gson.annotations.SerializedName

/** One of the driver's cars, shown by its name in car pickers and organization lists. */
data class Car(
    @SerializedName("AutoName") val autoName: String? = null,
    @SerializedName("Id") val id: String? = null,
)
