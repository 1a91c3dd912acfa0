/*
 * Declares a single no-argument callback, onTrigger, returning nothing.
 */
package com.ralvovio.demo.utils.adv;

public interface AdCallback {

    void onTrigger();
}
