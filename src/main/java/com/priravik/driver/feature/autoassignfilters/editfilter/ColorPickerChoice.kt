package com.priravik.driver.feature.autoassignfilters.editfilter

import colormarker.ColorMarker
import colormarker.MarkerColor
import com.priravik.shared.feature.auto_assign_order.edit.edit_filter.ui.ColorPickerView

/** The picker's colours ("#RRGGBB"); a tap chooses the tapped one. */
fun ColorPickerView.setColors(colors: List<String>) {
    setColors(colors.map { ColorMarker(MarkerColor(it), false) })
    setOnColorChanged { marker: ColorMarker -> setSelectedColorPos(getColors().indexOf(marker)) }
}

fun ColorPickerView.setSelectedColorPos(position: Int) {
    setColors(getColors().mapIndexed { i, marker -> marker.copy(isSelected = i == position) })
}

/** The chosen colour, if any. */
val ColorPickerView.selectedColor: String?
    get() = getColors().firstOrNull { it.isSelected }?.color?.hex
