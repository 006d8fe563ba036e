/*
 * Shows the driver's shared intercity trips, fetched from the server, as tappable rows, and opens
 * the form either for one trip or, with id 0, for a new trip. The list loads each time the view is
 * created, in the view lifecycle's scope. A failed fetch only shows a toast and leaves the rows as
 * they were. The form's result message comes back as a long toast.
 */
package com.priravik.shared.feature.shared_intercity.orders

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.priravik.shared.feature.shared_intercity.R
import com.priravik.shared.feature.shared_intercity.callServer
import com.priravik.shared.feature.shared_intercity.toWaypoint
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import navargs.SharedIntercityFormFragmentArgs
import texts.R as TextsR
import uikit.setup

/**
 * The flow's first screen (ordersFragment): the driver's shared intercity trips
 * ("SharedIntercityRoutes"); a trip opens the form to edit it, the button the form for a new one.
 * The form's message comes back under "shared_intercity_form".
 */
class SharedIntercityOrdersFragment : Fragment(R.layout.fragment_shared_intercity_orders) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar).setup(getString(TextsR.string.shared_intercity_trips_title)) { requireActivity().finish() }
        // Route id 0 is what the form receives for a new trip.
        view.findViewById<View>(R.id.btnCreate).setOnClickListener { open(0L) }
        // Registering again under the same key replaces the earlier listener. A result without the
        // message key shows nothing.
        setFragmentResultListener("shared_intercity_form") { _, bundle ->
            bundle.getString("bundle_key_message")?.let { Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show() }
        }
        load(view)
    }

    private fun open(routeId: Long) = findNavController().navigate(R.id.toForm, SharedIntercityFormFragmentArgs(routeId).toBundle())

    /**
     * Leaving the view cancels the request, because the work runs in the view lifecycle's scope.
     */
    private fun load(view: View) = viewLifecycleOwner.lifecycleScope.launch {
        val list = view.findViewById<LinearLayout>(R.id.llTrips)
        val empty = view.findViewById<TextView>(R.id.tvEmpty)
        val routes = try {
            callServer(requireContext(), "SharedIntercityRoutes").getAsJsonArray("routes").map { it.asJsonObject }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that the coroutine ends without showing a toast for it.
            throw e
        } catch (e: Exception) {
            // Any other failure shows its message and keeps the old rows. This includes a missing
            // "routes" array or an element that is not an object.
            Toast.makeText(view.context, e.message, Toast.LENGTH_LONG).show()
            return@launch
        }
        // a deep link sets the graph again: this screen may be gone by the answer
        if (!isAdded) return@launch
        // The old rows are removed first so that a reload does not stack new rows under them.
        list.removeAllViews()
        // departureTime is epoch milliseconds, formatted in the device's locale and time zone, for
        // example "5 Mar 14:30".
        val time = SimpleDateFormat("d MMM HH:mm")
        routes.forEach { route ->
            val row = layoutInflater.inflate(R.layout.item_shared_intercity_trip, list, false) as TextView
            row.text = getString(
                TextsR.string.shared_intercity_trip_row,
                route.getAsJsonObject("from").toWaypoint().mainAddress,
                route.getAsJsonObject("to").toWaypoint().mainAddress,
                time.format(Date(route.get("departureTime").asLong)),
            )
            // Each row captures its own route's id to pass to the form.
            row.setOnClickListener { open(route.get("id").asLong) }
            list.addView(row)
        }
        // The empty text shows only when the server sent no trips. After a failure it keeps its
        // earlier visibility.
        empty.isVisible = routes.isEmpty()
    }
}
