package base

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch as launchIn
import pk.SingleLiveEvent

/** View-model base: coroutines in the view-model scope whose failures reach [onError], and the error events a screen shows. */
abstract class BaseViewModel : ViewModel() {
    private val errorEvents = SingleLiveEvent<Exception>()

    /** Each failure once, for the screen to show. */
    val errors: LiveData<Exception> get() = errorEvents

    /** Runs [block] in the view-model scope; an exception it throws goes to [onError]. */
    protected fun launch(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launchIn {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onError(e)
        }
    }

    protected fun launchSafely(block: suspend CoroutineScope.() -> Unit): Job = launch(block)

    protected fun execute(block: suspend CoroutineScope.() -> Unit): Job = launch(block)

    protected open fun onError(e: Exception) = handleError(e)

    /** Publishes the failure on [errors]. */
    protected open fun handleError(e: Exception) {
        errorEvents.value = e
    }
}
