package Bh

import kotlinx.serialization.Serializable

/**
 * Common parent of the server's responses (also spelled base.BaseResponse).
 */
@Serializable
abstract class BaseResponse
