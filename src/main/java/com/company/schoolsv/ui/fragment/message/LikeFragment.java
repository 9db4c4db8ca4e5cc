/*
 * Lists the users who liked the target whose id comes in the arguments, paging through
 * UserPresenter.starPage 20 at a time. Each successful reply is appended to the adapter's list.
 * Its total is broadcast as a StarTotalEventBus and also handed to a hosting HomeMessageActivity.
 * Pull-to-refresh empties the list and asks for page 1, load-more asks for the next page, and a
 * LikeEventBus redraws a single row. The fragment listens on EventBus between onCreateView and
 * onDestroyView.
 */
package com.company.schoolsv.ui.fragment.message;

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
import com.company.schoolsv.bean.event.LikeEventBus;
import com.company.schoolsv.bean.event.StarTotalEventBus;
import com.company.schoolsv.bean.event.StarUserBean;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.user.IUserView;
import com.company.schoolsv.mvp.user.UserPresenter;
import com.company.schoolsv.ui.HomeMessageActivity;
import com.company.schoolsv.ui.adapter.LikeAdapter;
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

public class LikeFragment extends Fragment implements IUserView {

    private static final String TARGET_ID = "targetId";
    RecyclerView rcv;
    SmartRefreshLayout like_refreshLayout;
    RelativeLayout rl_nodata;
    /**
     * Starts empty. onCreate replaces it from the arguments, which gives null if the key is
     * missing.
     */
    String targetId = "";
    View view;
    LikeAdapter adapter;
    List<StarUserBean.RowsBean> list = new ArrayList<>();

    public static LikeFragment newInstance(String targetId) {
        LikeFragment fragment = new LikeFragment();
        Bundle args = new Bundle();
        args.putString(TARGET_ID, targetId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            targetId = getArguments().getString(TARGET_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_like, container, false);
        EventBus.getDefault().register(this);
        setView();
        // The first request runs with pageIndex at 1, after setView has created the adapter that
        // success notifies.
        questData();
        return view;
    }

    int pageIndex = 1;


    private void setView() {
        rl_nodata = view.findViewById(R.id.rl_nodata);
        like_refreshLayout = view.findViewById(R.id.like_refreshLayout);
        like_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing and notifying before the request means page 1 lands in an empty list.
                // success depends on this, because it only appends.
                pageIndex = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                questData();
                // The indicators close as soon as the request is sent, not when the reply returns.
                like_refreshLayout.finishRefresh();
            }
        });
        like_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Each load-more moves one page ahead, for example from 2 to 3, and the reply is
                // appended after the rows already shown.
                pageIndex++;
                questData();
                like_refreshLayout.finishLoadMore();
            }
        });


        rcv = view.findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new LikeAdapter(getActivity(), list);
        rcv.setAdapter(adapter);
    }

    private void questData() {
        // Sends the page number as text with a fixed page size of "20"; the first argument is
        // passed empty.
        userPresenter.starPage(getActivity(), "", targetId, pageIndex+"", "20");
    }

    /**
     * Accepts any event on the main thread and reacts only to LikeEventBus, redrawing just the row
     * at the event's position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,  sticky = true)
    public void onEvent(Object event) {
        if(event instanceof LikeEventBus){
            LikeEventBus bus = (LikeEventBus)event;
            adapter.notifyItemChanged(bus.getPosition());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    UserPresenter userPresenter = new UserPresenter(this);

    @Override
    public void success(String method, BaseData data) {
        if(TextUtils.equals(method,"starPage")){
            StarUserBean bean = (StarUserBean)data;
            // Rows are always appended here; only the refresh gesture empties the list.
            list.addAll(bean.getRows());
            // Other subscribers get the server total through this event before the host is updated
            // below.
            EventBus.getDefault().post(new StarTotalEventBus(bean.getTotal()));
            // With no rows the adapter is not notified, and the empty-state layout is shown
            // instead.
            if(list.size() > 0){
                adapter.notifyDataSetChanged();
                rl_nodata.setVisibility(View.GONE);
            }else{
                rl_nodata.setVisibility(View.VISIBLE);
            }

            // The host receives the server's total of likers, whatever the pages loaded so far.
            if(getActivity() instanceof HomeMessageActivity){
                ((HomeMessageActivity)getActivity()).setStarTotal(bean.getTotal());
            }
        }
    }

    @Override
    public void error(String method, String message) {
        // A failure leaves the list as it is and shows a toast only when there is a message.
        if(!TextUtils.isEmpty(message)){
            ToastUtils.showShortToast(message);
        }
    }
}
