/*
 * Sends a JSON request to a server endpoint and turns every outcome into a result object that
 * carries a code and a message. Each public post method decrypts its endpoint URL, hands it to
 * postJson and parses the text that comes back. postJson encrypts the body, posts it over a fresh
 * client and decrypts the reply. It replaces transport failures with locally built JSON in the
 * reply's own shape, so one parser handles both. Tip texts for each failure come from
 * UniComPay.getInstance().getTip, and every call shares the static sslScheme.
 */
package com.dravavik.unicompay.lib.data;

import android.net.ParseException;
import android.text.TextUtils;
import android.util.Log;

import com.dravavik.unicompay.lib.PayConstants;
import com.dravavik.unicompay.lib.UniComPay;
import com.dravavik.unicompay.lib.utils.CryptoUtil;

import java.io.IOException;
import java.security.KeyStore;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
    /**
     * Built on the first postJson call and then reused; each new client registers this same scheme
     * instance.
     */
    private static Scheme sslScheme;

    /**
     * A field is read only if the reply holds its key; a reply that is not JSON makes the whole
     * result ERROR_JSON.
     */
    private static ExtendedResult parseResponse(String response) {
        // Keys the reply lacks leave their fields null; the result code is read from the
        // KEY_ACCOUNT field.
        ExtendedResult extendedResult = new ExtendedResult();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has(PayConstants.KEY_ACCOUNT)) {
                extendedResult.setCode(jsonObject.getString(PayConstants.KEY_ACCOUNT));
            }
            if (jsonObject.has(PayConstants.KEY_MESSAGE)) {
                extendedResult.setMessage(jsonObject.getString(PayConstants.KEY_MESSAGE));
            }
            if (jsonObject.has(PayConstants.KEY_TRANS_SEQ)) {
                extendedResult.setValue(jsonObject.getString(PayConstants.KEY_TRANS_SEQ));
            }
        } catch (Exception e) {
            extendedResult.setCode(ResultCode.ERROR_JSON);
            extendedResult.setMessage(UniComPay.getInstance().getTip("tips_error_json"));
        }
        return extendedResult;
    }

    /**
     * Posts to the endpoint URL decrypted from the constant below and parses the reply. postJson
     * answers most failures with error JSON instead of throwing, so those failures arrive here as
     * parsed codes. ERROR_EMPTY_CONTENT covers an empty string, and ERROR_RESPONSE covers any
     * exception thrown in this method, such as one from decrypting the URL.
     */
    public static ExtendedResult postForResult(JSONObject jsonObject) {
        ExtendedResult extendedResult = new ExtendedResult();
        try {
            String result = postJson(CryptoUtil.decryptWithKey("65Uj5nfML82Mj53PNVfvTKWLC4+BQ5OzvUDVnMVf6L3xWObSStN/GBXJCctlBsz2"),
                    jsonObject);
            if (!TextUtils.isEmpty(result)) {
                extendedResult = parseResponse(result);
            } else {
                extendedResult.setCode(ResultCode.ERROR_EMPTY_CONTENT);
                extendedResult.setMessage(UniComPay.getInstance().getTip("tips_empty_content"));
            }
        } catch (Exception e) {
            extendedResult.setCode(ResultCode.ERROR_RESPONSE);
            extendedResult.setMessage(UniComPay.getInstance().getTip("tips_error_response"));
        }
        return extendedResult;
    }

    /**
     * Uses the same KEY_ACCOUNT and KEY_MESSAGE keys as a server reply, so the parsers read a
     * local error exactly like a server answer. A JSONException is only printed, and the JSON is
     * returned with whatever keys were already put.
     */
    private static String buildErrorJson(String code, String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PayConstants.KEY_ACCOUNT, code);
            jsonObject.put(PayConstants.KEY_MESSAGE, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns plain JSON text: either the decrypted server reply or error JSON from
     * buildErrorJson. Nothing is thrown to the caller, because every exception is caught below.
     */
    private static String postJson(String url, JSONObject jsonObject) {
        String result = "";
        HttpClient httpclient = null;
        try {
            httpclient = new DefaultHttpClient();
            // Lazy setup of the shared scheme on port 443. The empty key store, loaded with null,
            // is handed only to the socket factory's constructor.
            if (sslScheme == null) {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);
                sslScheme = new Scheme("https", new TrustAllSocketFactory(trustStore), 443);
            }
            httpclient.getConnectionManager().getSchemeRegistry().register(sslScheme);
            // 10000 ms = 10 s to connect; a reply that stalls for 60000 ms = 60 s ends the request.
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
            HttpPost httpPost = new HttpPost(url);
            String json = jsonObject.toString();
            // Debug logs show the URL with the plain request, and later with the encrypted request
            // and both forms of the reply; they are written only when isDebug is on.
            if (UniComPay.getInstance().isDebug()) {
                Log.e(PayConstants.TAG_REQUEST + ":Url=" + url, json);
            }
            // Only the encrypted text is sent, as a UTF-8 string entity.
            String encryptedJson = CryptoUtil.encrypt(json);
            if (UniComPay.getInstance().isDebug()) {
                Log.e(PayConstants.TAG_REQUEST_ENCRYPTED + ":Url=" + url, encryptedJson);
            }
            StringEntity se = new StringEntity(encryptedJson, "utf-8");
            httpPost.setEntity(se);
            HttpResponse response = httpclient.execute(httpPost);
            // Only status 200 reads the body; any other status sets result from buildErrorJson
            // with ERROR_EMPTY_RESULT instead.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity());
            } else {
                result = buildErrorJson(ResultCode.ERROR_EMPTY_RESULT, UniComPay.getInstance().getTip("tips_empty_result"));
            }
            if (UniComPay.getInstance().isDebug()) {
                Log.e(url + PayConstants.TAG_RESPONSE, result);
            }
            if (!TextUtils.isEmpty(result)) {
                result = CryptoUtil.decrypt(result);
                if (UniComPay.getInstance().isDebug()) {
                    Log.e(url + PayConstants.TAG_RESPONSE_DECRYPTED, result);
                }
            } else {
                result = buildErrorJson(ResultCode.ERROR_EMPTY_RESULT, UniComPay.getInstance().getTip("tips_empty_result"));
            }
        } catch (ParseException | IOException e) {
            // android.net.ParseException and I/O failures, such as connect or read timeouts, map
            // to ERROR_REQUEST (-25).
            result = buildErrorJson(ResultCode.ERROR_REQUEST, UniComPay.getInstance().getTip("tips_error_request"));
        } catch (Exception e) {
            // For any other exception, result still holds its last value, such as the raw reply if
            // decryption threw. If that text contains CODE_SERVER_BUSY, the error becomes
            // ERROR_SERVER_BUSY; for example, a body containing 070404 that fails to decrypt
            // yields -26, and anything else yields -25.
            if (result.contains(ResultCode.CODE_SERVER_BUSY)) {
                result = buildErrorJson(ResultCode.ERROR_SERVER_BUSY, UniComPay.getInstance().getTip("tips_server_busy"));
            } else {
                result = buildErrorJson(ResultCode.ERROR_REQUEST, UniComPay.getInstance().getTip("tips_error_request"));
            }
        } finally {
            // Each call has its own client: closing it releases its connection and socket.
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return result;
    }

    /**
     * Same parsing as parseResponse, but it reads only the code and the message, with no
     * KEY_TRANS_SEQ value.
     */
    private static PayResult parseCodeResponse(String response) {
        PayResult payResult = new PayResult();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has(PayConstants.KEY_ACCOUNT)) {
                payResult.setCode(jsonObject.getString(PayConstants.KEY_ACCOUNT));
            }
            if (jsonObject.has(PayConstants.KEY_MESSAGE)) {
                payResult.setMessage(jsonObject.getString(PayConstants.KEY_MESSAGE));
            }
        } catch (Exception e) {
            payResult.setCode(ResultCode.ERROR_JSON);
            payResult.setMessage(UniComPay.getInstance().getTip("tips_error_json"));
        }
        return payResult;
    }

    /**
     * Same flow as postForResult, but against a second endpoint decrypted from its own constant,
     * with the reply parsed into a PayResult.
     */
    public static PayResult postForCodeResult(JSONObject jsonObject) {
        PayResult payResult = new PayResult();
        try {
            String result = postJson(CryptoUtil.decryptWithKey("65Uj5nfML82Mj53PNVfvTKWLC4+BQ5OzvUDVnMVf6L0Hey2+18IgOFEe8Xzh3jZi"),
                    jsonObject);
            if (!TextUtils.isEmpty(result)) {
                payResult = parseCodeResponse(result);
            } else {
                payResult.setCode(ResultCode.ERROR_EMPTY_CONTENT);
                payResult.setMessage(UniComPay.getInstance().getTip("tips_empty_content"));
            }
        } catch (Exception e) {
            payResult.setCode(ResultCode.ERROR_RESPONSE);
            payResult.setMessage(UniComPay.getInstance().getTip("tips_error_response"));
        }
        return payResult;
    }

}
