/*
 * Shows a paged list of dynamic posts matching a search text, fetched through
 * DynamicStatePresenter.hotDynamic with the stored location, content and page number.
 * Pull-to-refresh resets pageIndex to 1, load-more increments it, and a SearchContentEventBus
 * event stores new content and also restarts at page 1. success() clears the list when pageIndex
 * is 1 and otherwise appends, then refreshes the whole adapter. content and pageIndex are public,
 * so a caller can set them before calling questData.
 */
package com.company.schoolsv.ui.fragment.home.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.bean.DynamicStateBean;
import com.company.schoolsv.bean.event.SearchContentEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.dynamicstate.DynamicStatePresenter;
import com.company.schoolsv.mvp.dynamicstate.IDynamicStateView;
import com.company.schoolsv.ui.SearchActivity;
import com.company.schoolsv.ui.adapter.CollectDynamicStateAdapter;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchDynamicStateFragment extends Fragment implements IDynamicStateView {
    /**
     * Argument key, different from the "default" key used by the other search fragment.
     */
    private static final String DEFAULT = "dynamicstate";
    private String type;
    private View view;

    SmartRefreshLayout dsd_refreshLayout;
    List<DynamicStateBean.RowsBean> list = new ArrayList<>();
    CollectDynamicStateAdapter adapter;

    RecyclerView rcv;
    RelativeLayout rl_nodata;

    SearchActivity activity;
    public String content = "";
    /**
     * One-based page number; 1 means the next response replaces the list instead of appending to
     * it.
     */
    public int pageIndex = 1;

    DynamicStatePresenter dynamicStatePresenter = new DynamicStatePresenter(this);

    public static SearchDynamicStateFragment newInstance(String type) {
        SearchDynamicStateFragment fragment = new SearchDynamicStateFragment();
        Bundle args = new Bundle();
        args.putString(DEFAULT, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(DEFAULT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 引入碎片布局
        view = inflater.inflate(R.layout.fragment_search_dynamicstate, container, false);

        if (getActivity() instanceof SearchActivity) {
            activity = (SearchActivity) getActivity();
        }

        // 碎片注册EventBus
        EventBus.getDefault().register(this);

        setView();
        // The first request is sent as soon as the views exist, with the current content and page
        // 1.
        setData();
        return view;
    }

    private void setView() {
        rl_nodata = view.findViewById(R.id.rl_nodata);
        dsd_refreshLayout = view.findViewById(R.id.dsd_refreshLayout);
        dsd_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The indicator closes at once; the loading dialog covers the wait while page 1 is
                // fetched again.
                dsd_refreshLayout.finishRefresh();
                pageIndex = 1;
                questData();
            }
        });
        dsd_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                dsd_refreshLayout.finishLoadMore();
                // Advances to the next page; its rows are appended after the current ones.
                pageIndex++;
                questData();
            }
        });

        rcv = view.findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new CollectDynamicStateAdapter(getActivity(), list);
        rcv.setAdapter(adapter);
    }

    private void setData() {
        questData();
    }

    /**
     * lat and lng are read from the SPUtil keys "lat" and "long" (empty if unset), and the page
     * size is fixed at "20"; for example, pageIndex 2 is sent as "2". The result arrives in
     * success() tagged "hotDynamic".
     */
    public void questData() {
        if (activity != null) {
            activity.showLoading();
        }
        String lat = SPUtil.getString(getActivity(), "lat", "");
        String lng = SPUtil.getString(getActivity(), "long", "");
        dynamicStatePresenter.hotDynamic(getActivity(), content, lat, lng, "" + pageIndex, "20");// 因为需要回调数据，调用 Presenter 查询数据
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 碎片注销EventBus
        EventBus.getDefault().unregister(this);
    }

    // 碎片接收EventBus事件
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Object object) {
        // Being sticky, the latest search text also arrives at registration; resetting to page 1
        // makes the response replace any earlier results.
        if (object instanceof SearchContentEventBus) {
            content = ((SearchContentEventBus) object).getContent();
            pageIndex = 1;
            questData();
        }
    }

    @Override
    public void success(String method, BaseData baseData) {
        if (TextUtils.equals(method, "hotDynamic")) {
            if (activity != null) {
                activity.closeLoading();
            }

            DynamicStateBean dynamicStateBean = (DynamicStateBean) baseData;
            // Pages accumulate until the next reset; for example, three loads of 20 rows each
            // leave 60 rows, and a refresh then brings the list back to a single page.
            if (pageIndex == 1) {
                list.clear();
            }
            list.addAll(dynamicStateBean.getRows());

            // The whole adapter is refreshed for both appends and replacements.
            adapter.notifyDataSetChanged();
            if (list.size() > 0) {
                rl_nodata.setVisibility(View.GONE);
            } else {
                rl_nodata.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void error(String method, String msg) {
        // Only the loading dialog and an optional toast are handled here; the list and pageIndex
        // are not changed.
        if (activity != null) {
            activity.closeLoading();
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(msg);
        }
    }
}
