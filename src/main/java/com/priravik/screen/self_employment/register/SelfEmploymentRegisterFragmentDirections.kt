package com.priravik.screen.self_employment.register

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.priravik.screen.self_employment.R

/** The register screen's routes in the self-employment graph (SelfEmploymentActivity), as Safe Args would make them. */
class SelfEmploymentRegisterFragmentDirections private constructor() {
    companion object {
        fun actionBack(): NavDirections = ActionOnlyNavDirections(R.id.action_self_employment_back)

        fun actionFinish(): NavDirections = ActionOnlyNavDirections(R.id.action_self_employment_finish)
    }
}
