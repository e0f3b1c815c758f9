/*
 * onCreate gives WeChat's intent to WechatPayTools with this activity as the handler and then
 * finishes; onResp forwards only responses whose type is the pay command and ignores any other
 * kind.
 */
package com.sp.tp.ys.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.sp.tp.ys.loginAndVip.wechatpay.WechatPayTools;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

// WeChat opens this with its answer to a payment; the answer goes to WechatPayTools' listener.
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatPayTools.handleIntent(getIntent(), this);
        // finish follows the handling directly, and no content view is set, so nothing of its own
        // is shown.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WechatPayTools.onPayResp(resp);
        }
    }
}
