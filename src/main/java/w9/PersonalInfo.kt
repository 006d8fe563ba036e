/*
 * Plain data classes that nest an id card, birth details and an address inside the driver's
 * personal info. Every leaf field is a non-null String.
 */
package w9

/**
 * The driver's personal data as the wallet provider holds it.
 */
data class PersonalInfo(
    val firstName: String,
    val lastName: String,
    val fullName: String,
    val idCard: IdCard,
    val birthInfo: BirthInfo,
    val occupation: String,
    val gender: String,
    val nationality: String,
    val religion: String,
    val maritalStatus: String,
    val address: Address,
)

/**
 * The expiry date is kept as text, unparsed.
 */
data class IdCard(val type: String, val number: String, val expiredDate: String)

data class BirthInfo(val place: String, val date: String)

data class Address(
    val address: String,
    val district: String,
    val village: String,
    val subDistrict: String,
    val province: String,
    val rtrw: String,
    val postalCode: String,
)
