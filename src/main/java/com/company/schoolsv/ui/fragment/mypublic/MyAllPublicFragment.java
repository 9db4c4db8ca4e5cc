/*
 * Shows MarketBean rows in a two-column grid through MarketAdapter, with pull-to-refresh and
 * load-more on a SmartRefreshLayout. The type from the arguments is kept in a field. The list
 * given to the adapter starts empty, and the grid shows whatever that list holds.
 */
package com.company.schoolsv.ui.fragment.mypublic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.bean.MarketBean;
import com.company.schoolsv.ui.adapter.MarketAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MyAllPublicFragment extends Fragment {

    private static final String DEFAULT = "default";
    RecyclerView rcv;
    SmartRefreshLayout market_refreshLayout;
    private String type;
    private View view;
    /**
     * Handed to MarketAdapter in setView; rows appear only once this list is filled and the
     * adapter is notified.
     */
    List<MarketBean.RowsBean> list = new ArrayList<>();
    MarketAdapter adapter;
    public static MyAllPublicFragment newInstance(String type) {
        MyAllPublicFragment fragment = new MyAllPublicFragment();
        Bundle bundle = new Bundle();
        bundle.putString(DEFAULT, type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // type stays null when no arguments were supplied.
        if (getArguments() != null) {
            type = getArguments().getString(DEFAULT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment_market_child layout must contain market_refreshLayout and rcv for the
        // lookups in setView.
        view = inflater.inflate(R.layout.fragment_market_child, container, false);
        setView();
        setData();
        return view;
    }

    private void setView() {
        market_refreshLayout = view.findViewById(R.id.market_refreshLayout);
        market_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Both gesture handlers end their animation at once and start no request.
                market_refreshLayout.finishRefresh();
            }
        });
        market_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                market_refreshLayout.finishLoadMore();
            }
        });

        rcv = view.findViewById(R.id.rcv);
        // Two columns per line, so positions 0 and 1 share the first line and positions 2 and 3
        // the second.
        rcv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new MarketAdapter(getActivity(),list);
        rcv.setAdapter(adapter);
    }

    private void setData() {
    }
}
