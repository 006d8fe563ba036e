/*
 * Wraps raw bytes as an OkHttp request body of type JSON, UTF-8.
 */
package http

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Parsed once and shared by every body.
 */
private val JSON = "application/json; charset=utf-8".toMediaType()

/** A JSON request body of [content]. */
fun createRequestBody(content: ByteArray): RequestBody = content.toRequestBody(JSON)
