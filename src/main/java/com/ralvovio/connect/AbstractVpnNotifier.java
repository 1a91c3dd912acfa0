/*
 * Keeps one foreground-service notification in step with the VPN state and traffic counters.
 * Callers hand in the service with start, then feed onStateChanged and onTrafficUpdate. Those
 * calls update the shared state, start time and traffic total, rewrite the title and text on a
 * lazily built builder, and post it through startForeground. Idle, stopping and stopped states
 * take the service out of the foreground instead. Subclasses supply the icon, color and tap intent
 * through NotificationConfig.
 */
package com.ralvovio.connect;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.core.app.NotificationCompat;

import com.ralvovio.demo.CollectionUtil;
import com.ralvovio.demo.Logger;
import com.ralvovio.demo.TimeUtil;

import java.math.BigDecimal;

public abstract class AbstractVpnNotifier implements NotificationConfig {
    /**
     * Set only by start; until then startForegroundNotification posts nothing.
     */
    private Service service;
    private String profileName = "";
    private Context context;
    private VpnState state = VpnState.Idle;
    private long trafficTotal;
    /**
     * Seconds since the epoch at the last switch to Connected; the elapsed time shown with the
     * traffic is measured from here.
     */
    private long startTime;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Created together with the builder in getNotificationBuilder, so it is null until that method
     * first runs; each user fetches the builder before touching it.
     */
    private NotificationCompat.BigTextStyle bigTextStyle;

    protected AbstractVpnNotifier(Context context) {
        this.context = context;
    }

    private long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    private String getProfileName() {
        return CollectionUtil.getOrDefault(VpnManager.INSTANCE.getStatusText(), profileName, "");
    }

    /**
     * Converts bytes to MiB and switches to GiB at 1024. For example, 1,572,864 bytes gives 1.5
     * and prints 1.50M, while 2,147,483,648 bytes gives 2048 and prints 2.00G. BigDecimal rounds
     * half up to two places.
     */
    private String formatTraffic() {
        float v = trafficTotal / 1024f / 1024f;
        if (v < 1024) {
            return new BigDecimal(v).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "M";
        } else {
            return new BigDecimal(v / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "G";
        }
    }

        private String getAppName() {
        try {
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            return "";
        }
    }

    private boolean isConnected() {
        return state == VpnState.Connected;
    }

    /**
     * Connected records the start time, marks the connect time and posts the notification, with
     * any failure only printed. The three inactive states drop the foreground notification and
     * reset the last connect time. Connecting changes nothing but the stored state.
     */
    private void updateState(VpnState newState) {
        Logger.log("VC:checkedStateChanged " + newState.toString());
        state = newState;
        switch (newState) {
            case Connected:
                try {
                    startTime = currentTimeSeconds();
                    ConnectManager.INSTANCE.markConnectTime();
                    updateNotification();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case Stopped:
            case Stopping:
            case Idle:
                resetNotification();
                ConnectManager.INSTANCE.resetLastConnectTime();
                break;
            default:
                break;
        }
    }

    private void updateTraffic(TrafficStats stats) {
        trafficTotal = stats.getRxTotal() + stats.getTxTotal();
        // The absolute value keeps the shown duration non-negative even if the clock moved
        // backwards.
        long duration = Math.abs(currentTimeSeconds() - startTime);
        String upSpeed = Formatter.formatFileSize(context, stats.getTxSpeed()) + "/s";
        String downSpeed = Formatter.formatFileSize(context, stats.getRxSpeed()) + "/s";
        String traffic = formatTraffic();
        String status = context.getString(StringRes.notification_vpn_connect_content_traffic, upSpeed, downSpeed, traffic, TimeUtil.formatDuration(duration));
        getNotificationBuilder().setContentText(status);
        // The content string uses || as a line separator: the collapsed text keeps it as is, while
        // the expanded style shows each part on its own line.
        bigTextStyle.bigText(TextUtils.join("\n", status.split("\\|\\|")));
        updateNotification();
    }

    private void updateNotification() {
        getNotificationBuilder().setContentTitle(isConnected() ? context.getString(StringRes.notification_vpn_connected_title, getProfileName())
                : context.getString(StringRes.notification_vpn_idle_title));
        // Outside Connected, the idle title, idle text and cleared expanded text replace any
        // traffic shown earlier.
        if (!isConnected()) {
            notificationBuilder.setContentText(context.getString(StringRes.notification_vpn_idle_content,getAppName()));
            bigTextStyle.bigText("");
        }
        startForegroundNotification(service);
    }

    private void resetNotification() {
        if (service != null) {
            service.stopForeground(true);
        }
    }

    /**
     * Built once and reused. On Android O and later, a low-importance channel with lights and
     * vibration off is registered first, because the channel id passed to the builder must already
     * exist.
     */
    public NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel("pluto.vpn", "pluto.vpn", NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{0});
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.canShowBadge();
                channel.getGroup();
                channel.setBypassDnd(true);
                manager.createNotificationChannel(channel);
                notificationBuilder = new NotificationCompat.Builder(context, "pluto.vpn");
            } else {
                notificationBuilder = new NotificationCompat.Builder(context);
            }
            notificationBuilder.setVibrate(null);
            notificationBuilder.setVibrate(new long[]{0});
            notificationBuilder.setSound(null);
            notificationBuilder.setPriority(0);
            notificationBuilder.setSmallIcon(getSmallIcon());
            notificationBuilder.setTicker(getAppName());
            notificationBuilder.setContentIntent(getContentIntent());
            notificationBuilder.setColor(getAccentColor());
            notificationBuilder.setAutoCancel(false);
            bigTextStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
        }

        return notificationBuilder;
    }

    public void start(Service service, String profileName) {
        this.service = service;
        this.profileName = profileName;
        updateState(VpnState.Connected);
    }

    public void stop() {
        resetNotification();
    }

    /**
     * The previous profile name is passed to CollectionUtil.orDefault as the fallback for the new
     * one.
     */
    public void onStateChanged(VpnState state, String profileName, String msg) {
        this.profileName = CollectionUtil.orDefault(profileName, this.profileName);
        updateState(state);
    }


    /**
     * Each traffic sample rewrites and reposts the notification.
     */
    public void onTrafficUpdate(Long seconds, TrafficStats stats) {
        updateTraffic(stats);
    }

    public void startForegroundNotification(Service service) {
        if (service != null) {
            service.startForeground(10022, getNotificationBuilder().build());
        }
    }
}
