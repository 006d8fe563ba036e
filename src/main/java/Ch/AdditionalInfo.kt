package Ch

import kotlinx.serialization.Serializable

@Serializable
class AdditionalInfo
