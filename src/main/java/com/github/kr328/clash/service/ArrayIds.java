/*
 * Exposes one integer constant, assigned once in a static initializer.
 */
package com.github.kr328.clash.service;

public final class ArrayIds {
    public static final int bypass_private_route;

    static {
        bypass_private_route = 2130903043;
    }
}
