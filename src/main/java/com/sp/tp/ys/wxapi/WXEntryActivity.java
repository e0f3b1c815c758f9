/*
 * onCreate hands its intent to WechatAuth with this activity as the handler, so the SDK reports
 * through onResp, which forwards only sign-in answers; the screen closes right after.
 */
package com.sp.tp.ys.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.sp.tp.ys.util.WechatAuth;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

// WeChat opens this with its answer to a sign-in request; the answer goes to WechatAuth.
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatAuth auth = WechatAuth.getInstance();
        // If WechatAuth.init has not run in this process, the intent is ignored and the activity
        // just closes.
        if (auth != null) {
            auth.handleIntent(getIntent(), this);
        }
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WechatAuth auth = WechatAuth.getInstance();
        if (auth != null && resp instanceof SendAuth.Resp) {
            auth.onAuthResp((SendAuth.Resp) resp);
        }
    }
}
