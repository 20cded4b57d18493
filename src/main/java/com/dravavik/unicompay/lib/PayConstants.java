/*
 * Holds the shared names used across the pay library: the preference file and entry names, JSON
 * request field names, log tags, pay-type numbers and display strings. Fields in the first group
 * are computed once, during class initialization, by passing each stored value through
 * decodeBase64, so every reader sees the decoded text; the later fields are plain literals.
 * UniComPay uses these names both to build its signed JSON request bodies and to read and write
 * the stored credentials. Renaming a value therefore changes the request format or stops earlier
 * saved preferences from being found.
 */
package com.dravavik.unicompay.lib;

import android.util.Base64;

public class PayConstants {
    /**
     * Static initializers run in declaration order the first time the class is used. Base64.decode
     * throws IllegalArgumentException on malformed input, and any such failure here makes class
     * loading fail for every caller of these constants.
     */
    public static final String KEY_RESERVED_C = decodeBase64("");
    public static final String KEY_PREF_NAME = decodeBase64("");
    public static final String KEY_PREF_SECRET = decodeBase64("");
    public static final String KEY_PREF_APP_KEY = decodeBase64("");
    public static final String KEY_ORDER_SEQ = decodeBase64("");
    public static final String KEY_PHONE = decodeBase64("");
    public static final String KEY_IP = decodeBase64("");
    public static final String KEY_REQUEST_TIME = decodeBase64("");
    public static final String KEY_AMOUNT = decodeBase64("");
    public static final String KEY_EXTRA_P = decodeBase64("");
    public static final String KEY_EXTRA_Q = decodeBase64("");
    public static final String KEY_EXTRA_R = decodeBase64("");
    public static final String KEY_EXTRA_S = decodeBase64("");
    public static final String KEY_EXTRA_T = decodeBase64("");
    public static final String KEY_EXTRA_U = decodeBase64("");
    public static final String KEY_SIGN = decodeBase64("");
    public static final String KEY_TRANS_SEQ = decodeBase64("");
    public static final String KEY_ACCOUNT = decodeBase64("");
    public static final String KEY_RESERVED_Y = decodeBase64("");
    public static final String KEY_RESERVED_Z = decodeBase64("");
    public static final String KEY_RESERVED_A = decodeBase64("");
    public static final String KEY_RESERVED_B = decodeBase64("");
    public static final String KEY_RESERVED_CAP_C = decodeBase64("");
    public static final String KEY_RESERVED_CAP_D = decodeBase64("");
    public static final String KEY_RESERVED_CAP_E = decodeBase64("");
    public static final String KEY_RESERVED_CAP_F = decodeBase64("");
    public static final String KEY_RESERVED_CAP_G = decodeBase64("");
    public static final String TAG_SIGN_SOURCE = decodeBase64("");
    public static final String TAG_SIGN = decodeBase64("");
    public static final String KEY_RESERVED_J = decodeBase64("");
    public static final String KEY_RESERVED_K = decodeBase64("");
    public static final String KEY_RESERVED_L = decodeBase64("");
    public static final String KEY_RESERVED_M = decodeBase64("");
    public static final String TAG_PAY_LOG = decodeBase64("");
    public static final String LOG_PREFIX = decodeBase64("");
    public static final String KEY_RESERVED_P = decodeBase64("");
    // 充值参数
    public static final int TYPE_PAY_SMS = 2;
    /**
     * This is the pay type that UniComPay sends in the KEY_EXTRA_P field. The second-payment flows
     * in UniComPay pass the bare number 3, which has no named constant here.
     */
    public static final int TYPE_PAY_ONCE = 1;
    /**
     * fetchPublicIp compiles KEY_RESERVED_D as a regular expression and takes its first match in
     * the decrypted reply as the ip value. Changing this value changes which part of that reply is
     * sent.
     */
    public static final String KEY_RESERVED_D = "";
    public static final String KEY_RESERVED_E = "";
    public static final String KEY_RESERVED_F = "";
    public static final String KEY_RESERVED_G = "";

    // Keys, log tags and display texts that are not hidden
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_VERIFY_MODE = "verify_mode";
    public static final String KEY_PRICE = "price";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_CHANNEL_CODE = "channel_code";
    public static final String KEY_GAME_NAME = "game_name";
    public static final String KEY_PROP_NAME = "prop_name";
    public static final String KEY_NOTIFY_DATA = "notify_data";
    public static final String KEY_PAY_RESULT = "pay_result";
    public static final String KEY_ORDER_ID = "order_id";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_QUANTITY = "quantity";
    public static final String KEY_PRODUCT_NAME = "product_name";
    public static final String KEY_PRODUCT_DESC = "product_desc";
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_TRADE_ID = "trade_id";
    public static final String TAG_REQUEST = "PayRequest";
    public static final String TAG_REQUEST_ENCRYPTED = "PayRequestEncrypted";
    public static final String TAG_RESPONSE = ":response";
    public static final String TAG_RESPONSE_DECRYPTED = ":responseDecrypted";
    public static final String TAG_VERIFICATION_CODE = "VerificationCode";
    public static final String LOG_TAG_TRADE_ID = "TradeId";
    public static final String LOG_TAG_CODE_FAIL = "CodeFail";
    public static final String LOG_CODE_FAIL_PREFIX = "code fail: ";
    // Price shown on the pay screens
    public static final String PRICE_PREFIX = "¥";
    // Ends the countdown text of the get-code control; tips_recapture must not contain it
    public static final String SECONDS_SUFFIX = "s";

    /**
     * Uses the platform default charset and Base64.DEFAULT, which wraps long output and ends it
     * with a line break. A null argument throws NullPointerException.
     */
    public static String encodeBase64(String data) {
        return Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
    }

    /**
     * Reverses encodeBase64: it decodes and then builds the String with the platform default
     * charset. The decoded bytes must be valid text in that charset to come back unchanged.
     */
    public static String decodeBase64(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT));
    }
}
