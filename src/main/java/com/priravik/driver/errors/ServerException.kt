package com.priravik.driver.errors

/** The server's error answer ([r9.ServerException]) under the name the map screens use. */
typealias ServerException = r9.ServerException
