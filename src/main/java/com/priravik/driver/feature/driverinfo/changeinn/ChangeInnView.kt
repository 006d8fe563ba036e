package com.priravik.driver.feature.driverinfo.changeinn

import com.priravik.driver.domain.model.InnInfo

/** The INN screen as its view model sees it. */
interface ChangeInnView {
    fun onInfoLoaded(innInfo: InnInfo)

    fun onLoadFailed(e: Exception)

    /** Shows the message and closes the screen. */
    fun showError(msg: String)
}
