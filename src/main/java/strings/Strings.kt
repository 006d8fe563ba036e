/*
 * Names the generated string ids of the shared feature screens: the along-the-way removal dialog,
 * the assigned orders title and a three-step multi-order onboarding.
 */
package strings

import com.priravik.driver.R

/** Texts of the shared feature screens. */
object Strings {
    val along_way_title = R.string.along_way_title
    val along_way_remove_message = R.string.along_way_remove_message
    /**
     * The dialog's cancel button uses the app-wide Cancel string, not one of the along-way
     * strings.
     */
    val negative_button = R.string.Cancel
    /**
     * The confirm button's text is the removal string itself.
     */
    val positive_button = R.string.along_way_remove
    val assignedOrdersTitle = R.string.assigned_orders_title
    /**
     * Titles and descriptions come in matching numbers, from 1 to 3.
     */
    val multiOrdersOnboardingTitle1 = R.string.multi_orders_onboarding_title_1
    val multiOrdersOnboardingTitle2 = R.string.multi_orders_onboarding_title_2
    val multiOrdersOnboardingTitle3 = R.string.multi_orders_onboarding_title_3
    val multiOrdersOnboardingDescription1 = R.string.multi_orders_onboarding_description_1
    val multiOrdersOnboardingDescription2 = R.string.multi_orders_onboarding_description_2
    val multiOrdersOnboardingDescription3 = R.string.multi_orders_onboarding_description_3
    val onboardingNext = R.string.onboarding_next
    val onboardingFinish = R.string.onboarding_finish
}
