package fieldactions

import android.content.Context
import fields.DriverField

private val opening = setOf("photo_review", "Driver_PhoneNumber", "Driver_BankPhone", "Driver_Inn", "Driver_Email", "Driver_Car", "Driver_rating")

/** Whether a tap on the row does something: it opens a screen, a dialog, a link, or copies or shares its value. */
fun DriverField.canOpen(context: Context): Boolean =
    type in opening || type?.startsWith("DRIVER_PROMOCODE") == true || isAction || isLink || (isCopyable && !value.isNullOrEmpty())
