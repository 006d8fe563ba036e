/*
 * Holds the splash layout's logo, network-problem overlay, its container and its text, each looked
 * up once from an already inflated root.
 */
package com.priravik.screen.login_impl.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.priravik.screen.login_impl.R

/** The views of layout_splash_fragment that the splash reads. */
class LayoutSplashFragmentBinding private constructor(
    val root: View,
    val ivLogo: ImageView,
    val vNetworkProblemsOverlay: View,
    val vNetworkProblemsContainer: View,
    val tvNetworkProblems: TextView
) {
    companion object {
        /**
         * bind does not inflate. It only searches view, so each of the four ids must be present
         * under that view.
         */
        fun bind(view: View) = LayoutSplashFragmentBinding(
            view,
            view.findViewById(R.id.ivLogo),
            view.findViewById(R.id.vNetworkProblemsOverlay),
            view.findViewById(R.id.vNetworkProblemsContainer),
            view.findViewById(R.id.tvNetworkProblems)
        )
    }
}
