package dialog

import android.content.Context

/** The same dialog as [dialogs.AppDialog], under the package the feature screens import. */
class AppDialog private constructor() : dialogs.AppDialog() {
    class Builder(context: Context) : dialogs.AppDialog.Builder(context)
}
