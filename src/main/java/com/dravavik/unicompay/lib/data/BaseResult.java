/*
 * Holds a result code and a message; isSuccess treats only the code "0" as success, and the code
 * must be set before it is called.
 */
package com.dravavik.unicompay.lib.data;

public class BaseResult {
    private String code;

    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return this.code.equals("0");
    }
}
