/*
 * Enumerates four ad route constants, used as plain enum values.
 */
package com.ralvovio.demo.utils.adv;

public enum AdRoute {

    Connect,
    ConnectTest,
    Lines,
    /**
     * 开屏广告
     */
    Splash,
}
