package di

/**
 * The same provider as [DependenciesProvider], under the names the feature screens use: each
 * asks for its component factory by the component's type.
 */
interface ComponentProvider : DependenciesProvider {
    val componentFactories: Map<Class<*>, () -> Any> get() = dependencies
    val components: Map<Class<*>, () -> Any> get() = dependencies
}
