/*
 * Holds the fields of a payment order and turns them into a signed parameter map. The constructor
 * fills fixed defaults plus the order id, amount, description and notify URL, while the merchant
 * id, key and user name are set later through setters. getParamsMap copies every declared field
 * except key and hmac into string values, then signs the fields with generateHmac, so setKey must
 * be called before getParamsMap.
 */
package com.dravonia.haitunpay.model;

import android.text.TextUtils;

import com.dravonia.haitunpay.util.SignUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class PaymentBean {

    private String p0_Cmd;//业务类型
    private String p1_MerId;//商家号
    private String p2_Order;//商家订单号
    private double p3_Amt;//支付金额
    private String p4_Cur;//交易币种
    private int p5_Pid;//商品名称
    private int p6_Pcat;//商品分类
    private String p7_Pdesc;//商品说明
    private String p8_Url;//商家服务器通知地址
    private int p9_SAF;//送货地址
    private int pa_MP;//商户扩展信息
    private String pd_FrpId;//支付通道编码
    private int pr_NeedResponse;//应答机制

    private String Sjt_UserName;//用户userId
    private String Sjt_Paytype;//支付类型 超级通支付类型
    /**
     * Never sent as a parameter; it is only appended to the end of the signed string.
     */
    private String key;//秘钥
    /**
     * Replaced with a fresh signature on every getParamsMap call.
     */
    private String hmac; //签名数据

    /**
     * Defaults are assigned first, then the four arguments overwrite p2_Order, p3_Amt, p7_Pdesc
     * and p8_Url; p1_MerId stays empty until setP1_MerId is called.
     */
    public PaymentBean(String orderId, double amount, String productName, String notifyUrl) {
        p0_Cmd = "Buy";
        p1_MerId = "";
        p2_Order = "";
        p3_Amt = 0;
        p4_Cur = "CNY";
        p5_Pid = 0;
        p6_Pcat = 0;
        p7_Pdesc = "";
        p8_Url = "";
        p9_SAF = 0;
        pa_MP = 0;
        pd_FrpId = "zsyh";
        pr_NeedResponse = 1;

        Sjt_UserName = "";
        Sjt_Paytype = "b";
        hmac = "";

        p3_Amt = amount;
        p7_Pdesc = productName;
        p8_Url = notifyUrl;
        p2_Order = orderId;
    }

    /**
     * Joins p0_Cmd through pr_NeedResponse and then key, with no separators, and passes the result
     * to SignUtil.sign; Sjt_UserName and Sjt_Paytype are not part of it. Numbers use Java's
     * default text form, so an amount of 10 appears as 10.0.
     */
    private String generateHmac() {
        StringBuilder sb = new StringBuilder();
        sb.append(p0_Cmd).append(p1_MerId).append(p2_Order).append(p3_Amt);
        sb.append(p4_Cur).append(p5_Pid).append(p6_Pcat).append(p7_Pdesc);
        sb.append(p8_Url).append(p9_SAF).append(pa_MP).append(pd_FrpId);
        sb.append(pr_NeedResponse).append(key);
        return SignUtil.sign(sb.toString());
    }

    public String getKey() {
        return key;
    }

    public String getP1_MerId() {
        return p1_MerId;
    }

    public String getP2_Order() {
        return p2_Order;
    }

    public double getP3_Amt() {
        return p3_Amt;
    }

    public String getP7_Pdesc() {
        return p7_Pdesc;
    }

    public String getP8_Url() {
        return p8_Url;
    }

    public Map getParamsMap() {

        Map map = new HashMap();
        Class cls = this.getClass();
        Field[] fields = cls.getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];

            // The fields are private, so reflection needs access turned on before it can read
            // them.
            field.setAccessible(true);

            String name = field.getName();
            // key and hmac are skipped here; hmac is added after signing, below.
            if (!name.equals("hmac") && !name.equals("key")) {
                // Class.toString gives class java.lang.String for String and just int or double
                // for primitives, so the suffix checks pick the branch; fields of any other type
                // are left out of the map.
                String type = field.getType().toString();
                if (type.endsWith("String")) {
                    try {
                        String value = (String) field.get(this);
                        // A null or empty string is sent as an empty value rather than left out.
                        if (TextUtils.isEmpty(value)) {
                            map.put(name, "");
                        } else {
                            map.put(name, value);
                        }
                    } catch (IllegalAccessException e) {

                    }
                } else if (type.endsWith("int") || type.endsWith("Integer")) {
                    try {
                        // For example, pr_NeedResponse 1 becomes the string 1, and an amount of
                        // 10.5 becomes 10.5 in the double branch.
                        int value = (Integer) field.get(this);
                        map.put(name, String.valueOf(value));
                    } catch (IllegalAccessException e) {

                    }
                } else if (type.endsWith("double") || type.endsWith("Double")) {
                    try {
                        double value = (Double) field.get(this);
                        map.put(name, String.valueOf(value));
                    } catch (IllegalAccessException e) {

                    }
                }
            }
        }

        // Signed after the loop, so the map values and the signature come from the same field
        // state.
        hmac = generateHmac();
        map.put("hmac", hmac);

        return map;
    }

    public String getSjt_UserName() {
        return Sjt_UserName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setP1_MerId(String p1_MerId) {
        this.p1_MerId = p1_MerId;
    }

    public void setP2_Order(String p2_Order) {
        this.p2_Order = p2_Order;
    }

    public void setP3_Amt(double p3_Amt) {
        this.p3_Amt = p3_Amt;
    }

    public void setP7_Pdesc(String p7_Pdesc) {
        this.p7_Pdesc = p7_Pdesc;
    }

    public void setP8_Url(String p8_Url) {
        this.p8_Url = p8_Url;
    }

    public void setSjt_UserName(String sjt_UserName) {
        Sjt_UserName = sjt_UserName;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("p0_Cmd==>").append(p0_Cmd).append(" | p1_MerId==>").append(p1_MerId);
        sb.append(" | p2_Order==>").append(p2_Order).append(" | p3_Amt==>").append(p3_Amt);
        sb.append(" | p4_Cur==>").append(p4_Cur).append(" | p5_Pid==>").append(p5_Pid);
        sb.append(" | p6_Pcat==>").append(p6_Pcat).append(" | p7_Pdesc==>").append(p7_Pdesc);
        sb.append(" | p8_Url==>").append(p8_Url).append(" | p9_SAF==>").append(p9_SAF);
        sb.append(" | pa_MP==>").append(pa_MP).append(" | pd_FrpId==>").append(pd_FrpId);
        sb.append(" | pr_NeedResponse==>").append(pr_NeedResponse).append(" | key==>").append(key);
        return sb.toString();
    }
}
