package json

import kotlinx.serialization.json.Json

/**
 * The app's one Json setup for server payloads: the DTOs read only the keys they need, so
 * other keys are skipped.
 */
object JsonProvider {
    private val json = Json { ignoreUnknownKeys = true }

    fun json(): Json = json
}
