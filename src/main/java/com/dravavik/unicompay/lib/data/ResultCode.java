/*
 * Holds string result codes. All of them except CODE_SERVER_BUSY are negative strings.
 * CODE_SERVER_BUSY is not returned as a code: HttpHelper searches raw reply text for it to choose
 * ERROR_SERVER_BUSY.
 */
package com.dravavik.unicompay.lib.data;

public class ResultCode {
    public static final String ERROR_NETWORK = "-1";
    public static final String ERROR_EMPTY_APP_KEY = "-11";
    public static final String ERROR_EMPTY_ORDER_SEQ = "-12";
    public static final String ERROR_EMPTY_PHONE = "-13";
    public static final String ERROR_EMPTY_TRANS_SEQ = "-14";

    public static final String ERROR_RESPONSE = "-21";
    public static final String ERROR_EMPTY_CONTENT = "-22";
    public static final String ERROR_JSON = "-23";
    public static final String ERROR_EMPTY_RESULT = "-24";
    public static final String ERROR_REQUEST = "-25";
    public static final String ERROR_SERVER_BUSY = "-26";

    public static final String CODE_SERVER_BUSY = "070404";

    public static final String ERROR_PARAMETER = "-98";
    public static final String ERROR_UNKNOWN = "-99";

}
