package com.priravik.driver.widget.list

import androidx.annotation.StyleRes
import com.priravik.driver.R

/** How list rows' texts look: the title's and the value's text appearance. */
open class ItemStyle(@StyleRes val title: Int, @StyleRes val value: Int)

object DefaultItemStyle : ItemStyle(R.style.ItemTitle, R.style.ItemValue)
