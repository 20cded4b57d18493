/*
 * Adds one string value to BaseResult; HttpHelper fills it from KEY_TRANS_SEQ.
 */
package com.dravavik.unicompay.lib.data;

public class ExtendedResult extends BaseResult {
    private String value;

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
