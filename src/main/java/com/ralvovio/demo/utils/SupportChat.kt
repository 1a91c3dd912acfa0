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
        val baseRemote = RemoteConfigManager
        if (baseRemote.hasCrispKey()) {
            Crisp.configure(context, baseRemote.crispKey)
        }
    }

    fun openChat(context: Context?) {
        val chatIntent = Intent(context, ChatActivity::class.java)
        context?.startActivity(chatIntent)
        updateSessionInfo()
    }

    fun updateSessionInfo() {
        Crisp.setSessionString("Device", "Android ${CommonUtils.getSystemVersion()} V${CommonUtils.getVersionName()}")
        if (SessionManager.getInstance().isLoggedIn()) {
            val avatar = SessionManager.getInstance().avatar()
            if (avatar != null) {
                Crisp.setUserAvatar(avatar)
            }
            if (!CollectionUtil.isEmpty(SessionManager.getInstance().email())) {
                Crisp.setUserEmail(SessionManager.getInstance().email() ?: "")
            }
            else if (!CollectionUtil.isEmpty(SessionManager.getInstance().user())) {
                Crisp.setUserEmail(SessionManager.getInstance().user() ?: "")
            }
            Crisp.setUserNickname(
                CollectionUtil.notEmpty(
                    SessionManager.getInstance().id(),
                    SessionManager.getInstance().user(),
                    SessionManager.getInstance().email()
                )
            )
            Crisp.setSessionString("Class", SessionManager.getInstance().devices().toString())

            SessionManager.getInstance()
            val plan: Plan? = JsonParser.parseObject(SessionManager.getInstance().getString("tup", ""), Plan::class.java)
            if (plan != null) {
                val name = plan.name
                if (name != null) {
                    Crisp.setSessionString("Class", name)
                }
            }
            Crisp.setSessionString("Expire", SessionManager.getInstance().expire())
            Crisp.setSessionString("Balance", "${SessionManager.getInstance().commission()}")
            val transfer = SessionManager.getInstance().transfer()
            Crisp.setSessionString(
                "Traffic",
                "${TrafficFormatter.formatFlowSize(transfer[1])} / ${TrafficFormatter.formatFlowSize(transfer[0])}"
            )
        }
    }

}
