/*
 * Shows the self-employment registration screen and sends each of its three buttons to
 * SelfEmploymentRegisterViewModel as an Action. The view model replies through its messages
 * stream, and handleMsg turns each reply into navigation, a toast or an attempt to launch another
 * app. The view model is built lazily from viewModelProvider, so the provider must be assigned
 * before onViewCreated runs. A remote offers image loads through Coil and is hidden if loading
 * fails.
 */
package com.priravik.screen.self_employment.register

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import base.BaseFragment
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import com.priravik.screen.self_employment.databinding.FragmentSelfEmploymentRegisterBinding
import com.priravik.viewmodel.extensions.viewModelExtrasFactory
import javax.inject.Provider
import common.CommonStrings
import delegates.viewBindingDelegate
import extensions.formatApiException
import extensions.openUrlInternal
import extensions.setupWithBackArrow
import extensions.showToast
import navigation.navigateSafely
import selfemployment.Layouts
import selfemployment.Strings
import ui.Ids

class SelfEmploymentRegisterFragment : BaseFragment(Layouts.fragmentSelfEmploymentRegister) {

    /**
     * Binds against requireView(), so the binding is only usable while the fragment has a view;
     * reading it earlier throws.
     */
    private val binding by viewBindingDelegate(this) { FragmentSelfEmploymentRegisterBinding.bind(requireView()) }

    /**
     * This class never assigns it, so something else must set it before viewModel is first read,
     * or the lateinit access throws.
     */
    lateinit var viewModelProvider: Provider<SelfEmploymentRegisterViewModel>

    private val viewModel: SelfEmploymentRegisterViewModel by viewModels {
        // The lambda runs only when viewModels has no stored instance, so the provider is not
        // asked again on each access.
        viewModelExtrasFactory { viewModelProvider.get() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        showOffersImage()

        setupConnectButton()
        setupRegisterButton()
        setupNavigationButton()

        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so
        // handleMsg does not reach a destroyed binding.
        viewModel.messages.observe(viewLifecycleOwner) { handleMsg(it) }
    }

    private fun setupToolbar() {
        val toolbar = binding.root.findViewById<Toolbar>(Ids.toolbar)
        toolbar.setupWithBackArrow(getString(Strings.selfEmploymentRegisterTitle), { requireActivity().onBackPressed() })
    }

    private fun showOffersImage() {
        val offers = binding.ivOffersToConnect
        val urlOffers = getString(Strings.offersToConnectImageUrl)

        val imageLoader = Coil.imageLoader(offers.context)
        val request =
            ImageRequest.Builder(offers.context)
                .data(urlOffers)
                .target(offers)
                .listener(
                    object : ImageRequest.Listener {

                        override fun onError(request: ImageRequest, result: ErrorResult) {
                            // Hides the view on any load error, so a failed request leaves no
                            // visible image.
                            binding.ivOffersToConnect.isVisible = false
                        }
                    }
                )
                .build()
        imageLoader.enqueue(request)
    }

    private fun setupConnectButton() {
        // The copy text is read once here and captured by the listener.
        val text = getString(Strings.selfEmploymentCopyText)
        binding.btnCopy.setOnClickListener {
            viewModel.onAction(SelfEmploymentRegisterViewModel.Action.Copy(text))
        }
    }

    private fun setupRegisterButton() {
        binding.btnRegister.setOnClickListener { viewModel.onAction(SelfEmploymentRegisterViewModel.Action.Register) }
    }

    private fun setupNavigationButton() {
        binding.btnConnect.setOnClickListener { viewModel.onAction(SelfEmploymentRegisterViewModel.Action.Connect) }
    }

    private fun handleMsg(msg: SelfEmploymentRegisterViewModel.Msg) {
        // ShowError text is passed through formatApiException before the toast, while ShowMessage
        // text is shown unchanged.
        when (msg) {
            is SelfEmploymentRegisterViewModel.Msg.Back -> navigateSafely(SelfEmploymentRegisterFragmentDirections.actionBack())
            is SelfEmploymentRegisterViewModel.Msg.Finish -> navigateSafely(SelfEmploymentRegisterFragmentDirections.actionFinish())
            is SelfEmploymentRegisterViewModel.Msg.ShowError ->
                showToast(requireContext().formatApiException(msg.text))
            is SelfEmploymentRegisterViewModel.Msg.ShowMessage -> showToast(msg.text)
            is SelfEmploymentRegisterViewModel.Msg.OpenApp -> openApp(msg.packageName, msg.url)
        }
    }

    private fun openApp(packageName: String, fallback: String) {
        val res = runCatching {
            // getLaunchIntentForPackage returns null when the package has no launch intent. The !!
            // turns that into an exception, which runCatching catches along with any failure from
            // startActivity.
            val intent = requireContext().packageManager.getLaunchIntentForPackage(packageName)!!
            requireContext().startActivity(intent)
        }

        // Opens the fallback link when the app can't be launched
        if (res.isFailure) {
            // With a blank fallback, a failed launch ends silently and shows no toast.
            if (fallback.isNotBlank()) {
                // The trailing lambda shows the open-link error toast whenever openUrlInternal
                // invokes it.
                requireContext().openUrlInternal(fallback) {
                    showToast(getString(CommonStrings.errorOpenLink))
                }
            }
        }
    }
}
