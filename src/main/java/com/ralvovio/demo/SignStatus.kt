package com.ralvovio.demo

/** Posted on RxBus under "sign_in_status_changed" when the session signs in or out. */
enum class SignStatus { User, Guest }
