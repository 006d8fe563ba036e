package com.priravik.remote.dto.kaspro

import Bh.BaseResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import w9.Address
import w9.BirthInfo
import w9.IdCard
import w9.PersonalInfo

/**
 * DTO для ответа с персональными данными
 */
@Serializable
data class KasproPersonalInfoDto(
    @SerialName("FirstName")
    val firstName: String = "",
    @SerialName("LastName")
    val lastName: String = "",
    @SerialName("FullName")
    val fullName: String = "",
    @SerialName("IdCardType")
    val idCardType: String = "",
    @SerialName("IdCardNumber")
    val idCardNumber: String = "",
    @SerialName("IdCardExpiredDate")
    val idCardExpiredDate: String = "",
    @SerialName("BirthPlace")
    val birthPlace: String = "",
    @SerialName("BirthDate")
    val birthDate: String = "",
    @SerialName("Occupation")
    val occupation: String = "",
    @SerialName("Gender")
    val gender: String = "",
    @SerialName("Nationality")
    val nationality: String = "",
    @SerialName("Religion")
    val religion: String = "",
    @SerialName("MaritalStatus")
    val maritalStatus: String = "",
    @SerialName("Address")
    val address: String = "",
    @SerialName("District")
    val district: String = "",
    @SerialName("Village")
    val village: String = "",
    @SerialName("SubDistrict")
    val subDistrict: String = "",
    @SerialName("Province")
    val province: String = "",
    @SerialName("Rtrw")
    val rtrw: String = "",
    @SerialName("PostalCode")
    val postalCode: String = ""
) : BaseResponse() {

    /**
     * Конвертация DTO в доменную модель
     */
    fun toDomain(): PersonalInfo = PersonalInfo(
        firstName = firstName,
        lastName = lastName,
        fullName = fullName,
        idCard = IdCard(
            type = idCardType,
            number = idCardNumber,
            expiredDate = idCardExpiredDate
        ),
        birthInfo = BirthInfo(
            place = birthPlace,
            date = birthDate
        ),
        occupation = occupation,
        gender = gender,
        nationality = nationality,
        religion = religion,
        maritalStatus = maritalStatus,
        address = Address(
            address = address,
            district = district,
            village = village,
            subDistrict = subDistrict,
            province = province,
            rtrw = rtrw,
            postalCode = postalCode
        )
    )
}
