/*
 * Enumerates five ad format constants, used as plain enum values.
 */
package com.ralvovio.demo.utils.adv;

public enum AdFormat {
    /**
     * 横幅广告
     */
    Banner,
    Native,
    Initialized,
    /**
     * 激励广告
     */
    Incentive,
    /**
     * 开屏广告
     */
    Splash,
}
