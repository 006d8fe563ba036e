/*
 * Shows the driver's profile as a list of photo, info and button rows taken from
 * DriverInfoViewModel.items, and turns the view model's LiveData events into snackbars, toasts,
 * dialogs and screen launches. onCreate inflates the binding first, then wires the toolbar,
 * observers and list; the view model is initialised only on a fresh start and refreshed on every
 * resume. Row taps go back to viewModel.onFieldClick, which answers through the navigation or
 * actions streams. This activity then opens another screen or an edit dialog, and each dialog
 * reports its result back through onPhoneCodeEntered, onEmailEntered, onFieldChanged,
 * onDeleteConfirm or onDialogCancel.
 */
package com.quararo.profile

import analytics.ProfileAnalytics
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import com.quararo.photo_review.PhotoReviewFeature
import com.priravik.driver.feature.driverinfo.changecar.ChangeCarActivity
import com.priravik.driver.feature.driverinfo.changeinn.ChangeInnActivity
import com.priravik.driver.ui.activities.ProfileDetailsRatingActivity
import com.quararo.web.WebFeature
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.priravik.driver.domain.model.Email
import com.priravik.driver.widget.edittext.FormatEditText
import com.priravik.remote.dto.ChangePhoneResponse
import com.priravik.screen.profile_impl.R
import com.priravik.screen.profile_impl.databinding.ActivityDriverInfoBinding
import com.priravik.screen.profile_impl.databinding.ItemDriverButtonBinding
import com.priravik.screen.profile_impl.databinding.ItemDriverInfoBinding
import com.priravik.screen.profile_impl.databinding.ItemDriverPhotoBinding
import common.AppData
import common.setViewsEnabled
import decorations.dividerItemDecoration
import delegates.DelegateAdapter
import delegates.DelegateAdapterBuilder
import delegates.DelegateItemBuilder
import delegates.DiffCallbackBuilder
import dialogs.AppDialog
import dialogs.setPositiveDisabled
import editing.FieldEditModel
import extensions.getErrorText
import extensions.imageLoad
import extensions.inflate
import extensions.openLink
import extensions.setupToolbar
import extensions.showSnack
import extensions.showToast
import features.ProfileFeature
import fieldactions.canOpen
import fields.DriverField
import intents.intentOf
import navigation.NavigationCommand
import watchers.SimpleTextWatcher
import javax.inject.Inject
import images.R as RImages
import strings.R as RStrings

class DriverInfoActivity : BaseDriverInfoActivity() {

    /**
     * Obtained through viewModels(), so the same instance survives configuration changes; that is
     * why init runs only when there is no saved state.
     */
    private val viewModel: DriverInfoViewModel by viewModels()
    private lateinit var binding: ActivityDriverInfoBinding
    /**
     * Built once per activity with an empty list; the items observer later fills it. Each delegate
     * is picked by the row's class and binds its own layout through the matching bind method
     * below.
     */
    private val adapter: DelegateAdapter<DriverInfoItem> = DelegateAdapterBuilder<DriverInfoItem>(
        emptyList()
    ).apply {
        diffCallback(
            DiffCallbackBuilder<DriverInfoItem>().apply {
                // Rows with equal ids count as the same item, so a new list from the view model
                // updates existing rows instead of removing and re-adding them.
                areItemsTheSame { item1, item2 -> item1.id == item2.id }
            }.create()
        )
        addDelegate(
            DelegateItemBuilder<DriverInfoItem.Photo>().apply {
                itemClass(DriverInfoItem.Photo::class.java)
                layout(R.layout.item_driver_photo)
                content { item ->
                    bindPhoto(itemView, item.field)
                }
            }
        )
        addDelegate(
            DelegateItemBuilder<DriverInfoItem.Info>().apply {
                itemClass(DriverInfoItem.Info::class.java)
                layout(R.layout.item_driver_info)
                content { item ->
                    bindInfo(itemView, item.field)
                }
            }
        )
        addDelegate(
            DelegateItemBuilder<DriverInfoItem.Button>().apply {
                itemClass(DriverInfoItem.Button::class.java)
                layout(R.layout.item_driver_button)
                content { item ->
                    bindButton(itemView, item.field)
                }
            }
        )
    }.build()

    /**
     * lateinit fields set by injection; reading any of them before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    internal lateinit var profileFeature: ProfileFeature

    @Inject
    internal lateinit var analytics: ProfileAnalytics

    @Inject
    internal lateinit var photoReviewFeature: PhotoReviewFeature

    @Inject
    internal lateinit var webFeature: WebFeature

    /**
     * Looked up from binding.root on every access, so it is valid only after binding has been
     * assigned in onCreate.
     */
    private val toolbar: Toolbar
        get() = binding.root.findViewById(com.priravik.R.id.toolbar)

    private val progressIndicator: LinearProgressIndicator
        get() = binding.root.findViewById(com.priravik.R.id.progress_loading)

    /**
     * A null key yields false through the == true comparison; for example
     * "DRIVER_PROMOCODE_SPRING" gives true and "Driver_Inn" gives false.
     */
    private val DriverField.isPromoCode: Boolean
        get() {
            return key
                ?.startsWith(PromoCode) == true
        }

    companion object {
        private const val PromoCode = "DRIVER_PROMOCODE_"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If inflate returns null, onCreate stops here and no toolbar, list or observers are set
        // up.
        binding = inflate(ActivityDriverInfoBinding::inflate, false) ?: return

        setupToolbarAndLoading()
        observeViewModel()
        setupList()

        // Errors that getErrorText cannot turn into text are dropped without showing anything.
        viewModel.errors.observe(this) { e ->
            val message = getErrorText(e)
            if (message != null) {
                showSnack(message)
            }
        }
        viewModel.snackMessages.observe(this) { message ->
            showSnack(message)
        }
        viewModel.messages.observe(this) { message ->
            showSnack(message)
        }
        viewModel.toasts.observe(this) { message ->
            showToast(message)
        }
        // Each emitted code is stored with setResult, so the caller receives the latest one when
        // this screen finishes.
        viewModel.resultCode.observe(this) { resultCode ->
            setResult(resultCode)
        }

        // After recreation the retained view model already holds its state, so the intent is read
        // only once.
        if (savedInstanceState == null) {
            viewModel.init(intent)
        }
    }

    override fun onResume() {
        super.onResume()

        // Also runs on the first resume right after init. Returning from the rating, car, INN,
        // photo review or web screens reloads the fields.
        viewModel.refresh()
    }

    private fun bindPhoto(itemView: View, field: DriverField) {
        setViewsEnabled(false, itemView)
        val binding = ItemDriverPhotoBinding.bind(itemView)
        // Both the preview and the full photo URL are passed. The placeholder avatar covers the
        // case where AppData has no driver photo.
        binding.ivPhoto.imageLoad(
            arrayOf(AppData.driverPhoto?.previewUrl, AppData.driverPhoto?.url),
            RImages.drawable.ic_avatar_placeholder,
            cropCircle = true
        )
        binding.ivPhoto.setOnClickListener {
            onPhotoClick()
        }

        // The change button appears only for the "photo_review" field, and it goes through the
        // same onFieldClick path as the other rows.
        binding.ibChangePhoto.isVisible = field.key == "photo_review"
        binding.ibChangePhoto.setOnClickListener {
            viewModel.onFieldClick(field)
        }

        // A null description is set as empty text, so a recycled view never keeps the previous
        // row's text.
        binding.tvPhotoDescription.isVisible = !field.description.isNullOrBlank()
        binding.tvPhotoDescription.text = field.description.orEmpty()
    }

    private fun onPhotoClick() {
        // Reports false when there is no driver photo at all.
        analytics.photoClicked(AppData.driverPhoto?.isApproved ?: false)
        PhotoViewDialog().show(supportFragmentManager, "photo_view")
    }

    private fun bindInfo(itemView: View, field: DriverField) {
        setViewsEnabled(false, itemView)
        val binding = ItemDriverInfoBinding.bind(itemView)
        binding.tvItemTitle.text = field.title

        // The first matching branch wins. Promo codes are matched by key prefix, so
        // "DRIVER_PROMOCODE_A" gets ic_promocode, while an unknown key such as "Driver_Rating"
        // falls through to ic_info.
        val icon = when {
            field.key == "Driver_Callsign"    -> RImages.drawable.ic_callsign
            field.key == "Driver_PhoneNumber" -> RImages.drawable.ic_phone
            field.key == "Driver_Car"         -> RImages.drawable.ic_car
            field.key == "Driver_Email"       -> RImages.drawable.ic_email
            field.key == "Driver_BankPhone"   -> RImages.drawable.ic_bank_phone
            field.key == "Driver_Inn"         -> RImages.drawable.ic_inn
            field.isPromoCode                 -> RImages.drawable.ic_promocode
            field.key == "photo_review"       -> RImages.drawable.ic_photo_review
            else                              -> RImages.drawable.ic_info
        }

        binding.ivItemIcon.setImageResource(icon)

        binding.tvItemSubtitle.isVisible = !field.description.isNullOrBlank()
        binding.tvItemSubtitle.text = field.description.orEmpty()

        // A row reacts to taps only if the field is editable or canOpen allows it. Otherwise the
        // action arrow is hidden and the listener is cleared, because the view may be recycled
        // from a row that had one.
        if (!field.isEditable && !field.canOpen(this)) {
            binding.ivItemAction.visibility = View.GONE
            itemView.setOnClickListener(null)
        } else {
            binding.ivItemAction.visibility = View.VISIBLE
            itemView.setOnClickListener {
                viewModel.onFieldClick(field)
            }
        }

        // Long press is offered only for a non-empty value. In the other branch, clearing the
        // listener alone would leave a recycled view long-clickable, because setting a long-click
        // listener turns long-clickable on.
        if (field.value.isNotEmpty()) {
            itemView.setOnLongClickListener {
                viewModel.onFieldLongClick(field)
                // Returning true consumes the long press.
                true
            }
        }
        else {
            itemView.setOnLongClickListener(null)
            itemView.isLongClickable = false
        }
    }

    private fun bindButton(itemView: View, field: DriverField) {
        setViewsEnabled(false, itemView)
        val binding = ItemDriverButtonBinding.bind(itemView)
        // A null title shows as empty text.
        binding.tvTitle.text = field.title.orEmpty()
        itemView.setOnClickListener {
            viewModel.onFieldClick(field)
        }
    }

    private fun setupList() {
        // Captured by the divider predicate and updated before each submitList, so the decoration
        // reads the current value on the next layout pass.
        var isFirstItemPhoto = false

        binding.rvItems.apply {
            // No divider above the first item, nor above the second one when the first is the photo
            addItemDecoration(
                dividerItemDecoration(this@DriverInfoActivity, predicate = { _, position ->
                    position != 0 && (position != 1 || !isFirstItemPhoto)
                })
            )
            // With no item animator, changed rows are redrawn in place without fade or move
            // animations.
            itemAnimator = null
            adapter = this@DriverInfoActivity.adapter
        }

        viewModel.items.observe(this) { items ->
            isFirstItemPhoto = items.firstOrNull() is DriverInfoItem.Photo
            adapter.submitList(items)
        }
    }

    private fun observeViewModel() {
        viewModel.close.observe(this) {
            finish()
        }

        // Commands not listed below are ignored.
        viewModel.navigation.observe(this) { action ->
            when (action) {
                is NavigationCommand.OpenRating -> {
                    val intent = intentOf()
                    intent.setClass(this, ProfileDetailsRatingActivity::class.java)
                    startActivity(intent)
                }

                is NavigationCommand.ChangeInn -> {
                    ChangeInnActivity.launcher.start(this)
                }

                is NavigationCommand.ChangeCar -> {
                    val intent = intentOf()
                    intent.setClass(this, ChangeCarActivity::class.java)
                    startActivity(intent)
                }

                is NavigationCommand.PhotoReview -> {
                    // Passes the command's category and source to the photo review feature and
                    // starts the returned intent.
                    this.photoReviewFeature.createIntent(
                        this,
                        action.category,
                        action.source,
                        true,
                    )
                        .also { intent ->
                            startActivity(intent)
                        }
                }

                is NavigationCommand.OpenWeb -> {
                    // A null URL is passed to the web feature as an empty string.
                    webFeature.open(this, action.url.orEmpty(), action.title)
                }

                else -> Unit
            }
        }

        // The Idle action is the one that asks for delete confirmation.
        viewModel.actions.observe(this) { action ->
            when (action) {
                is DriverInfoViewModel.DriverInfoAction.Idle -> {
                    showDeleteDialog()
                }

                is DriverInfoViewModel.DriverInfoAction.PhoneNumberChange -> {
                    showFieldDialog(action.item)
                }

                is DriverInfoViewModel.DriverInfoAction.PhoneConfirm -> {
                    showPhoneDialog(action.changePhoneResponse)
                }

                is DriverInfoViewModel.DriverInfoAction.EmailChange -> {
                    showEmailDialog(action.email)
                }
            }
        }


        // Sends the text as a plain-text share intent through a chooser with a localised title.
        viewModel.shareText.observe(this, { text ->
            Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, text)
                val title = getString(RStrings.string.chooseProgramDialogTitle)
                startActivity(Intent.createChooser(this, title))
            }
        })

        // The trailing lambda shows the open_link_error snack.
        viewModel.links.observe(this) { link ->
            openLink(link.url) {
                showSnack(getString(RStrings.string.open_link_error))
            }
        }
    }

    private fun setupToolbarAndLoading() {
        // The toolbar's navigation callback closes the screen.
        toolbar.setupToolbar(RStrings.string.context_title, {
            finish()
        })

        viewModel.loading.observe(this) {
            progressIndicator.isVisible = it
        }
    }

    private fun showPhoneDialog(changePhoneResponse: ChangePhoneResponse) {
        // Declared before the watcher so the watcher can reach the dialog, which is assigned only
        // once show returns; text changes before that are ignored by the safe call.
        var fullFeaturedAlert: androidx.appcompat.app.AlertDialog? = null

        val customAlertView = layoutInflater.inflate(com.priravik.R.layout.dialog_phone_code, null)
        val phoneEditText = customAlertView.findViewById<FormatEditText>(com.priravik.R.id.et_phone_code)

        phoneEditText.requestFocus()
        phoneEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (s != null) {
                    // The OK button is disabled while the code field is blank.
                    fullFeaturedAlert?.setPositiveDisabled(s.isBlank())
                }
            }
        })

        fullFeaturedAlert = AppDialog.Builder(this)
            .titleRes(RStrings.string.Sms)
            .view(customAlertView)
            .positiveButton(RStrings.string.Ok)
            .onPositiveClick {
                // Sends the unformatted code together with the response that started the
                // confirmation.
                viewModel.onPhoneCodeEntered(
                    phone = phoneEditText.rawText,
                    changePhoneResponse = changePhoneResponse
                )
            }
            .cancelable(true)
            .negativeButton(RStrings.string.Cancel)
            .onNegativeClick {
                viewModel.onDialogCancel()
            }
            .show()
    }

    private fun showEmailDialog(email: Email) {
        // Assigned after the listener below is created, so the listener uses a safe call.
        var alertDialog: androidx.appcompat.app.AlertDialog? = null
        val contentView = layoutInflater.inflate(R.layout.dialog_email, null)
        val editText = contentView.findViewById<EditText>(R.id.et_email)
        editText.apply {
            // The current address is shown fully selected, so typing replaces it.
            this.setText(email.toString())
            this.selectAll()
            this.setOnEditorActionListener { v, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    val newEmail = Email(v.text.toString())
                    if (!newEmail.isValid && newEmail.value.isNotEmpty()) {
                        showSnack(getString(RStrings.string.e_mail_is_wrong))
                    } else {
                        viewModel.onEmailEntered(email = newEmail)
                    }
                    alertDialog?.dismiss()
                }
                false
            }
        }

        alertDialog = AppDialog.Builder(this)
            .titleRes(RStrings.string.e_mail)
            .view(contentView)
            .positiveButton(RStrings.string.Done)
            .onPositiveClick {
                // Done reuses the send handling above, so the dialog button and the keyboard
                // action validate the same way.
                editText.onEditorAction(EditorInfo.IME_ACTION_SEND)
            }
            .negativeButton(RStrings.string.close)
            .onNegativeClick {
                viewModel.onDialogCancel()
            }
            .present()
    }

    private fun showFieldDialog(item: DriverField) {
        // All edit state comes from this model; the positive button compares against it to detect
        // changes.
        val uiModel = FieldEditModel.from(item)

        val customView = layoutInflater.inflate(R.layout.dialog_field, null)
        val alphaEditText = customView.findViewById<EditText>(R.id.et_prefix)
        val numEditText = customView.findViewById<FormatEditText>(R.id.et_value)


        // The prefix field becomes visible only when the model has a non-blank prefix.
        if (!uiModel.prefix.isBlank()) {
            alphaEditText.setText(uiModel.prefix)
            alphaEditText.visibility = View.VISIBLE
        }

        // A maxLength of 0 means no length filter is installed.
        if (uiModel.maxLength != 0) {
            numEditText.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(uiModel.maxLength)
            )
        }
        numEditText.rawText = uiModel.value
        numEditText.requestFocus()

        // The phone number field gets its own open event. Other fields log whether a value existed
        // and also track the first typed character.
        if (item.key == "Driver_PhoneNumber") {
            analytics.phoneEditOpened()
        }
        else {
            analytics.fieldEditOpened(!uiModel.value.isBlank())
            var isInputStarted = false

            numEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Fires once per dialog, on a one-character insertion at position 0 with
                    // nothing replaced, such as the first key typed into an empty field.
                    if (!isInputStarted
                        && start == 0
                        && before == 0
                        && count == 1
                    ) {
                        isInputStarted = true
                        analytics.fieldInputStarted()
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        }

        val alertDialogBuilder = AppDialog.Builder(this)
            .title(item.title)
            .view(customView)
            .positiveButton(RStrings.string.Done)
            .onPositiveClick {
                val newUiModel = uiModel.copy(value = numEditText.rawText)
                // The models differ only in value, so an unchanged entry closes the dialog without
                // notifying the view model.
                if (uiModel == newUiModel) {
                    return@onPositiveClick
                }

                viewModel.onFieldChanged(
                    fieldKey = item.key,
                    fieldValue = newUiModel
                )
            }
            .negativeButton(RStrings.string.Cancel)
            .onNegativeClick {
                viewModel.onDialogCancel()
            }
        alertDialogBuilder.show()
    }

    private fun showDeleteDialog() {
        val alertDialog = AppDialog.Builder(this)
            .titleRes(RStrings.string.context_title)
            .message(RStrings.string.delete_entries_text)
            .positiveButton(RStrings.string.yes)
            .onPositiveClick {
                // Analytics is logged before the view model starts the deletion.
                analytics.deleteConfirmed()
                viewModel.onDeleteConfirm()
            }
            .negativeButton(RStrings.string.no)
            .onNegativeClick {
                viewModel.onDialogCancel()
            }
        alertDialog.present()
    }

}
