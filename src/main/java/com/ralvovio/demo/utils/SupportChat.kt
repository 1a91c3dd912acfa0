/*
 * Connects the app to the Crisp chat SDK. configure sets Crisp up only when the remote config
 * holds a key, openChat starts the chat screen, and updateSessionInfo pushes device and account
 * data into the chat session. Account data is read from SessionManager and sent only for a
 * logged-in user.
 */
package com.ralvovio.demo.utils

import android.content.Context
import android.content.Intent
import com.ralvovio.demo.CommonUtils
import com.ralvovio.demo.CollectionUtil
import com.ralvovio.demo.JsonParser
import com.ralvovio.demo.SessionManager
import com.ralvovio.demo.TrafficFormatter
import com.ralvovio.presentation.bean.Plan
import com.ralvovio.presentation.remote.RemoteConfigManager
import im.crisp.client.ChatActivity
import im.crisp.client.Crisp

object SupportChat {

    fun configure(context: Context) {
        if (RemoteConfigManager.hasCrispKey()) {
            Crisp.configure(context, RemoteConfigManager.crispKey)
        }
    }

    fun openChat(context: Context?) {
        context?.startActivity(Intent(context, ChatActivity::class.java))
        // Session data is refreshed each time the chat is opened; a null context skips starting
        // the screen but still runs the update.
        updateSessionInfo()
    }

    fun updateSessionInfo() {
        // The device string is sent for every session, logged in or not.
        Crisp.setSessionString("Device", "Android ${CommonUtils.getSystemVersion()} V${CommonUtils.getVersionName()}")
        if (SessionManager.instance.isLoggedIn) {
            val avatar = SessionManager.instance.avatar()
            if (avatar != null) {
                Crisp.setUserAvatar(avatar)
            }
            // The email is preferred; when it is empty, the user value is sent as the email
            // instead.
            if (!CollectionUtil.isEmpty(SessionManager.instance.email())) {
                Crisp.setUserEmail(SessionManager.instance.email() ?: "")
            }
            else if (!CollectionUtil.isEmpty(SessionManager.instance.user())) {
                Crisp.setUserEmail(SessionManager.instance.user() ?: "")
            }
            Crisp.setUserNickname(
                CollectionUtil.notEmpty(
                    SessionManager.instance.id(),
                    SessionManager.instance.user(),
                    SessionManager.instance.email()
                )
            )
            // "Class" is first set from devices() and then overwritten by the plan name when the
            // stored "tup" JSON parses to a Plan that has a name.
            Crisp.setSessionString("Class", SessionManager.instance.devices().toString())

            val plan: Plan? = JsonParser.parseObject(SessionManager.instance.getString("tup", ""), Plan::class.java)
            if (plan != null) {
                val name = plan.name
                if (name != null) {
                    Crisp.setSessionString("Class", name)
                }
            }
            Crisp.setSessionString("Expire", SessionManager.instance.expire())
            Crisp.setSessionString("Balance", "${SessionManager.instance.commission()}")
            val transfer = SessionManager.instance.transfer()
            // Traffic is sent as transfer[1] over transfer[0], each formatted by formatFlowSize.
            Crisp.setSessionString(
                "Traffic",
                "${TrafficFormatter.formatFlowSize(transfer[1])} / ${TrafficFormatter.formatFlowSize(transfer[0])}"
            )
        }
    }

}
