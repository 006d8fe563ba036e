/*
 * Shows the driver's current order in a child OrderFragment, with a ControlGroup of controls
 * pinned beneath it. On start, and on every argument update, the control group is rebound and
 * refreshed. The object cached in MemoryCache under "CURRENT_ORDER" is then read back and shown
 * only when it is an UpdateExResponse.OrderInfo. Showing reuses the child tagged "ORDER_INFO" or
 * creates one; a resumed child is bound at once, and any other child is added or revealed and
 * bound when its ready listener fires. In taximeter mode the fields and price come from live
 * mileage and idle time in AppState rather than from the order details.
 */
package com.priravik.driver.feature.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.priravik.R
import com.priravik.driver.app.AppState
import com.priravik.driver.app.RequestResult
import com.priravik.driver.common.contract.ContentSource
import com.priravik.driver.common.contract.OnFragmentReadyListener
import com.priravik.driver.common.contract.TabFragment
import com.priravik.driver.core.analytics.Analytics
import com.priravik.driver.core.analytics.AnalyticsEvent
import com.priravik.driver.cache.memory.MemoryCache
import com.priravik.driver.helper.ArrayUtils
import com.priravik.driver.responses.OrderDetailsResponse.Field
import com.priravik.driver.responses.UpdateExResponse
import com.priravik.driver.ui.fragments.OrderFragment
import com.priravik.driver.util.XString
import com.priravik.driver.util.analytics.restore.AnalyticsCacheObject
import com.priravik.driver.util.analytics.restore.RestoreAnalyticsUtil

class CurrentOrderFragment : Fragment(), ContentSource, ControlsHost, TabFragment {

    companion object {
        private const val ARG_OVER_LOCK_SCREEN = "over_lock_screen"

        /**
         * Stores the lock-screen flag in a one-entry argument Bundle, so it stays with the
         * fragment's arguments when the fragment is recreated.
         */
        fun newInstance(overLockScreen: Boolean) = CurrentOrderFragment().apply {
            arguments = Bundle(1).apply {
                putBoolean(ARG_OVER_LOCK_SCREEN, overLockScreen)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The flag is read but not used
        (savedInstanceState ?: arguments)?.let { args ->
            args.getBoolean(ARG_OVER_LOCK_SCREEN)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout root must be a ConstraintLayout, because the cast throws otherwise; the
        // control group is appended to it before the view is returned.
        return inflater.inflate(R.layout.fragment_order_current, container, false).let {
            it as ConstraintLayout
            addControlGroup(it)
            it
        }
    }

    private fun addControlGroup(layout: ConstraintLayout) {
        // Inflating with the layout as root attaches view_control_group directly, so
        // R.id.control_group can be found in this fragment's view from here on.
        View.inflate(context, R.layout.view_control_group, layout)
        ConstraintSet().also { cs ->
            cs.clone(layout)
            // Ties the bottom of the content container to the top of the control group, so the
            // order content ends where the controls begin.
            cs.connect(R.id.content_fragment, ConstraintSet.BOTTOM, R.id.control_group, ConstraintSet.TOP)
            cs.applyTo(layout)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unbinds the control group as the view goes away, pairing with the bind() that
        // refreshControlGroup calls on every start.
        requireView().findViewById<ControlGroup>(R.id.control_group).unbind()
    }


    /**
     * bind() runs on every start and argument update, each time before refresh(); unbind() happens
     * only in onDestroyView.
     */
    private fun refreshControlGroup() {
        requireView().findViewById<ControlGroup>(R.id.control_group).bind()
        requireView().findViewById<ControlGroup>(R.id.control_group).refresh()
    }

    override fun refreshControls() {
        requireView().findViewById<ControlGroup>(R.id.control_group).refreshControls()
    }

    /**
     * The controls are rebound before the cached order is restored and displayed.
     */
    override fun onStart() {
        super.onStart()
        refreshControlGroup()
        restoreCurrentOrder()
    }

    private fun restoreCurrentOrder() {
        // When the cached entry is not an OrderInfo, nothing is shown or cleared.
        MemoryCache.getInstance().get("CURRENT_ORDER").let {
            if (it.isInstanceOf(UpdateExResponse.OrderInfo::class.java))
                showOrderInfo(it.getValue() as UpdateExResponse.OrderInfo)
        }
    }

    override fun onOrderTabRequested() {
        // The "auto"="1" parameter is attached only when AppState says the tab was not opened
        // manually; a manual open logs the event with null params.
        val params = if (!AppState.tabOpenedManually) AnalyticsEvent.create("auto", "1") else null
        Analytics.getInstance().logEvent("pOrderTabReques", params)
        if (activity != null)
            // Stores the same event name and params under the host activity's simple class name,
            // replacing any entry for that activity; this is skipped while detached.
            RestoreAnalyticsUtil.getAnalyticsCacheObjectMap()[activity!!.javaClass.simpleName] = AnalyticsCacheObject("pOrderTabReques", params)
    }

    private fun showOrderInfo(info: UpdateExResponse.OrderInfo) {
        childFragmentManager.let { fm ->
            findOrderFragment(fm).let { fr ->
                fr.setOnReadyListener(createFragmentCallback(info))
                // A resumed fragment is bound immediately; otherwise it is shown or added, and the
                // listener set just above binds it once it reports ready.
                if (fr.isResumed)
                    bindOrder(fr, info)
                else showOrderFragment(fm, fr)
            }
        }
    }

    private fun showOrderFragment(fm: FragmentManager, fr: OrderFragment) {
        // An already-added fragment is only shown; a new one is added into the content container
        // under the tag that findOrderFragment looks up.
        if (fr.isAdded) {
            fm.beginTransaction().apply {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                show(fr)
            }.commit()
        } else {
            fm.beginTransaction().apply {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                add(R.id.content_fragment, fr, "ORDER_INFO")
            }.commit()
        }
    }

    /**
     * Returns the existing child for the tag or a new OrderFragment; the cast throws if a
     * different fragment class holds that tag.
     */
    private fun findOrderFragment(fm: FragmentManager) = (fm.findFragmentByTag("ORDER_INFO") as OrderFragment?) ?: OrderFragment()

    /**
     * Captures the info passed in, so a fragment that becomes ready later is bound with the order
     * that was read when showOrderInfo ran.
     */
    private fun createFragmentCallback(info: UpdateExResponse.OrderInfo) = object : OnFragmentReadyListener {
        override fun onFragmentReady(fr: Fragment?) {
            (fr as OrderFragment).let {
                bindOrder(it, info)
            }
        }
    }

    /**
     * The incoming result is not inspected; an argument update repeats the same
     * refresh-then-restore sequence as onStart.
     */
    override fun onArgsUpdated(args: RequestResult) {
        refreshControlGroup()
        restoreCurrentOrder()
    }

    private fun bindOrder(fr: OrderFragment, info: UpdateExResponse.OrderInfo) {
        // Orders without details are skipped entirely, so reset() is not called and the previous
        // content stays.
        info.details?.let { ord ->
            fr.let {
                // reset() runs first, so values from an earlier order do not remain on screen.
                it.reset()
                it.setOrderId(info.id)
                it.setCurrent(true)
                it.setTitle(ord.title)
                // In taximeter mode the cost is never set; if taximeterData is null, no fields are
                // set either.
                if ("TAXIMETER" == AppState.orderMode) {
                    info.taximeterData?.let { g ->
                        it.setFields(buildTaximeterFields(g))
                        // Writes the taximeter price into the details object itself, so the
                        // setPrice call below receives it.
                        ord.price.amount = g.price
                    }
                } else {
                    it.setCost(info.cost)
                    it.setFields(ord.fields)
                }
                it.setPrice(ord.price)
                it.setRoute(ord.route)
                it.setOptions(ord.options)
                it.setOptionIcons(ord.options)
                it.setComment(ord.comment)
                it.setClient(ord.client)
                it.setAddresses(ord.addresses)
                // The mission counts as active only for the statuses MIS_DO_WAITING and
                // MISSION_DO.
                it.setMissionActive("MIS_DO_WAITING" == AppState.orderStatus || "MISSION_DO" == AppState.orderStatus)
                it.refresh()
            }
        }
    }

    private fun buildTaximeterFields(g: UpdateExResponse.TaximeterData): Array<Field?> {
        // Always returns two slots, slot 0 for distance and slot 1 for idle time; a slot stays
        // null when its format array has fewer than two entries.
        val fields = arrayOfNulls<Field>(2)

        if (!ArrayUtils.isEmpty(g.milageInfoFmt) && g.milageInfoFmt.size >= 2)
            // Every literal "{0}" in the first format entry is replaced by mileage plus
            // mileageOffset, divided by 1000 and rounded by XString.roundDecimals; the second
            // entry becomes the field's last argument.
            fields[0] = Field("LEN", g.milageInfoFmt[0].replace("\\{0\\}".toRegex(), XString.roundDecimals((AppState.mileage + AppState.mileageOffset) / 1000)), g.milageInfoFmt[1])

        if (!ArrayUtils.isEmpty(g.idleInfoFmt) && g.idleInfoFmt.size >= 2)
            // Same scheme as above, with the placeholder filled by AppState.idleSeconds divided by
            // 60.
            fields[1] = Field("FTIME", g.idleInfoFmt[0].replace("\\{0\\}".toRegex(), (AppState.idleSeconds / 60).toString()), g.idleInfoFmt[1])

        return fields
    }

}
