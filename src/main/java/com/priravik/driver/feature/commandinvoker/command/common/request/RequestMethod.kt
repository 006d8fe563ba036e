package com.priravik.driver.feature.commandinvoker.command.common.request

/** The HTTP method of a [StatusRequestCommand], with the body a POST carries. */
sealed class RequestMethod(val name: String) {
    class Post private constructor(val body: ByteArray) : RequestMethod("POST") {
        companion object {
            fun createBy(body: ByteArray): Post = Post(body)
        }
    }
}
