package com.priravik.driver.domain.model

/** What an inspection photo shows: a side of the car, its inside, a document or the driver. */
enum class PhotoInspectionType {
    Car, Interior, Document, Avatar, Other;

    companion object {
        /** The type the server names ("car", "interior"...); an unknown name is Other. */
        fun fromString(value: String?): PhotoInspectionType = entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: Other
    }
}
