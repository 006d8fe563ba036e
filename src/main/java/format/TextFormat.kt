package format

import android.text.InputType
import android.widget.EditText

/** Plain text: shown as typed. Subclasses format it and say where the cursor goes. */
open class TextFormat(protected val editText: EditText) {
    protected var typingCompleted: () -> Unit = {}

    open fun getInputType(): Int = InputType.TYPE_CLASS_TEXT

    /** The value without its formatting. */
    open fun getRawText(): String = editText.text?.toString() ?: ""

    open fun setRawText(value: String) = editText.setText(value)

    open fun isValid() = true

    fun setTypingCompletedListener(listener: () -> Unit) {
        typingCompleted = listener
    }

    open fun format(text: String): String = text

    /** Where the cursor goes after [before] became [after]: past the same count of significant characters. */
    open fun getCursorPosition(before: String, after: String, multiCharChange: Boolean): Int {
        if (multiCharChange) return after.length
        val typed = before.take(editText.selectionEnd.coerceIn(0, before.length)).count(::isSignificant)
        var seen = 0
        after.forEachIndexed { i, c -> if (isSignificant(c) && ++seen == typed) return i + 1 }
        return if (typed == 0) 0 else after.length
    }

    protected open fun isSignificant(c: Char) = true
}
