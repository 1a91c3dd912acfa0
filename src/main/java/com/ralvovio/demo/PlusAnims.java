package com.ralvovio.demo;

/** The plus widgets' animations (R.anim). */
public final class PlusAnims {
    public static final int plus_rotate_up = R.anim.plus_rotate_up;
    public static final int plus_rotate_down = R.anim.plus_rotate_down;
}
