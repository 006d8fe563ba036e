package com.priravik.tea

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * A screen's store: it holds the screen's [state], takes the screen's events through [dispatch]
 * (also named [accept] and [send]), and hands each new state and each one-off piece of news to
 * its subscribers.
 */
interface Store<Event, State, News> {
    val state: State

    fun dispatch(event: Event)

    fun accept(event: Event) = dispatch(event)

    fun send(event: Event) = dispatch(event)

    /**
     * [onState] gets the current state at once and each later one; [onNews] gets each piece of
     * news, also those that came while nobody listened. Returns the call that ends the
     * subscription.
     */
    fun subscribe(onState: ((State) -> Unit)?, onNews: ((News) -> Unit)?): () -> Unit

    /** Stops the store's running work; it takes no more events. */
    fun dispose()
}

/** What [TeaStore]'s update makes of an event: the new state, the effects to run and the news to tell. */
class Next<out State, out Effect, out News>(
    val state: State,
    val effects: List<Effect> = emptyList(),
    val news: List<News> = emptyList(),
)

/**
 * The store runtime: [update] turns the state and an event into a [Next]; each effect runs in
 * [scope] through [effectHandler], and the event it returns (if any) is dispatched in turn.
 * Events are taken on the main thread.
 */
open class TeaStore<Event, State, Effect, News>(
    initialState: State,
    private val update: (State, Event) -> Next<State, Effect, News>,
    private val effectHandler: suspend (Effect) -> Event? = { null },
    initialEffects: List<Effect> = emptyList(),
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate),
) : Store<Event, State, News> {

    final override var state: State = initialState
        private set

    private val stateListeners = mutableListOf<(State) -> Unit>()
    private val newsListeners = mutableListOf<(News) -> Unit>()
    private val pendingNews = ArrayDeque<News>()
    private var disposed = false

    init {
        initialEffects.forEach(::run)
    }

    override fun dispatch(event: Event) {
        if (disposed) return
        val next = update(state, event)
        if (next.state != state) {
            state = next.state
            stateListeners.toList().forEach { it(next.state) }
        }
        next.news.forEach(::tell)
        next.effects.forEach(::run)
    }

    override fun subscribe(onState: ((State) -> Unit)?, onNews: ((News) -> Unit)?): () -> Unit {
        onState?.let { stateListeners += it; it(state) }
        onNews?.let { listener ->
            newsListeners += listener
            while (pendingNews.isNotEmpty()) listener(pendingNews.removeFirst())
        }
        return {
            onState?.let { stateListeners -= it }
            onNews?.let { newsListeners -= it }
        }
    }

    override fun dispose() {
        disposed = true
        scope.cancel()
    }

    private fun tell(news: News) {
        if (newsListeners.isEmpty()) pendingNews += news else newsListeners.toList().forEach { it(news) }
    }

    private fun run(effect: Effect) {
        scope.launch { effectHandler(effect)?.let(::dispatch) }
    }
}
