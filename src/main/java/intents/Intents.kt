package intents

import android.content.Intent
import androidx.core.os.bundleOf

/** An intent carrying [extras] (key to value); the caller sets its target. */
fun intentOf(vararg extras: Pair<String, Any?>): Intent = Intent().putExtras(bundleOf(*extras))

fun extrasOf(vararg extras: Pair<String, Any?>): Intent = intentOf(*extras)
