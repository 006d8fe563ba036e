package c90

import androidx.lifecycle.LifecycleOwner
import com.priravik.tea.FieldState
import com.priravik.tea.Store
import com.priravik.tea.bind
import com.priravik.tea.errorOrNull

/** The store's states to [renderFun] and its news to [newsFun] while [lifecycleOwner] lives ([bind]). */
fun <E, S, N> Store<E, S, N>.bindUi(lifecycleOwner: LifecycleOwner, renderFun: (S) -> Unit, newsFun: (N) -> Unit) =
    bind(lifecycleOwner, renderFun, newsFun)

/** The failure while the state is an error. */
val FieldState<*>.error: Throwable? get() = errorOrNull()
