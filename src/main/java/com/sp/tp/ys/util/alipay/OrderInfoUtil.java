/*
 * Builds the pieces of an Alipay app-pay order. buildOrderMap gathers the request parameters, with
 * the business fields nested as JSON. buildOrderParam turns that map into a url-encoded query, and
 * getSign signs the raw values of the same map. Because the signature covers exactly the map's
 * contents, both calls must be given the same, unchanged map.
 */
package com.sp.tp.ys.util.alipay;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// Builds and signs the order string for Alipay's alipay.trade.app.pay.
public final class OrderInfoUtil {

    private OrderInfoUtil() {
    }

    /**
     * LinkedHashMap keeps insertion order, which fixes the key order inside biz_content and in
     * buildOrderParam's output.
     */
    public static Map<String, String> buildOrderMap(String appId, boolean rsa2, String body, String totalAmount, String subject, String outTradeNo) {
        Map<String, String> biz = new LinkedHashMap<>();
        biz.put("timeout_express", "30m");
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        biz.put("total_amount", totalAmount);
        biz.put("subject", subject);
        biz.put("body", body);
        biz.put("out_trade_no", outTradeNo);

        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", appId);
        params.put("biz_content", new Gson().toJson(biz));
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        params.put("version", "1.0");
        return params;
    }

    // "k=urlencoded(v)&..." in the map's order.
    public static String buildOrderParam(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(urlEncode(entry.getValue()));
        }
        return sb.toString();
    }

    // "sign=" + the url-encoded RSA(2) signature of the sorted raw "k=v&..." string; empty key, empty signature.
    public static String getSign(Map<String, String> params, String rsaKey, boolean rsa2) {
        // Keys are sorted and values left raw, so the timestamp keeps its space and biz_content
        // its quotes; for buildOrderMap's map the sorted order (app_id, biz_content, charset,
        // method, sign_type, timestamp, version) equals the insertion order.
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder content = new StringBuilder();
        for (String key : keys) {
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(key).append('=').append(params.get(key));
        }
        String sign = "";
        if (rsaKey != null && !rsaKey.isEmpty()) {
            try {
                PrivateKey privateKey = KeyFactory.getInstance("RSA")
                        .generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(rsaKey)));
                Signature signature = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
                signature.initSign(privateKey);
                signature.update(content.toString().getBytes(StandardCharsets.UTF_8));
                sign = Base64.getEncoder().encodeToString(signature.sign());
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // The signature is standard Base64, so its '+', '/' and '=' become %2B, %2F and %3D here.
        return "sign=" + urlEncode(sign);
    }

    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
