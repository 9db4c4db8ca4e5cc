/*
 * Shows a single notice. setView wires the back button to finish the screen, puts the intent's
 * "title" extra into the title view and keeps the content view. setData then fetches the intent's
 * "path" URL with OkGo, tagged with the base class's tag, and renders the response body as HTML.
 * The content view is assigned in setView and written in the success callback, so it must exist
 * before the response arrives.
 */
package com.company.schoolsv.ui;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * A notice of the posts banner: its "title" and the page at "path", fetched and shown as text.
 */
public class NoticShowActivity extends BaseActivity {

    TextView tv_notice_content;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notic_show;
    }

    @Override
    protected void setView() {
        findViewById(R.id.iv_notice_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_notice_title)).setText(getIntent().getStringExtra("title"));
        tv_notice_content = findViewById(R.id.tv_notice_content);
    }

    @Override
    protected void setData() {
        // The loading indicator is closed in both the success and the error callback, so it never
        // stays up after the request ends.
        showLoading();
        OkGo.<String>get(getIntent().getStringExtra("path")).tag(tag).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                closeLoading();
                // Html.fromHtml turns the page's markup into styled text, so tags are not shown
                // literally.
                tv_notice_content.setText(Html.fromHtml(response.body()));
            }

            @Override
            public void onError(Response<String> response) {
                closeLoading();
                ToastUtils.showShortToast("网络异常，请稍后重试");
            }
        });
    }

    @Override
    protected void onEventBus(Object object) {
    }
}
