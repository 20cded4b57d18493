/*
 * Client entry point for payment requests. A single shared instance holds the app Context, stores
 * an encrypted app key and secret in private SharedPreferences, and runs each payment or order
 * query on a new background thread. Each request thread checks connectivity and validates its
 * inputs. It then builds a JSON body and a sign string, appending the same fields in a fixed order
 * followed by the stored secret, hashes that string with CryptoUtil.digestToHex and posts the body
 * through HttpHelper. Results come back through the Handler, which pairs each result with the
 * callback its thread stored in a ThreadLocal. init must run first, because getTip and the
 * credential reads need the Context.
 */
package com.dravavik.unicompay.lib;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dravavik.unicompay.lib.callback.PayCallback;
import com.dravavik.unicompay.lib.callback.SimpleCallback;
import com.dravavik.unicompay.lib.data.ExtendedResult;
import com.dravavik.unicompay.lib.data.HttpHelper;
import com.dravavik.unicompay.lib.data.PayResult;
import com.dravavik.unicompay.lib.data.ResultCode;
import com.dravavik.unicompay.lib.ui.ConfirmPayActivity;
import com.dravavik.unicompay.lib.ui.PayResultActivity;
import com.dravavik.unicompay.lib.ui.directpay.DirectPayActivity;
import com.dravavik.unicompay.lib.utils.CryptoUtil;
import com.dravavik.unicompay.lib.utils.ResourceIdLookup;
import com.dravavik.unicompay.lib.utils.UniComPayUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UniComPay {

    /**
     * Set by init or setContext. While it is null, getTip throws NullPointerException and the
     * preference helpers return empty strings.
     */
    private Context context;
    /**
     * Not read anywhere inside this class; it is only stored and handed out through getTimeout.
     */
    private int timeout = 60;//超时时间
    /**
     * Defaults to true. Until setDebug(false) is called, the sign string without the secret, the
     * signature and the decrypted IP reply are all written to the log.
     */
    private boolean debug = true;//设置debug模式
    // Each request runs on a thread of its own, which holds its request's callback until it sends the result
    private final ThreadLocal<PayCallback> resultListener = new ThreadLocal<PayCallback>(); // 支付结果的回调接口
    /**
     * Plays the same per-thread role for queryOrder that resultListener plays for payments.
     */
    private final ThreadLocal<SimpleCallback> queryCallback = new ThreadLocal<SimpleCallback>(); // 查询结果的回调接口

    /**
     * init fills this from the tips_runback string resource, and setRunBack can replace it later.
     */
    private String runBack;

    /**
     * The Handler binds to the looper of the thread that first calls getInstance. For what 1, obj
     * carries an ExtendedResult for a payment; for what 2, it carries a PayResult for a query. In
     * both cases obj is the two-element array built by sendMessage. A null result is reported as
     * ERROR_UNKNOWN, and a null callback drops the message without any call.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 支付
                    if (msg.obj != null) {
                        ExtendedResult result = (ExtendedResult) ((Object[]) msg.obj)[0];
                        PayCallback resultListener = (PayCallback) ((Object[]) msg.obj)[1];
                        if (resultListener != null) {
                            if (result != null) {
                                // On success only the value is passed. The chained flows below use
                                // that value as the trans sequence for queryOrder.
                                if (result.isSuccess()) {
                                    resultListener.onSuccess(result.getValue());
                                } else {
                                    resultListener.onFailure(result.getCode(), result.getMessage(), result.getValue());
                                }
                            } else {
                                resultListener.onFailure(ResultCode.ERROR_UNKNOWN, getTip("tips_error_unknown"), "");
                            }
                        }
                    }
                    break;
                // 查询
                case 2:
                    if (msg.obj != null) {
                        PayResult result = (PayResult) ((Object[]) msg.obj)[0];
                        SimpleCallback queryCallback = (SimpleCallback) ((Object[]) msg.obj)[1];
                        if (queryCallback != null) {
                            if (result != null) {
                                // A query success carries no payload; the caller only receives
                                // onDismiss.
                                if (result.isSuccess()) {
                                    queryCallback.onDismiss();
                                } else {
                                    queryCallback.onError(result.getCode(), result.getMessage());
                                }
                            } else {
                                queryCallback.onError(ResultCode.ERROR_UNKNOWN, getTip("tips_error_unknown"));
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Must be called on the request thread, after that thread has set its ThreadLocal. The method
     * reads resultListener or queryCallback from the current thread, so calling it from another
     * thread would attach that thread's callback instead, usually null.
     */
    private void sendMessage(int what, Object obj) {
        Message message = handler.obtainMessage(what);
        // The result goes with the callback of the request that sent it
        message.obj = new Object[]{obj, what == 1 ? resultListener.get() : queryCallback.get()};
        message.sendToTarget();
    }

    private static UniComPay instance;

    /**
     * Both the null check and the assignment happen under the class lock, so concurrent first
     * calls still create only one instance.
     */
    public static UniComPay getInstance() {
        synchronized (UniComPay.class) {
            if (instance == null) {
                instance = new UniComPay();
            }
        }
        return instance;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * 多语言转换
     */
    public String getTip(String symbol) {
        // Looks up the symbol as a string resource name through ResourceIdLookup and returns the
        // localized text for the stored context.
        return context.getString(ResourceIdLookup.getStringId(context, symbol));
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 显示支付结果页面
     *
     * @param message 显示的结果
     */
    public void showPayResult(Context context, String message) {
        // Starts the result screen from the context passed in, not from the stored one.
        PayResultActivity.start(context, message);
    }

    private Dialog dialog = null;

    /***
     * 显示加载的dialog
     */
    public void showProgressDialog(Context context, String title, DialogInterface.OnCancelListener oncancel) {

        // Any earlier dialog is dismissed first, so only one loading dialog is tracked at a time.
        // An exception while creating or showing the new one is swallowed, and no dialog appears.
        try {
            if (dialog != null)
                dialog.dismiss();
            dialog = UniComPayUtils.createLoadingDialog(context, title, oncancel);
            dialog.show();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 请求支付
     *
     * @param orderSeq    订单号
     * @param subPhone    支付手机号
     * @param extraQ      自定义参数1
     * @param extraR      自定义参数2
     * @param extraS      自定义参数3
     * @param extraT      自定义参数4
     * @param extraU      自定义参数5
     * @param payCallback 回调
     */
    public void requestPayment(final String orderSeq, final String subPhone, final int cpNumber, final int payType, final String extraQ, final String extraR,
                               final String extraS, final String extraT, final String extraU, final PayCallback payCallback) {
        // Every call starts its own thread, so calls can overlap, and results reach the Handler in
        // the order the requests finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ExtendedResult result = new ExtendedResult(); // 返回的结果
                // The callback is stored before any sendMessage, so every exit path below delivers
                // to this call's callback.
                resultListener.set(payCallback);
                // 网络未连接
                if (!UniComPayUtils.isNetworkAvailable(context)) {
                    result.setCode(ResultCode.ERROR_NETWORK);
                    result.setMessage(getTip("tips_error_network"));

                    sendMessage(1, result);
                    return;
                }
                try {
                    // jo is the request body and sb is the sign string. sb receives the same
                    // values in this order: appKey, orderSeq, phone, ip, timestamp, amount, pay
                    // type, extraQ to extraU. Changing this order or this set of fields changes
                    // the signature computed from sb.
                    StringBuilder sb = new StringBuilder();
                    JSONObject jo = new JSONObject();

                    // appKey
                    String appKey = CryptoUtil.decrypt(getSavedAppKey());
                    if (TextUtils.isEmpty(appKey)) {
                        result.setCode(ResultCode.ERROR_EMPTY_APP_KEY);
                        result.setMessage(getTip("tips_empty_appkey"));

                        sendMessage(1, result);
                        return;
                    }
                    jo.put(PayConstants.KEY_PREF_APP_KEY, appKey);
                    sb.append(appKey);

                    // orderSeq
                    if (TextUtils.isEmpty(orderSeq)) {
                        result.setCode(ResultCode.ERROR_EMPTY_ORDER_SEQ);
                        result.setMessage(getTip("tips_empty_orderseq"));

                        sendMessage(1, result);
                        return;
                    }
                    jo.put(PayConstants.KEY_ORDER_SEQ, orderSeq);
                    sb.append(orderSeq);

                    // phone
                    if (TextUtils.isEmpty(subPhone)) {
                        result.setCode(ResultCode.ERROR_EMPTY_PHONE);
                        result.setMessage(getTip("tips_empty_phone"));

                        sendMessage(1, result);
                        return;
                    }
                    jo.put(PayConstants.KEY_PHONE, subPhone);
                    sb.append(subPhone);

                    // ip address
                    String ip = fetchPublicIp();
                    if (TextUtils.isEmpty(ip)) {
                        ip = "";
                    }
                    jo.put(PayConstants.KEY_IP, ip);
                    sb.append(ip);

                    // timestamp
                    String timestamp = UniComPayUtils.getRequestTime();
                    jo.put(PayConstants.KEY_REQUEST_TIME, timestamp);
                    sb.append(timestamp);

                    // price
                    jo.put(PayConstants.KEY_AMOUNT, cpNumber + "");
                    sb.append(cpNumber);

                    jo.put(PayConstants.KEY_EXTRA_P, payType + "");
                    sb.append(payType);

                    // Null extras are handled differently in the two places. JSONObject.put with a
                    // null value leaves the key out of the body, while StringBuilder.append(null)
                    // adds the text "null" to the sign string.
                    jo.put(PayConstants.KEY_EXTRA_Q, extraQ);
                    sb.append(extraQ);

                    jo.put(PayConstants.KEY_EXTRA_R, extraR);
                    sb.append(extraR);

                    jo.put(PayConstants.KEY_EXTRA_S, extraS);
                    sb.append(extraS);

                    jo.put(PayConstants.KEY_EXTRA_T, extraT);
                    sb.append(extraT);

                    jo.put(PayConstants.KEY_EXTRA_U, extraU);
                    sb.append(extraU);

                    // 签名（日志中不输出secret）
                    if (isDebug()) {
                        Log.e(PayConstants.TAG_SIGN_SOURCE, sb.toString());
                    }
                    // The decrypted secret is appended after the debug log, so the digest covers
                    // every field plus the secret without the secret being logged.
                    sb.append(CryptoUtil.decrypt(getSavedSecret()));

                    String unsigned = sb.toString();
                    String signed = CryptoUtil.digestToHex(unsigned);
                    if (isDebug()) {
                        Log.e(PayConstants.TAG_SIGN, signed);
                    }
                    jo.put(PayConstants.KEY_SIGN, signed);

                    // 向服务器发送请求
                    result = HttpHelper.postForResult(jo);
                    sendMessage(1, result);
                } catch (JSONException e) {
                    // 提示参数错误
                    result.setCode(ResultCode.ERROR_PARAMETER);
                    // Only JSONException is caught here. jo.put throws it, for example, for a null
                    // key, and it is reported through the same callback as ERROR_PARAMETER.
                    result.setMessage(getTip("tips_error_parameter"));

                    sendMessage(1, result);
                }
            }
        }).start();

    }

    /**
     * 请求支付
     *
     * @param orderSeq 订单号
     * @param subPhone 支付手机号
     * @param cpNumber 支付金额（元）
     * @param callback 结果回调
     */
    public void requestPaymentWithCallback(final String orderSeq, final String subPhone, final int cpNumber, final String extraQ, final String extraR,
                                           final String extraS, final String extraT, final String extraU, final SimpleCallback callback) {
        // Chains two requests. A TYPE_PAY_ONCE payment runs first; on success, queryOrder runs
        // with the returned value as the trans sequence and an empty verification code.
        // callback.onDismiss therefore fires only when both steps succeed, and an error from
        // either step reaches callback.onError.
        requestPayment(orderSeq, subPhone, cpNumber, PayConstants.TYPE_PAY_ONCE, extraQ, extraR, extraS, extraT, extraU, new PayCallback() {
            @Override
            public void onSuccess(String value) {
                // This runs on the Handler's thread, and queryOrder starts a fresh request thread
                // from there.
                queryOrder(value, "", callback);
            }

            @Override
            public void onFailure(String code, String message, String value) {
                if (isDebug()) {
                    // For example, code "E1", message "m" and value "v" are logged as LOG_PREFIX
                    // followed by "E1&&m&&v".
                    Log.e(PayConstants.TAG_PAY_LOG, PayConstants.LOG_PREFIX + code + "&&" + message + "&&" + value);
                }

                callback.onError(code, message);
            }
        });
    }

    /**
     * 查询一条订单
     */
    public void queryOrder(final String transSeq, final String verificationCode, final SimpleCallback callback) {
        // Follows the same flow as requestPayment, with a shorter sign string: appKey, transSeq,
        // verificationCode, ip, then the secret, with no timestamp. Results are sent with what 2,
        // so the callback receives onDismiss or onError.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayResult result = new PayResult(); // 返回的结果
                queryCallback.set(callback);

                // 网络未连接
                if (!UniComPayUtils.isNetworkAvailable(context)) {
                    result.setCode(ResultCode.ERROR_NETWORK);
                    result.setMessage(getTip("tips_error_network"));

                    sendMessage(2, result);
                    return;
                }
                try {
                    StringBuilder sb = new StringBuilder();
                    JSONObject jo = new JSONObject();

                    // appKey
                    String appKey = CryptoUtil.decrypt(getSavedAppKey());
                    if (TextUtils.isEmpty(appKey)) {
                        result.setCode(ResultCode.ERROR_EMPTY_APP_KEY);
                        result.setMessage(getTip("tips_empty_appkey"));

                        sendMessage(2, result);
                        return;
                    }
                    jo.put(PayConstants.KEY_PREF_APP_KEY, appKey);
                    sb.append(appKey);

                    // transSeq
                    if (TextUtils.isEmpty(transSeq)) {
                        result.setCode(ResultCode.ERROR_EMPTY_TRANS_SEQ);
                        result.setMessage(getTip("tips_empty_transseq"));

                        sendMessage(2, result);
                        return;
                    }
                    jo.put(PayConstants.KEY_TRANS_SEQ, transSeq);
                    sb.append(transSeq);

                    // The verification code is not checked for emptiness; the chained flows pass
                    // "". A null would be left out of the body but appended as "null" to the sign
                    // string.
                    jo.put(PayConstants.KEY_ACCOUNT, verificationCode);
                    sb.append(verificationCode);

                    // ip address
                    String ip = fetchPublicIp();
                    if (TextUtils.isEmpty(ip)) {
                        ip = "";
                    }
                    jo.put(PayConstants.KEY_IP, ip);
                    sb.append(ip);

                    // 签名（日志中不输出secret）
                    if (isDebug()) {
                        Log.e(PayConstants.TAG_SIGN_SOURCE, sb.toString());
                    }
                    sb.append(CryptoUtil.decrypt(getSavedSecret()));

                    String unsigned = sb.toString();
                    String signed = CryptoUtil.digestToHex(unsigned);
                    if (isDebug()) {
                        Log.e(PayConstants.TAG_SIGN, signed);
                    }
                    jo.put(PayConstants.KEY_SIGN, signed);

                    // 向服务器发送请求
                    result = HttpHelper.postForCodeResult(jo);
                    sendMessage(2, result);
                } catch (JSONException e) {
                    // 提示参数错误
                    result.setCode(ResultCode.ERROR_PARAMETER);
                    result.setMessage(getTip("tips_error_parameter"));

                    sendMessage(2, result);
                }
            }
        }).start();

    }

    /**
     * 消费请求
     *
     * @param orderSeq 订单号
     * @param cpNumber 支付金额（元）
     */
    public void toPayDirect(Context context, String price, String orderSeq, String subPhone, int cpNumber, String extraQ, String extraR,
                            String extraS, String extraT, String extraU) {
        // Only opens DirectPayActivity with these arguments; no request is sent from here.
        DirectPayActivity.launch(context, price, orderSeq, subPhone, cpNumber, extraQ, extraR,
                extraS, extraT, extraU);

    }

    /**
     * 发送短信
     *
     * @param orderSeq 订单号
     * @param subPhone 支付手机号
     * @param cpNumber 支付金额（元）
     */
    public void toPaySMS(Context context, String price, String orderSeq, String subPhone, int cpNumber, String extraQ, String extraR,
                         String extraS, String extraT, String extraU) {
        // Opens the confirm screen with TYPE_PAY_SMS as its pay type; the request itself is made
        // from that screen's flow.
        ConfirmPayActivity.start(context, PayConstants.TYPE_PAY_SMS, cpNumber, price, orderSeq, subPhone, extraQ, extraR,
                extraS, extraT, extraU);
    }

    /**
     * 二次支付
     *
     * @param orderSeq 订单号
     * @param subPhone 支付手机号
     * @param cpNumber 支付金额（元）
     */
    public void requestTwicePaymentWithCallback(final String orderSeq, final String subPhone, final int cpNumber, final String extraQ, final String extraR,
                                                final String extraS, final String extraT, final String extraU, final SimpleCallback callback) {
        // Same chain as requestPaymentWithCallback, except that the payment step sends pay type 3
        // instead of TYPE_PAY_ONCE.
        requestPayment(orderSeq, subPhone, cpNumber, 3, extraQ, extraR, extraS, extraT, extraU, new PayCallback() {
            @Override
            public void onSuccess(String value) {
                queryOrder(value, "", callback);
            }

            @Override
            public void onFailure(String code, String message, String value) {
                if (isDebug()) {
                    Log.e(PayConstants.TAG_PAY_LOG, PayConstants.LOG_PREFIX + code + "&&" + message + "&&" + value);
                }

                callback.onError(code, message);
            }
        });
    }

    /**
     * 二次支付
     *
     * @param orderSeq 订单号
     * @param subPhone 支付手机号
     * @param cpNumber 支付金额（元）
     */
    public void toPayTwice(Context context, String price, String orderSeq, String subPhone, int cpNumber, String extraQ, String extraR,
                           String extraS, String extraT, String extraU) {
        // Passes pay type 3, the same number requestTwicePaymentWithCallback sends.
        ConfirmPayActivity.start(context, 3, cpNumber, price, orderSeq, subPhone, extraQ, extraR,
                extraS, extraT, extraU);
    }

    /**
     * 去获取运营商公网ip
     */
    private String fetchPublicIp() {
        // Blocks on network I/O and is called only from request threads. The method reads the
        // whole reply, decrypts it and takes the first match of the KEY_RESERVED_D pattern as the
        // address. A non-200 status, an I/O error or no match all return an empty string.
        String ipStr = "";
        HttpURLConnection request = null;
        InputStream in = null;
        try {
            request = (HttpURLConnection) new URL(CryptoUtil.decryptWithKey("")).openConnection();
            if (request.getResponseCode() == 200) {
                // 连接成功
                in = request.getInputStream();

                BufferedReader br = new BufferedReader(new InputStreamReader(in, "utf-8"));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    // A newline is added back after every line, including the last, before the
                    // text is decrypted.
                    sb.append(line + "\n");
                }
                String s = CryptoUtil.decrypt(sb.toString());

                if (getInstance().isDebug()) {
                    Log.e("getIPAddress", s);
                }
                Pattern pattern = Pattern.compile(PayConstants.KEY_RESERVED_D);
                Matcher matcher = pattern.matcher(s);
                if (matcher.find()) {
                    ipStr = matcher.group();
                }
            }

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed before the connection is disconnected. Errors from closing are
            // printed and ignored, so any address already found is still returned.
            try {
                if (in != null) {
                    in.close();
                }
                if (request != null) {
                    request.disconnect();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return ipStr;
    }

    /**
     * 关闭ProgressDialog
     */
    public void dismissProgressDialog() {
        // Acts only when a dialog is showing. A failed dismiss is printed, and the reference is
        // cleared either way.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            dialog = null;
        }
    }

    /**
     * 获取版本名
     */
    public String getVerName(Context context) {
        // Reads the version name of the given context's package. The method returns "" if the
        // package lookup fails, and versionName itself can be null when the package declares none.
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 保存加密后的appKey和secret
     */
    private void saveCredentials(String appKey, String secret) {
        // Both values are encrypted before storage. Nothing is written when context is null, and
        // commit writes synchronously on the caller's thread with its result ignored.
        if (context != null) {
            String k = CryptoUtil.encrypt(appKey);
            String s = CryptoUtil.encrypt(secret);

            SharedPreferences settings = context.getSharedPreferences(PayConstants.KEY_PREF_NAME,
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = settings.edit();
            editor.putString(PayConstants.KEY_PREF_APP_KEY, k);
            editor.putString(PayConstants.KEY_PREF_SECRET, s);

            editor.commit();
        }
    }

    /**
     * Returns the stored encrypted text, or "" when nothing is saved or context is null; callers
     * decrypt the result.
     */
    private String getSavedAppKey() {
        String value = "";
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PayConstants.KEY_PREF_NAME,
                    Context.MODE_PRIVATE);
            value = settings.getString(PayConstants.KEY_PREF_APP_KEY, "");
        }
        return value;
    }

    /**
     * Same as getSavedAppKey, but for the secret, which is appended only at the end of each sign
     * string.
     */
    private String getSavedSecret() {
        String value = "";
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PayConstants.KEY_PREF_NAME,
                    Context.MODE_PRIVATE);
            value = settings.getString(PayConstants.KEY_PREF_SECRET, "");
        }
        return value;
    }

    /**
     * Sets the toast text shown when a pay screen is left for another app
     *
     * @param tip the toast text
     */
    public void setRunBack(String tip) {
        this.runBack = tip;
    }

    public String getRunBack() {
        return runBack;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 短代初始化
     */
    public void init(Context context, String appKey, String secret) {
        // The context must be assigned first, because getTip on the next line and the preference
        // write in saveCredentials both use it.
        this.context = context;
        runBack = getTip("tips_runback");

        // 存储appKey、secret
        saveCredentials(appKey, secret);
    }

    /**
     * Decides whether the sign string, the signature and failure details are written to the log.
     */
    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
