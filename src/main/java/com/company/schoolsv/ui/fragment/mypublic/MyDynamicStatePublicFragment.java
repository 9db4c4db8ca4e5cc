/*
 * Lists the user's own dynamic posts ten at a time through UserPresenter.myDynamicPage and lets
 * each be edited or deleted. Refresh, or a MyPublicRefEventBus with type "0", restarts at page 1
 * so the reply replaces the list; load-more appends the next page. A delete starts in the
 * adapter's down callback, which records the row and its position. It then passes through a
 * confirmation dialog to DynamicStatePresenter.removeDynamic, and success takes the recorded row
 * out. Both presenters report to the same success and error methods, told apart by method name,
 * and each request opens the host MyPublicActivity's loading view.
 */
package com.company.schoolsv.ui.fragment.mypublic;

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
import com.company.schoolsv.bean.DynamicStateBean;
import com.company.schoolsv.bean.event.MyPublicRefEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.dynamicstate.DynamicStatePresenter;
import com.company.schoolsv.mvp.dynamicstate.IDynamicStateView;
import com.company.schoolsv.mvp.user.IUserView;
import com.company.schoolsv.mvp.user.UserPresenter;
import com.company.schoolsv.ui.MyPublicActivity;
import com.company.schoolsv.ui.adapter.MyDynamicStatePublicAdapter;
import com.company.schoolsv.utils.ToastUtils;
import com.company.schoolsv.view.MessageDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyDynamicStatePublicFragment extends Fragment implements IUserView, IDynamicStateView {
    private static final String DEFAULT = "default";
    RecyclerView dss_rcv;
    SmartRefreshLayout dss_refreshLayout;
    RelativeLayout rl_nodata;
    private String type;
    private View view;
    /**
     * Shared with MyDynamicStatePublicAdapter. It is cleared on page 1, appended to on later
     * pages, and shrunk by one row on a confirmed delete.
     */
    List<DynamicStateBean.RowsBean> list = new ArrayList<>();
    MyDynamicStatePublicAdapter adapter;
    /**
     * 1-based page number sent as text together with pageSize, so page 3 goes out as "3" with
     * "10".
     */
    int pageNum = 1;
    String pageSize = "10";
    MessageDialog messageDialog = new MessageDialog();
    UserPresenter userPresenter = new UserPresenter(this);
    public static MyDynamicStatePublicFragment newInstance(String type) {
        MyDynamicStatePublicFragment fragment = new MyDynamicStatePublicFragment();
        Bundle bundle = new Bundle();
        bundle.putString(DEFAULT, type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(DEFAULT);
        }
        // Captured once in onCreate. It stays null under any other host, and the loading calls are
        // then skipped.
        if(getActivity() instanceof MyPublicActivity){
            activity = (MyPublicActivity)getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_dynamic_state, container, false);
        setView();
        return view;
    }

    private void setView() {
        // Registered inside onCreateView, matching the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        rl_nodata = view.findViewById(R.id.rl_nodata);
        dss_refreshLayout = view.findViewById(R.id.dss_refreshLayout);
        dss_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                dss_refreshLayout.finishRefresh();
                pageNum = 1;
                questData();
            }
        });
        dss_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                dss_refreshLayout.finishLoadMore();
                pageNum++;
                questData();
            }
        });
        dss_rcv = view.findViewById(R.id.dss_rcv);
        dss_rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // down starts a delete. edit hands the row and its position to the host activity, and does
        // nothing under any other host.
        adapter = new MyDynamicStatePublicAdapter(getActivity(), list, new MyDynamicStatePublicAdapter.ControlCallBack() {
            @Override
            public void down(DynamicStateBean.RowsBean data, int position) {
                // Kept because the removeDynamic reply carries no row, so success needs these to
                // know which row to remove.
                selectPosition = position;
                selectData = data;
                initDialog(data.getId());
            }

            @Override
            public void edit(DynamicStateBean.RowsBean data, int position) {
                if (getActivity() instanceof MyPublicActivity) {
                    MyPublicActivity act = (MyPublicActivity) getActivity();
                    act.edit(data, position);
                }
            }
        });
        dss_rcv.setAdapter(adapter);
        // The first page is requested after the adapter is attached, so the reply can be shown.
        questData();
    }


    public void initDialog(String targetId){
        // The dialog title and text ask whether to delete this post. Confirming shows the loader,
        // asks the server to delete the post with this id and closes the dialog. Cancelling only
        // closes the dialog, and taps on the content do nothing.
        messageDialog.initMessageView(getActivity(), "提示", "是否删除该动态？", "确定", "取消", new MessageDialog.onDialogClickListener() {
            @Override
            public void click(View view) {
                if(activity != null){
                    activity.showLoading();
                }
                dynamicStatePresenter.removeDynamic(getActivity(),targetId);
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
    MyPublicActivity activity;
    /**
     * Each call opens the host's loader; the matching success branch or error closes it.
     */
    private void questData( ) {
        if(activity != null){
            activity.showLoading();
        }
        // The two leading arguments are passed empty.
        userPresenter.myDynamicPage(getActivity(),"","",pageNum+"",pageSize);
    }

    @Override
    public void success(String method, BaseData data) {
        if(TextUtils.equals(method,"myDynamicPage")){
            if(activity != null){
                activity.closeLoading();
            }
            DynamicStateBean bean = (DynamicStateBean)data;
            // Page 1 replaces the rows and later pages append, so 10 rows followed by a page 2 of
            // 4 gives 14.
            if(pageNum == 1){
                list.clear();
            }
            list.addAll(bean.getRows());
            adapter.notifyDataSetChanged();

            // The empty-state layout shows only when no rows remain after the update.
            if(list.size() > 0){
                rl_nodata.setVisibility(View.GONE);
            }else{
                rl_nodata.setVisibility(View.VISIBLE);
            }
        }else if(TextUtils.equals(method,"removeDynamic")){
            if(activity != null){
                activity.closeLoading();
            }
            // selectData and selectPosition both come from the last down callback and must refer
            // to the same row.
            list.remove(selectData);
            // A single removal notice lets the rows below shift up without rebinding the whole
            // list.
            adapter.notifyItemRemoved(selectPosition);
        }
    }

    @Override
    public void error(String method, String message) {
        if(activity != null){
            activity.closeLoading();
        }
        // The list is left unchanged, and a toast appears only for a non-empty message.
        if(!TextUtils.isEmpty(message)){
            ToastUtils.showShortToast(message);
        }
    }



    int selectPosition;
    DynamicStateBean.RowsBean selectData;
    DynamicStatePresenter dynamicStatePresenter = new DynamicStatePresenter(this);

    /**
     * Sticky and typed as Object, so it runs on the main thread for every event. It acts only on a
     * MyPublicRefEventBus whose type is "0", and ignores other types.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(Object event) {
        if(event instanceof MyPublicRefEventBus){
            MyPublicRefEventBus bus = (MyPublicRefEventBus)event;
            if(TextUtils.equals(bus.getType(),"0")){
                pageNum = 1;
                questData();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
