/*
 * Robolectric tests that drive the sign-in screens as the app starts them, through the start and
 * next helpers of SignInScreens, against the server that TestSupport provides. The agreement texts
 * are reached from the consent dialog, the login screen and settings. A phone login reads its SMS
 * code back from the server. A new number's first login stops at the profile screen, and a later
 * login finishes. The WeChat login swaps BaseApplication.newIns.api for a proxy and feeds a built
 * reply back through the SDK's channel. The tests share state through SPUtil preferences and the
 * isLogin flag of BaseApplication.newIns.
 */
package com.company.schoolsv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.company.schoolsv.R;
import com.company.schoolsv.TestSupport;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Agreements, phone + SMS code login, WeChat login and binding a phone. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends SignInScreens {

    /**
     * Sets the whole text in one call; the view with this id must be an EditText or the cast
     * throws.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private String agreementText() {
        // next consumes the screen the app just started, so each call must follow exactly one
        // click that opens an agreement.
        TextView tv = next(AgrementActivity.class).findViewById(R.id.tv);
        // Waits for non-empty text instead of reading it at once, so a text that is filled in
        // after setup is still caught.
        TestSupport.waitFor("the agreement text", () -> tv.getText().length() > 0);
        return tv.getText().toString();
    }

    /** Sends the SMS from the screen and returns the code the phone received. */
    private static String sendCode(android.app.Activity screen, String phone) {
        // The last code is recorded first so that the wait can tell a new SMS from an older one.
        // On the second login of the same phone, the first code is still stored, and only a
        // different code ends the wait.
        String before = TestSupport.server().lastSmsCode(phone);
        type(screen, R.id.edt_phone, phone);
        click(screen, R.id.tv_send);
        TestSupport.waitFor("the SMS", () -> !java.util.Objects.equals(before, TestSupport.server().lastSmsCode(phone)));
        // The send button's label changes once sending starts; only its prefix is checked.
        assertTrue(((TextView) screen.findViewById(R.id.tv_send)).getText().toString().startsWith("验证码发送中"));
        // Read again after the wait, so this is the code that arrived for this send.
        return TestSupport.server().lastSmsCode(phone);
    }

    /** Opens the My tab of Home and waits for the server's nickname of the user. */
    private static void assertMyPageShows(HomeActivity home, String nickName) {
        click(home, R.id.tv_tab_my);
        TextView name = home.findViewById(R.id.tv_my_name);
        TestSupport.waitFor("My page", () -> nickName.equals(name.getText().toString()));
        // The not-logged-in view must be hidden once the nickname shows.
        assertEquals(View.GONE, home.findViewById(R.id.tv_unlogin).getVisibility());
    }

    @Test
    public void agreementsOpenFromTheConsentDialogTheLoginScreenAndSettings() {
        // The first start shows the consent dialog, whose content text links to the privacy
        // policy.
        start(SplashActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content).performClick();
        assertTrue(agreementText().startsWith("Privacy policy"));
        click(start(LoginActivity.class, null), R.id.ll_agrement);
        assertTrue(agreementText().startsWith("Privacy policy"));
        // Settings has two entries: rl_ysxy opens the privacy policy and rl_fwtk opens the terms.
        SettingActivity settings = start(SettingActivity.class, null);
        click(settings, R.id.rl_ysxy);
        assertTrue(agreementText().startsWith("Privacy policy"));
        click(settings, R.id.rl_fwtk);
        assertTrue(agreementText().startsWith("Terms of service"));
    }

    @Test
    public void phoneLoginFirstGoesToTheProfileThenLaterLoginsEndLoggedIn() throws Exception {
        BaseApplication app = BaseApplication.newIns;
        HomeActivity home = start(HomeActivity.class, null);
        String phone = freshPhone();
        LoginActivity login = start(LoginActivity.class, null);
        String code = sendCode(login, phone);
        type(login, R.id.edt_code, code);
        // The agreement box must be ticked or submit is refused with a toast.
        click(login, R.id.iv_check);
        click(login, R.id.tv_login_submit);
        // The first login of a new number opens the profile screen instead of finishing the login.
        next(UserInfoActivity.class);
        assertEquals(phone, SPUtil.getString(app, "phone", ""));
        assertEquals(code, SPUtil.getString(app, "code", ""));
        assertEquals("phone", SPUtil.getString(app, "userType", ""));
        String token = SPUtil.getString(app, "token", "");
        // The token already works on the server, yet isLogin stays false and the login screen
        // stays open until the profile is done.
        assertEquals(200, TestSupport.call("GET", "/app/user/userInfo", token, null).getInt("code"));
        assertFalse(app.isLogin);
        assertFalse(login.isFinishing());

        LoginActivity again = start(LoginActivity.class, null);
        // sendCode waits for a code that differs from the first one, so the second SMS is not
        // mistaken for the first.
        type(again, R.id.edt_code, sendCode(again, phone));
        click(again, R.id.iv_check);
        click(again, R.id.tv_login_submit);
        TestSupport.waitFor("the login", again::isFinishing);
        assertTrue(app.isLogin);
        assertTrue(SPUtil.getBoolean(app, "isLogin", false));
        JSONObject me = TestSupport.call("GET", "/app/user/userInfo", SPUtil.getString(app, "token", ""), null).getJSONObject("data");
        // The stored userId must match the server's user for the stored token.
        assertEquals(SPUtil.getString(app, "userId", ""), me.getString("userId"));
        assertMyPageShows(home, me.getString("nickName"));
    }

    @Test
    public void loginChecksPhoneCodeAgreementAndTheServersAnswer() {
        LoginActivity login = start(LoginActivity.class, null);
        // With no phone, sending and submitting give the same toast; the phone is checked first.
        click(login, R.id.tv_send);
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        click(login, R.id.tv_login_submit);
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edt_phone, freshPhone());
        click(login, R.id.tv_login_submit);
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        // Any code passes the local checks; the next check is the agreement box.
        type(login, R.id.edt_code, "123456");
        click(login, R.id.tv_login_submit);
        assertEquals("请同意相关协议", ShadowToast.getTextOfLatestToast());
        // Cleared so that the WeChat button must raise its own toast, and the same text left over
        // from submit cannot pass the assertion.
        ShadowToast.reset();
        click(login, R.id.iv_wx_login);
        assertEquals("请同意相关协议", ShadowToast.getTextOfLatestToast());
        click(login, R.id.iv_check);
        click(login, R.id.tv_login_submit);
        // The server refuses the made-up code, and its message is shown as the toast.
        TestSupport.waitFor("the refusal", () -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", SPUtil.getString(login, "token", ""));
        assertFalse(login.isFinishing());
    }

    @Test
    public void weChatLoginOfAnAccountWithoutPhoneBindsOne() throws Exception {
        BaseApplication app = BaseApplication.newIns;
        // The phone's account exists already (made over HTTP as its owner would).
        String phone = freshPhone();
        // The phone's account is created over HTTP, not through the app, so the binding below has
        // an existing user to join.
        String phoneUser = TestSupport.serverLogIn(phone).getString("userId");
        HomeActivity home = start(HomeActivity.class, null);
        LoginActivity login = start(LoginActivity.class, null);
        // The real api is kept so that every call except sendReq can be forwarded to it.
        final IWXAPI wx = app.api;
        final List<BaseReq> sent = new ArrayList<>();
        // sendReq is recorded instead of sent, and List.add's true stands in for its boolean
        // result.
        app.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") ? sent.add((BaseReq) args[0]) : method.invoke(wx, args));
        click(login, R.id.iv_check);
        click(login, R.id.iv_wx_login);
        assertEquals(1, sent.size());
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);

        // The WeChat app answers through the SDK's channel to wxapi.WXEntryActivity.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx" + System.nanoTime();
        // The state is copied from the request, as the WeChat app would echo it back.
        resp.state = ((SendAuth.Req) sent.get(0)).state;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = app.getPackageName();
        answer.targetClassName = WXEntryActivity.class.getName();
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        answer.content = "weixin://sendresp";
        // Delivers the reply as the WeChat app would; send must report that it went through.
        assertTrue(MMessageActV2.send(app, answer));
        // WXEntryActivity only hands the reply on and finishes at once.
        WXEntryActivity entry = next(WXEntryActivity.class);
        assertTrue(entry.isFinishing());

        // The WeChat account has no phone yet, so the app asks to bind one; the WeChat code is
        // stored meanwhile.
        WXLoginBindActivity bind = next(WXLoginBindActivity.class);
        assertEquals("wechat", SPUtil.getString(app, "userType", ""));
        assertEquals(resp.code, SPUtil.getString(app, "code", ""));
        type(bind, R.id.edt_code, sendCode(bind, phone));
        click(bind, R.id.tv_login_submit);
        TestSupport.waitFor("the binding", bind::isFinishing);
        assertTrue(login.isFinishing());
        assertTrue(app.isLogin);
        // Binding the phone that already had an account logs in as that account, and the user type
        // becomes phone.
        assertEquals(phoneUser, SPUtil.getString(app, "userId", ""));
        assertEquals("phone", SPUtil.getString(app, "userType", ""));
        // Logging in again with the same WeChat code now returns the bound phone.
        JSONObject again = TestSupport.call("POST", "/login", null, new JSONObject().put("username", "")
                .put("code", resp.code).put("userType", "wechat").put("unionId", ""));
        assertEquals(phone, again.getString("phone"));
        // The WeChat reply stored "sex" as text; My page reads it.
        assertMyPageShows(home, again.getString("nickName"));
    }
}
