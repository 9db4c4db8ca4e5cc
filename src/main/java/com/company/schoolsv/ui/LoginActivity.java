/*
 * Signs a user in either by phone number and SMS code or through WeChat authorization, and both
 * are gated by an agreement checkbox. The phone path starts a countdown, asks UserPresenter to
 * send a code, then logs in with phone and code. The WeChat path sends a SendAuth request, and the
 * code that comes back as a WXLoginEventBus goes to the same login call with type "wechat".
 * isWechat, set before each attempt, decides which profile fields success() stores in SPUtil.
 * After storing, success() routes to phone binding, to profile setup on first login, or marks the
 * session logged in and closes.
 */
package com.company.schoolsv.ui;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.bean.LoginBean;
import com.company.schoolsv.bean.event.LoginEventBus;
import com.company.schoolsv.bean.event.UserInfoEventBus;
import com.company.schoolsv.bean.event.WXLoginEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.user.IUserView;
import com.company.schoolsv.mvp.user.UserPresenter;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity implements IUserView {
    EditText edt_phone;
    TextView tv_send,tv_login_submit;
    RelativeLayout rl_code_v;
    EditText edt_code;
    private ImageView iv_wx_login;
    ImageView iv_check;
    LinearLayout ll_agrement;
    /**
     * Starts unchecked, so the agreement must be tapped before either login path proceeds.
     */
    boolean isCheck=false;
    /**
     * True while the countdown runs, so further taps on the send button do nothing.
     */
    boolean isSend=false;
    CountDownTimer timer;
    /**
     * Decides which branch of stored fields success() uses; the WeChat button sets it true and the
     * phone submit sets it false.
     */
    boolean isWechat=false;
    UserPresenter userPresenter=new UserPresenter(this);
    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void setData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick from writing to tv_send after the screen is gone.
        if (timer!=null){
            timer.cancel();
        }
    }

    @Override
    protected void setView() {
        titleShow(true);
        edt_phone=findViewById(R.id.edt_phone);
        tv_send=findViewById(R.id.tv_send);
        rl_code_v=findViewById(R.id.rl_code_v);
        edt_code=findViewById(R.id.edt_code);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSend){
                    return;
                }
                String phone = edt_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)){
                    ToastUtils.showShortToast("请填写手机号");
                    return;
                }
                sendCode(phone);
            }
        });
        tv_login_submit=findViewById(R.id.tv_login_submit);
        tv_login_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = edt_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)){
                    ToastUtils.showShortToast("请填写手机号");
                    return;
                }
                String code = edt_code.getText().toString().trim();
                if (TextUtils.isEmpty(code)){
                    ToastUtils.showShortToast("请填写验证码");
                    return;
                }
                if (!isCheck){
                    ToastUtils.showShortToast("请同意相关协议");
                    return;
                }
                isWechat=false;
                login(phone,code);
            }
        });
        iv_check=findViewById(R.id.iv_check);
        iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is picked from the state before the toggle below, so it shows the new
                // state: unchecking shows login_select_us and checking shows login_select_s.
                if (isCheck){
                    iv_check.setImageDrawable(getResources().getDrawable(R.drawable.login_select_us));
                }else {
                    iv_check.setImageDrawable(getResources().getDrawable(R.drawable.login_select_s));
                }
                isCheck=!isCheck;
            }
        });
        ll_agrement=findViewById(R.id.ll_agrement);
        ll_agrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,AgrementActivity.class).putExtra("path",""));
            }
        });
        iv_wx_login=findViewById(R.id.iv_wx_login);
        iv_wx_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCheck){
                    ToastUtils.showShortToast("请同意相关协议");
                    return;
                }
                isWechat=true;
                SendAuth.Req req=new SendAuth.Req();
                // snsapi_userinfo is the WeChat OAuth scope that asks for the user's profile;
                // onEventBus() handles the resulting WXLoginEventBus.
                req.scope="snsapi_userinfo";
                req.state="wechat_sdk_demo_test";
                BaseApplication.newIns.api.sendReq(req);
            }
        });
    }

    private void sendCode(String phone) {
        // 60 s countdown with 1 s ticks. The label uses integer division, e.g. 59500 ms shows
        // "59s". isSend is set from the first tick until onFinish(), and the timer runs the full
        // minute whatever send() returns, or until this screen is destroyed.
        timer=new CountDownTimer(60000,1000){
            @Override
            public void onTick(long millisUntilFinished) {
                tv_send.setText("验证码发送中 "+millisUntilFinished/1000+"s");
                isSend=true;
            }

            @Override
            public void onFinish() {
                tv_send.setText("发送验证码");
                isSend=false;
            }
        }.start();
        send(phone);
    }

    private void login(String phone,String code) {
        // Phone login passes the phone, the SMS code, an empty string and the type "phone".
        userPresenter.login(this,phone,code,"","phone");
    }
    private void send(String phone) {
        userPresenter.send(this,phone);
    }
    @Override
    protected void onEventBus(Object object) {
        // Either event closes this screen; the binding and first-login branches of success() leave
        // it open until one arrives.
        if (object instanceof LoginEventBus){
            finish();
        }else if (object instanceof WXLoginEventBus){
            WXLoginEventBus wxLoginEventBus= (WXLoginEventBus) object;
            // WeChat login sends an empty phone and the code from the event; the WeChat button has
            // already set isWechat to true.
            userPresenter.login(this,"",wxLoginEventBus.getCode(),"","wechat");
        }
        if (object instanceof UserInfoEventBus){
            finish();
        }
    }

    @Override
    public void success(String method, BaseData object) {
        if (TextUtils.equals(method,"login")){
            LoginBean loginBean= (LoginBean) object;
            // Token, user id and phone are stored on both paths, before any branching.
            SPUtil.setString(this,"token",loginBean.getToken());
            SPUtil.setString(this,"userId",loginBean.getUserId());
            SPUtil.setString(this,"phone",loginBean.getPhone());
            if (isWechat){
                // The profile fields below are written only when non-empty, so an avatar, nickname
                // or sex stored earlier is otherwise kept.
                SPUtil.setString(this,"code",loginBean.getWechatCode());
                SPUtil.setString(this,"userType","wechat");
                if (!TextUtils.isEmpty(loginBean.getAvatar())){
                    SPUtil.setString(this,"imageResult",loginBean.getAvatar());
                }
                if (!TextUtils.isEmpty(loginBean.getNickName())){
                    SPUtil.setString(this,"nickName",loginBean.getNickName());
                }
                if (!TextUtils.isEmpty(loginBean.getSex())){
                    SPUtil.setString(this,"sex",loginBean.getSex());
                }
            }else {
                // The phone path stores the server's last verification code under the same "code"
                // key that the WeChat path uses.
                SPUtil.setString(this,"code",loginBean.getLastVerificationCode());
                SPUtil.setString(this,"userType","phone");
            }

            // An empty phone sends the user to WXLoginBindActivity with the unionId before
            // isFirstLogin is checked. In both that branch and the first-login branch, this screen
            // stays open and isLogin is not set.
            if (TextUtils.isEmpty(loginBean.getPhone())){
                startActivity(new Intent(this,WXLoginBindActivity.class).putExtra("unionId",loginBean.getUnionId()));
            }else {
                if (loginBean.isFirstLogin()){
                    startActivity(new Intent(this,UserInfoActivity.class));
                }else {
                    // Only this branch sets isLogin and tells other subscribers through
                    // LoginEventBus.
                    SPUtil.setBoolean(this,"isLogin",true);
                    EventBus.getDefault().post(new LoginEventBus());
                    finish();
                }
            }

        }else if (TextUtils.equals(method,"send")){

        }
    }

    @Override
    public void error(String method, String msg) {
        // Failures of both login and send end here: closeLoading() runs, and a non-empty server
        // message is shown as a toast.
        closeLoading();
        if (!TextUtils.isEmpty(msg)){
            ToastUtils.showShortToast(msg);
        }
    }
}
