/*
 * Searches schools near the stored location by name, page by page, and hands a chosen school back
 * to the screen that opened it. questData builds each query from the coordinates saved under "lat"
 * and "long", the trimmed search text and pageNum, then sends it through OtherPresenter.school.
 * success writes the rows into list and switches between the list and the empty view. The search
 * button, the keyboard search key, clearing the text and pull-to-refresh all reset pageNum to 1.
 * Load-more increments pageNum and error rolls it back. On open the location permissions are
 * requested, and a LocationEventBus event triggers a query.
 */
package com.company.schoolsv.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.base.BaseStatusData;
import com.company.schoolsv.bean.SchoolBean;
import com.company.schoolsv.bean.event.LocationEventBus;
import com.company.schoolsv.bean.event.school.CallDynamicStateSchoolEventBus;
import com.company.schoolsv.bean.event.school.CallMarketSchoolEventBus;
import com.company.schoolsv.bean.event.school.CallPublicDynamicStateSchoolEventBus;
import com.company.schoolsv.bean.event.school.CallPublicGoodsSchoolEventBus;
import com.company.schoolsv.bean.event.school.CallPublicVideoSchoolEventBus;
import com.company.schoolsv.bean.event.school.CallUserInfoSchoolEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.other.IOtherView;
import com.company.schoolsv.mvp.other.OtherPresenter;
import com.company.schoolsv.ui.adapter.SearchSchoolAdapter;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.SoftKeyboardUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SchoolSearchActivity extends BaseActivity implements IOtherView {
    RelativeLayout rl_nodata;
    ImageView iv_search_back;
    TextView tv_search;
    SmartRefreshLayout ss_refreshLayout;
    RecyclerView rcv;
    /**
     * Rows passed to the adapter at construction. success replaces them on page 1 and appends to
     * them on later pages, then notifies the adapter.
     */
    List<SchoolBean.RowsBean> list = new ArrayList<>();
    SearchSchoolAdapter adapter;
    //默认相关数据
    int pageNum = 1;
    /**
     * Sent as the string "10" with every query, so each page asks for ten rows.
     */
    String pageSize = "10";
    OtherPresenter otherPresenter = new OtherPresenter(this);
    AppCompatEditText search_edt_search;
    TextView  tv_school;
    /**
     * Read from SharedPreferences in setView, and empty when no school is saved. They make up the
     * result returned when tv_school is tapped.
     */
    String schoolName,schoolCode;
    /**
     * Identifies which caller asked for a school. It is -1 when the intent has no "type" extra,
     * and selectData uses it to choose the event to post.
     */
    private int type = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_school_search;
    }

    @Override
    protected void setView() {
        type = getIntent().getIntExtra("type", -1);
        rl_nodata = findViewById(R.id.rl_nodata);
        iv_search_back = findViewById(R.id.iv_search_back);
        iv_search_back.setOnClickListener(v -> finish());
        tv_search = findViewById(R.id.tv_search);
        // A button search always restarts from page 1 with whatever text is currently typed.
        tv_search.setOnClickListener(v -> {
            pageNum = 1;
            showLoading();
            questData();
        });
        ss_refreshLayout = findViewById(R.id.ss_refreshLayout);
        ss_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The pull indicator is closed at once, and the loading dialog from showLoading
                // covers the wait instead.
                ss_refreshLayout.finishRefresh();
                pageNum = 1;
                showLoading();
                questData();
            }
        });
        ss_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                ss_refreshLayout.finishLoadMore();
                // Example: after page 1, a load-more asks for page 2 and its rows are appended. If
                // that request fails, error drops pageNum back to 1 so the next pull asks for page
                // 2 again.
                pageNum++;
                showLoading();
                questData();
            }
        });
        rcv = findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchSchoolAdapter(this, list);
        rcv.setAdapter(adapter);

        search_edt_search = findViewById(R.id.search_edt_search);
        search_edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only an empty box queries automatically: clearing the text reloads page 1 with
                // an empty name. Typing does not search until the button or the search key is
                // used.
                if(editable.length()==0){
                    pageNum = 1;
                    showLoading();
                    questData();
                }
            }
        });
        search_edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action is consumed by returning true. Other editor actions return
                // false, so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (SoftKeyboardUtil.isSoftShowing(SchoolSearchActivity.this)) {
                        SoftKeyboardUtil.showSoftKeyboard(SchoolSearchActivity.this);
                    }
                    pageNum = 1;
                    showLoading();
                    questData();
                    return true;
                }
                return false;
            }
        });
        tv_school = findViewById(R.id.tv_school);
        schoolName = SPUtil.getString(this, "schoolName", "");
        schoolCode = SPUtil.getString(this, "schoolCode", "");
        // Falls back to a placeholder label when no school name is stored.
        if (TextUtils.isEmpty(schoolName)) {
            tv_school.setText("未选择学校");
        } else {
            tv_school.setText(schoolName);
        }
        tv_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the current school returns the saved one. Its stored coordinates default
                // to empty strings here, whereas questData defaults them to "0".
                SchoolBean.RowsBean rowsBean = new SchoolBean.RowsBean();
                rowsBean.setCode(schoolCode);
                rowsBean.setName(schoolName);
                rowsBean.setLatitude(SPUtil.getString(SchoolSearchActivity.this, "lat", ""));
                rowsBean.setLongitude(SPUtil.getString(SchoolSearchActivity.this, "long", ""));
                selectData(rowsBean);
                finish();
            }
        });

    }

    @Override
    protected void setData() {
        // Both location permissions are requested. Only a full grant shows loading and starts
        // location through HomeActivity; a partial grant returns without doing either.
        XXPermissions.with(this).permission(Permission.ACCESS_FINE_LOCATION)
                .permission(Permission.ACCESS_COARSE_LOCATION)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (!all) {
                            return;
                        }
                        showLoading();
                        HomeActivity.startCurrentLocation();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // A denial is left to the library's default handling.
                        OnPermissionCallback.super.onDenied(permissions, never);
                    }
                });

    }

    @Override
    protected void onEventBus(Object bus) {
        // The query runs with the current pageNum, which is not reset here. On first open that
        // value is 1.
        if (bus instanceof LocationEventBus) {
            questData();
        }
    }

    @Override
    public void success(String requestName, BaseData data) {
        if (TextUtils.equals(requestName, "school")) {
            closeLoading();
            SchoolBean schoolBean = (SchoolBean) data;
            // Page 1 replaces the rows and later pages append to them. For example, 10 rows on
            // page 1 plus 10 on page 2 leaves 20 in list.
            if (pageNum == 1) {
                list.clear();
            }
            list.addAll(schoolBean.getRows());
            // When list is empty the recycler is hidden and the no-data view is shown. The adapter
            // is not notified in that branch.
            if (list.size() > 0) {
                adapter.notifyDataSetChanged();
                rcv.setVisibility(View.VISIBLE);
                rl_nodata.setVisibility(View.GONE);
            } else {
                rcv.setVisibility(View.GONE);
                rl_nodata.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void error(String requestName, String msg) {
        closeLoading();
        // A failed next page is asked for again by the next pull.
        if (pageNum > 1) {
            pageNum--;
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(msg);
        }
    }

    /**
     * isKeyOpen belongs to the base activity. Missing coordinates are sent as "0", and pageNum
     * must already be set by the caller.
     */
    private void questData() {
        if (isKeyOpen)//键盘是否打开
        {
            SoftKeyboardUtil.showSoftKeyboard(this);
        }
        String longitude = SPUtil.getString(this, "long", "0");
        String latitude = SPUtil.getString(this, "lat", "0");
        String name = search_edt_search.getText().toString().trim();
        otherPresenter.school(this,
                latitude,
                longitude,
                name,
                pageNum,
                pageSize);
    }

    public void selectData(SchoolBean.RowsBean data) {
        // type is compared with the BaseStatusData constants, and a match posts the event for that
        // caller wrapping data. If nothing matches, no event is posted. The screen finishes in
        // every case.
        if (type == BaseStatusData.CALL_SCHOOL_SELECT_DYNAMICSTATE) {
            EventBus.getDefault().post(new CallDynamicStateSchoolEventBus(data));
        } else if (type == BaseStatusData.CALL_SCHOOL_SELECT_MARKET) {
            EventBus.getDefault().post(new CallMarketSchoolEventBus(data));
        } else if (type == BaseStatusData.CALL_SCHOOL_SELECT_USERINFO) {
            EventBus.getDefault().post(new CallUserInfoSchoolEventBus(data));
        } else if (type == BaseStatusData.CALL_SCHOOL_SELECT_PUBLIC_VIDEO) {
            EventBus.getDefault().post(new CallPublicVideoSchoolEventBus(data));
        } else if (type == BaseStatusData.CALL_SCHOOL_SELECT_PUBLIC_GOODS) {
            EventBus.getDefault().post(new CallPublicGoodsSchoolEventBus(data));
        } else if (type == BaseStatusData.CALL_SCHOOL_SELECT_PUBLIC_DYNAMICSTATE) {
            EventBus.getDefault().post(new CallPublicDynamicStateSchoolEventBus(data));
        }
        finish();
    }
}
