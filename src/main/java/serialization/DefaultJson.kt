package serialization

import kotlinx.serialization.json.Json

private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }

/** The JSON settings of the app's server answers: unknown keys are skipped. */
fun defaultJson(): Json = json
