/*
 * Shows the user's favourited dynamic-state posts as a paged, pull-to-refresh list filtered by a
 * search text. onCreateView inflates the layout, registers with EventBus, wires the list in
 * setView and sends the first request. Refresh, load-more and a SearchContentEventBus event each
 * set pageIndex and call questFavoriteData, which reads location and school from SPUtil and asks
 * the presenter for a page of 20. The presenter answers through success or error. success replaces
 * the rows on page 1, appends them on later pages, and shows or hides the no-data view.
 */
package com.company.schoolsv.ui.fragment.collect;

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
import com.company.schoolsv.bean.event.collect.CollectDynamicStateEmptyEventBus;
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

public class CollectDynamicStateFragment extends Fragment implements IDynamicStateView {

    /**
     * Key under which newInstance stores the type argument and onCreate reads it back.
     */
    private static final String DEFAULT = "dynamicstate";

    private String type;

    private View view;

    RecyclerView rcv;

    RelativeLayout rl_nodata;

    SmartRefreshLayout dsd_refreshLayout;

    /**
     * Handed to the adapter when it is built and only ever cleared or appended in place, so the
     * adapter always renders this same instance.
     */
    List<DynamicStateBean.RowsBean> list = new ArrayList<>();

    CollectDynamicStateAdapter adapter;

    /**
     * Search text sent with every request; it starts empty and only a SearchContentEventBus event
     * replaces it.
     */
    String content = "";

    /**
     * One-based page number; a value of 1 makes the next success replace the list instead of
     * appending to it.
     */
    int pageIndex = 1;

    /**
     * Built with this fragment as its view, so results come back through success and error.
     */
    DynamicStatePresenter dynamicStatePresenter = new DynamicStatePresenter(this);

    /**
     * Set only when the host is a SearchActivity; when it stays null, the loading indicator calls
     * are skipped.
     */
    SearchActivity activity;

    public static CollectDynamicStateFragment newInstance(String type) {
        CollectDynamicStateFragment fragment = new CollectDynamicStateFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_dynamicstate, container, false);
        if (getActivity() instanceof SearchActivity) {
            activity = (SearchActivity) getActivity();
        }
        // Paired with the unregister in onDestroyView, so events arrive only while this view
        // exists.
        EventBus.getDefault().register(this);
        setView();
        setData();
        return view;
    }

    private void setView() {
        rl_nodata = view.findViewById(R.id.rl_nodata);
        dsd_refreshLayout = view.findViewById(R.id.dsd_refreshLayout);
        dsd_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The pull spinner is closed at once; while the request runs, the host's
                // showLoading gives the feedback instead.
                dsd_refreshLayout.finishRefresh();
                pageIndex = 1;
                questFavoriteData();
            }
        });
        dsd_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                dsd_refreshLayout.finishLoadMore();
                // Example: with page 1 shown, a load-more asks for page 2, and its success appends
                // to the existing rows.
                pageIndex += 1;
                questFavoriteData();
            }
        });
        rcv = view.findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CollectDynamicStateAdapter(getActivity(), list);
        rcv.setAdapter(adapter);
    }

    private void setData() {
        questFavoriteData();
    }

    private void questFavoriteData() {
        if (activity != null) {
            activity.showLoading();
        }
        // Location and school come from preferences under the keys "lat", "long" and "schoolCode",
        // and are empty strings when nothing is stored.
        String lat = SPUtil.getString(getActivity(), "lat", "");
        String lng = SPUtil.getString(getActivity(), "long", "");
        String schoolCode = SPUtil.getString(getActivity(), "schoolCode", "");
        // Page number and page size go to the presenter as strings, with a fixed size of 20.
        dynamicStatePresenter.favoriteDynamic(getActivity(), content, lat, lng, schoolCode, "" + pageIndex, "20");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky, so the last event of a matching type is handed over when the fragment registers. The
     * Object parameter receives every posted type, and types that match neither branch are
     * ignored. MAIN mode lets the handler touch views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Object event) {
        if (event instanceof SearchContentEventBus) {
            SearchContentEventBus searchContentEventBus = (SearchContentEventBus) event;
            content = searchContentEventBus.getContent();
            // Starting again at page 1 makes the results for the new search replace the old rows.
            pageIndex = 1;
            questFavoriteData();
        } else if (event instanceof CollectDynamicStateEmptyEventBus) {
            rl_nodata.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void success(String tag, BaseData data) {
        if (TextUtils.equals(tag, "favoriteDynamic")) {
            if (activity != null) {
                activity.closeLoading();
            }
            DynamicStateBean dynamicStateBean = (DynamicStateBean) data;
            // Example: page 1 clears and adds 20 rows, and page 2 then adds the next 20 for 40 in
            // total.
            if (pageIndex == 1) {
                list.clear();
            }
            list.addAll(dynamicStateBean.getRows());
            adapter.notifyDataSetChanged();
            // The empty view depends on the whole list, so an empty later page still leaves the
            // earlier rows visible.
            if (list.size() > 0) {
                rl_nodata.setVisibility(View.GONE);
            } else {
                rl_nodata.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void error(String tag, String msg) {
        // Closes the loading indicator whatever the tag, unlike success, which acts only for its
        // own tag.
        if (activity != null) {
            activity.closeLoading();
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(msg);
        }
    }
}
