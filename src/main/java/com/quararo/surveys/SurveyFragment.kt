/*
 * Shows the surveys as a plain list of titles, and a tap opens that survey's address in
 * WebViewActivity. The view model's loading, list and error streams drive the progress view, the
 * rows and the toasts. onResume asks it to reload each time the screen comes back, the first time
 * included.
 */
package com.quararo.surveys

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.priravik.driver.R
import com.priravik.driver.ui.activities.WebViewActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The driver's surveys from [SurveyListViewModel]; a tap opens the survey's page. Reloads when shown again. */
class SurveyFragment : Fragment(R.layout.fragment_survey_list) {
    private val viewModel: SurveyListViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws unless the fragment was made by newInstance or was otherwise given its arguments.
        requireActivity().title = requireArguments().getString(ARG_TITLE)
        val list = view.findViewById<ListView>(R.id.surveys)
        val progress = view.findViewById<View>(R.id.progress)
        viewModel.loading.observe(viewLifecycleOwner) { progress.isVisible = it }
        // Each new list replaces the adapter and the click handler together, so a tapped position
        // always indexes the list the rows show.
        viewModel.surveys.observe(viewLifecycleOwner) { surveys ->
            list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, surveys.map { it.key })
            // An entry's key is the row title and its value the page address.
            list.setOnItemClickListener { _, _, position, _ -> WebViewActivity.start(requireContext(), surveys[position].value, surveys[position].key) }
        }
        viewModel.errors.observe(viewLifecycleOwner) { Toast.makeText(requireContext(), it.message, Toast.LENGTH_LONG).show() }
    }

    override fun onResume() {
        super.onResume()
        viewModel.refresh()
    }

    companion object {
        private const val ARG_TITLE = "title"

        fun newInstance(title: String) = SurveyFragment().apply { arguments = bundleOf(ARG_TITLE to title) }
    }
}
