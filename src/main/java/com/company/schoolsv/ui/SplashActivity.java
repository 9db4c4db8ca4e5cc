/*
 * Runs the startup screen. On first launch, setData shows a consent dialog: accepting opens
 * HomeActivity, declining ends the process. On later launches it asks OtherPresenter to refresh
 * the token instead. A success tagged "refreshToken", or any error, starts a three-second
 * countdown that opens HomeActivity with the "type" and "id" extras from the launching intent.
 * setData depends on isFirst, which setView reads from preferences.
 */
package com.company.schoolsv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.bean.event.LoginOutEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.other.IOtherView;
import com.company.schoolsv.mvp.other.OtherPresenter;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.view.MessageDialog;

import org.greenrobot.eventbus.EventBus;

public class SplashActivity extends BaseActivity implements IOtherView {
    TextView splashDowntime;
    MessageDialog messageDialog = new MessageDialog();
    OtherPresenter otherPresenter = new OtherPresenter(this);
    /**
     * Overwritten in setView by the stored "isFirst" flag, which defaults to true until the
     * consent dialog's accept path stores false.
     */
    boolean isFirst = true;
    /**
     * Replaced in setView by the intent extras, so these can become null when the extras are
     * absent; jump passes them on unchanged.
     */
    String wxType = "";
    String wxId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setView() {
        if (getIntent() != null) {
            wxType = getIntent().getStringExtra("type");
            wxId = getIntent().getStringExtra("id");
        }
        hideBar();
        splashDowntime =  findViewById(R.id.splash_downtime);
        isFirst = SPUtil.getBoolean(this, "isFirst", true);
    }

    @Override
    protected void setData() {
        Spanned spanned = Html.fromHtml("校元APP采用严格的数据安全措施保护您的隐私安全。请充分阅读<font color='#0D990A'>《隐私政策》</font>，点击【同意并使用】。您也可以选择【不同意并退出】校元将无法为您提供产品服务。");
        messageDialog.initMessageView(this, "提示", spanned, new MessageDialog.onDialogClickListener() {
            @Override
            public void click(View view) {
                // The accept path passes an empty "path" extra and not the type/id extras that
                // jump forwards. Storing false makes later launches skip the dialog and refresh
                // the token.
                startActivity(new Intent(SplashActivity.this, HomeActivity.class).putExtra("path", ""));
                SPUtil.setBoolean(SplashActivity.this, "isFirst", false);
                messageDialog.closeDialog();
                finish();
            }

            @Override
            public void cancel(View view) {
                messageDialog.closeDialog();
                // Ends the whole process, not just this activity, so nothing from this screen runs
                // afterwards.
                System.exit(0);
            }

            @Override
            public void content(View view) {
                // The dialog is not closed here, so the user can read the agreement and come back
                // to the same choice.
                startActivity(new Intent(SplashActivity.this, AgrementActivity.class).putExtra("path", ""));
            }
        });
        if (isFirst) {
            messageDialog.showDialog();
        }else{
            questRefreshTokenData();
        }
    }

    private void questRefreshTokenData() {
        otherPresenter.refreshToken(this);
    }


    private void skip() {
        // 3000 ms in total with a tick every 1000 ms, so the label counts down before onFinish
        // calls jump.
        CountDownTimer timer = new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds, rounded up: 2999 ms left shows "3".
                splashDowntime.setText((millisUntilFinished + 999) / 1000 + "");
            }

            @Override
            public void onFinish() {
                jump();
            }
        };
        timer.start();
    }

    private void jump() {
        startActivity(new Intent(this, HomeActivity.class).putExtra("type",wxType).putExtra("id", wxId));
        finish();
    }

    @Override
    protected void onEventBus(Object o) {

    }

    @Override
    public void success(String tag, BaseData baseData) {
        // Tags other than "refreshToken" are ignored, so only the token refresh starts the
        // countdown.
        if (TextUtils.equals(tag, "refreshToken")){
            skip();
        }
    }

    @Override
    public void error(String tag, String message) {
        // Any refresh failure is treated as a logout. Stored preferences but the consent are
        // cleared and listeners are notified. The countdown still runs, so startup continues to
        // HomeActivity.
        SPUtil.clear(this);
        EventBus.getDefault().post(new LoginOutEventBus());
        BaseApplication.newIns.isLogin = false;
        skip();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

}
