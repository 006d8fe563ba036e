package bg

/** The advertising id (no ads SDK here: none, unless one is set). */
class AdvertisingIdProvider(private val id: String? = null) {
    operator fun invoke(): String? = id
}
