package uikit

/** The shared layouts' view ids, under the name the ui kit screens use. */
typealias ViewIds = common.ViewIds
