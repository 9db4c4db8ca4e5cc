/*
 * Shows a paged feed of posts for one school, requested by school code and coordinates kept in
 * fields. Requests go out only while BaseApplication reports a login; otherwise a prompt with a
 * button to LoginActivity is shown. Those fields start from SPUtil, and later come from a login
 * event or from a school sent in a CallDynamicStateSchoolEventBus; each of these restarts at page
 * 1. Replies for "dynamicPage" replace the list on page 1 and append after it. Events between
 * onCreateView and onDestroyView also update follow, favourite and comment counts in place, empty
 * the feed on logout, or start a refresh.
 */
package com.company.schoolsv.ui.fragment.home.dynamicstate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.bean.DynamicStateBean;
import com.company.schoolsv.bean.SchoolBean;
import com.company.schoolsv.bean.event.DyCommentsTotalEventBus;
import com.company.schoolsv.bean.event.DynamicStateFollowUpdateEventBus;
import com.company.schoolsv.bean.event.DynamicStateUpdateEventBus;
import com.company.schoolsv.bean.event.LoginOutEventBus;
import com.company.schoolsv.bean.event.UserInfoEventBus;
import com.company.schoolsv.bean.event.school.CallDynamicStateSchoolEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.dynamicstate.DynamicStatePresenter;
import com.company.schoolsv.mvp.dynamicstate.IDynamicStateView;
import com.company.schoolsv.ui.HomeActivity;
import com.company.schoolsv.ui.LoginActivity;
import com.company.schoolsv.ui.adapter.DynamicStateAdapter;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicStateSchoolFragment extends Fragment implements IDynamicStateView{

    private View view;
    SmartRefreshLayout dss_refreshLayout;
    RecyclerView dss_rcv;
    DynamicStateAdapter adapter;
    /**
     * Null unless the host is a HomeActivity, so the loading calls check it first.
     */
    HomeActivity activity;
    List<DynamicStateBean.RowsBean> list = new ArrayList<>();
    /**
     * One-based page of the latest request. Page 1 makes success replace the list; higher pages
     * append.
     */
    int pageIndex = 1;
    DynamicStatePresenter dynamicStatePresenter = new DynamicStatePresenter(this);
    RelativeLayout rl_nodata;
    RelativeLayout rl_login;
    TextView tv_login_jump;
    /**
     * Query values for every page request, so load-more reuses the school and coordinates set
     * last. latitude and longitude stay null until setView, while logged in, or an event fills
     * them.
     */
    String schoolCode = "";
    String latitude;
    String longitude;

    public DynamicStateSchoolFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These creators are static on SmartRefreshLayout, so they set the default header and
        // footer for refresh layouts created afterwards, not only this one.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            layout.setPrimaryColorsId(R.color.w_default, R.color.unselect);
            return new ClassicsHeader(context);
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
            return new ClassicsFooter(context).setDrawableSize(20);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_dynamic_state_school, container, false);
        if (getActivity() instanceof HomeActivity) {
            activity = (HomeActivity) getActivity();
        }
        setView();
        // Registered once the views exist: a sticky event is delivered during register.
        EventBus.getDefault().register(this);
        return view;
    }

    private void setView() {
        rl_nodata = view.findViewById(R.id.rl_nodata);
        rl_login = view.findViewById(R.id.rl_login);
        tv_login_jump = view.findViewById(R.id.tv_login_jump);
        // The login prompt's button opens the login screen.
        tv_login_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        dss_refreshLayout = view.findViewById(R.id.dss_refreshLayout);
        dss_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The pull indicator closes at once, and the activity's loading view shows
                // progress instead. The page resets to 1 even when logged out, but no request is
                // sent then.
                dss_refreshLayout.finishRefresh();
                pageIndex = 1;
                if (BaseApplication.newIns.isLogin){
                    questData();
                }
            }
        });
        dss_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                dss_refreshLayout.finishLoadMore();
                // The page advances even when logged out, though no request goes out. A later
                // refresh or a reset in an event brings it back to 1.
                pageIndex = pageIndex + 1;
                if (BaseApplication.newIns.isLogin){
                    questData();
                }
            }
        });
        dss_rcv = view.findViewById(R.id.dss_rcv);
        dss_rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DynamicStateAdapter(getActivity(), list);
        dss_rcv.setAdapter(adapter);

        // Sets the starting state. Logged in: hide the prompt, read the saved school code and
        // coordinates (empty if unsaved) and fetch page 1. Logged out: show only the prompt.
        if (BaseApplication.newIns.isLogin) {
            rl_login.setVisibility(View.GONE);
            schoolCode = SPUtil.getString(getActivity(), "schoolCode","");
            latitude = SPUtil.getString(getActivity(), "lat","");
            longitude = SPUtil.getString(getActivity(), "long","");
            questData();
        }else{
            rl_login.setVisibility(View.VISIBLE);
        }
    }

    private void questData() {
        if (activity != null) {
            activity.showLoading();
        }
        // The first argument is empty, the page goes as text (pageIndex 2 becomes "2"), and the
        // page size is fixed at "20".
        dynamicStatePresenter.dynamicPage(getActivity(), "", latitude, longitude, schoolCode, pageIndex + "", "20");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The parameter is Object, so this method receives every event posted on the default bus, with
     * sticky ones replayed during register. It runs on the main thread, so views can be changed
     * directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Object event) {
        if (event instanceof UserInfoEventBus) {
            // After a login the prompt is hidden, the saved values are read again and page 1 is
            // requested.
            rl_login.setVisibility(View.GONE);
            schoolCode = SPUtil.getString(getActivity(), "schoolCode","");
            latitude = SPUtil.getString(getActivity(), "lat","");
            longitude = SPUtil.getString(getActivity(), "long","");
            pageIndex = 1;
            questData();
        }else if (event instanceof CallDynamicStateSchoolEventBus) {
            // A school chosen elsewhere replaces the code and coordinates with its own, then page
            // 1 is requested. This branch does not read the login flag.
            CallDynamicStateSchoolEventBus bus = (CallDynamicStateSchoolEventBus) event;
            SchoolBean.RowsBean rowsBean = bus.getRowsBean();
            schoolCode = rowsBean.getCode();
            latitude = rowsBean.getLatitude();
            longitude = rowsBean.getLongitude();
            pageIndex = 1;
            questData();
        }else if (event instanceof DynamicStateFollowUpdateEventBus) {
            // Follow state belongs to an author, so every row with that user id is updated. All
            // rows are then rebound with the "child" payload.
            DynamicStateFollowUpdateEventBus bus = (DynamicStateFollowUpdateEventBus) event;
            for (DynamicStateBean.RowsBean rowsBean : list) {
                if (TextUtils.equals(rowsBean.getUserId(),bus.getRowsBean().getUserId())){
                    rowsBean.setCurrentFollow(bus.getRowsBean().isCurrentFollow());
                }
            }
            adapter.notifyItemRangeChanged(0,list.size(),"child");
        } else if (event instanceof DynamicStateUpdateEventBus) {
            // Favourite state is matched by post id, and only the flag on matching rows changes.
            DynamicStateUpdateEventBus bus = (DynamicStateUpdateEventBus) event;
            DynamicStateBean.RowsBean rowsBean = bus.getRowsBean();
            for (DynamicStateBean.RowsBean row : list) {
                if (TextUtils.equals(row.getId(), rowsBean.getId())) {
                    row.setCurrentFavorite(rowsBean.isCurrentFavorite());
                }
            }
        } else if (event instanceof LoginOutEventBus) {
            // On logout the feed is emptied and the prompt shown. The no-data panel is hidden so
            // the prompt is all that remains, and the button gets the same listener as in setView.
            pageIndex = 1;
            rl_login.setVisibility(View.VISIBLE);
            list.clear();
            adapter.notifyDataSetChanged();
            rl_nodata.setVisibility(View.GONE);
            tv_login_jump.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            });

        } else if (event instanceof com.company.schoolsv.bean.event.updateData.DynamicStateUpdateEventBus) {
            // This updateData event, not the imported one of the same name, reloads through the
            // pull-down path at page 1.
            dss_refreshLayout.autoRefresh();
        } else if (event instanceof DyCommentsTotalEventBus) {
            // A new comment total replaces the stored count on the row with the same id, and only
            // that position is rebound.
            DyCommentsTotalEventBus bean = (DyCommentsTotalEventBus) event;
            for (int i = 0; i < list.size(); i++) {
                DynamicStateBean.RowsBean rowsBean = list.get(i);
                if (TextUtils.equals(rowsBean.getId(),bean.getId())){
                    com.company.schoolsv.utils.TextUtils.getNum(rowsBean.getXyTargetCount().getCommentCount());
                    rowsBean.getXyTargetCount().setCommentCount(bean.getTotal());
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void success(String methodsName, BaseData baseBean) {
        if (TextUtils.equals(methodsName, "dynamicPage")) {
            if (activity != null) {
                activity.closeLoading();
            }
            DynamicStateBean bean = (DynamicStateBean) baseBean;
            // On page 1 the removal is announced at the old size before clearing. For example, 20
            // old rows and a first page of 12 give a removal of 0 to 19, then an insertion of 0 to
            // 11.
            if (pageIndex == 1) {
                adapter.notifyItemRangeRemoved(0, list.size());
                list.clear();
            }
            int size = list.size();
            list.addAll(bean.getRows());
            // The no-data panel shows only when the whole list is empty; an empty later page
            // inserts a range of zero.
            if (list.size() > 0) {
                rl_nodata.setVisibility(View.GONE);
                adapter.notifyItemRangeInserted(size, list.size() - size);
            } else {
                rl_nodata.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void error(String methodsName, String msg) {
        // A failed request closes the loading view. The message is toasted only when it is not
        // empty.
        if (activity != null) {
            activity.closeLoading();
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(msg);
        }
    }
}
