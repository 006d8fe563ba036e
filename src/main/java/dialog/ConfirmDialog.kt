package dialog

import android.content.Context

/** A question the driver confirms or declines, built like the app's other alert dialogs. */
class ConfirmDialog private constructor() {
    class Builder(context: Context) : com.priravik.driver.feature.dialog.builder.AlertDialogBuilder(context)
}
