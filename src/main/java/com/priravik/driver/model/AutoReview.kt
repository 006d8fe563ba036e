package com.priravik.driver.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One photo review of the driver's car under a review code: its id, what it is of, its state and the reviewer's remark. */
@Parcelize
class AutoReview(
    @JvmField var id: String? = null,
    @JvmField var title: String? = null,
    @JvmField var status: String? = null,
    @JvmField var message: String? = null,
) : Parcelable
