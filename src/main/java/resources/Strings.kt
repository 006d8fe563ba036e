package resources

import com.priravik.driver.R

/** String resource ids the screens name through this object. */
object Strings {
    @JvmField
    val shiftsEmpty = R.string.shifts_empty

    @JvmField
    val shiftsLoadError = R.string.shifts_load_error

    @JvmField
    val ringtoneUnknown = R.string.ringtone_unknown
}
