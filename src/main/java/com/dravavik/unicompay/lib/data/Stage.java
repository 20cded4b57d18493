/*
 * Three int stage constants, numbered 1, 2 and 3 in order.
 */
package com.dravavik.unicompay.lib.data;

public class Stage {
    public static final int FIRST = 1;

    public static final int SECOND = 2;

    public static final int THIRD = 3;
}
