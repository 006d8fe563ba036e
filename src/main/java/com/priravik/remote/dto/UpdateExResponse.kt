package com.priravik.remote.dto

/** The update answer as the status panel reads it (the answer itself: update_ex.UpdateExResponseDto). */
interface UpdateExResponse {
    /** The offered or current order: its id and the feed time the server worked out, in minutes. */
    interface OrderInfo {
        val orderId: Long
        val feedCalcTime: Long

        /** The driver may pick the feed time. */
        fun canEditFeedTime(): Boolean
    }
}
