/*
 * Lets the user report a video: the video arrives as the serializable intent extra "data", four
 * category chips set the report type, and the submit button sends the trimmed text with the
 * video's code, id and user id through OtherPresenter.accusation. The presenter answers through
 * the IOtherView callbacks. A success for the "accusation" request shows a toast and closes the
 * screen. Any error closes the loading indicator, shows the message if there is one, and closes
 * the screen as well. The chip handlers and the submit handler share the type field, so the last
 * chip tapped decides the type that is sent.
 */
package com.company.schoolsv.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.bean.VideoBean;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.other.IOtherView;
import com.company.schoolsv.mvp.other.OtherPresenter;
import com.company.schoolsv.utils.ToastUtils;

public class ReportActivity extends BaseActivity implements IOtherView {
    ImageView iv_report_back;
    TextView tip_sqds,tip_zzmg,tip_zycy,tip_qzsp;
    EditText report_edt;
    TextView tv_submit;
    /**
     * Built at field initialisation with this activity as its view, so its results come back
     * through success and error below.
     */
    OtherPresenter otherPresenter = new OtherPresenter(this);
     /**
      * Set once in setView from the intent. It is read only when submit is tapped.
      */
     VideoBean.DataBean currentVideo;
     // selected report category, "1" to "4"
     String type = "1";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_report;
    }

    @Override
    protected void setView() {
        // Read before any button is wired, so the submit handler already has the video when it
        // runs.
        currentVideo = (VideoBean.DataBean) getIntent().getSerializableExtra("data");
        iv_report_back = findViewById(R.id.iv_report_back);
        iv_report_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tip_sqds = findViewById(R.id.tip_sqds);
        // The four chip handlers make a single-choice group by hand. Each writes its own type,
        // paints itself white on report_tip_s, and repaints the other three in the unselect colour
        // on report_tip_d. A new chip therefore needs a branch in every handler. These handlers
        // use chip fields that are assigned further down in setView, which works because clicks
        // can only arrive after setView has returned.
        tip_sqds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, tapping this chip and then the next one sends type "2", because
                // each tap overwrites the shared field.
                type = "1";
                tip_sqds.setTextColor(getResources().getColor(R.color.white));
                tip_sqds.setBackground(getResources().getDrawable(R.drawable.report_tip_s));
                tip_zzmg.setTextColor(getResources().getColor(R.color.unselect));
                tip_zzmg.setBackground(getResources().getDrawable(R.drawable.report_tip_d));
                tip_zycy.setTextColor(getResources().getColor(R.color.unselect));
                tip_zycy.setBackground(getResources().getDrawable(R.drawable.report_tip_d));
                tip_qzsp.setTextColor(getResources().getColor(R.color.unselect));
                tip_qzsp.setBackground(getResources().getDrawable(R.drawable.report_tip_d));
            }
        });
        tip_zzmg = findViewById(R.id.tip_zzmg);
        tip_zzmg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "2";
                tip_zzmg.setTextColor(getResources().getColor(R.color.white));
                tip_zzmg.setBackground(getResources().getDrawable(R.drawable.report_tip_s));
                tip_sqds.setTextColor(getResources().getColor(R.color.unselect));
                tip_sqds.setBackground(getResources().getDrawable(R.drawable.report_tip_d));
                tip_zycy.setTextColor(getResources().getColor(R.color.unselect));
                tip_zycy.setBackground(getResources().getDrawable(R.drawable.report_tip_d));
                tip_qzsp.setTextColor(getResources().getColor(R.color.unselect));
                tip_qzsp.setBackground(getResources().getDrawable(R.drawable.report_tip_d));
            }
        });
        tip_zycy = findViewById(R.id.tip_zycy);
        tip_zycy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "3";
                tip_zycy.setTextColor(getResources().getColor(R.color.white));
                tip_zycy.setBackground(getResources().getDrawable(R.drawable.report_tip_s));
                tip_sqds.setTextColor(getResources().getColor(R.color.unselect));
                tip_sqds.setBackground(getResources().getDrawable(R.drawable.report_tip_d));
                tip_zzmg.setTextColor(getResources().getColor(R.color.unselect));
                tip_zzmg.setBackground(getResources().getDrawable(R.drawable.report_tip_d));
                tip_qzsp.setTextColor(getResources().getColor(R.color.unselect));
                tip_qzsp.setBackground(getResources().getDrawable(R.drawable.report_tip_d));
            }
        });
        tip_qzsp = findViewById(R.id.tip_qzsp);
        tip_qzsp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "4";
                tip_qzsp.setTextColor(getResources().getColor(R.color.white));
                tip_qzsp.setBackground(getResources().getDrawable(R.drawable.report_tip_s));
                tip_sqds.setTextColor(getResources().getColor(R.color.unselect));
                tip_sqds.setBackground(getResources().getDrawable(R.drawable.report_tip_d));
                tip_zzmg.setTextColor(getResources().getColor(R.color.unselect));
                tip_zzmg.setBackground(getResources().getDrawable(R.drawable.report_tip_d));
                tip_zycy.setTextColor(getResources().getColor(R.color.unselect));
                tip_zycy.setBackground(getResources().getDrawable(R.drawable.report_tip_d));
            }
        });
        report_edt = findViewById(R.id.report_edt);
        tv_submit = findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input trims to an empty string, and it is passed on unchanged.
                String reason = report_edt.getText().toString().trim();
                // The arguments go in this order: reason, video code, video id, the fixed "1", the
                // uploader's user id, and then the chosen category.
                otherPresenter.accusation(ReportActivity.this,
                        reason,
                        currentVideo.getCode(),
                        currentVideo.getId(),
                        "1",
                        currentVideo.getUserId(),
                        type
                );

            }
        });

    }

    /**
     * Nothing loads when the screen opens. All work starts from clicks.
     */
    @Override
    protected void setData() {

    }

    @Override
    protected void onEventBus(Object bus) {

    }

    @Override
    public void success(String requestName, BaseData data) {
            // Only the "accusation" request is acted on. Other request names leave the screen
            // open.
            if (TextUtils.equals(requestName, "accusation")) {
                ToastUtils.showShortToast("反馈已提交");
                finish();
            }

    }

    @Override
    public void error(String requestName, String msg) {
        // The loading indicator is closed before the toast. The screen finishes on every error, so
        // a retry means opening it again.
        closeLoading();
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showShortToast(msg);
            }
        finish();
    }
}
