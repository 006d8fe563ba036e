/*
 * Holds the string resource shown when a link can't be opened.
 */
package common

import com.priravik.driver.R

object CommonStrings {
    val errorOpenLink = R.string.link_open_error
}
