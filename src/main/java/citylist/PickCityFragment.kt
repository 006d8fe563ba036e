/*
 * Lists cities in a ListView and hands the tapped one back through the fragment result API. The
 * adapter wraps a local list, which can first get the "All directions" entry; the "Cities" request
 * then appends the server's cities, or on failure the title shows the error instead.
 */
package citylist

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import com.priravik.driver.R
import com.priravik.driver.network.RequestRunner
import com.priravik.driver.responses.City

/**
 * Lists the cities ("Cities") under the argument "title"; with "should_add_all_directions" an
 * "All directions" entry (id 0) comes first. The city picked is the fragment result "pick-city"
 * {city_id, city_name}, also
 * as a place {has-place (not for "All directions"), place-id, place-name}.
 */
class PickCityFragment : Fragment(R.layout.fragment_pick_city) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.pick_city_title).text = arguments?.getString("title")
        val cities = ArrayList<City>()
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, cities)
        view.findViewById<ListView>(R.id.listview).apply {
            this.adapter = adapter
            // The position indexes the adapter, so the "All directions" entry, when present, is
            // position 0.
            setOnItemClickListener { _, _, position, _ ->
                val city = adapter.getItem(position) ?: return@setOnItemClickListener
                // Id 0, the "All directions" entry, gives has-place false; every other city gives
                // true, with place-id equal to city_id.
                setFragmentResult("pick-city", bundleOf("city_id" to city.id, "city_name" to city.name,
                    "has-place" to (city.id != 0), "place-id" to city.id, "place-name" to city.name))
            }
        }
        if (arguments?.getBoolean("should_add_all_directions") == true) {
            cities += City().apply { id = 0; name = getString(R.string.all_directions) }
        }
        RequestRunner.run<Array<City>>(requireContext(), Array<City>::class.java, { RequestRunner.callNamed(it, "Cities", emptyMap()) }) {
            val list = it.data
            // The reply can arrive after the fragment has left its activity, when getString and
            // the views can no longer be used.
            if (!isAdded) return@run
            if (it.result.success && list != null) {
                adapter.addAll(*list)
            } else {
                view.findViewById<TextView>(R.id.pick_city_title).text = it.result.message ?: getString(R.string.request_failed)
            }
        }
    }
}
