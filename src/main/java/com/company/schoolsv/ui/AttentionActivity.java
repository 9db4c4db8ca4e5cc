/*
 * Lists the users the current user follows and lets each one be unfollowed. setData asks
 * UserPresenter for the follow page, and success appends those rows to the list that
 * AttentionAdapter renders, toggling the empty-state layout. The adapter calls attentionCancel,
 * which stores the row and position so that the followCancel result can remove that row. Follow
 * changes made elsewhere arrive as UserFollowEventBus and update matching rows in place.
 */
package com.company.schoolsv.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.bean.AttentionBean;
import com.company.schoolsv.bean.event.UserFollowEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.other.IOtherView;
import com.company.schoolsv.mvp.other.OtherPresenter;
import com.company.schoolsv.mvp.user.IUserView;
import com.company.schoolsv.mvp.user.UserPresenter;
import com.company.schoolsv.ui.adapter.AttentionAdapter;
import com.company.schoolsv.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class AttentionActivity extends BaseActivity implements IUserView, IOtherView {
    ImageView iv_gz_back;
    RecyclerView rcv;
    SmartRefreshLayout attention_refreshLayout;

    AttentionAdapter adapter;
    /**
     * This list is shared by reference with AttentionAdapter. Each change to it is followed by a
     * notify call so the adapter stays in step.
     */
    List<AttentionBean.RowsBean> list = new ArrayList<>();

    UserPresenter userPresenter = new UserPresenter(this);
    OtherPresenter otherPresenter = new OtherPresenter(this);
    RelativeLayout rl_nodata;

    /**
     * attentionCancel stores the row and position here for the followCancel result to use. Only
     * one pending cancel is held, so a second call overwrites both.
     */
    AttentionBean.RowsBean selectRowsBean;
    int selectPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attention;
    }

    @Override
    protected void onEventBus(Object data) {
        if (data instanceof UserFollowEventBus) {
            UserFollowEventBus userFollowEventBus = (UserFollowEventBus) data;
            // Every row with that userId is updated, not just the first, and each gets its own
            // notifyItemChanged.
            for (int i = 0; i < list.size(); i++) {
                AttentionBean.RowsBean rowsBean = list.get(i);
                if (TextUtils.equals(rowsBean.getUserId(), userFollowEventBus.getUserId())) {
                    rowsBean.setCurrentFollow(userFollowEventBus.isFollow());
                    adapter.notifyItemChanged(i);

                }
            }
        }
    }

    @Override
    protected void setView() {
        rl_nodata = findViewById(R.id.rl_nodata);
        iv_gz_back = findViewById(R.id.iv_gz_back);
        iv_gz_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        attention_refreshLayout = findViewById(R.id.attention_refreshLayout);
        attention_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh and load-more only end their indicators. No request is sent and
                // the list is unchanged.
                attention_refreshLayout.finishRefresh();
            }
        });
        attention_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                attention_refreshLayout.finishLoadMore();
            }
        });
        rcv = findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AttentionAdapter(this, list);
        rcv.setAdapter(adapter);
    }

    private void questFollowData() {
        showLoading();
        // The result comes back asynchronously in success under the name followPage.
        userPresenter.followPage(this);
    }

    @Override
    protected void setData() {
        questFollowData();

    }

    public void attentionCancel(AttentionBean.RowsBean rowsBean, int position) {
        showLoading();
        selectRowsBean = rowsBean;
        selectPosition = position;
        otherPresenter.followCancel(this, rowsBean.getUserId());
    }

    @Override
    public void success(String apiMethodName, BaseData data) {
        if (TextUtils.equals(apiMethodName, "followPage")) {
            closeLoading();
            AttentionBean attentionBean = (AttentionBean) data;
            // Rows are appended. On the first load the list starts empty, so notifying from 0 to
            // size covers exactly the new rows; 5 rows gives notifyItemRangeInserted(0, 5).
            list.addAll(attentionBean.getRows());
            if (list.size() > 0) {
                rl_nodata.setVisibility(View.GONE);
                adapter.notifyItemRangeInserted(0, list.size());
            } else {
                rl_nodata.setVisibility(View.VISIBLE);
            }
        } else if (TextUtils.equals(apiMethodName, "followCancel")) {
            closeLoading();
            // remove(Object) drops the stored row. The stored position tells the adapter which
            // item to animate away.
            list.remove(selectRowsBean);
            adapter.notifyItemRemoved(selectPosition);
            // The empty-state layout appears once the last followed user is removed.
            if (list.size() > 0) {
                rl_nodata.setVisibility(View.GONE);
            } else {
                rl_nodata.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void error(String apiMethodName, String message) {
        // Both requests here call showLoading first, so the loading indicator is closed on every
        // failure.
        closeLoading();
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShortToast(message);
        }
    }
}
