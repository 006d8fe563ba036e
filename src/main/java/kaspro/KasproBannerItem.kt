package kaspro

import com.priravik.remote.dto.SimpleListItem

/**
 * The wallet sign-up banner of a list: a title and the address of its image.
 */
class KasproBannerItem(
    id: String?,
    type: String?,
    title: String,
    val image: String,
) : SimpleListItem(id = id, title = title, type = type)
