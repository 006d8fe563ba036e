/*
 * Shows a panic alarm, on a map only when PermissionPrefs.panicMapEnabled is on. When it is on,
 * the base map setup runs with four components and a text panel is pinned to the bottom; a tap
 * slides the panel off-screen and isPanelExpanded brings it back. When it is off, there are no map
 * components and the text panel fills the whole layout. The injected PanicMapPresenter starts once
 * the view exists and reports through onAlarm or onError, and every error clears the alarm and
 * navigates home.
 */
package com.priravik.driver.feature.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager
import com.carto.styles.BillboardOrientation
import com.carto.styles.BillboardScaling
import com.carto.styles.MarkerStyleBuilder
import com.priravik.R
import com.priravik.driver.app.AppState
import com.priravik.driver.app.PermissionPrefs
import com.priravik.driver.common.contract.ChannelHost
import com.priravik.driver.common.message.MessageHelper
import com.priravik.driver.errors.ServerException
import com.priravik.driver.feature.uri.UriNavigator
import com.priravik.driver.responses.Alarm
import com.priravik.driver.theme.ThemeResolver
import com.priravik.driver.ui.activities.BaseActivity
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class PanicMapFragment : BaseMapFragment(), PanicMapView, ChannelHost {

    override fun getMapComponents(): List<MapComponent> = components

    /**
     * Koin builds the presenter with this fragment as its injection parameter.
     */
    private val presenter: PanicMapPresenter by inject { parametersOf(this) }

    /**
     * Evaluated once on first access, so the panic-map setting is fixed from then on for this
     * fragment, even if the preference changes.
     */
    private val components: List<MapComponent> by lazy {
        if (isPanicEnabled()) {
            listOf(MapTilesComponent(), mapPresenter, MyLocationComponent(), MapControlsComponent())
        } else {
            ArrayList()
        }
    }

    override fun getAlarmId(): String {
        return (arguments ?: Bundle()).let {
            // A missing id argument becomes "-1".
            PanicMapFragmentArgs.fromBundle(it).id ?: "-1"
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.cloneInContext(ContextThemeWrapper(activity, ThemeResolver.getThemeResId(activity)))
                .inflate(R.layout.fragment_map, container, false) as ConstraintLayout

        // Only this branch calls setupMapLayout; the other branch puts just the full-size text
        // panel into the inflated layout.
        if (isPanicEnabled()) {
            setupMapLayout(view)
            addTextPanelFixed(view)
        } else {
            addTextPanel(view)
        }

        return view
    }

    private fun isPanicEnabled(): Boolean {
        return PermissionPrefs.panicMapEnabled
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.start()

        if (isPanicEnabled()) {
            // The tap-to-hide listener is attached only in map mode, where the panel sits at the
            // bottom edge.
            requireView().findViewById<LinearLayout>(R.id.content_panel).setOnClickListener { hideContentPanel() }
        }
    }

    private fun addTextPanel(view: ConstraintLayout) {
        // Inflated without attaching, so it can be added and then constrained explicitly.
        val textLayout = LayoutInflater.from(context).inflate(R.layout.view_content_text, view, false)
        view.addView(textLayout)
        ConstraintSet().also {
            it.clone(view)
            // A MATCH_CONSTRAINT width with all four edges tied to the parent makes the panel
            // cover the whole layout.
            it.constrainWidth(textLayout.id, ConstraintSet.MATCH_CONSTRAINT)
            it.connect(textLayout.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            it.connect(textLayout.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            it.connect(textLayout.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            it.connect(textLayout.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            it.applyTo(view)
        }
    }

    private fun addTextPanelFixed(view: ConstraintLayout) {
        val textLayout = LayoutInflater.from(context).inflate(R.layout.view_content_text, view, false)
        view.addView(textLayout)
        // Unlike addTextPanel, the top edge is left free, so the panel keeps the height from its
        // own layout params.
        createPanelConstraints(view, textLayout).applyTo(view)
    }

    // Attaches the panel to the bottom of the parent
    private fun createPanelConstraints(layout: ConstraintLayout, panel: View): ConstraintSet {
        val cs = ConstraintSet()
        cs.clone(layout)
        // Clearing TOP removes the link that hideContentPanel sets to the parent's bottom, so
        // reapplying these constraints brings a hidden panel back.
        cs.clear(panel.id, ConstraintSet.TOP)
        cs.connect(panel.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        cs.connect(panel.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        cs.connect(panel.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        return cs
    }

    override fun onAlarm(alarm: Alarm) {
        mapPresenter.show(alarm.id)
        // The alarm message goes into the panel's text view in both modes.
        requireView().findViewById<TextView>(R.id.text).text = alarm.message
    }

    override fun onError(e: Exception) {
        if (e is ServerException) {
            // A ServerException with a blank message is taken as a cancelled alarm and shows that
            // string; every other error goes to the base handler. Both paths then clear the alarm
            // and go home.
            if (e.message.isNullOrBlank()) {
                MessageHelper.show(context, R.string.AlarmIsCanceled, false)
            } else {
                super.onError(e)
            }
        } else {
            super.onError(e)
        }
        // The cast to BaseActivity is needed to reach its service and throws for any other
        // activity.
        AppState.clearAlarm((activity as BaseActivity).getService(), null)
        UriNavigator.navigateHome(requireContext())
    }

    override fun onDestroy() {
        super.onDestroy()
        val currentActivity = activity
        // The alarm is cleared on destroy only when the activity itself is finishing, so a
        // configuration change that recreates the fragment keeps it.
        if (currentActivity != null && currentActivity.isFinishing) {
            AppState.clearAlarm((currentActivity as BaseActivity).getService(), null)
        }
    }

    override fun isPanelExpanded(): Boolean {
        // True only when this call re-expanded a hidden panel.
        return expandPanel()
    }

    // Moves the panel below the bottom edge of the screen
    private fun hideContentPanel() {
        val cl = view as ConstraintLayout
        ConstraintSet().also { cs ->
            cs.clone(cl)
            cs.clear(requireView().findViewById<LinearLayout>(R.id.content_panel).id, ConstraintSet.BOTTOM)
            // With the bottom link cleared, tying the panel's top to the parent's bottom puts it
            // just below the visible area; the delayed transition animates the move.
            cs.connect(requireView().findViewById<LinearLayout>(R.id.content_panel).id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            TransitionManager.beginDelayedTransition(cl)
            cs.applyTo(cl)
        }
    }

    // Shows the hidden panel again; returns false when it is already shown
    private fun expandPanel(): Boolean {
        val layout = view as ConstraintLayout
        val panel = requireView().findViewById<LinearLayout>(R.id.content_panel)
        // The panel counts as shown while its bottom is linked to anything, because
        // hideContentPanel is what clears that link.
        if ((panel.layoutParams as ConstraintLayout.LayoutParams).bottomToBottom != ConstraintLayout.LayoutParams.UNSET) return false
        val cs = createPanelConstraints(layout, panel)
        TransitionManager.beginDelayedTransition(layout)
        cs.applyTo(layout)
        return true
    }

    private val mapPresenter: MarkerPresenter by lazy {
        // The marker keeps a constant screen size of 25, lies on the ground, is anchored at (0, 0)
        // and uses the red location drawable; without a context the bitmap is null.
        MarkerPresenter().also { presenter ->
            val builder = MarkerStyleBuilder()
            builder.setScalingMode(BillboardScaling.BILLBOARD_SCALING_CONST_SCREEN_SIZE)
            builder.setOrientationMode(BillboardOrientation.BILLBOARD_ORIENTATION_GROUND)
            builder.setAnchorPoint(0f, 0f)
            builder.setSize(25f)
            builder.setBitmap(context?.let { MapBitmaps.fromDrawable(it, R.drawable.ic_location_red_24dp) })
            val markerStyle = builder.buildStyle()
            presenter.setMarkerStyle(markerStyle)
        }
    }
}
