package com.priravik.driver.common.fragment

/** The screen fragment base ([com.priravik.driver.base.fragment.BaseFragment]) under this package's name. */
open class BaseFragment : com.priravik.driver.base.fragment.BaseFragment()
