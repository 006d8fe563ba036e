/*
 * Gives the domain model's ChangePhoneResponse a name in the wire package.
 */
package com.priravik.remote.dto

typealias ChangePhoneResponse = com.priravik.driver.domain.model.ChangePhoneResponse
