package Ch

import kotlinx.serialization.Serializable

@Serializable
class Purchases
