/*
 * Receives WeChat's answers, sorts them into sign-in and share results, and closes after each one.
 * WeChat's SDK, held by BaseApplication, parses the intent and calls onReq or onResp on this
 * screen.
 */
package com.company.schoolsv.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.bean.event.WXLoginEventBus;
import com.company.schoolsv.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's callback screen: a sign-in answer hands its code to LoginActivity as WXLoginEventBus, a
 * share answer is toasted. It shows nothing and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaced, so getIntent returns the newest answer when the screen is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // handleIntent calls onReq or onResp; an intent that is not WeChat's answer is dropped.
        if (!BaseApplication.newIns.api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only an auth answer carries a sign-in code. Every other answer is treated as a share.
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The code is posted, and the rest of sign-in happens wherever it is received.
                EventBus.getDefault().post(new WXLoginEventBus(((SendAuth.Resp) resp).code));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                ToastUtils.showShortToast("授权被拒绝");
            } else {
                ToastUtils.showShortToast("授权已取消");
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ToastUtils.showShortToast("分享成功");
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            ToastUtils.showShortToast("分享已取消");
        } else {
            ToastUtils.showShortToast("分享失败");
        }
        // The screen closes after each answer, whatever its result.
        finish();
    }
}
