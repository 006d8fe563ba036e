/*
 * Walks the user through permission screens one at a time before opening the main activity. On
 * creation it reports which candidate permissions are already granted, then builds a filtered,
 * fixed list of previews and shows the first. Each step's continue button acknowledges a warning,
 * opens a settings screen or launches a runtime request, depending on the permission type and the
 * tracker's history. Both activity-result callbacks lead back into advance or showStep, which
 * share the current index over that list. When no step is left, or none was visible at the start,
 * it reports location state, initializes the session and starts the main activity with the login
 * intent it received.
 */
package com.quararo.permission_wizard

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.startup.AppInitializer
import app.ApplicationHolder
import bubbles.BubblesManager
import com.priravik.driver.feature.session.SessionInitializer
import com.priravik.driver.ui.activities.MainActivity
import com.priravik.screen.permission_wizard_impl.databinding.ActivityPermissionsWizardBinding
import config.AppSettings
import config.AppState
import device.DeviceChecks
import extensions.launchSafe
import extensions.resolveAttribute
import extensions.showToast
import injection.Injector
import intents.intentOf
import location.LocationAccess
import permissions.IgnoreShowPolicy
import permissions.PermissionAnalytics
import permissions.PermissionRequestTracker
import strings.R
import kotlin.properties.Delegates

class PermissionsWizardActivityNew : AppCompatActivity() {

    lateinit var bubblesManager: BubblesManager
    lateinit var ignoreShowPolicy: IgnoreShowPolicy
    lateinit var analytics: PermissionAnalytics
    lateinit var permissionPreviewsFactory: PermissionPreviewsFactory
    lateinit var locationAccess: LocationAccess
    lateinit var permissionAnalytics: PermissionAnalytics
    lateinit var applicationHolderProvider: javax.inject.Provider<ApplicationHolder>

    /**
     * Reading binding before onCreate assigns it throws, so every view access relies on onCreate
     * having run first.
     */
    private var binding: ActivityPermissionsWizardBinding by Delegates.notNull()

    private var skippedCount = 0

    /**
     * Read-only view of the index; only showStep writes the backing field.
     */
    private val currentIndex get() = _currentIndex

    private var _currentIndex = 0

    /**
     * Built on first access, which happens in onCreate after injection has set
     * permissionPreviewsFactory.
     */
    private val allPreviews: List<PermissionPreview> by lazy {
        permissionPreviewsFactory.create(this)
    }

    // Previews of permissions that are not granted yet and may be shown according to the ignore policy
    private val visiblePreviews: List<PermissionPreview> by lazy {
        allPreviews.filter { p ->
            val ignored = ignoreShowPolicy.shouldShow(p.permission)
            // The value named ignored holds shouldShow's result and gates both ignorable and
            // shown-once previews, so an ungranted ignorable preview whose shouldShow is false is
            // dropped. A preview that is neither ignorable nor shown-once only needs to be
            // ungranted. The list is computed once, so later grants do not shrink it.
            p.permission.isGranted(this).not() && (p.isIgnorable.not() || ignored) && (p.isShownOnce.not() || ignored)
        }
    }

    private val currentPermission
        get() = currentPreview.permission

    /**
     * Indexing throws on an empty list; onCreate returns before any step is shown in that case.
     */
    private val currentPreview
        get() = visiblePreviews[currentIndex]

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the activity reaches STARTED.
     */
    private val permissionRequestLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            onPermissionResult(granted)
        }

    private val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The settings screen returns no usable result, so the grant state is awaited
            // directly; on a grant the wizard moves on, otherwise it stays on the same step and
            // only the loader is hidden.
            lifecycleScope.launchSafe {
                val p = currentPermission
                val granted = p.awaitGranted(this@PermissionsWizardActivityNew)
                if (granted) {
                    analytics.onGranted(currentPermission.name)
                    advance(false)
                }
                binding.pbLoading.hide()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first so the lateinit fields are set before loadPermissions and the lazy
        // lists read them.
        Injector.inject(this)
        super.onCreate(savedInstanceState)
        AppState.permissionWizardOpened = true
        binding = ActivityPermissionsWizardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Until the list is known, only the empty-state indicator shows and both buttons stay
        // hidden.
        binding.pbEmptyIndicator.isVisible = true
        binding.bSkip.isVisible = false
        binding.bContinue.isVisible = false

        loadPermissions()

        if (visiblePreviews.isEmpty()) { // no permissions to show
            finishWizard()
            return
        }
        binding.pbEmptyIndicator.isVisible = false

        binding.vStepIndicator.setStepCount(visiblePreviews.size)
        // A single step needs no step indicator.
        binding.vStepIndicator.isVisible = visiblePreviews.size > 1

        binding.bSkip.setOnClickListener(::onSkipClick)

        showStep(0, true)

        // Back on a required permission closes this activity and the application; on any other it
        // counts as a skip.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (currentPermission.isRequired) {
                    finish()
                    applicationHolderProvider.get().closeApplication(this@PermissionsWizardActivityNew)
                } else {
                    advance(true)
                }
            }
        })
    }

    /**
     * Builds the candidate list from device features and SDK level and reports only granted names,
     * cut after the last dot, so a.b.C is reported as C. The previews themselves come from the
     * factory, not from this list.
     */
    private fun loadPermissions() {
        val p = Permission
        val permissions = mutableListOf(
            p.phoneCalls(), p.backgroundLocation(),
            p.overlay(), p.phoneState(),
            p.batteryOptimization(), p.autoStart()
        )

        if (bubblesManager.isAvailable()) {
            permissions.add(p.bubbles())
        }
        if (DeviceChecks.isSupported()) {
            permissions.add(p.fullScreenIntent())
            permissions.add(p.exactAlarm())
        }
        // The notifications permission is only requested at runtime from API 33 on.
        if (Build.VERSION.SDK_INT >= 33) permissions.add(p.notifications())

        val names = permissions.filter { it.isGranted(this) }.map { it.name.substringAfterLast(".") }

        permissionAnalytics.reportGranted(names)
    }

    /**
     * impressed is false when a denied step is shown again, so the shown event is not counted
     * twice.
     */
    private fun showStep(index: Int, impressed: Boolean) {
        _currentIndex = index
        val preview = currentPreview
        bindPreview(preview, index)
        binding.cbDontShowAgain.isVisible = preview.isIgnorable
        binding.bSkip.isVisible = preview.permission.isRequired.not()
        binding.bContinue.isVisible = true
        configureContinueButton(preview.permission)
        if (impressed) analytics.onShown(preview.permission.name)
        // Warning steps are marked ignored as soon as they are shown, so the policy can filter
        // them later.
        if (preview.permission is Permission.Warning) ignoreShowPolicy.ignore(preview.permission)
    }

    private fun bindPreview(preview: PermissionPreview, stepIndex: Int) {
        binding.vPreview.ivIcon.setImageDrawable(ContextCompat.getDrawable(this, preview.iconRes))
        // Icon alpha comes from a theme attribute rather than a fixed value.
        val typedValue = resolveAttribute(R.attr.permissionIconAlpha)
        binding.vPreview.ivIcon.alpha = typedValue.float
        binding.vPreview.tvTitle.setText(preview.titleRes)
        binding.vPreview.tvDescription.setText(preview.descriptionRes)
        binding.vStepIndicator.setCurrentStepIndex(stepIndex)
    }

    private fun configureContinueButton(permission: Permission) {
        when (permission) {
            is Permission.Warning -> {
                binding.bContinue.setText(R.string.understood)
                binding.bContinue.setOnClickListener(::onWarningClick)
            }
            is Permission.System -> {
                binding.bContinue.setText(R.string.open_settings)
                binding.bContinue.setOnClickListener { v -> onSystemClick(permission, v) }
            }
            else -> {
                // A new tracker is created each time a step is configured; when it reports that
                // settings should be opened, the button goes to settings instead of the system
                // dialog.
                val requester = PermissionRequestTracker(this, analytics, 0, permission.name)
                if (requester.shouldOpenSettings()) {
                    binding.bContinue.setText(R.string.open_settings)
                    binding.bContinue.setOnClickListener { v -> onRuntimeClick(permission, v) }
                } else {
                    binding.bContinue.setText(
                        if ((permission as? Permission.Runtime)?.hasAlternativeTitle == true) R.string.allow_alternative else R.string.allow
                    )
                    binding.bContinue.setOnClickListener { v -> requestRuntimePermission(permission, requester, v) }
                }
            }
        }
    }

    private fun onSkipClick(@Suppress("UNUSED_PARAMETER") v: View) {

        // Don't-show-again applies only when skipping, not when continuing.
        if (binding.cbDontShowAgain.isChecked) {
            ignoreShowPolicy.ignore(currentPermission)
        }

        advance(true)
    }

    /**
     * Steps are rechecked for grant state because the list is fixed. With three previews at index
     * 0 and index 1 already granted, it jumps to 2; from the last index it finishes.
     */
    private fun advance(skipped: Boolean) {
        if (skipped) {
            analytics.onSkipped(currentPermission.name)
            skippedCount++
        }

        // find the next permission that is not yet granted
        for (i in (currentIndex + 1) until visiblePreviews.size) {
            val next = visiblePreviews[i]
            if (!next.permission.isGranted(this)) {
                showStep(i, true)
                return
            }
        }

        // no more permissions left
        finishWizard()
    }

    /**
     * Location is reported before the session component is initialized and the main activity
     * opens.
     */
    private fun finishWizard() {
        reportLocationPermission()
        initializeSession()
        openMainActivity()
    }

    private fun initializeSession() {
        AppInitializer.getInstance(this).initializeComponent(SessionInitializer::class.java)
    }

    private fun reportLocationPermission() {
        // locationMode above 1 picks the argument for location, and the report is made only if
        // that permission was among the visible previews; 0 and -1 match the platform's granted
        // and denied codes.
        val locPerm = Permission.location(AppSettings.locationMode > 1)
        val contains = visiblePreviews.map { it.permission }.contains(locPerm)
        if (contains) {
            locationAccess.onPermissionsResult(
                arrayOf(locPerm.name),
                intArrayOf(if (locPerm.isGranted(this)) 0 else -1)
            )
        }
    }

    private fun onWarningClick(@Suppress("UNUSED_PARAMETER") v: View) {
        advance(false)
    }

    private fun onSystemClick(permission: Permission, @Suppress("UNUSED_PARAMETER") v: View) {
        openSettingsFor(permission)
    }

    private fun onRuntimeClick(permission: Permission, @Suppress("UNUSED_PARAMETER") v: View) {
        openSettingsFor(permission)
    }

    private fun requestRuntimePermission(
        permission: Permission,
        requester: PermissionRequestTracker,
        @Suppress("UNUSED_PARAMETER") v: View
    ) {
        // The loader stays visible until onPermissionResult hides it; only a failed launch hides
        // it here.
        binding.pbLoading.show()

        val result = runCatching {
            permissionRequestLauncher.launch(permission.name)
        }

        if (result.isFailure) {
            binding.pbLoading.hide()
            showToast(getString(R.string.permission_request_failed))
        }

        if (result.isSuccess) {
            // Recording the request lets a later tracker decide that settings should be opened
            // instead.
            requester.markRequested()
            analytics.onRequested(permission.name, true)
        }
    }

    private fun openSettingsFor(permission: Permission) {
        // After a successful launch, the settings callback hides the loader.
        binding.pbLoading.show()

        val result = runCatching {
            settingsLauncher.launch(permission.settingsIntent(this))
        }

        if (result.isFailure) {
            binding.pbLoading.hide()
            showToast(getString(R.string.permission_request_failed))
        }

        if (result.isSuccess) {
            analytics.onRequested(permission.name, false)
        }
    }

    private fun onPermissionResult(granted: Boolean) {
        if (granted) {
            analytics.onGranted(currentPermission.name)
            advance(false)
        } else {
            analytics.onDenied(currentPermission.name)
            // Showing the step again rebuilds the continue button, so a denial can switch it to
            // open settings.
            showStep(currentIndex, false)
        }
        binding.pbLoading.hide()
    }

    private fun openMainActivity() {
        // Passes on the login intent that start stored under the same key.
        startActivity(MainActivity.newIntent(this, intent.getParcelableExtra<Intent>("login_intent")))
    }

    companion object Navigator {
        /**
         * Stores the login intent under the key that openMainActivity reads back.
         */
        fun start(context: Context, loginIntent: Intent) {
            val intent = intentOf("login_intent" to loginIntent)
            intent.setClass(context, PermissionsWizardActivityNew::class.java)
            context.startActivity(intent)
        }
    }
}
