/*
 * Shows the user's favourited videos as a paged, pull-to-refresh list filtered by a search text,
 * which can be seeded through newInstance. onCreateView inflates the layout, registers with
 * EventBus, builds the list and sends the first request. Refresh, load-more and a
 * SearchContentEventBus event each set pageIndex and call questFavoriteData, which asks the
 * presenter for a page of 20. success replaces or extends the shared list depending on the page,
 * and error rolls a failed next page back. The same list instance is shared with the adapter and
 * is changed in place.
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
import com.company.schoolsv.bean.CollectVideoBean;
import com.company.schoolsv.bean.event.SearchContentEventBus;
import com.company.schoolsv.bean.event.collect.CollectVideoEmptyEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.video.IVideoView;
import com.company.schoolsv.mvp.video.VideoPresenter;
import com.company.schoolsv.ui.SearchActivity;
import com.company.schoolsv.ui.adapter.CollectVideoAdapter;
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

public class CollectVideoFragment extends Fragment implements IVideoView {

    /**
     * Argument key for the type code stored by newInstance.
     */
    private static final String DEFAULT = "video";
    /**
     * Argument key for the initial search text.
     */
    private static final String CONTENT = "content";

    private String type;

    private View view;

    RecyclerView rcv;

    RelativeLayout rl_nodata;

    SmartRefreshLayout video_refreshLayout;

    /**
     * The adapter holds this same instance, so rows are only ever cleared or appended in place.
     */
    List<CollectVideoBean.RowsBean> list = new ArrayList<>();

    CollectVideoAdapter adapter;

    String content = "";

    /**
     * One-based page number; a value of 1 makes the next success replace the list.
     */
    int pageIndex = 1;

    VideoPresenter videoPresenter = new VideoPresenter(this);

    /**
     * Null unless the host is a SearchActivity, and every loading call checks it first.
     */
    SearchActivity activity;

    public static CollectVideoFragment newInstance(String defaultCode, String defaultContent) {
        CollectVideoFragment fragment = new CollectVideoFragment();
        Bundle args = new Bundle();
        args.putString(DEFAULT, defaultCode);
        args.putString(CONTENT, defaultContent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(DEFAULT);
            // Replaces the empty default with the text given to newInstance, which is null if the
            // caller passed null.
            content = getArguments().getString(CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_video, container, false);
        if (getActivity() instanceof SearchActivity) {
            activity = (SearchActivity) getActivity();
        }
        EventBus.getDefault().register(this);
        setView();
        // The first request uses the text from the arguments, or the text from a sticky search
        // event delivered while registering.
        setData();
        return view;
    }

    private void setView() {
        rl_nodata = view.findViewById(R.id.rl_nodata);
        video_refreshLayout = view.findViewById(R.id.video_refreshLayout);
        video_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The spinner closes at once, and the host's loading indicator covers the request.
                video_refreshLayout.finishRefresh();
                pageIndex = 1;
                questFavoriteData();
            }
        });
        video_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                video_refreshLayout.finishLoadMore();
                // Raised before the request goes out, so a failure has to undo it in error.
                pageIndex += 1;
                questFavoriteData();
            }
        });
        rcv = view.findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CollectVideoAdapter(getActivity(), list);
        rcv.setAdapter(adapter);
    }

    private void setData() {
        questFavoriteData();
    }

    private void questFavoriteData() {
        if (activity != null) {
            activity.showLoading();
        }
        // Unlike the dynamic-state list, this request carries only the search text, the page
        // number and a page size of 20.
        videoPresenter.favoriteVideo(getActivity(), content, "" + pageIndex, "20");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky delivery hands over the last posted search on registration. Any other event type is
     * ignored, and MAIN mode keeps view updates on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Object event) {
        if (event instanceof SearchContentEventBus) {
            SearchContentEventBus searchContentEventBus = (SearchContentEventBus) event;
            content = searchContentEventBus.getContent();
            // Reset so the results of the new search replace rather than extend the old rows.
            pageIndex = 1;
            questFavoriteData();
        } else if (event instanceof CollectVideoEmptyEventBus) {
            rl_nodata.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void success(String tag, BaseData data) {
        // Only the "favoriteVideo" answer is handled here.
        if (TextUtils.equals(tag, "favoriteVideo")) {
            if (activity != null) {
                activity.closeLoading();
            }
            CollectVideoBean collectVideoBean = (CollectVideoBean) data;
            // Example: page 1 clears and adds 20 rows, and page 2 adds 20 more for 40 in total.
            if (pageIndex == 1) {
                list.clear();
            }
            list.addAll(collectVideoBean.getRows());
            adapter.notifyDataSetChanged();
            // An empty later page leaves the earlier rows and keeps the no-data view hidden.
            if (list.size() > 0) {
                rl_nodata.setVisibility(View.GONE);
            } else {
                rl_nodata.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void error(String tag, String msg) {
        if (activity != null) {
            activity.closeLoading();
        }
        // A failed next page is asked for again by the next load-more.
        if (pageIndex > 1) {
            // Example: a load-more moves from 2 to 3 and fails, this step returns it to 2, and the
            // next load-more asks for 3 again. The guard keeps a failed refresh at 1.
            pageIndex--;
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(msg);
        }
    }
}
