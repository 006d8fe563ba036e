package component

import kotlinx.coroutines.CoroutineScope

/** The application component's members the start-up work uses. */
interface AppComponent {
    fun applicationScope(): CoroutineScope
    fun installSourceUseCase(): InstallSourceUseCase
}
