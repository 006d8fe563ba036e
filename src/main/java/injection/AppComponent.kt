package injection

import android.content.Context
import androidx.fragment.app.Fragment
import app.AppComponent
import app.appComponentFrom

/** The application's [AppComponent], as the feature screens and initializers ask for it. */
fun appComponent(fragment: Fragment): AppComponent = appComponentFrom(fragment)

fun Context.appComponent(): AppComponent = app.appComponent(this)
