package com.dravavik.unicompay.lib.callback;

/**
 * Reports a failure together with the stage it happened in, or a dismissal.
 */
public interface SimpleCallback {
    void onError(String stage, String errorMsg);

    void onDismiss();
}
