package core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Makes the form screens' picker dialogs: [view] between the title and two buttons. */
class DialogFactory {
    /** [dismiss] runs when the driver closes the dialog by back or outside. */
    fun createDialog(
        context: Context,
        title: String,
        view: View,
        positiveText: String,
        onPositiveClick: () -> Unit,
        negativeText: String,
        onNegativeClick: () -> Unit,
        dismiss: () -> Unit,
    ): AlertDialog {
        (view.parent as? ViewGroup)?.removeView(view)
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setView(view)
            .setPositiveButton(positiveText) { _, _ -> onPositiveClick() }
            .setNegativeButton(negativeText) { _, _ -> onNegativeClick() }
            .setOnCancelListener { dismiss() }
            .create()
    }
}

/** Shows a failed call to the driver (as the screens' ba0 error handler does). */
class ErrorHandler(private val context: Context) {
    fun show(error: Throwable) = ba0.ErrorHandlers.from(context).errorHandler().handle(error)
}

/** The locale numbers and dates are written in (the region's, else the device's). */
fun formatLocale(locale: Locale?): Locale = locale ?: Locale.getDefault()

/** [text] with its digits in the default locale's own digits. */
fun toLocalDigits(text: String): String {
    val zero = DecimalFormatSymbols.getInstance().zeroDigit
    return text.map { if (it in '0'..'9') zero + (it - '0') else it }.joinToString("")
}

/** Back to the previous screen of the flow, or out of the flow from its first screen. */
fun navigateBack(fragment: Fragment) {
    if (!fragment.findNavController().popBackStack()) fragment.requireActivity().finish()
}
