package com.ralvovio.presentation.bean

/** The panel's answer: code 0 and the data, or an error code and its message. */
class Response {
    var code = 0
    var msg: String? = null
    var data: Any? = null
}
