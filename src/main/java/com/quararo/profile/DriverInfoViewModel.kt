/*
 * Backs the driver profile screen. It loads the driver's info rows through DriverInteractor and
 * exposes them, along with one-shot events, as LiveData. Each row click becomes a dialog action, a
 * navigation command, a message or an analytics call. Rows reach the screen through loadInfo into
 * _driverInfoList, which feeds both the mapped items and the deep-link combine that replays an
 * Intent as a row click. The phone change path runs from a PhoneNumberChange action to
 * onChangePhoneNumberClicked, and on failure through PhoneConfirm to onConfirmPhoneNumberClicked.
 */
package com.quararo.profile

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import phone.ChangePhoneRequest
import phone.ChangePhoneStep
import phone.PhoneChange
import com.priravik.driver.domain.model.Email
import com.priravik.remote.dto.ChangePhoneResponse
import session.Session
import tracking.Analytics
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import login.LoginAnalytics
import driverinfo.DriverInfoItem
import event.SingleLiveEvent
import navigation.NavigationCommand
import driver.DriverInteractor
import driver.PushMessageInteractor
import message.Message
import base.BaseViewModel
import address.AddressStateInteractor

/**
 * loginAnalytics, addressStateInteractor and pushMessageInteractor are used only by onResetLogin,
 * while driverInteractor serves every load and change call.
 */
class DriverInfoViewModel(
    private val loginAnalytics: LoginAnalytics,
    private val driverInteractor: DriverInteractor,
    private val addressStateInteractor: AddressStateInteractor,
    private val analytics: Analytics,
    private val pushMessageInteractor: PushMessageInteractor
) : BaseViewModel() {

    /** Represents a pending action that triggers UI behaviour. */
    sealed interface DriverInfoAction {
        /**
         * Set when a row with isAction is clicked and carries no data.
         */
        object Idle : DriverInfoAction
        /**
         * Set for both Driver_PhoneNumber and Driver_BankPhone rows, so an observer can tell them
         * apart only through item.type.
         */
        data class PhoneNumberChange(val item: DriverInfoItem) : DriverInfoAction
        /**
         * Set when changePhone returns a non-success response; that response is later passed to
         * ChangePhoneRequest.create.
         */
        data class PhoneConfirm(val changePhoneResponse: ChangePhoneResponse) : DriverInfoAction
        /**
         * Carries the email fetched by getEmail in onEmailClicked.
         */
        data class EmailChange(val email: Email) : DriverInfoAction
    }

    // ─── LiveData ─────────────────────────────────────────────────────────────
    private val _loading = MutableLiveData<Boolean>(false)
    /**
     * True only while loadInfo runs; if the load throws, the reset after it is skipped and
     * handleError clears the flag instead.
     */
    val loading: LiveData<Boolean> get() = _loading

    /**
     * Only ever set, to 101, by onResetLogin, and exposed again as resultCode.
     */
    private val _badgeCount = SingleLiveEvent<Int>()
    val badgeCount: LiveData<Int> get() = _badgeCount

    /**
     * Replaced as a whole list by loadInfo; it feeds both items and observeDeeplinks.
     */
    private val _driverInfoList = MutableLiveData<List<DriverInfoItem>>(emptyList())

    /** Mapped UI rows, computed from raw item list */
    val items: LiveData<List<com.quararo.profile.DriverInfoItem>> = _driverInfoList.map { list ->
        list.mapIndexed { index, item ->
            when {
                // The avatar marker is tested before isPhoto, so an avatar row flagged as a photo
                // still becomes Avatar. Indexed uses the position in the full raw list, so the
                // third row gets index 2 even if earlier rows are avatar or photo rows.
                item.value == "_avatar_photo_" -> DriverInfoRow.Avatar(item)
                item.isPhoto -> DriverInfoRow.Photo(item)
                else -> DriverInfoRow.Indexed(index, item)
            }
        }
    }

    private val _resultMessage = SingleLiveEvent<String>()
    val resultMessage: LiveData<String> get() = _resultMessage

    private val _copyText = SingleLiveEvent<String>()
    val copyText: LiveData<String> get() = _copyText

    private val _finishEventLive = SingleLiveEvent<Unit>()
    val finishEventLive: LiveData<Unit> get() = _finishEventLive

    private val _navigation = SingleLiveEvent<NavigationCommand>()
    val navigation: LiveData<NavigationCommand> get() = _navigation

    /**
     * A null value means no dialog; onConfirmPhoneNumberClicked and dismissDialog reset it to
     * null. As plain LiveData, it keeps the last action for new observers.
     */
    private val _actionState = MutableLiveData<DriverInfoAction?>(null)
    val actionState: LiveData<DriverInfoAction?> get() = _actionState

    private val _promoCode = SingleLiveEvent<String>()
    val promoCode: LiveData<String> get() = _promoCode

    private val _inputText = SingleLiveEvent<String>()
    val inputText: LiveData<String> get() = _inputText

    /** Last received intent, used to open an item from a deep link */
    private val intentFlow = MutableStateFlow<Intent?>(null)

    /** Emits a message to show via SingleLiveEvent */
    private val _message = SingleLiveEvent<Message>()
    val message: LiveData<Message> get() = _message

    /**
     * Deep-link collection starts before any list is loaded; the combine just returns while the
     * list is empty.
     */
    init {
        analytics.trackScreen()
        observeDeeplinks()
    }

    // ─── Deep Link / Intent Observation ──────────────────────────────────────

    /**
     * Combines [intentFlow] + [_driverInfoList] to automatically dispatch
     * item-click actions when the user arrives via a deep link.
     */
    private fun observeDeeplinks() {
        // Runs again on every new intent or list. An intent that arrives before loading waits in
        // intentFlow until loadInfo sets a non-empty list, then dispatches. Only Exception
        // subclasses reach handleError, and catch ends the flow, so deep links stop being handled
        // after an error.
        combine(intentFlow, _driverInfoList.asFlow()) { intent, list ->
            if (intent?.extras == null || list.isEmpty()) return@combine

            // The first matching extra wins, so an intent with both "phone" and "email" opens
            // Driver_PhoneNumber. A drv_promo extra of "0" yields "DRIVER_PROMOCODE_0"; a missing
            // string extra makes the suffix "null".
            val itemType = when {
                intent.hasExtra("phone") -> "Driver_PhoneNumber"
                intent.hasExtra("car") -> "Driver_Car"
                intent.hasExtra("rating") -> "Driver_rating"
                intent.hasExtra("email") -> "Driver_Email"
                intent.hasExtra("sber") || intent.hasExtra("bankPhone") -> "Driver_BankPhone"
                intent.hasExtra("drv_promo") -> "DRIVER_PROMOCODE_" + intent.getStringExtra("drv_promo")
                intent.hasExtra("inn") -> "Driver_Inn"
                else -> null
            }

            // Clear so we don't re-trigger on next emission
            intentFlow.emit(null)

            // The intent is already cleared at this point, so unrecognised extras are dropped as
            // well.
            itemType ?: return@combine

            // The first row with that type is clicked; if no row matches, nothing happens.
            val item = list.find { it.type == itemType }
            item?.let { onItemClicked(it) }
        }.catch { e ->
            when (e) {
                is Exception -> handleError(e)
            }
        }.launchIn(viewModelScope)
    }

    // ─── Data Loading ─────────────────────────────────────────────────────────

    private suspend fun loadInfo(forceRefresh: Boolean = true) {
        // Has no try block, so failure handling depends on handleError being reached.
        _loading.value = true
        val infoList = driverInteractor.loadDriverInfo(forceRefresh)
        _driverInfoList.value = infoList
        _loading.value = false
    }

    // ─── Email Flow ───────────────────────────────────────────────────────────

    private fun onEmailClicked() {
        // The action is set asynchronously, after getEmail returns.
        launch {
            val email = driverInteractor.getEmail()
            analytics.trackEmail(email.address)
            _actionState.value = DriverInfoAction.EmailChange(email)
        }
    }

    fun onChangeEmailAddressClicked(email: Email) {
        launch {
            // The result message and the reload happen only if changeEmail returns without
            // throwing.
            try {
                val result = driverInteractor.changeEmail(email)
                analytics.setProgress(true)
                _resultMessage.value = result
                loadInfo(true)
            } catch (e: Throwable) {
                // Cancellation is rethrown so that a cancelled coroutine is not reported as an
                // error. Other throwables are rewrapped with only their message because
                // handleError takes an Exception.
                if (e is CancellationException) throw e
                analytics.trackEmailChangeFailed(false)
                handleError(Exception(e.message))
            }
        }
    }

    // ─── Phone Number Flow ────────────────────────────────────────────────────

    fun onChangePhoneNumberClicked(type: String?, value: PhoneChange) {
        launch {
            // Any other type, including null, goes through sendPhoneChange and then reloads the
            // rows.
            if (type != "Driver_PhoneNumber") {
                // Bank phone
                val message = driverInteractor.sendPhoneChange(value)
                analytics.setPhoneAvailable(value.phone.isNotBlank())
                _resultMessage.value = message
                loadInfo(true)
                return@launch
            }

            analytics.trackPhoneChangeStart()
            val response = driverInteractor.changePhone(value)

            // Success on the Confirm step logs the driver out; success on any other step only
            // shows the message. Failure shows the message and stores the response for the code
            // dialog.
            if (response.isSuccess) {
                val isConfirm = driverInteractor.getPhoneChangeStep() == ChangePhoneStep.Confirm
                analytics.trackPhoneChangeSuccess()
                if (isConfirm) {
                    onResetLogin()
                } else {
                    _resultMessage.value = response.message
                }
            } else {
                analytics.trackPhoneChangeFailed()
                _resultMessage.value = response.message
                _actionState.value = DriverInfoAction.PhoneConfirm(response)
            }
        }
    }

    fun onConfirmPhoneNumberClicked(code: String, changePhoneResponse: ChangePhoneResponse) {
        // The action is cleared before the network call so the dialog closes at once; the rows
        // reload whether or not confirmation succeeded.
        val request = ChangePhoneRequest.create(code, changePhoneResponse)
        _actionState.value = null
        launch {
            analytics.setConfirmLoading()
            val confirmResult = driverInteractor.confirmPhone(request)
            if (confirmResult.isSuccess) {
                analytics.trackPhoneChangeSuccess()
            } else {
                analytics.onConfirmFailure()
            }
            _resultMessage.value = confirmResult.message
            loadInfo(true)
        }
    }

    fun dismissDialog() {
        _actionState.value = null
    }

    // ─── Item Click Handling ──────────────────────────────────────────────────

    fun onItemClicked(item: DriverInfoItem?) {
        // Branches are tested in order, so the isAction and isPhoto flags beat the type checks: a
        // Driver_Car row with isPhoto shows a message instead of navigating. A null item falls
        // through to OpenWeb(null, null).
        when {
            item?.isAction == true -> {
                analytics.trackActionClick()
                _actionState.value = DriverInfoAction.Idle
            }

            item?.isPhoto == true -> {
                item.value?.takeIf { it.isNotBlank() }?.let {
                    _message.value = Message(it, Message.Kind.Info)
                }
            }

            item?.type == "photo_review" -> {
                // A missing current photo counts as not approved.
                if (item.value == "_avatar_photo_") {
                    val photo = Session.currentPhoto
                    analytics.trackAvatarPhoto(photo?.isApproved ?: false, false)
                } else {
                    // Avatar rows are excluded from the count: rows [avatar review, review A,
                    // review B] give 2.
                    val count = _driverInfoList.value
                        ?.count { it.value != "_avatar_photo_" && it.type == "photo_review" }
                        ?: 0
                    analytics.trackPhotoReview(item.value ?: "", count)
                }
                _navigation.value = NavigationCommand.PhotoReview(item.title, item.value)
            }

            item?.type == "Driver_PhoneNumber" -> {
                _actionState.value = DriverInfoAction.PhoneNumberChange(item)
            }

            item?.type == "Driver_BankPhone" -> {
                _actionState.value = DriverInfoAction.PhoneNumberChange(item)
            }

            item?.type == "Driver_Inn" -> {
                analytics.trackInnClick()
                _navigation.value = NavigationCommand.ChangeInn
            }

            item?.type == "Driver_Email" -> {
                onEmailClicked()
            }

            item?.type?.startsWith("DRIVER_PROMOCODE") == true -> {
                when {
                    // Only the last character is checked, so "DRIVER_PROMOCODE_10" counts as zero;
                    // other endings track nothing but still emit the value.
                    item.type?.endsWith("0") == true -> analytics.trackPromoZero()
                    item.type?.endsWith("1") == true -> analytics.trackPromoOne()
                }
                _promoCode.value = item.value ?: ""
            }

            item?.type == "Driver_Car" -> {
                analytics.trackCarClick()
                _navigation.value = NavigationCommand.ChangeCar
            }

            item?.type == "Driver_rating" -> {
                analytics.trackRatingClick()
                _navigation.value = NavigationCommand.OpenRating
            }

            // Copyable values go to inputText, which the screen sees as messages, not through
            // copyText.
            item?.isCopyable == true && !item.value.isNullOrEmpty() -> {
                _inputText.value = item.value
            }

            item?.isLink == true && !item.value.isNullOrEmpty() -> {
                // The !! relies on the isNullOrEmpty check in this branch's condition.
                _message.value = Message(item.value!!, Message.Kind.Info)
            }

            else -> {
                _navigation.value = NavigationCommand.OpenWeb(item?.value, item?.title)
            }
        }
    }

    // ─── Copy to Clipboard ────────────────────────────────────────────────────

    fun onCopyItem(item: DriverInfoItem) {
        // Rows with an empty copyValue emit nothing.
        if (item.copyValue.isNotEmpty()) {
            _copyText.value = item.copyValue
        }
    }

    // ─── Intent / Deep Link ───────────────────────────────────────────────────

    fun onReceiveIntent(intent: Intent) {
        launch {
            // Storing the intent lets observeDeeplinks pair it with the loaded list.
            intentFlow.emit(intent)
        }
    }

    // ─── Logout / Reset ───────────────────────────────────────────────────────

    fun onResetLogin() {
        launch {
            // All cleanup calls finish before the badge value and finish event are emitted, so the
            // screen closes only after logout, address clearing and unsubscribe return.
            driverInteractor.logout()
            addressStateInteractor.clear()
            loginAnalytics.onLoggedOut()
            pushMessageInteractor.unsubscribe()
            _badgeCount.value = 101
            _finishEventLive.value = Unit
        }
    }

    // ─── Lifecycle ────────────────────────────────────────────────────────────

    fun onShownScreen() {
        launch {
            loadInfo(true)
        }
    }

    // ─── Error ────────────────────────────────────────────────────────────────

    override fun handleError(e: Exception) {
        super.handleError(e)
        // Clears the spinner that a failed loadInfo leaves on.
        _loading.value = false
    }

    // ─── What the screen (DriverInfoActivity) observes and calls ─────────────

    val actions: LiveData<DriverInfoAction> = androidx.lifecycle.MediatorLiveData<DriverInfoAction>().apply {
        // Null resets are not forwarded, so observers of actions never receive the cleared state,
        // while actionState still exposes it.
        addSource(_actionState) { action -> action?.let { value = it } }
    }
    /**
     * These aliases rename the streams: messages is inputText, toasts is copyText, and links is
     * message.
     */
    val snackMessages: LiveData<String> get() = resultMessage
    val messages: LiveData<String> get() = inputText
    val toasts: LiveData<String> get() = copyText
    val resultCode: LiveData<Int> get() = badgeCount
    val close: LiveData<Unit> get() = finishEventLive
    val shareText: LiveData<String> get() = promoCode
    val links: LiveData<Message> get() = message

    /**
     * Each entry point delegates unchanged to the handler above, so behaviour lives only in those
     * handlers.
     */
    fun init(intent: Intent) = onReceiveIntent(intent)
    fun refresh() = onShownScreen()
    fun onFieldClick(field: DriverInfoItem) = onItemClicked(field)
    fun onFieldLongClick(field: DriverInfoItem) = onCopyItem(field)
    fun onFieldChanged(fieldKey: String?, fieldValue: PhoneChange) = onChangePhoneNumberClicked(fieldKey, fieldValue)
    fun onPhoneCodeEntered(phone: String, changePhoneResponse: ChangePhoneResponse) = onConfirmPhoneNumberClicked(phone, changePhoneResponse)
    fun onEmailEntered(email: Email) = onChangeEmailAddressClicked(email)
    fun onDialogCancel() = dismissDialog()
    fun onDeleteConfirm() = onResetLogin()
}
