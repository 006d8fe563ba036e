package entity

/**
 * A rule for the on-device recognition model: the code it applies to, the image size it wants
 * and the probability needed to accept a result.
 */
data class FirebaseModelRule(val code: String, val imgSize: Int, val probability: Float)
