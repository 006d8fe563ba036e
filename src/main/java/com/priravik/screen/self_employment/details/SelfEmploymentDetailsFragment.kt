/*
 * Runs the self-employment details screen. Clicks on two action rows, a footer button and dialog
 * buttons become Action values sent to the view model. The screen reads back two streams: State,
 * which sets whether each action row can be used, and one-off Msg events, which start onboarding,
 * show a message, open a redirect or build the options dialog. Onboarding steps become
 * OnboardingPreview items, which are launched through the activity-result launcher. A RESULT_OK
 * reply pops this fragment off the navigation back stack.
 */
package com.priravik.screen.self_employment.details

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.fragment.findNavController
import base.BaseFragment
import com.priravik.onboardings.OnboardingPreview
import com.priravik.screen.self_employment.R
import com.priravik.screen.self_employment.SelfEmploymentNavigator
import com.priravik.screen.self_employment.databinding.DialogSelfEmploymentOptionsBinding
import com.priravik.screen.self_employment.databinding.FragmentSelfEmploymentDetailsBinding
import common.R as CommonR
import di.InstanceProvider
import dialog.AppDialog
import extensions.createRedirectIntent
import extensions.launchIntent
import extensions.setupWithBackAction
import extensions.showMessage
import javax.inject.Inject
import lifecycle.repeatOnStarted
import viewbinding.fragmentBinding

internal class SelfEmploymentDetailsFragment : BaseFragment(R.layout.fragment_self_employment_details) {

    /**
     * Injection must fill this before the view model is first read, because the factory below
     * calls get() only when viewModel is first accessed in onViewCreated.
     */
    @Inject
    lateinit var viewModelProvider: InstanceProvider<SelfEmploymentDetailsViewModel>

    @Inject
    lateinit var navigator: SelfEmploymentNavigator

    /**
     * Created through bindingDelegate, which binds requireView(), so it can be used only while the
     * fragment's view exists.
     */
    private val binding by fragmentBinding(::bindingDelegate)

    // The view model instance comes from the injected provider
    private val viewModel: SelfEmploymentDetailsViewModel by viewModels {
        object : ViewModelProvider.Factory {
            /**
             * Ignores modelClass and extras and casts whatever the provider returns. This works
             * only because this delegate only ever asks for SelfEmploymentDetailsViewModel.
             */
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                @Suppress("UNCHECKED_CAST")
                return viewModelProvider.get() as T
            }
        }
    }

    /**
     * Registered in a field initializer so that registration happens during construction, which
     * the Activity Result API requires before the fragment is started.
     */
    private val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onPickerResult(it)
    }

    /**
     * Looked up on every access by the common toolbar id rather than through a generated binding
     * field.
     */
    private val toolbar: Toolbar
        get() = binding.root.findViewById(CommonR.id.toolbar)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupActionClicks()
        setupFooterClick()

        // Collection is tied to viewLifecycleOwner, so it does not outlive the view that
        // applyState writes to.
        viewLifecycleOwner.repeatOnStarted {
            viewModel.state.collect { state -> applyState(state) }
        }

        // Observed with the view lifecycle owner, so messages reach handleMsg only while the view
        // is active.
        viewModel.messages.observe(viewLifecycleOwner) { handleMsg(it) }
    }

    private fun setupToolbar() {
        toolbar.setupWithBackAction(getString(R.string.self_employment_details_title), { requireActivity().onBackPressed() })
    }

    private fun setupActionClicks() {
        binding.layoutFirstAction.root.setOnClickListener { viewModel.onAction(SelfEmploymentDetailsViewModel.Action.ActionOne) }
        binding.layoutSecondAction.root.setOnClickListener { viewModel.onAction(SelfEmploymentDetailsViewModel.Action.ActionTwo) }
    }

    private fun setupFooterClick() {
        binding.btnFooter.setOnClickListener { viewModel.onAction(SelfEmploymentDetailsViewModel.Action.Footer) }
    }

    private fun applyState(state: SelfEmploymentDetailsViewModel.State) {
        // Each row's clickability and its vAction visibility follow the same flag, so a disabled
        // row neither reacts to taps nor shows that view.
        binding.layoutFirstAction.root.isClickable = state.isFirstActionEnabled
        binding.layoutFirstAction.vAction.isVisible = state.isFirstActionEnabled
        binding.layoutSecondAction.root.isClickable = state.isSecondActionEnabled
        binding.layoutSecondAction.vAction.isVisible = state.isSecondActionEnabled
    }

    private fun handleMsg(msg: SelfEmploymentDetailsViewModel.Msg) {
        when (msg) {
            is SelfEmploymentDetailsViewModel.Msg.Onboarding -> launchOnboarding(msg.items)
            is SelfEmploymentDetailsViewModel.Msg.ShowMessage -> requireContext().showMessage(msg.value.text)
            is SelfEmploymentDetailsViewModel.Msg.Redirect -> launchIntent(requireContext().createRedirectIntent(msg.value))
            is SelfEmploymentDetailsViewModel.Msg.ShowActionsMenu -> showActionsMenu()
        }
    }

    private fun onPickerResult(activityResult: ActivityResult) {
        // Any code other than RESULT_OK, including a cancel, leaves this screen in place.
        if (activityResult.resultCode != Activity.RESULT_OK) {
            return
        }
        findNavController().popBackStack()
    }

    private fun launchOnboarding(items: List<OnboardingStep>) {
        // Example: for [First, Fifth], the first preview gets id "FIRST", the first title and
        // description and the shared action text. The second gets id "SECOND", the fifth title and
        // description, the fifth-specific action text and the fifth label. Every step other than
        // First is given "SECOND".
        val previews = items.map { item ->
            OnboardingPreview(
                OnboardingPreview.OnboardingCode.SelfEmployment,
                if (item is OnboardingStep.First) "FIRST" else "SECOND",
                getString(getTitleRes(item)),
                getString(getDescriptionRes(item)),
                getString(
                    if (item is OnboardingStep.Fifth) {
                        R.string.self_employment_onboarding_fifth_action
                    } else {
                        R.string.self_employment_onboarding_action
                    }
                ),
                getLabel(item)
            )
        }
        activityLauncher.launch(
            navigator.createOnboardingIntent(
                requireContext(),
                previews
            )
        )
    }

    private fun getLabel(step: OnboardingStep): String {
        // Used as an expression, this when must cover every OnboardingStep case, so a new step
        // needs a branch here, in getTitleRes and in getDescriptionRes.
        return getString(
            when (step) {
                is OnboardingStep.First -> R.string.self_employment_onboarding_first_label
                is OnboardingStep.Second -> R.string.self_employment_onboarding_second_label
                is OnboardingStep.Third -> R.string.self_employment_onboarding_third_label
                is OnboardingStep.Fourth -> R.string.self_employment_onboarding_fourth_label
                is OnboardingStep.Fifth -> R.string.self_employment_onboarding_fifth_label
                is OnboardingStep.Sixth -> R.string.self_employment_onboarding_sixth_label
            }
        )
    }

    /**
     * Returns a resource id rather than text, and launchOnboarding resolves it with getString.
     */
    private fun getTitleRes(step: OnboardingStep): Int {
        return when (step) {
            is OnboardingStep.First -> R.string.self_employment_onboarding_first_title
            is OnboardingStep.Second -> R.string.self_employment_onboarding_second_title
            is OnboardingStep.Third -> R.string.self_employment_onboarding_third_title
            is OnboardingStep.Fourth -> R.string.self_employment_onboarding_fourth_title
            is OnboardingStep.Fifth -> R.string.self_employment_onboarding_fifth_title
            is OnboardingStep.Sixth -> R.string.self_employment_onboarding_sixth_title
        }
    }

    private fun getDescriptionRes(step: OnboardingStep): Int {
        return when (step) {
            is OnboardingStep.First -> R.string.self_employment_onboarding_first_description
            is OnboardingStep.Second -> R.string.self_employment_onboarding_second_description
            is OnboardingStep.Third -> R.string.self_employment_onboarding_third_description
            is OnboardingStep.Fourth -> R.string.self_employment_onboarding_fourth_description
            is OnboardingStep.Fifth -> R.string.self_employment_onboarding_fifth_description
            is OnboardingStep.Sixth -> R.string.self_employment_onboarding_sixth_description
        }
    }

    private fun showActionsMenu() {
        // Inflated without a parent because the dialog hosts the root through setCustomView.
        val binding = DialogSelfEmploymentOptionsBinding.inflate(LayoutInflater.from(requireContext()), null, false)

        // Not cancelable, so a back press or an outside tap cannot close it; it is dismissed from
        // the two button handlers below.
        val dialog = AppDialog.Builder(requireContext())
            .setTitle(R.string.self_employment_details_dialog_title)
            .setCustomView(binding.root)
            .setCancelable(false)
            .build()

        // The negative button sends Option(false) before dismissing, so the view model learns the
        // choice even though the dialog goes away.
        binding.btnNegative.setOnClickListener {
            viewModel.onAction(SelfEmploymentDetailsViewModel.Action.Option(false))
            dialog.dismiss()
        }

        // The positive button mirrors the negative one, sending Option(true) before dismissing.
        binding.btnPositive.setOnClickListener {
            viewModel.onAction(SelfEmploymentDetailsViewModel.Action.Option(true))
            dialog.dismiss()
        }
    }

    /**
     * Binds the view that already exists instead of inflating a new one, and requireView throws if
     * no view has been created yet.
     */
    private fun bindingDelegate(fragment: SelfEmploymentDetailsFragment): FragmentSelfEmploymentDetailsBinding {
        return FragmentSelfEmploymentDetailsBinding.bind(requireView())
    }
}
