package ime

import android.widget.EditText

object ImeActions {
    /** Runs [action] when the keyboard's [imeAction] key (6: done) is pressed in [editText]. */
    @JvmStatic
    fun setOnImeAction(editText: EditText, imeAction: Int, action: () -> Any?) = editText.setOnEditorActionListener { _, id, _ ->
        (id == imeAction).also { if (it) action() }
    }
}
