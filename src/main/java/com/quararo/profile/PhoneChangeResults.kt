package com.quararo.profile

import com.priravik.remote.dto.ChangePhoneResponse

/** A phone change went through without a code to confirm. */
val ChangePhoneResponse.isSuccess: Boolean get() = isConfirmed
