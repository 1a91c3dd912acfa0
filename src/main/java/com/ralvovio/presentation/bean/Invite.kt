package com.ralvovio.presentation.bean

/** The user's invite codes and the commission earned from them. */
class Invite {
    var code: List<String>? = null
    var backRate: String? = null
    var backSum: String? = null
    var host: String? = null
    var backList: List<Item>? = null

    class Item {
        var id: String? = null
        var back: String? = null
        var time: String? = null
    }
}
