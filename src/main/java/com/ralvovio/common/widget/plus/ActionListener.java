/*
 * Single no-argument callback, usable as a lambda target for an action.
 */
package com.ralvovio.common.widget.plus;

public interface ActionListener {
    void onAction();
}
