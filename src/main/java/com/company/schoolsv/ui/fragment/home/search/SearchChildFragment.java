/*
 * Shows a single, unpaged list of users matching a search text, fetched through
 * UserPresenter.userPage. A request runs when the view is created, using the current content, and
 * again for each SearchContentEventBus event, which also stores the new text in content. Every
 * successful response replaces the whole list, and the empty placeholder follows the list size.
 * Pull-to-refresh and load-more only close their indicators.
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
import com.company.schoolsv.bean.SearchUserBean;
import com.company.schoolsv.bean.event.SearchContentEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.user.IUserView;
import com.company.schoolsv.mvp.user.UserPresenter;
import com.company.schoolsv.ui.SearchActivity;
import com.company.schoolsv.ui.adapter.SearchChildAdapter;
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

public class SearchChildFragment extends Fragment implements IUserView {
    /**
     * Bundle key under which newInstance stores the type and onCreate reads it back.
     */
    private static final String DEFAULT = "default";
    private String type;
    private View view;

    SmartRefreshLayout search_child_refreshLayout;
    List<SearchUserBean.RowsBean> list = new ArrayList<>();
    SearchChildAdapter adapter;
    RecyclerView rcv;
    RelativeLayout rl_nodata;

    /**
     * Stays null if the host is not SearchActivity, so each loading call is null-checked.
     */
    SearchActivity activity;
    /**
     * Current search text, public and updated by SearchContentEventBus; it is empty until the
     * first event arrives.
     */
    public String content = "";
    UserPresenter userPresenter = new UserPresenter(this);

    public static SearchChildFragment newInstance(String Type) {
        SearchChildFragment fragment = new SearchChildFragment();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 引入碎片布局
        view = inflater.inflate(R.layout.fragment_search_child, container, false);

        if (getActivity() instanceof SearchActivity) {
            activity = (SearchActivity) getActivity();
        }

        // 碎片注册EventBus
        EventBus.getDefault().register(this);
        // setData runs right after the views exist, so the first request uses whatever content
        // holds at this point.
        setView();
        setData();
        return view;
    }

    private void setView() {
        rl_nodata = view.findViewById(R.id.rl_nodata);
        search_child_refreshLayout = view.findViewById(R.id.search_child_refreshLayout);
        search_child_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // No data is requested here; userPage takes no page argument, so the gestures only
                // close their indicators.
                search_child_refreshLayout.finishRefresh();
            }
        });
        search_child_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                search_child_refreshLayout.finishLoadMore();
            }
        });

        rcv = view.findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));


        adapter = new SearchChildAdapter(getActivity(), list);
        rcv.setAdapter(adapter);
    }

    /**
     * Public, so the host can trigger a search directly; it shows loading, and the result comes
     * back in success() tagged "userPage".
     */
    public void userPage(String content) {
        if (activity != null) {
            activity.showLoading();
        }
        userPresenter.userPage(getActivity(), content);
    }

    private void setData() {
        userPage(content);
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
        // Being sticky, the latest search text also arrives at registration, so a newly created
        // fragment picks up a search posted earlier.
        if (object instanceof SearchContentEventBus) {
            content = ((SearchContentEventBus) object).getContent();
            userPage(content);
        }
    }

    @Override
    public void success(String tag, BaseData baseData) {
        if (TextUtils.equals(tag, "userPage")) {
            if (activity != null) {
                activity.closeLoading();
            }
            SearchUserBean searchUserBean = (SearchUserBean) baseData;
            // Each response replaces the list completely, and notifyDataSetChanged is used because
            // the row count can change arbitrarily.
            list.clear();
            list.addAll(searchUserBean.getRows());

            adapter.notifyDataSetChanged();
            // The empty placeholder is shown when the search returns no users.
            if (list.size() > 0) {
                rl_nodata.setVisibility(View.GONE);
            } else {
                rl_nodata.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void error(String tag, String msg) {
        // Only the loading dialog and an optional toast are handled here; the current list stays
        // on screen.
        if (activity != null) {
            activity.closeLoading();
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(msg);
        }
    }
}
