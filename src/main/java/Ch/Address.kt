package Ch

import kotlinx.serialization.Serializable

@Serializable
class Address
