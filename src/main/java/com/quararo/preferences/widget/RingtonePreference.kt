/*
 * Shows the chosen ringtone's title as the preference summary and persists its URI string.
 * setValueWithDefault must run before any null value reaches updateSummary, since defaultValue is
 * lateinit.
 */
package com.quararo.preferences.widget

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.util.AttributeSet

import androidx.preference.Preference
import androidx.preference.R

import resources.Strings

class RingtonePreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyle, defStyleRes) {

    private var value: String? = null
    private lateinit var defaultValue: String

    /**
     * Null shows the default text; if the ringtone lookup or its title throws, the
     * unknown-ringtone string is shown.
     */
    private fun updateSummary(value: String?) {
        this.setSummary(if (value == null) defaultValue else try {
            RingtoneManager.getRingtone(context, Uri.parse(value)).getTitle(context)
        } catch (e: Exception) {
            context.getString(Strings.ringtoneUnknown)
        })
    }

    /**
     * Sets the value and summary but, unlike setValue, persists nothing.
     */
    fun setValueWithDefault(value: String?, defaultValue: String) {
        this.value = value
        this.defaultValue = defaultValue
        updateSummary(value)
    }

    fun setValue(value: String?) {
        // An unchanged value returns early without persisting; null is stored as an empty string.
        if (this.value == value) return
        this.value = value
        updateSummary(value)
        persistString(value ?: "")
    }
}
