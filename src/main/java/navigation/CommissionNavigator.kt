package navigation

import android.content.Context
import android.content.Intent

/** Where the commission screens lead outside their graph. */
class CommissionNavigator {
    /**
     * Shares the commission's [text] through the apps that take text, [title] as the subject; the
     * commission and its category go along as extras. With [addLineBreaks] each line is followed
     * by an empty one.
     */
    fun shareCommission(context: Context, addLineBreaks: Boolean, commission: Long, category: Long, title: String, text: String) {
        val body = if (addLineBreaks) text.replace("\n", "\n\n") else text
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, body)
            .putExtra("commission", commission).putExtra("category", category)
        context.startActivity(Intent.createChooser(send, title))
    }
}
