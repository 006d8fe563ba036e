package com.priravik.driver.app;

/**
 * The screen a {@link com.priravik.driver.data.DriverHelper} works for (an activity). It hears of
 * every answer after the helper's own onResult, and of every failure.
 */
public interface RequestListener {
    default void onApiResult(ApiResponse response) {
    }

    default void onError(ApiResponse response) {
    }

    /** The screen loads again after a failure. */
    default void onRetry() {
    }

    /** A review the screen lists was changed elsewhere. */
    default void onReviewChanged(com.priravik.driver.model.AutoReview review) {
    }
}
