/*
 * Shows a paged list of videos matching a search text, fetched through
 * VideoPresenter.getRecommendVideo with the saved app id, user id and location. The text comes
 * first from the fragment arguments and is replaced whenever a SearchContentEventBus arrives. A
 * new text, pull-to-refresh or the first display resets pageIndex to 1, and that reply replaces
 * the list. Load-more increments pageIndex, and that reply is appended. questData opens the
 * loading view of a hosting SearchActivity, and the presenter callbacks success and error close
 * it.
 */
package com.company.schoolsv.ui.fragment.home.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.bean.VideoBean;
import com.company.schoolsv.bean.event.SearchContentEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.video.IVideoView;
import com.company.schoolsv.mvp.video.VideoPresenter;
import com.company.schoolsv.ui.SearchActivity;
import com.company.schoolsv.ui.adapter.SearchVideoAdapter;
import com.company.schoolsv.utils.HttpValueUtils;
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

public class SearchVideoFragment extends Fragment implements IVideoView {

    /**
     * Bundle keys under which newInstance stores the type and the search text, and from which
     * onCreate reads them back.
     */
    private static final String DEFAULT = "video";
    private static final String CONTENT = "content";
    RecyclerView rcv;
    SmartRefreshLayout video_refreshLayout;
    RelativeLayout rl_nodata;
    private String type;
    private View view;
    /**
     * Handed to SearchVideoAdapter in setView; success edits it in place and then calls
     * notifyDataSetChanged.
     */
    List<VideoBean.DataBean> list = new ArrayList<>();
    SearchVideoAdapter adapter;
    public static SearchVideoFragment newInstance(String type, String content) {
        SearchVideoFragment fragment = new SearchVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(DEFAULT, type);
        bundle.putString(CONTENT, content);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without newInstance, and type and content
        // then keep their defaults.
        if (getArguments() != null) {
            type = getArguments().getString(DEFAULT);
            content = getArguments().getString(CONTENT);
        }
    }

    /**
     * Set at construction, so onCreate's copy from the arguments replaces this empty default.
     * Bundle.getString gives null when the key is absent.
     */
    public String content = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_video, container, false);
        if (getActivity() instanceof SearchActivity) {
            activity = (SearchActivity) getActivity();
        }
        // Registered before setView and setData. Because onEvent is sticky, a
        // SearchContentEventBus already posted as sticky is delivered during this call.
        EventBus.getDefault().register(this);
        setView();
        setData();
        return view;
    }


    /**
     * 1-based page number sent as text, for example 3 is sent as "3". It is reset to 1 for a fresh
     * result set and raised by load-more.
     */
    public int pageIndex = 1;


    private void setView() {
        rl_nodata = view.findViewById(R.id.rl_nodata);
        video_refreshLayout = view.findViewById(R.id.video_refreshLayout);
        video_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The refresh indicator closes at once; the host's loading view opened in
                // questData shows the wait instead.
                video_refreshLayout.finishRefresh();
                pageIndex = 1;
                questData();
            }
        });
        video_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                video_refreshLayout.finishLoadMore();
                pageIndex++;
                questData();
            }
        });


        rcv = view.findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SearchVideoAdapter(getActivity(),list);
        rcv.setAdapter(adapter);
    }

    private void setData() {
        questData();
    }


    SearchActivity activity;
    /**
     * Reads the saved app id, user id and coordinates on every call, with empty strings when they
     * are unset, and always asks for pages of 20.
     */
    public void questData( ) {
        if (activity != null) {
            activity.showLoading();
        }

        String appid = HttpValueUtils.getAppid(getActivity());
        String userId = SPUtil.getString(getActivity(),"userId","");
        String lat = SPUtil.getString(getActivity(),"lat","");
        String lng = SPUtil.getString(getActivity(),"long","");
        // The longitude is read from the "long" key. Arguments go in this order: context, app id,
        // user id, search text, latitude, longitude, page, page size.
        videoPresenter.getRecommendVideo(getActivity(),appid,userId,content,lat,lng,pageIndex+"","20");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Typed as Object, so every event reaches it on the main thread, but only
     * SearchContentEventBus is acted on. New search text restarts at page 1 so the reply replaces
     * the current rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(Object event) {
        if(event instanceof SearchContentEventBus){
            SearchContentEventBus bus = (SearchContentEventBus)event;
            content = bus.getContent();
            pageIndex = 1;
            questData();
        }
    }
    VideoPresenter videoPresenter = new VideoPresenter(this);
    @Override
    public void success(String method, BaseData data) {
        // The presenter reports by method name; a reply under any other name leaves the view and
        // the loader untouched.
        if(TextUtils.equals(method,"getRecommendVideo")){
            if (activity != null) {
                activity.closeLoading();
            }
            VideoBean bean = (VideoBean)data;

            // Page 1 replaces the rows and later pages append. For example, page 1 with 20 items
            // gives 20 rows, and then page 2 with 5 items gives 25.
            if(pageIndex == 1){
                list.clear();
            }
            list.addAll(bean.getData());
            adapter.notifyDataSetChanged();
            // The empty-state layout shows only when no rows are held after the update.
            if(list.size() > 0){
                rl_nodata.setVisibility(View.GONE);
            }else{
                rl_nodata.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void error(String method, String message) {
        // An error closes the loader whatever the method name, and a toast appears only when the
        // message is non-empty.
        if (activity != null) {
            activity.closeLoading();
        }
        if(!TextUtils.isEmpty(message)){
            ToastUtils.showShortToast(message);
        }
    }
}
