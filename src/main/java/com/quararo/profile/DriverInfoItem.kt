package com.quararo.profile

import fields.DriverField

/** A row of the profile list: the driver's photo, an info row or a button, over its field. */
sealed class DriverInfoItem(val id: String, val field: DriverField) {
    class Photo(id: String, field: DriverField) : DriverInfoItem(id, field)

    class Info(id: String, field: DriverField) : DriverInfoItem(id, field)

    class Button(id: String, field: DriverField) : DriverInfoItem(id, field)
}

/** The rows the view model makes of the server's items: the avatar, a photo, or the item at its index (an action is a button). */
object DriverInfoRow {
    fun Avatar(item: DriverField): DriverInfoItem = DriverInfoItem.Photo("avatar", item)

    fun Photo(item: DriverField): DriverInfoItem = DriverInfoItem.Photo("photo:${item.type}:${item.value}", item)

    fun Indexed(index: Int, item: DriverField): DriverInfoItem =
        if (item.isAction) DriverInfoItem.Button("$index:${item.type}", item) else DriverInfoItem.Info("$index:${item.type}", item)
}
