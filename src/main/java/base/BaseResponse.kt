package base

/** The common response parent under its other name. */
typealias BaseResponse = Bh.BaseResponse
