package kaspro

import com.priravik.remote.dto.SimpleListItem

/**
 * The wallet entry of a list, with the account read from the item's Properties.
 */
class KasproWalletItem(
    id: String?,
    type: String?,
    val account: String,
) : SimpleListItem(id = id, type = type)
