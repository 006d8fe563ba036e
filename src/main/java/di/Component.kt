package di

/** A feature's component, handed out by a [ComponentProvider]. */
interface Component

/** The name some screens use for [ComponentProvider]. */
typealias ComponentHolder = ComponentProvider
