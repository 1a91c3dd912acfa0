package com.ralvovio.presentation.bean

/** The signed-in user. */
class User {
    var id: String? = null
}
