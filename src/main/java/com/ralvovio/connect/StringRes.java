/*
 * Re-exports five string resource ids from the app's R class as constants of the connect package.
 * They cover an error for connecting the VPN and the texts of its connected and idle
 * notifications.
 */
package com.ralvovio.connect;

import com.ralvovio.demo.R;

/** The connect package's strings (R.string under the name its code uses). */
public final class StringRes {
    public static final int error_connect_vpn = R.string.error_connect_vpn;
    public static final int notification_vpn_connect_content_traffic = R.string.notification_vpn_connect_content_traffic;
    public static final int notification_vpn_connected_title = R.string.notification_vpn_connected_title;
    public static final int notification_vpn_idle_title = R.string.notification_vpn_idle_title;
    public static final int notification_vpn_idle_content = R.string.notification_vpn_idle_content;
}
