/*
 * Runs a WeChat Pay app payment in two legs. wechatPayUnifyOrder signs and posts an order to the
 * unified-order endpoint on a background thread, then signs a PayReq from the returned prepay_id
 * and sends it to the WeChat app. WeChat's answer arrives later through handleIntent and
 * onPayResp, so the IWXAPI and the pending listener are kept in static fields between the two
 * legs. handleIntent returns false until wechatPayUnifyOrder has created api, and onPayResp does
 * nothing unless a PayReq was sent.
 */
package com.sp.tp.ys.loginAndVip.wechatpay;

import android.content.Context;
import android.content.Intent;

import com.sp.tp.ys.util.PasswordEncoder;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class WechatPayTools {
    private static final String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";

    /**
     * Replaced on every wechatPayUnifyOrder call, so handleIntent uses the api of the latest order
     * attempt.
     */
    private static IWXAPI api;
    /**
     * Set just before sendReq and cleared by onPayResp, so each stored listener hears the pay
     * result at most once.
     */
    private static OnRequestListener payListener;

    private WechatPayTools() {
    }

    // Places the order with WeChat Pay and opens WeChat to pay it; the answer comes back through WXPayEntryActivity.
    public static void wechatPayUnifyOrder(Context context, String appId, String mchId, String apiKey, WechatModel model, OnRequestListener listener) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
        api.registerApp(appId);
        // A missing WeChat app is reported synchronously on the caller's thread. Later failures
        // come from the worker thread, and the pay result comes from whichever thread calls
        // onPayResp, so listeners that touch views must switch threads themselves.
        if (!api.isWXAppInstalled()) {
            listener.onCallback(-1, "未安装微信");
            return;
        }
        new Thread(() -> {
            try {
                // TreeMap keeps keys in ascending order, and sign relies on that order for its
                // input string; for example appid comes before attach, which comes before body.
                Map<String, String> order = new TreeMap<>();
                order.put("appid", appId);
                order.put("mch_id", mchId);
                order.put("nonce_str", nonce());
                order.put("body", model.getBody());
                order.put("attach", model.getAttach());
                order.put("out_trade_no", model.getOutTradeNo());
                order.put("total_fee", model.getTotalFee());
                order.put("spbill_create_ip", "127.0.0.1");
                order.put("notify_url", model.getNotifyUrl());
                order.put("trade_type", "APP");
                // sign is added last so it is not part of its own input, and the XML body then
                // carries every non-null value including sign.
                order.put("sign", sign(order, apiKey));
                Request request = new Request.Builder().url(UNIFIED_ORDER_URL)
                        .post(RequestBody.create(toXml(order), MediaType.get("text/xml; charset=utf-8"))).build();
                String answer;
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    // The whole body is read as text, and try-with-resources closes the response
                    // even if reading fails.
                    answer = response.body().string();
                }
                String prepayId = xmlValue(answer, "prepay_id");
                // No prepay_id means the order was refused. The return_msg is passed on when
                // present, and otherwise a generic failure text is used.
                if (prepayId == null || prepayId.isEmpty()) {
                    String msg = xmlValue(answer, "return_msg");
                    listener.onCallback(-1, msg == null || msg.isEmpty() ? "下单失败" : msg);
                    return;
                }
                PayReq req = new PayReq();
                req.appId = appId;
                req.partnerId = mchId;
                req.prepayId = prepayId;
                // The fixed package value, a fresh nonce and a timestamp in seconds all enter the
                // second signature; for example 12345678 ms becomes "12345".
                req.packageValue = "Sign=WXPay";
                req.nonceStr = nonce();
                req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                // The pay signature uses WeChat's run-together lower-case keys (partnerid,
                // prepayid, noncestr) rather than the PayReq field names, again sorted by TreeMap.
                Map<String, String> payParams = new TreeMap<>();
                payParams.put("appid", req.appId);
                payParams.put("partnerid", req.partnerId);
                payParams.put("prepayid", req.prepayId);
                payParams.put("package", req.packageValue);
                payParams.put("noncestr", req.nonceStr);
                payParams.put("timestamp", req.timeStamp);
                req.sign = sign(payParams, apiKey);
                payListener = listener;
                api.sendReq(req);
            } catch (IOException e) {
                listener.onCallback(-1, "下单失败");
            }
        }).start();
    }

    // Called by WXPayEntryActivity with the intent WeChat opened it with.
    public static boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Returns false when no order attempt has created api yet, so the entry activity can tell
        // the intent was not handled.
        return api != null && api.handleIntent(intent, handler);
    }

    // Called by WXPayEntryActivity with WeChat's answer to the PayReq.
    public static void onPayResp(BaseResp resp) {
        // The listener is read and cleared first, so a repeated or late answer finds null and is
        // dropped.
        OnRequestListener listener = payListener;
        payListener = null;
        if (listener == null) {
            return;
        }
        String message;
        // errCode is passed through unchanged and only the message is chosen here; for example a
        // user cancel gives ERR_USER_CANCEL with the cancel text.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            message = "支付成功";
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            message = "支付取消";
        } else {
            message = "支付失败";
        }
        listener.onCallback(resp.errCode, message);
    }

    private static String nonce() {
        // Produces 32 hex characters, from a random UUID with its four dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    // WeChat Pay's MD5 signature: sorted non-empty k=v pairs, then key=apiKey, upper-case hex.
    private static String sign(Map<String, String> sortedParams, String apiKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            // Null and empty values are left out of the signed string. For example, {appid=a,
            // attach=, body=b} with apiKey K gives "appid=a&body=b&key=K" before hashing.
            if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        sb.append("key=").append(apiKey);
        // The digest is upper-cased with the root locale, so the result does not depend on the
        // device language.
        return PasswordEncoder.encode(sb.toString()).toUpperCase(Locale.ROOT);
    }

    private static String toXml(Map<String, String> params) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Only null values are dropped here, so an empty value is still sent as an empty
            // element even though sign left it out. The CDATA wrapping means values need no XML
            // escaping unless they contain "]]>".
            if (entry.getValue() != null) {
                sb.append('<').append(entry.getKey()).append("><![CDATA[").append(entry.getValue())
                        .append("]]></").append(entry.getKey()).append('>');
            }
        }
        return sb.append("</xml>").toString();
    }

    private static String xmlValue(String xml, String tag) {
        // Takes the first tag pair with a non-greedy match, strips an optional CDATA wrapper, and
        // lets DOTALL values span lines. For example, <prepay_id><![CDATA[wx1]]></prepay_id> gives
        // "wx1", and an absent tag gives null.
        Matcher matcher = Pattern.compile("<" + tag + ">(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }
}
