/*
 * Shows the current user's own market listings in a pull-to-refresh list and lets them delete,
 * take down, put back up or edit each one. Listings are fetched through MarketPresenter, as the
 * recommend page when type is "2" and the old page otherwise, and come back through success(),
 * which tells results apart by method name. Each row action first stores the row and its position
 * in selectRowsBean and selectPosition, then opens a confirmation dialog whose confirm button
 * sends the request with that row's id. The matching success branch then changes the shared list
 * at that position. The list reloads on every onResume and on any GoodsUpdateEventBus event, with
 * EventBus registered when the view is created and unregistered when it is destroyed.
 */
package com.company.schoolsv.ui.fragment.mypublic;

import android.content.Intent;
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
import com.company.schoolsv.bean.MarketBean;
import com.company.schoolsv.bean.event.GoodsUpdateEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.market.IMarketView;
import com.company.schoolsv.mvp.market.MarketPresenter;
import com.company.schoolsv.ui.MyPublicActivity;
import com.company.schoolsv.ui.PublicGoodsActivity;
import com.company.schoolsv.ui.adapter.MyPublicAdapter;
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

public class MyPublicFragment extends Fragment implements IMarketView {
    /**
     * Bundle key that newInstance writes the type under and onCreate reads it back from.
     */
    private static final String DEFAULT = "default";
    /**
     * Stays null when no arguments were set; any value other than "2" chooses the old-page request
     * and edit type "1".
     */
    private String type;//推荐为"2"
    private View view;
    RecyclerView rcv;
    MyPublicAdapter adapter;
    /**
     * The adapter is built on this same list object, so success() only clears, refills or mutates
     * it in place and then notifies the adapter.
     */
    List<MarketBean.RowsBean> list = new ArrayList<>();

    SmartRefreshLayout public_refreshLayout;
    RelativeLayout rl_nodata;
    /**
     * One dialog instance serves delete, take-down and put-up; each init call replaces its text
     * and listener before showing.
     */
    MessageDialog messageDialog = new MessageDialog();
    /**
     * The presenter is handed this fragment as its view, so request results return through
     * success() and error().
     */
    MarketPresenter marketPresenter = new MarketPresenter(this);
    /**
     * Written by goodsDelete, goodsSold and goodsSoldUp before their dialog opens, and read by
     * success() to find the row to change.
     */
    int selectPosition;
    /**
     * Left null when the host is not MyPublicActivity, which is why every showLoading and
     * closeLoading call is guarded.
     */
    MyPublicActivity activity;
    /**
     * Its id is what the dialog's confirm button sends to the presenter.
     */
    MarketBean.RowsBean selectRowsBean;

    public MyPublicFragment() {
        // Required empty public constructor
    }

    public static MyPublicFragment newInstance(String type) {
        MyPublicFragment fragment = new MyPublicFragment();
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
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my_public, container, false);
        if (getActivity() instanceof MyPublicActivity) {
            activity = (MyPublicActivity) getActivity();
        }
        setView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching here also picks up changes made after returning from the edit screen.
        setData();
    }

    private void setView() {
        // Registration happens each time a view is created and is balanced by the unregister in
        // onDestroyView.
        EventBus.getDefault().register(this);//注册
        rl_nodata = view.findViewById(R.id.rl_nodata);
        public_refreshLayout = view.findViewById(R.id.public_refreshLayout);
        public_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The refresh indicator is closed at once; the host's loading indicator, shown by
                // setData, covers the request instead.
                public_refreshLayout.finishRefresh();
                setData();
            }
        });
        public_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more only ends the gesture; no further page is requested.
                public_refreshLayout.finishLoadMore();
            }
        });
        rcv = view.findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Row buttons report the row and its adapter position; delete, down and up go through
        // confirmation dialogs, while edit opens the editor directly.
        adapter = new MyPublicAdapter(getActivity(), list, new MyPublicAdapter.ControlCallBack() {
            @Override
            public void down(MarketBean.RowsBean rowsBean, int pos) {
                goodsSold(rowsBean, pos);
            }

            @Override
            public void up(MarketBean.RowsBean rowsBean, int pos) {
                goodsSoldUp(rowsBean, pos);
            }

            @Override
            public void edit(MarketBean.RowsBean rowsBean, int pos) {
                Intent intent = new Intent(getActivity(), PublicGoodsActivity.class);
                // Recommend type "2" opens the editor with type "0", any other type with "1"; the
                // row is passed as "data" with isEdit true.
                if (TextUtils.equals("2", type)) {
                    intent.putExtra("type", "0");
                } else {
                    intent.putExtra("type", "1");
                }
                intent.putExtra("data", rowsBean);
                intent.putExtra("isEdit", true);
                startActivity(intent);

            }

            @Override
            public void delete(MarketBean.RowsBean rowsBean, int pos) {
                goodsDelete(rowsBean, pos);
            }
        });
        rcv.setAdapter(adapter);
    }

    private void goodsDelete(MarketBean.RowsBean rowsBean, int pos) {
        selectRowsBean = rowsBean;
        selectPosition = pos;
        initDeleteDialog();
    }

    public void initDeleteDialog() {
        messageDialog.initMessageView(getActivity(), "提示", "是否删除该商品？", "确定", "取消", new MessageDialog.onDialogClickListener() {
            @Override
            public void click(View view) {
                if (activity != null) {
                    activity.showLoading();
                }
                // The dialog closes as soon as the request is sent; the outcome arrives in
                // success() as "removeGoods" or in error().
                marketPresenter.removeGoods(getActivity(), selectRowsBean.getId());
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

    //下架
    public void initDownDialog() {
        messageDialog.initMessageView(getActivity(), "提示", "是否下架该商品？", "确定", "取消", new MessageDialog.onDialogClickListener() {
            @Override
            public void click(View view) {
                if (activity != null) {
                    activity.showLoading();
                }
                // Answered in success() under the name "goodsSold".
                marketPresenter.goodsSold(getActivity(), selectRowsBean.getId());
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

    //上架
    public void initUpDialog() {
        messageDialog.initMessageView(getActivity(), "提示", "是否上架该商品？", "确定", "取消", new MessageDialog.onDialogClickListener() {
            @Override
            public void click(View view) {
                if (activity != null) {
                    activity.showLoading();
                }
                // Answered in success() under the name "goodSoldUp".
                marketPresenter.goodSoldUp(getActivity(), selectRowsBean.getId());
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

    /**
     * Shows loading before the request; success() or error() closes it.
     */
    private void setData() {
        if (activity != null) {
            activity.showLoading();
        }
        if (TextUtils.equals("2", type)) {
            questRecommendData();
        } else {
            questOldData();
        }
    }

    private void questRecommendData() {
        // Both trailing arguments are passed as empty strings.
        marketPresenter.myRecommendPage(getActivity(), "", "");
    }

    private void questOldData() {
        marketPresenter.myOldPage(getActivity(), "", "");
    }

    private void goodsSold(MarketBean.RowsBean rowsBean, int pos) {
        selectRowsBean = rowsBean;
        selectPosition = pos;
        initDownDialog();
    }

    private void goodsSoldUp(MarketBean.RowsBean rowsBean, int pos) {
        selectRowsBean = rowsBean;
        selectPosition = pos;
        initUpDialog();
    }

    /**
     * The method strings must match the names the presenter reports. For example, confirming
     * take-down on row 3 leads to "goodsSold", which sets row 3's status to 2 and redraws only
     * that row.
     */
    @Override
    public void success(String method, BaseData data) {
        if (TextUtils.equals(method, "myRecommendPage")) {
            if (activity != null) {
                activity.closeLoading();
            }
            // The two page branches expect a MarketBean and replace the whole list with its rows.
            MarketBean bean = (MarketBean) data;
            list.clear();
            list.addAll(bean.getRows());
            adapter.notifyDataSetChanged();
            // An empty result shows the no-data view in place of the list.
            if (list.size() > 0) {
                rl_nodata.setVisibility(View.GONE);
            } else {
                rl_nodata.setVisibility(View.VISIBLE);
            }
        } else if (TextUtils.equals(method, "myOldPage")) {
            if (activity != null) {
                activity.closeLoading();
            }
            MarketBean bean = (MarketBean) data;
            list.clear();
            list.addAll(bean.getRows());
            adapter.notifyDataSetChanged();
            if (list.size() > 0) {
                rl_nodata.setVisibility(View.GONE);
            } else {
                rl_nodata.setVisibility(View.VISIBLE);
            }
        } else if (TextUtils.equals(method, "goodsSold")) {
            if (activity != null) {
                activity.closeLoading();
            }
            list.get(selectPosition).setStatus(2);
            adapter.notifyItemChanged(selectPosition);
            if (list.size() > 0) {
                rl_nodata.setVisibility(View.GONE);
            } else {
                rl_nodata.setVisibility(View.VISIBLE);
            }
        } else if (TextUtils.equals(method, "goodSoldUp")) {
            if (activity != null) {
                activity.closeLoading();
            }
            // Putting a row back up sets its status to 0.
            list.get(selectPosition).setStatus(0);
            adapter.notifyItemChanged(selectPosition);
            if (list.size() > 0) {
                rl_nodata.setVisibility(View.GONE);
            } else {
                rl_nodata.setVisibility(View.VISIBLE);
            }
        } else if (TextUtils.equals(method, "removeGoods")) {
            if (activity != null) {
                activity.closeLoading();
            }
            // With rows 0–2 and selectPosition 1, rows 0 and 2 remain and the adapter animates the
            // removal at position 1; if the list empties, the no-data view appears.
            list.remove(selectPosition);
            adapter.notifyItemRemoved(selectPosition);
            if (list.size() > 0) {
                rl_nodata.setVisibility(View.GONE);
            } else {
                rl_nodata.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Any failed request closes loading and leaves the list unchanged; a toast appears only for a
     * non-empty message.
     */
    @Override
    public void error(String method, String msg) {
        if (activity != null) {
            activity.closeLoading();
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(msg);
        }
    }

    /**
     * Because the subscription is sticky, an update event posted before registration is still
     * delivered when setView registers, causing a reload on the main thread; other event types are
     * ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Object event) {
        if (event instanceof GoodsUpdateEventBus) {
            setData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in setView.
        EventBus.getDefault().unregister(this);//解绑
    }
}
