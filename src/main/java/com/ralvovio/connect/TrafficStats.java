/*
 * Carries received and sent byte totals and speeds as plain mutable longs. The VPN notifier sums
 * the two totals for the traffic figure and shows each speed as a per-second size.
 */
package com.ralvovio.connect;

public class TrafficStats {
    private long rxSpeed;
    private long rxTotal;
    private long txTotal;
    private long txSpeed;

    public long getRxSpeed() {
        return rxSpeed;
    }

    public long getTxTotal() {
        return txTotal;
    }

    public long getTxSpeed() {
        return txSpeed;
    }

    public long getRxTotal() {
        return rxTotal;
    }

    public void setTxTotal(long value) {
        txTotal = value;
    }

    public void setRxSpeed(long value) {
        rxSpeed = value;
    }

    public void setTxSpeed(long value) {
        txSpeed = value;
    }

    public void setRxTotal(long value) {
        rxTotal = value;
    }
}
