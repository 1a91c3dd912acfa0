/*
 * Lists the routing modes, each paired with a fixed lowercase string that getValue returns, such
 * as bypass-lan for BYPASS_LAN.
 */
package com.ralvovio.connect;

public enum ProxyMode {
    ALL("all"),

    BYPASS_LAN("bypass-lan"),

    BYPASS_CHN("bypass-china"),

    BYPASS_LAN_CHN("bypass-lan-china"),

    GFWLIST("gfwlist"),

    CHINALIST("china-list"),

    CUSTOM_RULES("custom-rules");


    private String value;

    ProxyMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
