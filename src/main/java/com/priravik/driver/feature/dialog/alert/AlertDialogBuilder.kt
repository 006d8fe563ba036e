package com.priravik.driver.feature.dialog.alert

import android.content.Context

/** The app's dialog builder ([com.priravik.driver.feature.dialog.builder.AlertDialogBuilder]) under this package's name. */
class AlertDialogBuilder(context: Context) : com.priravik.driver.feature.dialog.builder.AlertDialogBuilder(context)
