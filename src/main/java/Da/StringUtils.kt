package Da

object StringUtils {
    /** Appends the byte count in binary units with one decimal: 1536 gives "1.5K", 3221225472 "3.0G". */
    fun humanReadableByteCount(bytes: Long, b: StringBuilder): StringBuilder {
        if (bytes < 1024) return b.append(bytes).append('B')
        var value = bytes.toDouble()
        var unit = -1
        while (value >= 1024 && unit < 4) {
            value /= 1024
            unit++
        }
        return b.append(String.format(java.util.Locale.ROOT, "%.1f", value)).append("KMGTP"[unit])
    }
}
