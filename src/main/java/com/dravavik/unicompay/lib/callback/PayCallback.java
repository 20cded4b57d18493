package com.dravavik.unicompay.lib.callback;

/**
 * Failures carry a result code and a stage; success carries a single message string.
 */
public interface PayCallback {
    void onSuccess(String message);

    void onFailure(String code, String stage, String errorMsg);
}
