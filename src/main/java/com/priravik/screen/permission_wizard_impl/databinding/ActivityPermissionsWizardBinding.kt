/*
 * Inflates the permission wizard layout with no parent. It looks up the controls, progress bars,
 * step indicator and nested preview block once, and exposes them to Java as plain fields through
 * @JvmField.
 */
package com.priravik.screen.permission_wizard_impl.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import com.priravik.driver.R
import com.quararo.permission_wizard.StepIndicatorView

/** The views of R.layout.activity_permissions_wizard that the wizard uses. */
class ActivityPermissionsWizardBinding private constructor(val root: View) {
    /** The step's picture, title and text. */
    class Preview(root: View) {
        @JvmField val ivIcon: ImageView = root.findViewById(R.id.ivIcon)
        @JvmField val tvTitle: TextView = root.findViewById(R.id.tvTitle)
        @JvmField val tvDescription: TextView = root.findViewById(R.id.tvDescription)
    }

    @JvmField val pbEmptyIndicator: View = root.findViewById(R.id.pbEmptyIndicator)
    /**
     * This progress bar is typed as ContentLoadingProgressBar, while the empty indicator is a
     * plain View.
     */
    @JvmField val pbLoading: ContentLoadingProgressBar = root.findViewById(R.id.pbLoading)
    @JvmField val bSkip: Button = root.findViewById(R.id.bSkip)
    @JvmField val bContinue: Button = root.findViewById(R.id.bContinue)
    @JvmField val cbDontShowAgain: CheckBox = root.findViewById(R.id.cbDontShowAgain)
    @JvmField val vStepIndicator: StepIndicatorView = root.findViewById(R.id.vStepIndicator)
    /**
     * The icon, title and description are searched inside the vPreview view only, not across the
     * whole root.
     */
    @JvmField val vPreview: Preview = Preview(root.findViewById(R.id.vPreview))

    companion object {
        // inflate passes a null parent and false for attach. The root is therefore detached and
        // gets no layout params from a parent until it is added somewhere.
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityPermissionsWizardBinding(inflater.inflate(R.layout.activity_permissions_wizard, null, false))
    }
}
