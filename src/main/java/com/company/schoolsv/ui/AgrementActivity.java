/*
 * Shows a scrollable agreement text loaded from the server. setView reads the "type" extra and
 * wires the views. setData then uses that extra to choose one of three OtherPresenter requests.
 * The presenter reports back through success or error, keyed by the API method name.
 */
package com.company.schoolsv.ui;

import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.bean.PrivacyBean;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.other.IOtherView;
import com.company.schoolsv.mvp.other.OtherPresenter;
import com.company.schoolsv.utils.ToastUtils;

public class AgrementActivity extends BaseActivity implements IOtherView {
    ImageView iv_back;
    TextView tv;
    /**
     * The presenter is built with this activity as its view, so its results arrive in success and
     * error below.
     */
    OtherPresenter otherPresenter = new OtherPresenter(this);
    String type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agrement;
    }

    @Override
    protected void onEventBus(Object data) {

    }

    @Override
    protected void setView() {
        // This is null when the extra is absent. TextUtils.equals then matches neither named
        // branch in setData.
        type = getIntent().getStringExtra("type");
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv = findViewById(R.id.tv);
        // Lets the TextView scroll its own text when the text is taller than the view.
        tv.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void setData() {
        if (TextUtils.equals(type, "ysxy")) {
            otherPresenter.userPrivacy(this);
        } else if (TextUtils.equals(type, "fwtk")) {
            otherPresenter.userServe(this);
        } else {
            // Any other value, including a missing extra, falls through to the privacy request.
            otherPresenter.privacy(this);
        }
    }

    @Override
    public void success(String apiMethodName, BaseData data) {
        if (TextUtils.equals(apiMethodName, "privacy")) {
            PrivacyBean privacyBean = (PrivacyBean) data;
            // The content is parsed as HTML, so markup in the response is rendered rather than
            // shown as raw tags.
            tv.setText(Html.fromHtml(privacyBean.getData().getContent()));
        }
    }

    @Override
    public void error(String apiMethodName, String message) {
        closeLoading();
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShortToast(message);
        }
    }
}
