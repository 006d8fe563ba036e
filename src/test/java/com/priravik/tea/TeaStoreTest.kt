package com.priravik.tea

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test

class TeaStoreTest {
    @Test
    fun eventsUpdateStateRunEffectsAndDeliverNewsOnce() {
        // Events add to the count; "load" also asks for an effect whose answer (+10) comes back as an event.
        val store = TeaStore<String, Int, String, String>(
            initialState = 0,
            update = { state, event ->
                when (event) {
                    "load" -> Next(state, effects = listOf("fetch"), news = listOf("loading"))
                    else -> Next(state + event.toInt())
                }
            },
            effectHandler = { "10" },
            scope = CoroutineScope(Dispatchers.Unconfined),
        )
        store.dispatch("load")
        assertEquals(10, store.state)

        val states = mutableListOf<Int>()
        val news = mutableListOf<String>()
        val stop = store.subscribe(states::add, news::add)
        store.send("5")
        stop()
        store.accept("1")
        assertEquals(listOf(10, 15), states)
        assertEquals(listOf("loading"), news)
        assertEquals(16, store.state)
    }
}
