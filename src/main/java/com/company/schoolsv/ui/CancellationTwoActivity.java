/*
 * Final step of account deactivation. It has only a back button that closes the screen, loads no
 * data and ignores bus events.
 */
package com.company.schoolsv.ui;

import android.view.View;
import android.widget.ImageView;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;

public class CancellationTwoActivity extends BaseActivity {
    ImageView iv_back;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cancellation_two;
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
    }

    @Override
    protected void setData() {

    }
}
