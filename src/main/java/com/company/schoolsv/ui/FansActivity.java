/*
 * Shows the current user's fans in a list and lets the user follow or unfollow each one. setView()
 * wires the back button, the refresh layout and the RecyclerView, and setData() then asks
 * UserPresenter for the fans page under a loading dialog. Both presenters report back through
 * success() or error(), keyed by a method name string. follow() picks follow or followCancel from
 * the row's current flag and remembers the row position. success() uses that position to flip the
 * row's flag and redraw only that item.
 */
package com.company.schoolsv.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.bean.FansBean;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.other.IOtherView;
import com.company.schoolsv.mvp.other.OtherPresenter;
import com.company.schoolsv.mvp.user.IUserView;
import com.company.schoolsv.mvp.user.UserPresenter;
import com.company.schoolsv.ui.adapter.FansAdapter;
import com.company.schoolsv.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class FansActivity extends BaseActivity implements IOtherView, IUserView {

    ImageView iv_fans_back;
    RecyclerView rcv;
    SmartRefreshLayout fans_refreshLayout;
    FansAdapter adapter;
    /**
     * Shared with FansAdapter by reference, so rows are changed in place here and the adapter is
     * then told to redraw.
     */
    List<FansBean.RowsBean>list=new ArrayList<>();
    /**
     * Both presenters get this activity as their view and call success() or error() on it.
     */
    OtherPresenter otherPresenter=new OtherPresenter(this);
    UserPresenter userPresenter=new UserPresenter(this);
    RelativeLayout rl_nodata;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_fans;
    }

    @Override
    protected void setView() {
        rl_nodata=findViewById(R.id.rl_nodata);
        iv_fans_back=findViewById(R.id.iv_fans_back);
        iv_fans_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        fans_refreshLayout=findViewById(R.id.fans_refreshLayout);
        // Both the refresh and load-more listeners end their spinner at once; neither gesture
        // requests any data.
        fans_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                fans_refreshLayout.finishRefresh();
            }
        });
        fans_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                fans_refreshLayout.finishLoadMore();
            }
        });
        rcv=findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(this));
        adapter=new FansAdapter(this,list);
        rcv.setAdapter(adapter);
    }
    @Override
    protected void setData() {
        questFansData();
    }

    private void questFansData() {
        showLoading();
        // The loading dialog opened above is closed in success() or error().
        userPresenter.fansPage(this,"");
    }

    @Override
    protected void onEventBus(Object object) {

    }
    /**
     * Position of the row passed to the latest follow() call; success() reads it to know which row
     * to update.
     */
    int selectPosition;
    public void follow(FansBean.RowsBean rowsBean,int position){
        showLoading();
        selectPosition=position;
        if (rowsBean.isCurrentFollow()){
            otherPresenter.followCancel(this,rowsBean.getUserId());
        }else {
            otherPresenter.follow(this,rowsBean.getUserId());
        }
    }

    @Override
    public void success(String method, BaseData object) {
        if (TextUtils.equals(method,"followCancel")){
            closeLoading();
            list.get(selectPosition).setCurrentFollow(false);
            adapter.notifyItemChanged(selectPosition);
            
        }else if (TextUtils.equals(method,"follow")){
            closeLoading();
            list.get(selectPosition).setCurrentFollow(true);
            adapter.notifyItemChanged(selectPosition);
        }else if (TextUtils.equals(method,"fansPage")){
            closeLoading();
            FansBean fansBean= (FansBean) object;
            // Rows are appended to what the list already holds, and the list is never cleared.
            list.addAll(fansBean.getRows());
            // With no rows at all, the no-data view is shown and the adapter is not notified, so
            // an empty first page leaves an empty list on screen.
            if (list.size()>0){
                rl_nodata.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }else {
                rl_nodata.setVisibility(View.VISIBLE);
            }
           
        }
    }

    @Override
    public void error(String method, String msg) {
        // Every failure closes the loading dialog; a toast appears only when the message is
        // non-empty.
        closeLoading();
        if (!TextUtils.isEmpty(msg)){
            ToastUtils.showShortToast(msg);
        }
    }
}
