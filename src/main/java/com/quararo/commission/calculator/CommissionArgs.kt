package com.quararo.commission.calculator

import android.os.Bundle
import androidx.navigation.NavArgs

/** The info screen's arguments, as Safe Args would make them: the commission's title and description. */
data class CommissionArgs(val title: String?, val description: String?) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = CommissionArgs(bundle.getString("title"), bundle.getString("description"))
    }
}
