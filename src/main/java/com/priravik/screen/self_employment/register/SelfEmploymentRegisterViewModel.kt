package com.priravik.screen.self_employment.register

import androidx.lifecycle.LiveData
import base.BaseViewModel
import com.priravik.screen.self_employment.SelfEmploymentRepository
import pk.SingleLiveEvent

/**
 * Registering as self-employed: copy the service's details, open the tax service's app (its page
 * when the app is missing), then tell the server the registration is done, which ends the flow
 * (or goes back when the server already has it).
 */
class SelfEmploymentRegisterViewModel(
    private val repository: SelfEmploymentRepository,
    private val copy: (String) -> Unit,
    private val copiedText: String,
    private val taxAppPackage: String,
    private val taxServiceLink: String,
) : BaseViewModel() {
    sealed class Action {
        class Copy(val text: String) : Action()
        object Register : Action()
        object Connect : Action()
    }

    sealed class Msg {
        object Back : Msg()
        object Finish : Msg()
        class ShowError(val text: String?) : Msg()
        class ShowMessage(val text: String) : Msg()
        class OpenApp(val packageName: String, val url: String) : Msg()
    }

    private val events = SingleLiveEvent<Msg>()
    val messages: LiveData<Msg> get() = events

    fun onAction(action: Action) {
        when (action) {
            is Action.Copy -> {
                copy(action.text)
                events.value = Msg.ShowMessage(copiedText)
            }
            // Already registered: nothing to tell the server, back to the details.
            Action.Register -> if (repository.status.value?.registered == true) events.value = Msg.Back else launch {
                events.value = Msg.ShowMessage(repository.register())
                events.value = Msg.Finish
            }
            Action.Connect -> events.value = Msg.OpenApp(taxAppPackage, taxServiceLink)
        }
    }

    override fun onError(e: Exception) {
        events.value = Msg.ShowError(e.message)
    }
}
