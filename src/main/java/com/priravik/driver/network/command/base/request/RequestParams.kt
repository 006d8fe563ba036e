package com.priravik.driver.network.command.base.request

/** When a command's request runs. */
sealed class RequestParams {
    /** Runs once [end] has passed after it is handed over; [start] is the session it belongs to. */
    class RangeParams(val start: TimeValue, val end: TimeValue) : RequestParams()
}
