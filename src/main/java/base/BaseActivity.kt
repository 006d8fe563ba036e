package base

import androidx.appcompat.app.AppCompatActivity

/** Base of the screens that bind their own content view and toolbar. */
abstract class BaseActivity : AppCompatActivity()
