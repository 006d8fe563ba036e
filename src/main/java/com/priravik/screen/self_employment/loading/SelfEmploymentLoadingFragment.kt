/*
 * Declares a screen fragment that only inflates the self-employment loading layout.
 */
package com.priravik.screen.self_employment.loading

import base.BaseFragment
import selfemployment.Layouts

class SelfEmploymentLoadingFragment : BaseFragment(Layouts.fragmentSelfEmploymentLoading)
