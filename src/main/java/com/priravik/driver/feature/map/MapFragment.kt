/*
 * Shows a map whose theme comes from ThemeResolver, lets the base class set up the map, and then
 * asks its MarkerPresenter to show the id passed in the navigation arguments. The base class reads
 * the map layers through getMapComponents: tiles, the marker presenter, the user's location and
 * the map controls, all created once on first access.
 */
package com.priravik.driver.feature.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import com.priravik.R
import com.priravik.driver.theme.ThemeResolver

open class MapFragment : BaseMapFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.cloneInContext(ContextThemeWrapper(activity, ThemeResolver.getThemeResId(activity)))
                .inflate(R.layout.fragment_map, container, false) as ConstraintLayout
        setupMapLayout(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (arguments ?: Bundle()).let {
            val args = MapFragmentArgs.fromBundle(it)
            presenter.show(args.id)
        }
    }

    override fun getMapComponents(): List<MapComponent> = components

    private val presenter: MarkerPresenter by lazy { MarkerPresenter() }

    private val components: List<MapComponent> by lazy {
        listOf(MapTilesComponent(), presenter, MyLocationComponent(), MapControlsComponent())
    }
}
