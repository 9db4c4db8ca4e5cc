/*
 * Links a phone number, confirmed by a verification code, to the account whose "unionId" comes in
 * the intent. tv_send starts a 60-second countdown, which blocks repeat requests through isSend,
 * and calls UserPresenter.send. The submit button calls UserPresenter.login with the unionId and
 * the login type "phone". A "login" success stores the session fields in SPUtil; a first login
 * opens UserInfoActivity, and otherwise LoginEventBus is posted and the screen closes.
 */
package com.company.schoolsv.ui;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.bean.LoginBean;
import com.company.schoolsv.bean.event.LoginEventBus;
import com.company.schoolsv.bean.event.UserInfoEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.user.IUserView;
import com.company.schoolsv.mvp.user.UserPresenter;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class WXLoginBindActivity extends BaseActivity implements IUserView {
    EditText edt_phone;
    EditText edt_code;
    TextView tv_send;
    RelativeLayout rl_code_v;
    TextView tv_login_submit;
    /**
     * True while the countdown runs, which makes further taps on tv_send do nothing.
     */
    boolean isSend = false;
    CountDownTimer timer;
    String unionId = "";
    UserPresenter userPresenter = new UserPresenter(WXLoginBindActivity.this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wxlogin_bind;
    }

    @Override
    protected void setView() {
        titleShow(true);
        unionId = getIntent().getStringExtra("unionId");
        edt_phone = findViewById(R.id.edt_phone);
        tv_send = findViewById(R.id.tv_send);
        rl_code_v = findViewById(R.id.rl_code_v);
        edt_code = findViewById(R.id.edt_code);

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSend) return;
                String phone = edt_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShortToast("请填写手机号");
                    return;
                }
                sendCode(phone);
            }
        });

        tv_login_submit = findViewById(R.id.tv_login_submit);
        tv_login_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = edt_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShortToast("请填写手机号");
                    return;
                }
                String code = edt_code.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showShortToast("请填写验证码");
                    return;
                }
                bind(phone, code);
            }
        });
    }

    private void sendCode(String phone) {
        //启动定时器
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_send.setText("验证码发送中 " + millisUntilFinished / 1000 + "s");
                // Set on each tick, so the guard holds from the first tick until onFinish resets
                // it.
                isSend = true;
            }

            @Override
            public void onFinish() {
                tv_send.setText("发送验证码");
                isSend = false;
            }
        }.start();
        // The code request goes out at once, independent of the timer, and its "send" reply is
        // ignored in success.
        send(phone);
    }


    private void bind(String phone, String code) {
        // Submits phone, code and unionId together, with "phone" as the login type; the reply
        // arrives under the "login" tag.
        userPresenter.login(this, phone, code, unionId, "phone");
    }

    private void send(String phone) {
        userPresenter.send(this, phone);
    }

    @Override
    protected void setData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Cancelling stops onTick and onFinish from updating tv_send after the activity is
            // gone.
            timer.cancel();
        }
    }

    @Override
    protected void onEventBus(Object event) {
        // This is the only way the screen closes after a first login, since that branch of success
        // starts UserInfoActivity without finishing.
        if (event instanceof UserInfoEventBus) {
            finish();
        }
    }

    @Override
    public void success(String tag, BaseData data) {
        if (TextUtils.equals(tag, "login")) {
            LoginBean bean = (LoginBean) data;
            SPUtil.setString(this, "token", bean.getToken());
            SPUtil.setString(this, "userId", bean.getUserId());
            SPUtil.setString(this, "phone", bean.getPhone());
            // The last verification code from the response is stored alongside the token, user id
            // and phone.
            SPUtil.setString(this, "code", bean.getLastVerificationCode());
            SPUtil.setString(this, "userType", "phone");
            if (bean.isFirstLogin()) {
                startActivity(new Intent(WXLoginBindActivity.this, UserInfoActivity.class));
            } else {
                EventBus.getDefault().post(new LoginEventBus());
                // isLogin is set only on this non-first-login path.
                SPUtil.setBoolean(this, "isLogin", true);
                finish();
            }
        } else if (TextUtils.equals(tag, "send")) {

        }
    }

    @Override
    public void error(String tag, String msg) {
        closeLoading();
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(msg);
        }
    }
}
