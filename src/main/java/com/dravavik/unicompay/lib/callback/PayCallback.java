package com.dravavik.unicompay.lib.callback;

/**
 * Success carries the reply's value (its KEY_TRANS_SEQ field); a failure carries the result code,
 * its message and that value.
 */
public interface PayCallback {
    void onSuccess(String value);

    void onFailure(String code, String message, String value);
}
