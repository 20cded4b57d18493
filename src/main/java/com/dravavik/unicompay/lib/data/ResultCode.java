package com.dravavik.unicompay.lib.data;

/**
 * Negative codes come from this client. CODE_SERVER_BUSY is matched as a substring of raw response
 * text and reported as ERROR_SERVER_BUSY.
 */
public class ResultCode {
    public static final String ERROR_GENERAL = "-1";
    public static final String ERROR_CODE_11 = "-11";
    public static final String ERROR_CODE_12 = "-12";
    public static final String ERROR_CODE_13 = "-13";
    public static final String ERROR_CODE_14 = "-14";

    public static final String ERROR_RESPONSE = "-21";
    public static final String ERROR_EMPTY_CONTENT = "-22";
    public static final String ERROR_JSON = "-23";
    public static final String ERROR_EMPTY_RESULT = "-24";
    public static final String ERROR_REQUEST = "-25";
    public static final String ERROR_SERVER_BUSY = "-26";

    public static final String CODE_SERVER_BUSY = "070404";

    public static final String ERROR_CODE_98 = "-98";
    public static final String ERROR_CODE_99 = "-99";

}
