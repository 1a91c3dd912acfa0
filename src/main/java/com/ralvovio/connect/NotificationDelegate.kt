/*
 * Adapts AbstractVpnNotifier by taking each value it needs from a NotificationConfig supplied at
 * construction. Every getter returns the matching config field unchanged on each call, so the
 * config fixes all four values.
 */
package com.ralvovio.connect

import android.app.PendingIntent
import android.content.Context

/**
 * 通知管理器：图标、通知 ID、点击跳转和强调色均取自 NotificationConfig
 */
abstract class NotificationDelegate protected constructor(
    context: Context,
    private val config: NotificationConfig
) : AbstractVpnNotifier(context) {
    override fun getSmallIcon(): Int {
        return config.smallIcon
    }

    override fun getNotificationId(): Int {
        return config.notificationId
    }

    override fun getContentIntent(): PendingIntent {
        return config.contentIntent
    }

    override fun getAccentColor(): Int {
        return config.accentColor
    }
}
