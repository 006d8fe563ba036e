package viewbinding

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A fragment's view binding ([viewBinding]), made by [create] from the fragment. */
class FragmentBindingDelegate<T : Any>(fragment: Fragment, create: (Fragment) -> T) : ReadOnlyProperty<Fragment, T> {
    /**
     * Delegates to viewBinding, which rebuilds the binding whenever the fragment's view changes.
     * create gets the fragment captured here, not thisRef.
     */
    private val delegate = viewBinding(fragment) { create(fragment) }

    /**
     * Reading before the view exists fails in requireView.
     */
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T = delegate.getValue(thisRef, property)
}

object BindingDelegates {
    @JvmStatic
    fun <T : Any> fragmentBinding(fragment: Fragment, create: (Fragment) -> T) = FragmentBindingDelegate(fragment, create)
}
