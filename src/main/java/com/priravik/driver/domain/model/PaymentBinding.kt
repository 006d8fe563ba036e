package com.priravik.driver.domain.model

/**
 * A payment means the driver has bound to the account, as listed in "PaymentBindings".
 */
class PaymentBinding
