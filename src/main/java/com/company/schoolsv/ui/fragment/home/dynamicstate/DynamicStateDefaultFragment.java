/*
 * Shows a paged feed of posts in a pull-to-refresh layout, with a banner of notices above it.
 * Creating the view, pulling down and pulling up each ask the presenter for the notices and for
 * page pageIndex of the feed. Replies come back through success, keyed by the presenter's method
 * name, or through error. Both close the host activity's loading view. Feed rows live in list,
 * which is handed to the adapter, so each change to list is followed by the matching notify call.
 * Events from the default EventBus, received between onCreateView and onDestroyView, update
 * favourite, follow and comment-count state in those rows in place, or start a full refresh.
 */
package com.company.schoolsv.ui.fragment.home.dynamicstate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.bean.BannerImageBean;
import com.company.schoolsv.bean.DynamicStateBannerBean;
import com.company.schoolsv.bean.DynamicStateBean;
import com.company.schoolsv.bean.event.DyCommentsTotalEventBus;
import com.company.schoolsv.bean.event.DynamicStateFollowUpdateEventBus;
import com.company.schoolsv.bean.event.DynamicStateUpdateEventBus;
import com.company.schoolsv.bean.event.favorite.FavoriteCancelEventBus;
import com.company.schoolsv.bean.event.favorite.FavoriteEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.dynamicstate.DynamicStatePresenter;
import com.company.schoolsv.mvp.dynamicstate.IDynamicStateView;
import com.company.schoolsv.ui.HomeActivity;
import com.company.schoolsv.ui.NoticShowActivity;
import com.company.schoolsv.ui.adapter.BannerImageAdapter;
import com.company.schoolsv.ui.adapter.DynamicStateAdapter;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicStateDefaultFragment extends Fragment implements IDynamicStateView {

    private View view;
    NestedScrollView nsv;
    CardView cv_banner;
    private Banner banner;
    SmartRefreshLayout dsd_refreshLayout;
    RecyclerView rcv;
    DynamicStateAdapter adapter;
    RelativeLayout rl_nodata;
    /**
     * Null unless the host is a HomeActivity, which is why every loading call checks it first.
     */
    HomeActivity activity;

    /**
     * Slides built from the latest notice reply; cleared each time one arrives.
     */
    List<BannerImageBean> mDatas = new ArrayList<>();
    /**
     * Feed rows from all loaded pages. It is given to the adapter in setView and filled or
     * replaced in success.
     */
    List<DynamicStateBean.RowsBean> list = new ArrayList<>();
    /**
     * One-based page of the latest feed request. Page 1 makes success replace the list; any higher
     * page appends to it.
     */
    int pageIndex = 1;
    /**
     * Built with this fragment as its view, so its results arrive in success and error.
     */
    DynamicStatePresenter dynamicStatePresenter = new DynamicStatePresenter(this);

    private static final String DEFAULT = "default";
    private String type;

    public DynamicStateDefaultFragment() {
        // Required empty public constructor
    }

    /**
     * Only type goes into the arguments, under DEFAULT, and onCreate reads it back into the field.
     */
    public static DynamicStateDefaultFragment newInstance(String type, String param2) {
        DynamicStateDefaultFragment fragment = new DynamicStateDefaultFragment();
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
        // These creators are static on SmartRefreshLayout, so they set the default header and
        // footer for refresh layouts created afterwards, not only this one. The header takes its
        // colours from two colour resources, and the footer's drawable size is 20.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            layout.setPrimaryColorsId(R.color.w_default, R.color.unselect);
            return new ClassicsHeader(context);
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
            return new ClassicsFooter(context).setDrawableSize(20);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_dynamic_state_default, container, false);
        if (getActivity() instanceof HomeActivity) {
            activity = (HomeActivity) getActivity();
        }
        setView();
        // Paired with the unregister in onDestroyView, so events only reach this fragment while
        // its view exists. Registered after setView: a sticky event is delivered during register.
        EventBus.getDefault().register(this);
        // Sends the first banner and feed requests as soon as the view is built; their results
        // arrive later in success.
        setData();
        return view;
    }

    private void setView() {
        nsv = view.findViewById(R.id.nsv);
        cv_banner = view.findViewById(R.id.cv_banner);
        banner = view.findViewById(R.id.dsd_banner);
        // Ties the banner to the view's lifecycle rather than the fragment's, so its looping
        // follows the view being shown and destroyed.
        banner.addBannerLifecycleObserver(getViewLifecycleOwner());
        rl_nodata = view.findViewById(R.id.rl_nodata);
        dsd_refreshLayout = view.findViewById(R.id.dsd_refreshLayout);
        dsd_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The pull indicator closes at once, and the activity's loading view shows
                // progress instead. The feed restarts at page 1 and the banner is fetched again.
                dsd_refreshLayout.finishRefresh();
                pageIndex = 1;
                setData();
            }
        });
        dsd_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number goes up before setData, so the request asks for the next page.
                // The banner is requested again as well.
                dsd_refreshLayout.finishLoadMore();
                pageIndex += 1;
                setData();
            }
        });
        rcv = view.findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // From here on, code edits list and then tells the adapter which range changed.
        adapter = new DynamicStateAdapter(getActivity(), list);
        rcv.setAdapter(adapter);
    }

    private void setData() {
        questBanner();
        questData();
    }

    private void questBanner() {
        dynamicStatePresenter.dynamicNotice(getActivity());
    }

    private void questData() {
        if (activity != null) {
            // The loading view opened here is closed in success for "hotDynamic" or in error.
            activity.showLoading();
        }
        // Coordinates saved under "lat" and "long" are sent as text, empty if none were saved. The
        // page goes as text too, so pageIndex 3 becomes "3", with the page size fixed at "20".
        String latitude = SPUtil.getString(getActivity(), "lat", "");
        String longitude = SPUtil.getString(getActivity(), "long", "");
        dynamicStatePresenter.hotDynamic(getActivity(), "", latitude, longitude, pageIndex + "", "20");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The parameter is Object, so this one method receives every event posted on the default bus
     * and sorts them by type. Sticky events are replayed during register. Delivery is on the main
     * thread, so views and list can be touched directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Object event) {
        // Favourite state belongs to one post, so rows are matched by post id and only their flag
        // changes.
        if (event instanceof DynamicStateUpdateEventBus) {
            DynamicStateUpdateEventBus bus = (DynamicStateUpdateEventBus) event;
            DynamicStateBean.RowsBean rowsBean = bus.getRowsBean();
            for (DynamicStateBean.RowsBean row : list) {
                if (TextUtils.equals(row.getId(), rowsBean.getId())) {
                    row.setCurrentFavorite(rowsBean.isCurrentFavorite());
                }
            }
        } else if (event instanceof DynamicStateFollowUpdateEventBus) {
            DynamicStateFollowUpdateEventBus bus = (DynamicStateFollowUpdateEventBus) event;
            // Follow state belongs to an author, so every row with a matching user id is updated.
            // All rows are then rebound with the "child" payload.
            for (DynamicStateBean.RowsBean rowsBean : list) {
                if (TextUtils.equals(rowsBean.getUserId(), bus.getRowsBean().getUserId())) {
                    rowsBean.setCurrentFollow(bus.getRowsBean().isCurrentFollow());
                }
            }
            adapter.notifyItemRangeChanged(0, list.size(), "child");
        } else if (event instanceof FavoriteCancelEventBus) {
            // A cancelled favourite carries only a target id, and matching rows have their flag
            // cleared.
            FavoriteCancelEventBus bus = (FavoriteCancelEventBus) event;
            for (DynamicStateBean.RowsBean rowsBean : list) {
                if (TextUtils.equals(rowsBean.getId(), bus.getTargetId())) {
                    rowsBean.setCurrentFavorite(false);
                }
            }
        }

        // This second chain runs whether or not the first one matched.
        if (event instanceof FavoriteEventBus) {
            FavoriteEventBus bus = (FavoriteEventBus) event;
            for (DynamicStateBean.RowsBean rowsBean : list) {
                if (TextUtils.equals(rowsBean.getId(), bus.getTargetId())) {
                    rowsBean.setCurrentFavorite(true);
                }
            }
        } else if (event instanceof com.company.schoolsv.bean.event.updateData.DynamicStateUpdateEventBus) {
            dsd_refreshLayout.autoRefresh();
        } else if (event instanceof DyCommentsTotalEventBus) {
            // A new comment total replaces the stored count on the row with the same id, and only
            // that position is rebound.
            DyCommentsTotalEventBus bean = (DyCommentsTotalEventBus) event;
            for (int i = 0; i < list.size(); i++) {
                DynamicStateBean.RowsBean rowsBean = list.get(i);
                if (TextUtils.equals(rowsBean.getId(), bean.getId())) {
                    com.company.schoolsv.utils.TextUtils.getNum(rowsBean.getXyTargetCount().getCommentCount());
                    rowsBean.getXyTargetCount().setCommentCount(bean.getTotal());
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void success(String methodsName, BaseData baseBean) {
        // methodsName tells which presenter call finished; other names fall through unhandled.
        if (TextUtils.equals(methodsName, "hotDynamic")) {
            if (activity != null) {
                activity.closeLoading();
            }
            DynamicStateBean bean = (DynamicStateBean) baseBean;
            // On page 1 the removal is announced while list still has its old size, then list is
            // cleared and the scroll view jumps to the top.
            if (pageIndex == 1) {
                adapter.notifyItemRangeRemoved(0, list.size());
                list.clear();
                nsv.scrollTo(0, 0);
            }
            // New rows are announced by range. With 20 rows shown and a page of 15 arriving, size
            // is 20, so items 20 to 34 are inserted.
            int size = list.size();
            list.addAll(bean.getRows());
            // The no-data panel shows only when the whole list is empty. An empty later page keeps
            // the existing rows and inserts a range of zero.
            if (list.size() > 0) {
                rl_nodata.setVisibility(View.GONE);
                adapter.notifyItemRangeInserted(size, list.size() - size);
            } else {
                rl_nodata.setVisibility(View.VISIBLE);
            }
        } else if (TextUtils.equals(methodsName, "dynamicNotice")) {
            // Notices without an attachment are skipped. Each kept notice gives its first
            // attachment's URL as a slide, so slide i and entry i of the local list refer to the
            // same notice.
            mDatas.clear();
            // This local shadows the feed field: the notices shown, in the banner's order, for
            // the click handler below.
            List<DynamicStateBannerBean.DataBean> list = new ArrayList<>();
            for (DynamicStateBannerBean.DataBean bean : ((DynamicStateBannerBean) baseBean).getData()) {
                if (bean.getSysAttachList().size() > 0) {
                    list.add(bean);
                    mDatas.add(new BannerImageBean(bean.getSysAttachList().get(0).getUrl()));
                }
            }
            // With no slides the banner card is hidden. Otherwise slides get corner radius 15, a
            // 5000 ms loop and a circle indicator.
            if (mDatas.size() > 0) {
                cv_banner.setVisibility(View.VISIBLE);
                banner.setAdapter(new BannerImageAdapter(getActivity(), mDatas))
                        .setBannerRound(15)
                        .setLoopTime(5000)
                        .setIndicator(new CircleIndicator(getActivity()))
                        .setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(Object data, int position) {
                                // A notice with an empty URL does nothing on click. Otherwise its
                                // title and URL go to NoticShowActivity as "title" and "path".
                                if (TextUtils.isEmpty(list.get(position).getUrl())) {
                                    return;
                                }
                                startActivity(new Intent(getActivity(), NoticShowActivity.class)
                                        .putExtra("title", list.get(position).getTitle())
                                        .putExtra("path", list.get(position).getUrl()));
                            }
                        });
            } else {
                cv_banner.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void error(String methodsName, String msg) {
        // Any failed call, banner or feed, closes the loading view. The message is toasted only
        // when it is not empty.
        if (activity != null) {
            activity.closeLoading();
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(msg);
        }
    }
}
