/*
 * Shows a paged two-column grid of market items, fetched through MarketPresenter as either the
 * recommendation list (type "0") or the second-hand list (any other type, including null).
 * Pull-to-refresh resets pageIndex to 1 and load-more increments it, and both fetch only while
 * BaseApplication.newIns.isLogin is true. success() clears the shared list when pageIndex is 1 and
 * otherwise appends, so pageIndex must be set before each request is sent. schoolCode and content
 * persist across requests: schoolCode comes from SPUtil or a CallMarketSchoolEventBus event, and
 * content comes from search(). EventBus events can also trigger reloads, an automatic refresh, or
 * updates to follow flags.
 */
package com.company.schoolsv.ui.fragment.home.market;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.bean.MarketBean;
import com.company.schoolsv.bean.event.UserFollowEventBus;
import com.company.schoolsv.bean.event.UserInfoEventBus;
import com.company.schoolsv.bean.event.school.CallMarketSchoolEventBus;
import com.company.schoolsv.bean.event.updateData.MarketUpdateEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.market.IMarketView;
import com.company.schoolsv.mvp.market.MarketPresenter;
import com.company.schoolsv.ui.HomeActivity;
import com.company.schoolsv.ui.adapter.MarketAdapter;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MarketChildFragment extends Fragment implements IMarketView {
    /**
     * Bundle key under which newInstance stores the type and onCreate reads it back.
     */
    private static final String DEFAULT = "default";

    private View view;
    private String type;

    SmartRefreshLayout market_refreshLayout;
    /**
     * The same list object is handed to MarketAdapter, and success() changes it in place before
     * sending the matching range notifications.
     */
    List<MarketBean.RowsBean> list = new ArrayList<>();
    MarketAdapter adapter;
    RecyclerView rcv;
    RelativeLayout rl_nodata;

    /**
     * Results come back through success() and error(), tagged with the presenter method name
     * ("recommendPage" or "oldPage").
     */
    MarketPresenter marketPresenter = new MarketPresenter(this);
    HomeActivity activity;

    /**
     * One-based page number, sent as a string; a value of 1 makes the next response replace the
     * list instead of appending to it.
     */
    int pageIndex = 1;
    /**
     * Search keyword sent with every request; it stays empty until search() sets it and is then
     * reused by refresh and load-more.
     */
    String content = "";
    String schoolCode = "";

    public static MarketChildFragment newInstance(String Type) {
        MarketChildFragment fragment = new MarketChildFragment();
        Bundle args = new Bundle();
        args.putString(DEFAULT, Type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(DEFAULT);
        }
        // These creator setters are static, so they set the default header and footer for
        // SmartRefreshLayout as a whole, not just this fragment's layout, and they run again on
        // every onCreate.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout rl) {
                rl.setPrimaryColorsId(R.color.w_default, R.color.unselect);//全局设置主题颜色
                return new ClassicsHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout rl) {
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 引入碎片布局
        view = inflater.inflate(R.layout.fragment_market_child, container, false);

        // activity stays null if the host is not HomeActivity, so each showLoading and
        // closeLoading call below is null-checked.
        if (getActivity() instanceof HomeActivity) {
            activity = (HomeActivity) getActivity();
        }

        // 碎片注册EventBus
        EventBus.getDefault().register(this);
        // setView wires the views and, when logged in, sends the first page request.
        setView();
        return view;
    }

    private void setView() {
        rl_nodata = view.findViewById(R.id.rl_nodata);
        market_refreshLayout = view.findViewById(R.id.market_refreshLayout);
        market_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The pull indicator closes at once; the activity's loading dialog covers the wait
                // for the request.
                market_refreshLayout.finishRefresh();
                // Resetting to page 1 makes success() clear the list before adding the new rows.
                pageIndex = 1;
                if (BaseApplication.newIns.isLogin) {
                    setData();
                }
            }
        });
        market_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                market_refreshLayout.finishLoadMore();
                // Next page; success() appends its rows after the existing ones.
                pageIndex++;
                if (BaseApplication.newIns.isLogin) {
                    setData();
                }
            }
        });

        rcv = view.findViewById(R.id.rcv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);// 创建一个2列的 GridLayoutManager
        rcv.setLayoutManager(gridLayoutManager);// 设置布局管理器

        adapter = new MarketAdapter(getActivity(), list);
        rcv.setAdapter(adapter);

        // schoolCode is read only when logged in; otherwise it stays empty and nothing loads until
        // an event or refresh arrives.
        if (BaseApplication.newIns.isLogin) {
            schoolCode = SPUtil.getString(getActivity(), "schoolCode", "");
            setData();
        }
    }

    /**
     * Chooses the request from the type field; any value other than "0", including null, sends the
     * second-hand request.
     */
    private void setData() {
        if (activity != null) {
            activity.showLoading();
        }
        if (TextUtils.equals(type, "0")) {
            recommendPage(content);
        } else {
            recommendOldPage(content);// 二手
        }
    }

    /**
     * Uses its own type argument rather than the field, skips showLoading and the login check, and
     * resets to page 1 so the results replace the list; the stored content is kept for later
     * pages.
     */
    public void search(String type, String content) {
        pageIndex = 1;
        this.content = content;
        if (TextUtils.equals(type, "0")) {
            recommendPage(content);
        } else {
            recommendOldPage(content);// 二手
        }
    }

    /**
     * lat and lng are read from the SPUtil keys "lat" and "long" (empty if unset), and the page
     * size is fixed at "20"; for example, pageIndex 3 is sent as "3".
     */
    private void recommendPage(String content) {
        String lat = SPUtil.getString(getActivity(), "lat", "");
        String lng = SPUtil.getString(getActivity(), "long", "");
        marketPresenter.recommendPage(getActivity(), content, lat, lng,
                schoolCode, "" + pageIndex, "20");// 因为需要回调数据，调用 Presenter 查询数据
    }

    /**
     * Same parameters as recommendPage, but calls the presenter's oldPage, whose result is handled
     * by the "oldPage" branch of success().
     */
    private void recommendOldPage(String content) {
        String lat = SPUtil.getString(getActivity(), "lat", "");
        String lng = SPUtil.getString(getActivity(), "long", "");
        marketPresenter.oldPage(getActivity(), content, lat, lng,
                schoolCode, "" + pageIndex, "20");// 因为需要回调数据，调用 Presenter 查询数据
    }

    @Override
    public void onDestroyView() {
        // Unregistering here matches the registration in onCreateView, so each created view
        // registers exactly once.
        super.onDestroyView();
        // 碎片注销EventBus
        EventBus.getDefault().unregister(this);
    }

    // 碎片接收EventBus事件
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Object object) {
        // A sticky subscriber also receives the latest posted event of each type when it
        // registers. UserInfoEventBus re-reads schoolCode from SPUtil and reloads page 1.
        if (object instanceof UserInfoEventBus) {
            schoolCode = SPUtil.getString(getActivity(), "schoolCode", "");
            pageIndex = 1;
            setData();
        } else if (object instanceof CallMarketSchoolEventBus) {
            // The chosen school replaces schoolCode only in this field; it is not written back to
            // SPUtil here.
            schoolCode = ((CallMarketSchoolEventBus) object).getRowsBean().getCode();
            pageIndex = 1;
            setData();
        } else if (object instanceof MarketUpdateEventBus) {
            // autoRefresh runs the refresh listener, which resets to page 1 and reloads if logged
            // in.
            market_refreshLayout.autoRefresh();
        } else if (object instanceof UserFollowEventBus) {
            UserFollowEventBus userFollowEventBus = (UserFollowEventBus) object;
            // Every row from the same user gets the new follow flag; no adapter notification
            // follows, so the change shows when the rows are next bound.
            for (MarketBean.RowsBean rowsBean : list) {
                if (TextUtils.equals(rowsBean.getUserId(), userFollowEventBus.getUserId())) {
                    rowsBean.setCurrentFollow(userFollowEventBus.isFollow());
                }
            }
        }
    }

    @Override
    public void success(String method, BaseData baseData) {
        // Both branches do the same work and differ only in the tag they match.
        if (TextUtils.equals(method, "recommendPage")) {
            if (activity != null) {
                activity.closeLoading();
            }

            MarketBean marketBean = (MarketBean) baseData;
            if (pageIndex == 1) {
                // The removal is reported before clearing, using the old size; for example, 40
                // rows are reported as removed from position 0 with count 40.
                adapter.notifyItemRangeRemoved(0, list.size());
                list.clear();
            }
            // num is the insert position; for example, page 2 with 20 existing rows and 20 new
            // ones reports an insert at 20 with count 20.
            int num = list.size();
            list.addAll(marketBean.getRows());

            // The empty placeholder appears only when the whole list is empty, not when a later
            // page brings no rows.
            if (list.size() > 0) {
                adapter.notifyItemRangeInserted(num, list.size() - num);
                rl_nodata.setVisibility(View.GONE);
            } else {
                rl_nodata.setVisibility(View.VISIBLE);
            }
        } else if (TextUtils.equals(method, "oldPage")) {// 二手推荐
            if (activity != null) {
                activity.closeLoading();
            }

            MarketBean marketBean = (MarketBean) baseData;
            if (pageIndex == 1) {
                adapter.notifyItemRangeRemoved(0, list.size());
                list.clear();
            }
            int num = list.size();
            list.addAll(marketBean.getRows());

            if (list.size() > 0) {
                adapter.notifyItemRangeInserted(num, list.size() - num);
                rl_nodata.setVisibility(View.GONE);
            } else {
                rl_nodata.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void error(String method, String msg) {
        // Only the loading dialog and an optional toast are handled here; the list and pageIndex
        // are left as they were.
        if (activity != null) {
            activity.closeLoading();
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(msg);
        }
    }
}
