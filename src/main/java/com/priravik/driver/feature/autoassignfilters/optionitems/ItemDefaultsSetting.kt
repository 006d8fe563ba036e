package com.priravik.driver.feature.autoassignfilters.optionitems

import com.priravik.driver.domain.model.FilterOptionItem
import com.priravik.driver.widget.adapter.ItemAdapter
import com.priravik.driver.widget.defaults.ItemDefaults
import com.priravik.driver.widget.item.ItemViewBinder

/** The look of the choice rows ([ItemViewBinder.defaults]). */
internal var ItemAdapter<FilterOptionItem, ItemViewBinder>.defaults: ItemDefaults
    get() = ItemViewBinder.defaults
    set(value) {
        ItemViewBinder.defaults = value
    }
