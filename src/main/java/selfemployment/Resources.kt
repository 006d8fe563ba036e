/*
 * Maps the self-employment register and loading screens, and their title, image URL and copy
 * texts, to the app's generated resource ids.
 */
package selfemployment

import com.priravik.driver.R

/** The self-employment screens' layouts and texts. */
object Layouts {
    val fragmentSelfEmploymentRegister = R.layout.fragment_self_employment_register
    val fragmentSelfEmploymentLoading = R.layout.fragment_self_employment_loading
}

object Strings {
    val selfEmploymentRegisterTitle = R.string.self_employment_register_title
    /**
     * This holds the id of a string resource that contains the URL, not the URL itself.
     */
    val offersToConnectImageUrl = R.string.self_employment_offers_image_url
    val selfEmploymentCopyText = R.string.self_employment_copy_text
}
