package com.galmevex.CrayonShinchan.egame;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
