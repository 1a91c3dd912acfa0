/*
 * Declares a single no-argument listener method, onTrigger, returning nothing.
 */
package com.ralvovio.demo.utils.adv;

public interface AdListener {
    void onTrigger();
}
