/*
 * Confirms and carries out account deactivation. Tapping rl_zhuxiao opens a confirmation dialog,
 * and confirming sends OtherPresenter.logout. On success the screen clears stored data, broadcasts
 * the sign-out and hands over to CancellationTwoActivity.
 */
package com.company.schoolsv.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.bean.event.LoginOutEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.other.IOtherView;
import com.company.schoolsv.mvp.other.OtherPresenter;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.company.schoolsv.view.MessageDialog;

import org.greenrobot.eventbus.EventBus;

public class CancellationFirstActivity extends BaseActivity implements IOtherView {
    ImageView iv_back;
    OtherPresenter otherPresenter = new OtherPresenter(this);
    RelativeLayout rl_zhuxiao;
    /**
     * One dialog instance is reused, and initDialog sets its content again on each tap before
     * showing it.
     */
    MessageDialog messageDialog = new MessageDialog();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cancellation_first;
    }

    @Override
    protected void onEventBus(Object data) {

    }

    @Override
    protected void setView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rl_zhuxiao = findViewById(R.id.rl_zhuxiao);
        rl_zhuxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDialog();
            }
        });
    }

    @Override
    protected void setData() {

    }

    /**
     * The confirm button sends logout and closes the dialog at once, without waiting for the
     * result. Cancel only closes the dialog, and content has no action.
     */
    public void initDialog() {
        messageDialog.initMessageView(this, "提示",
                "请再次确认是否注销账号？", "确认", "取消", new MessageDialog.onDialogClickListener() {
                    @Override
                    public void click(View view) {
                        // The outer activity is named explicitly because a plain this here would
                        // be the anonymous listener. This way the result reaches this screen's
                        // success and error.
                        otherPresenter.logout(CancellationFirstActivity.this);
                        messageDialog.closeDialog();
                    }

                    @Override
                    public void cancel(View view) {
                        messageDialog.closeDialog();
                    }

                    @Override
                    public void content(View view) {

                    }
                });
        messageDialog.showDialog();
    }

    @Override
    public void success(String apiMethodName, BaseData data) {
        // Stored preferences are cleared before LoginOutEventBus is posted, so receivers already
        // see the signed-out state. Then the second step opens and this screen closes.
        if (TextUtils.equals(apiMethodName, "logout")) {
            SPUtil.clear(this);
            EventBus.getDefault().post(new LoginOutEventBus());
            startActivity(new Intent(this, CancellationTwoActivity.class));
            // Finishing removes this step from the back stack, so pressing back on the second
            // screen does not return here.
            finish();
        }
    }

    /**
     * Failures show their message. This screen never calls showLoading, so there is nothing to
     * close.
     */
    @Override
    public void error(String apiMethodName, String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShortToast(message);
        }
    }
}
