/*
 * Lists the user's own videos grouped under the date part of each publish time, loaded in pages of
 * 20 through VideoPresenter.myVideo. Pull-to-refresh and a VideoRemoveEventBus event start again
 * from page 1, and load-more asks for the next page. The date list mirrors the dates of the groups
 * in list and decides whether a row joins an existing group or starts a new one.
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
import com.company.schoolsv.bean.MyAllVideoBean;
import com.company.schoolsv.bean.MyVideoBean;
import com.company.schoolsv.bean.event.video.VideoRemoveEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.video.IVideoView;
import com.company.schoolsv.mvp.video.VideoPresenter;
import com.company.schoolsv.ui.adapter.VideoAdapter;
import com.company.schoolsv.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ProductMoreActivity extends BaseActivity implements IVideoView {

    RelativeLayout rl_nodata;
    SmartRefreshLayout video_refreshLayout;
    RecyclerView rcv;
    ImageView iv_pm_back;
    VideoAdapter adapter;
    List<MyAllVideoBean> list = new ArrayList<>();
    /**
     * Page to request next; 1 means the answer replaces the groups, higher means it is appended.
     */
    int pageNum = 1;
    String pageSize = "20";
    VideoPresenter videoPresenter = new VideoPresenter(this);
    /**
     * Dates that already have a group in list; cleared together with setting pageNum to 1 before a
     * fresh load.
     */
    List<String> date = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_more;
    }

    @Override
    protected void setView() {

        rl_nodata = findViewById(R.id.rl_nodata);
        iv_pm_back = findViewById(R.id.iv_pm_back);
        iv_pm_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        video_refreshLayout = findViewById(R.id.video_refreshLayout);
        video_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Stops the pull animation at once; the loading dialog from questData covers the
                // request.
                video_refreshLayout.finishRefresh();
                pageNum = 1;
                date.clear();
                questData();
            }
        });
        video_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                video_refreshLayout.finishLoadMore();
                // Raised before the request; error() lowers it again if that page fails.
                pageNum += 1;
                questData();
            }
        });
        rcv = findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VideoAdapter(this , list);
        rcv.setAdapter(adapter);
    }

    private void questData() {
        showLoading();
        videoPresenter.myVideo(this ,"" ,  pageNum , pageSize);
    }

    @Override
    protected void setData() {
        questData();
    }

    @Override
    protected void onEventBus(Object event) {
        // A removed video reloads page 1 without showing the loading dialog.
        if (event instanceof VideoRemoveEventBus) {
            pageNum = 1;
            date.clear();
            videoPresenter.myVideo(this ,"" ,  pageNum , pageSize);
        }
    }


    @Override
    public void success(String method, BaseData baseData) {
        if (TextUtils.equals(method, "myVideo")) {
            closeLoading();
            MyVideoBean myVideoBean = (MyVideoBean) baseData;
            // list is cleared only when the answer is for page 1, so a refresh keeps the old
            // groups shown until new rows arrive.
            if (pageNum == 1) {
                list.clear();
            }
            for (MyVideoBean.RowsBean rowsBean : myVideoBean.getRows()) {
                // Example: rows at "A 9:00", "A 8:00" and "B 7:00" give group A with two rows and
                // group B with one; a row whose date was seen on an earlier page joins that page's
                // group.
                if (date.contains(getDate(rowsBean.getPublishTime()))) {
                    for (MyAllVideoBean myAllVideoBean : list) {
                        if (TextUtils.equals(myAllVideoBean.getDate(), getDate(rowsBean.getPublishTime()))) {
                            myAllVideoBean.getChildData().add(rowsBean);
                        }
                    }
                }else {
                    date.add(getDate(rowsBean.getPublishTime()));
                    MyAllVideoBean myAllVideoBean = new MyAllVideoBean();
                    myAllVideoBean.setDate(getDate(rowsBean.getPublishTime()));
                    myAllVideoBean.getChildData().add(rowsBean);
                    list.add(myAllVideoBean);
                }
            }
            if (list.size() > 0) {
                rl_nodata.setVisibility(View.GONE);
            }else {
                rl_nodata.setVisibility(View.VISIBLE);
            }
            // Redraws everything, since rows may join existing groups as well as new ones.
            adapter.notifyDataSetChanged();
        }

    }

    // part of the time string before the first space
    public String getDate(String time) {
        // The time must contain a space; without one indexOf gives -1 and substring throws.
        return time.substring(0,time.indexOf(" "));
    }

    @Override
    public void error(String method, String error) {
        closeLoading();
        // A failed next page is asked for again by the next pull. A failed first page leaves the
        // old groups listed, so their dates are known again.
        if (pageNum > 1) {
            pageNum--;
        } else {
            for (MyAllVideoBean group : list) {
                date.add(group.getDate());
            }
        }
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.showShortToast(error);
        }
    }
}
