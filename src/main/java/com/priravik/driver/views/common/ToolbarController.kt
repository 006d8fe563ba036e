package com.priravik.driver.views.common

/** The screen's toolbar controller ([com.priravik.driver.common.ui.ToolbarController]) under this package's name. */
interface ToolbarController : com.priravik.driver.common.ui.ToolbarController
