package utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import extensions.showToast

/** Opens [url] in a browser; [onError] runs when no app can open it. */
fun openUrl(context: Context, url: String, onError: () -> Unit) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        onError()
    }
}

fun showToast(fragment: Fragment, text: String) = fragment.showToast(text)
