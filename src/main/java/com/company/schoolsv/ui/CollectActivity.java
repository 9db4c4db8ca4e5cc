/*
 * Hosts the user's favorites in two tabs, a video list and a dynamic-post list, each a fragment in
 * a ViewPager. The fragments' adapters call back here for likes, follows and favorite removal.
 * Each call stores its target row, list, views or adapter in fields and sends an OtherPresenter
 * request, and success updates the data and UI through those fields. The fields hold one selection
 * at a time, so each result applies to the last item chosen. When a tab's list becomes empty, an
 * EventBus event is posted.
 */
package com.company.schoolsv.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.bean.CollectVideoBean;
import com.company.schoolsv.bean.DynamicStateBean;
import com.company.schoolsv.bean.event.collect.CollectDynamicStateEmptyEventBus;
import com.company.schoolsv.bean.event.collect.CollectVideoEmptyEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.other.IOtherView;
import com.company.schoolsv.mvp.other.OtherPresenter;
import com.company.schoolsv.ui.adapter.BaseMainAdapter;
import com.company.schoolsv.ui.adapter.CollectDynamicStateAdapter;
import com.company.schoolsv.ui.adapter.CollectVideoAdapter;
import com.company.schoolsv.ui.adapter.DynamicStateAdapter;
import com.company.schoolsv.ui.fragment.collect.CollectDynamicStateFragment;
import com.company.schoolsv.ui.fragment.collect.CollectVideoFragment;
import com.company.schoolsv.utils.ToastUtils;
import com.company.schoolsv.view.MessageDialog;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CollectActivity extends BaseActivity implements IOtherView {
    TabLayout ty_collect;
    ImageView iv_collect_back;
    ViewPager vp;
    List<Fragment> fragmentArray = new ArrayList<Fragment>();

    List<DynamicStateBean.RowsBean> selectRowsBeans;
    private DynamicStateBean.RowsBean selectRowsBean;
    private TextView selectTv;
    private ImageView selectView;
    MessageDialog messageDialog = new MessageDialog();
    OtherPresenter otherPresenter = new OtherPresenter(this);
    /**
     * The two deleteCollect overloads set this flag so the favoriteCancel result knows which tab's
     * fields to use.
     */
    boolean isVideo = true;
    DynamicStateAdapter selectAdapter;
    int selectDynamicStatePosition;//当前状态集合中点击的位置
    CollectDynamicStateAdapter selectDynamicStateAdapter;

    int selectVideoPosition;//当前视频集合中点击的位置
    List<CollectVideoBean.RowsBean> selectVideoBeans;
    CollectVideoBean.RowsBean selectVideoBean;
    TextView tv_edit;

    CollectVideoAdapter selectVideoAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect;
    }

    @Override
    protected void onEventBus(Object data) {

    }

    @Override
    protected void setView() {
        iv_collect_back = findViewById(R.id.iv_collect_back);
        iv_collect_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        vp = findViewById(R.id.collect_vp);
        ty_collect = findViewById(R.id.ty_collect);
        // Tab order must match fragment order, because tab position and page index are used
        // interchangeably: 0 is the video fragment and 1 the dynamic fragment.
        ty_collect.addTab(ty_collect.newTab().setText("短视频"));
        ty_collect.addTab(ty_collect.newTab().setText("动态"));

        fragmentArray.add(new CollectVideoFragment());
        fragmentArray.add(new CollectDynamicStateFragment());
        vp.setAdapter(new BaseMainAdapter(getSupportFragmentManager(), fragmentArray));

        // 设置ViewPager的当前页面
        vp.setCurrentItem(0);
        // 设置ViewPager页面改变监听器
        vp.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(ty_collect));
        // 设置TabLayout的Tab选中监听器
        ty_collect.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vp.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });
        // Selecting the first tab explicitly makes tab and page agree from the start.
        ty_collect.getTabAt(0).select();

    }

    @Override
    protected void setData() {

    }

    /**
     * type is sent as a string, and only with starDS. A cancel needs only the post id and the
     * author id.
     */
    public void admireDS(DynamicStateBean.RowsBean rowsBean, TextView tv, ImageView view, int type) {
        selectRowsBean = rowsBean;
        selectTv = tv;
        selectView = view;
        // Guests are sent to LoginActivity, and no request is made.
        if (!BaseApplication.newIns.isLogin) {
            startActivity(new Intent(CollectActivity.this, LoginActivity.class));
            return;
        }
        showLoading();
        // The current star state picks the request: a starred post is unstarred, and any other
        // post is starred.
        if (rowsBean.isCurrentStar()) {
            otherPresenter.starDSCancel(this, rowsBean.getId(), rowsBean.getUserId());
        } else {
            otherPresenter.starDS(this, rowsBean.getId(), type + "", rowsBean.getUserId());
        }
    }

    public void follow(DynamicStateBean.RowsBean rowsBean, List<DynamicStateBean.RowsBean> rowsBeans, DynamicStateAdapter adapter) {
        selectRowsBean = rowsBean;
        selectRowsBeans = rowsBeans;
        selectAdapter = adapter;
        if (!BaseApplication.newIns.isLogin) {
            startActivity(new Intent(CollectActivity.this, LoginActivity.class));
            return;
        }
        showLoading();
        // The current follow state picks between followCancel and follow, both keyed by the
        // author's userId.
        if (rowsBean.isCurrentFollow()) {
            otherPresenter.followCancel(this, rowsBean.getUserId());
        } else {
            otherPresenter.follow(this, rowsBean.getUserId());
        }
    }

    /**
     * This is the dynamic-tab overload. It clears isVideo and stores the list, row, adapter and
     * position for the favoriteCancel result.
     */
    public void deleteCollect(List<DynamicStateBean.RowsBean> rowsBeans, DynamicStateBean.RowsBean rowsBean,
                              CollectDynamicStateAdapter adapter, int position) {
        isVideo = false;
        selectRowsBean = rowsBean;
        selectRowsBeans = rowsBeans;
        selectDynamicStateAdapter = adapter;
        selectDynamicStatePosition = position;
        initDialog(selectRowsBean.getId(), selectRowsBean.getUserId());
    }

    /**
     * This is the video-tab overload. It sets isVideo and stores the video list, row, adapter and
     * position.
     */
    public void deleteCollect(List<CollectVideoBean.RowsBean> rowsBeans, CollectVideoBean.RowsBean rowsBean,
                              CollectVideoAdapter adapter, int position) {
        isVideo = true;
        selectVideoBeans = rowsBeans;
        selectVideoBean = rowsBean;
        selectVideoAdapter = adapter;
        selectVideoPosition = position;
        initDialog(selectVideoBean.getId(), selectVideoBean.getUserId());
    }


    /**
     * The listener captures id and userId, so the request uses the values passed here even if the
     * fields change before the user confirms.
     */
    public void initDialog(String id, String userId) {
        messageDialog.initMessageView(this, "提示", "是否删除该收藏？", "确定", "取消", new MessageDialog.onDialogClickListener() {
            @Override
            public void click(View view) {
                // Loading is shown only on confirm. Cancel leaves the favorite in place and sends
                // nothing.
                showLoading();
                otherPresenter.favoriteCancel(CollectActivity.this, id, userId);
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
        if (TextUtils.equals(apiMethodName, "starDSCancel")) {
            closeLoading();
            selectRowsBean.setCurrentStar(false);
            // The star count is stored as a string, so it is parsed, adjusted and written back;
            // "12" becomes "11" here and "13" in the starDS branch. A non-numeric count throws
            // NumberFormatException.
            selectRowsBean.getXyTargetCount().setStarCount("" + (Integer.parseInt(selectRowsBean.getXyTargetCount().getStarCount()) - 1));
            selectTv.setText(selectRowsBean.getXyTargetCount().getStarCount());
            // The same TextView and ImageView passed to admireDS are updated directly so the icon
            // matches the new state.
            selectView.setImageDrawable(getResources().getDrawable(R.drawable.ds_dianzan));
        } else if (TextUtils.equals(apiMethodName, "starDS")) {
            closeLoading();
            selectRowsBean.setCurrentStar(true);
            selectRowsBean.getXyTargetCount().setStarCount("" + (Integer.parseInt(selectRowsBean.getXyTargetCount().getStarCount()) + 1));
            selectTv.setText(selectRowsBean.getXyTargetCount().getStarCount());
            selectView.setImageDrawable(getResources().getDrawable(R.drawable.dianzan_s));
        } else if (TextUtils.equals(apiMethodName, "followCancel")) {
            closeLoading();
            // Every row by the same author is updated, since one follow covers all their posts;
            // three posts by one user all switch to unfollowed.
            for (DynamicStateBean.RowsBean mRowsBean : selectRowsBeans) {
                if (TextUtils.equals(mRowsBean.getUserId(), selectRowsBean.getUserId())) {
                    mRowsBean.setCurrentFollow(false);
                }
            }
            // All rows are rebound with the payload "child", so the adapter can update only the
            // part it handles for that payload.
            selectAdapter.notifyItemRangeChanged(0, selectRowsBeans.size(), "child");
        } else if (TextUtils.equals(apiMethodName, "follow")) {
            closeLoading();
            for (DynamicStateBean.RowsBean mRowsBean : selectRowsBeans) {
                if (TextUtils.equals(mRowsBean.getUserId(), selectRowsBean.getUserId())) {
                    mRowsBean.setCurrentFollow(true);
                }
            }
            selectAdapter.notifyItemRangeChanged(0, selectRowsBeans.size(), "child");
        } else if (TextUtils.equals(apiMethodName, "favoriteCancel")) {
            closeLoading();
            // isVideo, set by the last deleteCollect call, picks which stored list, row, adapter
            // and position to use.
            if (isVideo) {
                selectVideoBeans.remove(selectVideoBean);
                selectVideoAdapter.notifyItemRemoved(selectVideoPosition);
                // When the last video favorite is removed, the size reaches 0 and
                // CollectVideoEmptyEventBus is posted. The dynamic branch does the same with its
                // own event.
                if (selectVideoBeans.size() == 0) {
                    EventBus.getDefault().post(new CollectVideoEmptyEventBus());
                }
            } else {
                selectRowsBeans.remove(selectRowsBean);
                selectDynamicStateAdapter.notifyItemRemoved(selectDynamicStatePosition);
                if (selectRowsBeans.size() == 0) {
                    EventBus.getDefault().post(new CollectDynamicStateEmptyEventBus());
                }
            }
        }
    }

    @Override
    public void error(String apiMethodName, String message) {
        // Every request path here calls showLoading first, so the loading indicator is closed on
        // each failure.
        closeLoading();
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShortToast(message);
        }
    }
}
