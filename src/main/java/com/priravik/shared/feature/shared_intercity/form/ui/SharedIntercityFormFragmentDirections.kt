package com.priravik.shared.feature.shared_intercity.form.ui

import android.os.Bundle
import com.priravik.shared.feature.shared_intercity.R
import navigation.Directions

/** The trip form's routes (Safe Args' shape). */
object SharedIntercityFormFragmentDirections {
    /** The car editor, in [mode] ("CREATE" adds a car). */
    fun actionToCarEditor(mode: String) = Directions(R.id.actionToCarEditor, Bundle().apply { putString("mode", mode) })
}
