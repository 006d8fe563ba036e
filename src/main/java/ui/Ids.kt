/*
 * Gives the toolbar's view id a short name for ui code.
 */
package ui

import com.priravik.driver.R

object Ids {
    val toolbar = R.id.toolbar
}
