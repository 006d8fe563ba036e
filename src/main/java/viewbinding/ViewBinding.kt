package viewbinding

import android.view.View
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A fragment's view binding, made by [create] once for each view the fragment creates. */
fun <T : Any> viewBinding(fragment: Fragment, create: () -> T): ReadOnlyProperty<Fragment, T> =
    object : ReadOnlyProperty<Fragment, T> {
        private var view: View? = null
        private var binding: T? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
            val current = fragment.requireView()
            if (view !== current) {
                binding = create()
                view = current
            }
            return binding!!
        }
    }

/** A fragment's view binding, made by [create] from the fragment once for each view it creates. */
fun <F : Fragment, T : Any> F.fragmentBinding(create: (F) -> T): ReadOnlyProperty<Fragment, T> = viewBinding(this) { create(this) }

/** The fragment's view binding, made by [create] once for each view it creates. */
@JvmName("fragmentViewBinding")
fun <T : Any> Fragment.viewBinding(create: () -> T): ReadOnlyProperty<Fragment, T> = viewBinding(this, create)
