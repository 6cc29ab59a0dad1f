/*
 * Single entry point that holds the merchant credentials, endpoint URLs and current payment for
 * the SDK. Credentials and URLs come either from the chainable setters or, when a pay call finds
 * the WeChat or Alipay id or key missing, from application meta-data read by init. openWeChatPay
 * and openAliPay validate their input, then openPayAct writes the merchant id and key into the
 * PaymentBean, stores it with the result callback in the singleton and starts HaiTunPayActivity.
 * Order queries and error reports go through request, which runs a RequestTask so the HTTP call
 * happens off the calling thread and its callback arrives on the main thread.
 */
package com.dravonia.haitunpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.dravonia.haitunpay.net.HttpDefaults;
import com.dravonia.haitunpay.interfaces.HRequestCallBack;
import com.dravonia.haitunpay.interfaces.HTPayCallBack;
import com.dravonia.haitunpay.interfaces.QueryOrderCallBack;
import com.dravonia.haitunpay.model.HMethod;
import com.dravonia.haitunpay.model.PaymentBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK的接口类，通过HaiTunPay.getInstance()获取单例进行后续所有操作,接口列表如下
 * <br/>1.setDebug设置SDK是否处于调试状态，默认是false
 * <br/>2.init(Context context)初始化，读取AndroidManifest文件中的配置；未设置商户id或密钥时，发起支付会自动调用此接口
 * <br/>3.openWeChatPay(Context context, PaymentBean bean)发起微信支付，bean为PaymentBean
 * <br/>4.openAliPay(Context context, PaymentBean bean)发起支付宝支付，bean为PaymentBean
 * <br/>5.queryOrderRequest(String orderId,QueryOrderCallBack callBack)单独进行查询订单操作，应用场景，进行支付后不走SDK内返回，而自己实现返回，可进行查询操作；如果使用SDK提供的回调，则不需要使用该接口
 * <br/>6.submitErrorMsgRequest(String errorMsg)反馈支付异常信息，数据为post
 */
public final class HaiTunPay {
    /**
     * Static rather than per instance, so setDebug can be called before getInstance; defaults to
     * false.
     */
    private static boolean isDebug;
    /**
     * Volatile, so a thread that sees a non-null reference also sees the fully constructed
     * instance.
     */
    private static volatile HaiTunPay singleton;//单例对象
    private String merId_wechat; //商户id,微信支付
    private String key_wechat;   //商户密钥,微信支付
    private String merId_alipay; //商户id,支付宝支付
    private String key_alipay;   //商户密钥,支付宝支付
    private String create_order_url; //创建订单地址，可通过读取配置文件获取
    private String query_order_url; //查询订单地址
    /**
     * Set by openPayAct for the payment in progress and replaced by the next pay call;
     * PayQueryCallback reads its order number from here.
     */
    private PaymentBean mPaymentBean;
    /**
     * Null when the two-argument pay methods are used; readers check for null before notifying.
     */
    private HTPayCallBack mPayCallBack;
    /**
     * The setter does no range check; the delayed queryOrderRequest treats a negative delay as
     * zero.
     */
    private long delayQueryMillis = 2000;//延迟查询订单的毫秒数,默认2秒后开始查询
    private boolean enableCallBackDialog = true;//是否允许显示回调阶段的progressdialog提示

    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * 设置是否进行调试
     *
     * @param debug
     */
    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * Lazily creates the one instance; the private constructor makes this the only way to obtain
     * it.
     */
    public static synchronized HaiTunPay getInstance() {
        if (singleton == null) {
            synchronized (HaiTunPay.class) {
                if (singleton == null) {
                    singleton = new HaiTunPay();
                }
            }
        }
        return singleton;
    }

    private HaiTunPay() {
    }

    /**
     * 初始化，读取Androidmanifest.xml中的信息
     *
     * @param context
     */
    public void init(Context context) {
        // All six fields are overwritten, so values set earlier through initWithWechat,
        // initWithAlipay or the config methods are replaced by manifest values, which default to
        // empty strings. Any failure, such as an absent meta-data bundle, is printed and
        // swallowed, leaving the fields from the failing line onward unchanged.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            key_wechat = appInfo.metaData.getString("HAITUN_WECHAT_KEY", "");
            // getInt yields 0 for an absent key, so a missing merchant id becomes the string "0",
            // which is why the pay methods treat "0" as unset.
            merId_wechat = appInfo.metaData.getInt("HAITUN_WECHAT_MERID") + "";
            key_alipay = appInfo.metaData.getString("HAITUN_ALIPAY_KEY", "");
            merId_alipay = appInfo.metaData.getInt("HAITUN_ALIPAY_MERID") + "";
            create_order_url = appInfo.metaData.getString("HAITUN_CREATE_URL", "");
            query_order_url = appInfo.metaData.getString("HAITUN_QUERY_URL", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化微信支付
     *
     * @param merId id
     * @param key   密钥
     */
    public HaiTunPay initWithWechat(String merId, String key) {
        this.merId_wechat = merId;
        this.key_wechat = key;
        // Returns the singleton so configuration calls can be chained; it is the same object as
        // this, because the constructor is private.
        return singleton;
    }

    /**
     * 初始化支付宝
     *
     * @param merId
     * @param key
     */
    public HaiTunPay initWithAlipay(String merId, String key) {
        this.merId_alipay = merId;
        this.key_alipay = key;
        return singleton;
    }

    /**
     * 设置提交订单接口地址
     *
     * @param createUrl
     */
    public HaiTunPay configWithCreateUrl(String createUrl) {
        this.create_order_url = createUrl;
        return singleton;
    }

    /**
     * 设置查询订单接口地址
     *
     * @param queryUrl
     */
    public HaiTunPay configWithQueryUrl(String queryUrl) {
        this.query_order_url = queryUrl;
        return singleton;
    }


    /**
     * 获取创建订单的url地址
     */
    public String getCreateOrderUrl() {
        return create_order_url == null ? "" : create_order_url;
    }

    /**
     * 获取查询订单的url
     */
    public String getQueryOrderUrl() {
        return query_order_url == null ? "" : query_order_url;
    }

    public PaymentBean getPaymentBean() {
        return mPaymentBean;
    }

    public HTPayCallBack getPayCallBack() {
        return mPayCallBack;
    }

    /**
     * 开启微信支付
     *
     * @param context
     * @param payBean
     */
    public void openWeChatPay(Context context, PaymentBean payBean) {
        openWeChatPay(context, payBean, null);
    }

    /**
     * 开启微信支付
     *
     * @param context
     * @param payBean
     * @param payCallBack
     */
    public void openWeChatPay(Context context, PaymentBean payBean, HTPayCallBack payCallBack) {
        // The callback is stored before validation, so it replaces the previous one even when this
        // call then throws.
        mPayCallBack = payCallBack;
        // Example: with merId_wechat still null the first check passes and init loads meta-data;
        // if the manifest has no id, the value becomes "0" and the second check throws.
        if ("0".equals(merId_wechat)
                || TextUtils.isEmpty(merId_wechat)
                || TextUtils.isEmpty(key_wechat)) {
            init(context);//没有填写商户id或密钥，读取xml文件配置的信息
            if ("0".equals(merId_wechat) || TextUtils.isEmpty(merId_wechat) || TextUtils.isEmpty(key_wechat)) {
                throw new RuntimeException("缺少微信key和merid，请确认配置正确");
            }
        }
        openPayAct(context, payBean, merId_wechat, key_wechat);
    }

    /**
     * 开启支付宝支付
     *
     * @param context
     * @param payBean
     */
    public void openAliPay(Context context, PaymentBean payBean) {
        openAliPay(context, payBean, null);
    }

    /**
     * 开启支付宝支付
     *
     * @param context
     * @param payBean
     * @param payCallBack
     */
    public void openAliPay(Context context, PaymentBean payBean, HTPayCallBack payCallBack) {
        // Same order as the WeChat path: store the callback, fall back to init, then throw if the
        // Alipay id or key is still unset.
        mPayCallBack = payCallBack;
        if ("0".equals(merId_alipay)
                || TextUtils.isEmpty(merId_alipay)
                || TextUtils.isEmpty(key_alipay)) {
            init(context);//没有填写商户id或密钥，读取xml文件配置的信息
            if ("0".equals(merId_alipay) || TextUtils.isEmpty(merId_alipay) || TextUtils.isEmpty(key_alipay)) {
                throw new RuntimeException("缺少支付宝key和merid，请确认配置正确");
            }
        }
        openPayAct(context, payBean, merId_alipay, key_alipay);
    }

    private void openPayAct(Context context, PaymentBean payBean, String merId, String key) {
        // All checks run before any state changes, so a rejected call leaves the previous
        // PaymentBean in place.
        if (context == null || payBean == null) {
            throw new RuntimeException("缺少支付所需的必要参数");
        }
        if (TextUtils.isEmpty(merId) || TextUtils.isEmpty(key)) {
            throw new RuntimeException("缺少商户id或key");
        }
        if (payBean.getP3_Amt() <= 0) {
            throw new RuntimeException("支付金额必须大于0");
        }
        if (TextUtils.isEmpty(payBean.getP8_Url())) {
            throw new RuntimeException("商户回调地址不能为空");
        }
        // The caller's bean itself is stored and modified: the merchant id and key chosen by the
        // pay method are written into it before the activity starts.
        mPaymentBean = payBean;
        mPaymentBean.setKey(key);
        mPaymentBean.setP1_MerId(merId);

        Intent intent = new Intent(context, HaiTunPayActivity.class);
        // Starting an activity from a non-Activity context, such as an application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Passing 0 for both animations makes the switch into HaiTunPayActivity immediate.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(0, 0);//没有动画
        }
    }

    /**
     * 请求接口封装，包括GET、POST请求，请求是异步在后台线程，所以如果你们在主线程中调用，回调方法中可以直接进行ui操作
     */
    private void request(HMethod method, String url, Map<String, String> paramsMap, HRequestCallBack requestBack) {
        if (method == null || TextUtils.isEmpty(url)) {
            throw new RuntimeException("缺少必要的请求参数");
        }
        // Each request gets a new RequestTask, because an AsyncTask instance can be executed only
        // once.
        RequestTask task = new RequestTask(this, method, url, paramsMap, requestBack);
        task.execute();
    }

    /**
     * 提交日志、反馈错误信息
     */
    public void submitErrorMsgRequest(String errormsg) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        String serial = "";
        if (HaiTunPay.getInstance().getPaymentBean() != null) {
            serial = HaiTunPay.getInstance().getPaymentBean().getP2_Order();
        }
        // With no payment yet the order id is empty.
        JSONObject error = new JSONObject();
        try {
            // String.valueOf turns a null merchant id or message into the text "null" rather than
            // leaving the entry out.
            error.put("orderid", serial).put("wechatmerid", String.valueOf(merId_wechat))
                    .put("alipaymerid", String.valueOf(merId_alipay)).put("errormsg", String.valueOf(errormsg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paramsMap.put("error", error.toString());
        // No callback is passed, so the response is ignored and the call returns at once.
        request(HMethod.POST, "http://msg.sdk.example", paramsMap, null);
    }

    /**
     * 单独加入查询订单的操作
     */
    public void queryOrderRequest(final String orderId, long delayed, final QueryOrderCallBack callBack) {
        // Example: a delay of -500 becomes 0, and the query runs on the next pass of the message
        // loop.
        long delay = delayed < 0 ? 0 : delayed;
        // A Handler created this way binds to the calling thread's Looper, so this overload must
        // be called from a thread that has one, usually the main thread.
        Handler handler = new Handler();
        QueryOrderRunnable runnable = new QueryOrderRunnable(this, orderId, callBack);
        handler.postDelayed(runnable, delay);
    }

    public void queryOrderRequest(String orderId, final QueryOrderCallBack callBack) {
        // A configured URL without an http or https scheme falls back to
        // HttpDefaults.defaultQueryUrl(); an https URL passes the check because it starts with
        // http.
        String url = (!TextUtils.isEmpty(query_order_url) && query_order_url.startsWith("http"))
                ? query_order_url : HttpDefaults.defaultQueryUrl();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("Sjt_TransID", orderId);
        request(HMethod.POST, url, paramsMap, new QueryResponseCallBack(this, orderId, callBack));
    }

    /**
     * 设置延迟查询订单操作的时间，默认是2秒
     *
     * @param delayQueryMillis
     */
    public void setDelayQueryMillis(long delayQueryMillis) {
        this.delayQueryMillis = delayQueryMillis;
    }

    /**
     * 获取延迟查询订单操作的时间
     *
     * @return
     */
    public long getDelayQueryMillis() {
        return delayQueryMillis;
    }

    public boolean isEnableCallBackDialog() {
        return enableCallBackDialog;
    }

    public void setEnableCallBackDialog(boolean enableCallBackDialog) {
        this.enableCallBackDialog = enableCallBackDialog;
    }
}
