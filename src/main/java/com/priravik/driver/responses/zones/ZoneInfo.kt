package com.priravik.driver.responses.zones

import android.os.Parcelable
import com.priravik.driver.responses.GroupResponse.GroupItem
import kotlinx.parcelize.Parcelize

/** An entry of the orders tab (a zone or an order list, [item]), its numbers, and whether its orders can be searched. */
@Parcelize
class ZoneInfo(val item: ZoneItem, val stats: ZoneStats, val isSearchEnabled: Boolean) : Parcelable {
    /** The tab's row; the order lists (ids starting with "-") can be searched. */
    constructor(group: GroupItem) : this(
        ZoneItem(group.key.id, group.key.name),
        ZoneStats(group.filter?.orderCount?.toString(), group.filter?.distance),
        group.key.id.startsWith("-"),
    )
}

/** A zone or an order list: its [key] (the server's id) and [name]. */
@Parcelize
class ZoneItem(@JvmField val key: String?, @JvmField val name: String?) : Parcelable

/** The numbers of an entry: its order [count] and [details] (the distance to it). */
@Parcelize
class ZoneStats(@JvmField val count: String?, @JvmField val details: String?) : Parcelable
