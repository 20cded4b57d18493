package com.dravavik.unicompay.lib.callback;

/**
 * Reports a failure with its result code and message, or success as a dismissal.
 */
public interface SimpleCallback {
    void onError(String errorCode, String errorMessage);

    void onDismiss();
}
