/*
 * A serializable class without properties; it encodes as an object with no fields.
 */
package com.priravik.remote.dto

import kotlinx.serialization.Serializable

@Serializable
class Navigator
