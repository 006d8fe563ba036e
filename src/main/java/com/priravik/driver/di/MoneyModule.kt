/*
 * Registers Koin definitions for the money screens. The presenters are built for each resolve from
 * the view passed as a parameter, two definitions sit under names, and one error handler is
 * shared.
 */
package com.priravik.driver.di

import com.priravik.driver.feature.funds.ReplenishErrorHandler
import com.priravik.driver.feature.funds.ReplenishPresenter
import com.priravik.driver.feature.funds.ReplenishView
import com.priravik.driver.feature.moneytransfer.MoneyTransferAnalytics
import com.priravik.driver.feature.moneytransfer.MoneyTransferPresenter
import com.priravik.driver.feature.moneytransfer.MoneyTransferView
import com.priravik.driver.feature.organization.OrganizationPresenter
import com.priravik.driver.feature.organization.OrganizationView
import org.koin.core.qualifier.named
import org.koin.dsl.module

/** The money screens' presenters, each made for its screen (the view given as the parameter). */
val moneyModule = module {
    factory { (view: ReplenishView) -> ReplenishPresenter(view) }
    // One handler for the whole Koin lifetime, given to every caller.
    single { ReplenishErrorHandler() }
    // Found only when the caller asks with this exact name; the same holds for the analytics
    // definition below it.
    factory(named("toDriverPresenter")) { (view: MoneyTransferView) -> MoneyTransferPresenter(view) }
    factory(named("toDriverAnalytics")) { MoneyTransferAnalytics() }
    factory { (view: OrganizationView) -> OrganizationPresenter(view) }
}
