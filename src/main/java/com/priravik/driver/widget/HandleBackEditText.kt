/*
 * Lets a screen react to the back key before the keyboard handles it, through one optional
 * listener.
 */
package com.priravik.driver.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/** An edit field that reports the back key while the keyboard is up. */
class HandleBackEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    private var onBackPressed: (() -> Unit)? = null

    fun setOnBackPressed(listener: (() -> Unit)?) {
        onBackPressed = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-up calls the listener, so one press calls it once, and the default handling
        // still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) onBackPressed?.invoke()
        return super.onKeyPreIme(keyCode, event)
    }
}
