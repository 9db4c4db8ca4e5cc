/*
 * Shows one vertical short-video feed, either videos from followed users or recommended videos,
 * chosen by the type argument "0" or "1". setView binds a ViewPager2 and its adapter to the shared
 * videoBeans list; setData asks a presenter for a page, and success either replaces or extends
 * that list depending on pageIndex. Page selection starts playback, reports a view and loads the
 * next page, but only while this feed's type matches the activity's selected tab. EventBus events
 * from other screens patch follow, favorite, avatar and comment-count fields in place, or reload
 * or trim the feed.
 */
package com.company.schoolsv.ui.fragment.home.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.bean.VideoBean;
import com.company.schoolsv.bean.event.CommentTotalEventBus;
import com.company.schoolsv.bean.event.DynamicStateFollowUpdateEventBus;
import com.company.schoolsv.bean.event.LoginEventBus;
import com.company.schoolsv.bean.event.LoginOutEventBus;
import com.company.schoolsv.bean.event.UserFollowEventBus;
import com.company.schoolsv.bean.event.UserInfoEventBus;
import com.company.schoolsv.bean.event.WXOpenEventBus;
import com.company.schoolsv.bean.event.favorite.FavoriteCancelEventBus;
import com.company.schoolsv.bean.event.favorite.FavoriteEventBus;
import com.company.schoolsv.bean.event.follow.FollowCancelEventBus;
import com.company.schoolsv.bean.event.follow.FollowEventBus;
import com.company.schoolsv.bean.event.updateData.HomeUpdateEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.other.IOtherView;
import com.company.schoolsv.mvp.other.OtherPresenter;
import com.company.schoolsv.mvp.video.IVideoView;
import com.company.schoolsv.mvp.video.VideoPresenter;
import com.company.schoolsv.ui.HomeActivity;
import com.company.schoolsv.ui.LoginActivity;
import com.company.schoolsv.ui.adapter.ShortVideoExoPlayAdapter;
import com.company.schoolsv.ui.adapter.ShortVideoExoPlayAdapter.RecyclerHolder;
import com.company.schoolsv.utils.HttpValueUtils;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both presenters report back through success and error, where the tag string tells the requests
 * apart.
 */
public class HomePagerFragment extends Fragment implements IOtherView, IVideoView {


    private View view;
    RecyclerView recyclerView;
    ViewPager2 videoViewPager;
    ShortVideoExoPlayAdapter adapter;
    /**
     * The adapter is built over this same list in setView, so each change made to it here is
     * followed by an adapter notify call to keep the pager in step.
     */
    List<VideoBean.DataBean> videoBeans = new ArrayList<>();
    /**
     * Reassigned by the scroll callbacks, onResume, startPlay and stopPlay; each use reads the
     * value it has just looked up.
     */
    RecyclerHolder holder;
    /**
     * Index of the page last selected in the pager; play, pause and resume use it, and a shared
     * video from videoInfo is inserted at it.
     */
    int selectPosition = 0;
    HomeActivity activity;
    TextView tv_login_jump;
    RelativeLayout rl_login;
    RelativeLayout rl_nodata;
    SwipeRefreshLayout srl;
    /**
     * One-based page to request next: 1 makes success replace the list, a larger value makes it
     * append, and error steps it back after a failed later page.
     */
    int pageIndex = 1;
    OtherPresenter otherPresenter = new OtherPresenter(this);
    VideoPresenter videoPresenter = new VideoPresenter(this);
    public int visibleCount;
    public int firstVisibleItem;
    public int lastVisibleItem;

    private static final String TYPE = "type";

    /**
     * "0" for the followed feed and "1" for the recommended feed; compared as text with
     * HomeActivity.newIns.selectPosition to decide whether this feed is the selected tab.
     */
    private String homeType;

    public HomePagerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param type Parameter 1.
     * @return A new instance of fragment HomePagerFragment.
     */
    public static HomePagerFragment newInstance(String type) {
        HomePagerFragment fragment = new HomePagerFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle, which the framework restores when it recreates the
        // fragment, so onCreate can always read the type back.
        args.putString(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments homeType stays null, and setData then requests nothing.
            homeType = getArguments().getString(TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_home_pager, container, false);
        setView();
        // Registration here is paired with unregister in onDestroyView, so each recreated view
        // registers once. It follows setView: a sticky event is delivered during register.
        EventBus.getDefault().register(this);
        setData();
        return view;
    }

    /**
     * The followed feed loads only for a logged-in user and otherwise shows the login prompt; the
     * recommended feed shows the activity's loader, which success or error closes. It requests
     * whatever pageIndex holds, so it also serves next-page loads from onPageSelected.
     */
    public void setData() {
        //0为关注标签、1为推荐标签
        if (TextUtils.equals(homeType, "0")) {
            if (BaseApplication.newIns.isLogin) {
                rl_login.setVisibility(View.GONE);
                questFollowData();
            } else {
                rl_login.setVisibility(View.VISIBLE);
            }

        } else if (TextUtils.equals(homeType, "1")) {
            activity.showLoading();
            questRecommendData();
        }
    }

    /**
     * Records the selected video on the activity and plays it; it relies on that page's view
     * holder being laid out. With an empty list, the no-data view appears only for a logged-in
     * user.
     */
    public void startPlay() {
        if (videoBeans.size() > 0) {
            HomeActivity.newIns.currentVideo = videoBeans.get(selectPosition);
            holder = (RecyclerHolder) recyclerView.findViewHolderForLayoutPosition(selectPosition);
            holder.playerView.startPlayLogic();
            rl_nodata.setVisibility(View.GONE);
        } else {
            //登录后 没数据显示暂无数据、未登录不显示暂无数据
            if (BaseApplication.newIns.isLogin) {
                rl_nodata.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Pauses only the selected page's player; other pages kept offscreen are left alone.
     */
    public void stopPlay() {
        if (videoBeans.size() > 0) {
            holder = (RecyclerHolder) recyclerView.findViewHolderForLayoutPosition(selectPosition);
            holder.playerView.onVideoPause();
        }
    }

    /**
     * Stored app id, user id and coordinates are sent with empty strings for missing values, 20
     * videos per page; the reply is handled in success under "getRecommendVideo".
     */
    public void questRecommendData() {
        String appid = HttpValueUtils.getAppid(getActivity());
        String userId = SPUtil.getString(getActivity(), "userId", "");
        String lat = SPUtil.getString(getActivity(), "lat", "");
        // Longitude is stored under the key "long".
        String lng = SPUtil.getString(getActivity(), "long", "");
        videoPresenter.getRecommendVideo(getActivity(), appid, userId, "", lat, lng, pageIndex + "", "20");
    }

    /**
     * The reply is handled in success under "videoInfo", which inserts the video at the selected
     * position.
     */
    public void questVideoData(String videoId) {
        videoPresenter.videoInfo(getActivity(), videoId);
    }

    /**
     * Unlike the recommended request, this sends no app id or user id, only coordinates, the page
     * and a size of 20.
     */
    public void questFollowData() {
        String lat = SPUtil.getString(getActivity(), "lat", "");
        String lng = SPUtil.getString(getActivity(), "long", "");
        videoPresenter.getFollowVideo(getActivity(), "", lat, lng, pageIndex + "", "20");
    }

    /**
     * 相关View初始化
     */
    public void setView() {
        // The host activity must be a HomeActivity, or this cast throws.
        activity = (HomeActivity) getActivity();
        rl_login = view.findViewById(R.id.rl_login);
        tv_login_jump = view.findViewById(R.id.tv_login_jump);
        tv_login_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        rl_nodata = view.findViewById(R.id.rl_nodata);
        srl = view.findViewById(R.id.srl);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes success replace the list. Any type other than "0"
                // refreshes as recommended, while setData needs exactly "1".
                pageIndex = 1;
                if (TextUtils.equals(homeType, "0")) {
                    questFollowData();
                } else {
                    questRecommendData();
                }
            }
        });
        videoViewPager = view.findViewById(R.id.videoViewPager);
        adapter = new ShortVideoExoPlayAdapter(getActivity(), videoBeans);
        // Keeps up to 100 pages on each side of the current one attached, so
        // findViewHolderForLayoutPosition can still return holders for nearby pages.
        videoViewPager.setOffscreenPageLimit(100);
        videoViewPager.setAdapter(adapter);
        // ViewPager2's first child is its internal RecyclerView; it is kept so view holders can be
        // looked up by position.
        recyclerView = (RecyclerView) videoViewPager.getChildAt(0);
        //ViewPager滑动监听
        videoViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                //记录下一页的holder
                holder = (RecyclerHolder) recyclerView.findViewHolderForLayoutPosition(position + 1);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (videoBeans.size() == 0) {
                    // Selection callbacks can arrive while the list is empty, where get(position)
                    // would throw.
                    return;
                }
                selectPosition = position;
                //获取当前页的holder
                holder = (RecyclerHolder) recyclerView.findViewHolderForLayoutPosition(position);
                Log.e("习仓促错错寻做", homeType + "@@@@@@" + HomeActivity.newIns.selectPosition);
                //当前标签为选中状态、才启动播放
                if (TextUtils.equals(homeType, HomeActivity.newIns.selectPosition + "")) {
                    // The activity keeps the selected feed's video on screen so other screens can
                    // reach it.
                    HomeActivity.newIns.currentVideo = videoBeans.get(position);
                    // A feed that reloads while Home is hidden neither plays nor counts a view.
                    if (HomeActivity.newIns.isHome) {
                        // The holder is null while the page is not laid out yet; playback is
                        // then skipped.
                        if (holder != null) {
                            holder.playerView.startPlayLogic();
                        }
                        browse(selectPosition);
                    }
                    //滑到最后一条时加载下一页
                    if (position == videoBeans.size() - 1) {
                        // For example, with 20 videos loaded, selecting position 19 moves
                        // pageIndex to 2; setData requests page 2 and success appends it from
                        // index 20.
                        pageIndex++;
                        setData();
                    }
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        //关闭ijk默认日志打印
        IjkPlayerManager.setLogLevel(8);

    }

    @Override
    public void onResume() {
        // Playback resumes only if Home is shown, this feed is the selected tab and there is
        // something to play; a holder not yet laid out is skipped.
        super.onResume();
        //如果首页展示了、当前为选中状态、才启动播放
        if (HomeActivity.newIns.isHome && TextUtils.equals(homeType, HomeActivity.newIns.selectPosition + "") && videoBeans.size() > 0) {
            holder = (RecyclerHolder) recyclerView.findViewHolderForLayoutPosition(selectPosition);
            if (holder != null) {
                holder.playerView.startPlayLogic();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the activity's isMessage flag is set, the global pause is skipped and players keep
        // their state.
        if (HomeActivity.newIns.isMessage) {
            return;
        }
        // Pauses every player the manager controls, not only this feed's.
        GSYVideoManager.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every video the manager holds, across all feeds.
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the register in onCreateView so a destroyed view gets no events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 上报浏览
     */
    private void browse(int position) {
        VideoBean.DataBean dataBean = videoBeans.get(position);
        String userId = SPUtil.getString(getActivity(), "userId", "");
        // Reports the video id, its author's id and the stored user id, with "1" passed as given.
        otherPresenter.browse(getActivity(), dataBean.getId(), "1", dataBean.getUserId(), userId);
    }

    /**
     * One subscriber takes every posted object and branches on its type, on the main thread; being
     * sticky, the latest sticky event of a type is delivered at once on register. The chains are
     * split, so follow and favorite events are tested by separate if statements after the first
     * chain.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Object event) {
        if (event instanceof LoginEventBus) {
            // Login changes only the followed feed: it hides the prompt and fetches the page
            // pageIndex holds.
            if (TextUtils.equals(homeType, "1")) {
                return;
            } else {
                rl_login.setVisibility(View.GONE);
                questFollowData();
            }
        } else if (event instanceof UserInfoEventBus) {
            UserInfoEventBus userInfoEventBus = (UserInfoEventBus) event;
            // The new avatar is copied onto every video by this user; the "update" payload lets
            // the adapter rebind items partially.
            String avatar = userInfoEventBus.getMyUserBean().getAvatar();
            String userId = userInfoEventBus.getMyUserBean().getUserId();
            for (VideoBean.DataBean dataBean : videoBeans) {
                if (TextUtils.equals(userId, dataBean.getUserId())) {
                    dataBean.getSysUser().setAvatar(avatar);
                }
            }
            adapter.notifyItemRangeChanged(0, videoBeans.size(), "update");
            if (TextUtils.equals(homeType, "1")) {
                return;
            } else {
                rl_login.setVisibility(View.GONE);
            }
        } else if (event instanceof LoginOutEventBus) {
            if (TextUtils.equals(homeType, "1")) {
                return;
            } else {
                // Logout empties the followed feed; the removal is announced with the old size
                // before the list is cleared.
                pageIndex = 1;
                rl_login.setVisibility(View.VISIBLE);
                rl_nodata.setVisibility(View.GONE);
                adapter.notifyItemRangeRemoved(0, videoBeans.size());
                videoBeans.clear();
            }
        } else if (event instanceof HomeUpdateEventBus) {
            // Shows the refresh spinner and reloads from page 1; success or error stops it.
            srl.setRefreshing(true);
            if (TextUtils.equals(homeType, "1")) {
                pageIndex = 1;
                questRecommendData();
            } else {
                pageIndex = 1;
                questFollowData();
            }
        } else if (event instanceof UserFollowEventBus) {
            UserFollowEventBus userFollowEventBus = (UserFollowEventBus) event;
            // The recommended feed only flips the follow flag on the user's videos. The followed
            // feed reloads from page 1 on follow and drops that user's videos locally on unfollow.
            if (TextUtils.equals(homeType, "1")) {
                for (VideoBean.DataBean dataBean : videoBeans) {
                    if (TextUtils.equals(dataBean.getUserId(), userFollowEventBus.getUserId())) {
                        dataBean.setCurrentFollow(userFollowEventBus.isFollow());
                    }
                }
                adapter.notifyItemRangeChanged(0, videoBeans.size(), "update");
            } else {
                if (userFollowEventBus.isFollow()) {
                    pageIndex = 1;
                    questFollowData();
                } else {
                    // Matches are gathered first and removed after the loop, since removing while
                    // iterating the list would throw ConcurrentModificationException.
                    List<VideoBean.DataBean> removeList = new ArrayList<>();
                    for (VideoBean.DataBean dataBean : videoBeans) {
                        if (TextUtils.equals(dataBean.getUserId(), userFollowEventBus.getUserId())) {
                            removeList.add(dataBean);
                        }
                    }
                    videoBeans.removeAll(removeList);
                    adapter.notifyDataSetChanged();
                    if (videoBeans.size() == 0) {
                        rl_nodata.setVisibility(View.VISIBLE);
                    } else {
                        rl_nodata.setVisibility(View.GONE);
                    }
                }
            }

        } else if (event instanceof FollowCancelEventBus) {
            // Same as the unfollow path above: the flag is cleared in the recommended feed, the
            // user's videos are dropped from the followed feed.
            FollowCancelEventBus followCancelEventBus = (FollowCancelEventBus) event;
            if (TextUtils.equals(homeType, "1")) {
                for (VideoBean.DataBean dataBean : videoBeans) {
                    if (TextUtils.equals(dataBean.getUserId(), followCancelEventBus.getUserId())) {
                        dataBean.setCurrentFollow(false);
                    }
                }
                adapter.notifyItemRangeChanged(0, videoBeans.size(), "update");
            } else {
                List<VideoBean.DataBean> removeList = new ArrayList<>();
                for (VideoBean.DataBean dataBean : videoBeans) {
                    if (TextUtils.equals(dataBean.getUserId(), followCancelEventBus.getUserId())) {
                        removeList.add(dataBean);
                    }
                }
                videoBeans.removeAll(removeList);
                adapter.notifyDataSetChanged();
                if (videoBeans.size() == 0) {
                    rl_nodata.setVisibility(View.VISIBLE);
                } else {
                    rl_nodata.setVisibility(View.GONE);
                }

            }

        }
        // A follow sets the flag in the recommended feed and reloads the followed feed from page
        // 1.
        if (event instanceof FollowEventBus) {
            FollowEventBus followEventBus = (FollowEventBus) event;
            if (TextUtils.equals(homeType, "1")) {
                for (VideoBean.DataBean dataBean : videoBeans) {
                    if (TextUtils.equals(dataBean.getUserId(), followEventBus.getUserId())) {
                        dataBean.setCurrentFollow(true);
                    }
                }
                adapter.notifyItemRangeChanged(0, videoBeans.size(), "update");
            } else {
                pageIndex = 1;
                questFollowData();
            }
        }
        if (event instanceof FavoriteCancelEventBus) {
            FavoriteCancelEventBus favoriteCancelEventBus = (FavoriteCancelEventBus) event;
            // Favorites are matched by video id, not by author.
            for (VideoBean.DataBean dataBean : videoBeans) {
                if (TextUtils.equals(dataBean.getId(), favoriteCancelEventBus.getTargetId())) {
                    dataBean.setCurrentFavorite(false);
                }
            }
            adapter.notifyItemRangeChanged(0, videoBeans.size(), "update");
        }
        if (event instanceof FavoriteEventBus) {
            FavoriteEventBus favoriteEventBus = (FavoriteEventBus) event;
            for (VideoBean.DataBean dataBean : videoBeans) {
                if (TextUtils.equals(dataBean.getId(), favoriteEventBus.getTargetId())) {
                    dataBean.setCurrentFavorite(true);
                }
            }
            adapter.notifyItemRangeChanged(0, videoBeans.size(), "update");
        } else if (event instanceof DynamicStateFollowUpdateEventBus) {
            // The follow state comes from the event's row, so one handler covers both follow and
            // unfollow with the same split as UserFollowEventBus.
            DynamicStateFollowUpdateEventBus followUpdateEventBus = (DynamicStateFollowUpdateEventBus) event;
            if (TextUtils.equals(homeType, "1")) {
                for (VideoBean.DataBean dataBean : videoBeans) {
                    if (TextUtils.equals(dataBean.getUserId(), followUpdateEventBus.getRowsBean().getUserId())) {
                        dataBean.setCurrentFollow(followUpdateEventBus.getRowsBean().isCurrentFollow());
                    }
                }
                adapter.notifyItemRangeChanged(0, videoBeans.size(), "update");
            } else {
                if (followUpdateEventBus.getRowsBean().isCurrentFollow()) {
                    pageIndex = 1;
                    questFollowData();
                } else {
                    List<VideoBean.DataBean> removeList = new ArrayList<>();
                    for (VideoBean.DataBean dataBean : videoBeans) {
                        if (TextUtils.equals(dataBean.getUserId(), followUpdateEventBus.getRowsBean().getUserId())) {
                            removeList.add(dataBean);
                        }
                    }
                    videoBeans.removeAll(removeList);
                    adapter.notifyDataSetChanged();
                    if (videoBeans.size() == 0) {
                        rl_nodata.setVisibility(View.VISIBLE);
                    } else {
                        rl_nodata.setVisibility(View.GONE);
                    }
                }
            }
        } else if (event instanceof WXOpenEventBus) {
            WXOpenEventBus wxOpen = ((WXOpenEventBus) event);
            Log.e("微信分享回调", "首页传入==" + wxOpen.getType() + ";" + wxOpen.getId());
            // Only the recommended feed fetches the shared video, and only when an id is present.
            if (TextUtils.equals(homeType, "1")) {
                if (!TextUtils.isEmpty(wxOpen.getId())) {
                    questVideoData(wxOpen.getId());
                }

            }
        } else if (event instanceof CommentTotalEventBus) {
            CommentTotalEventBus commentTotalEventBus = (CommentTotalEventBus) event;
            for (int i = 0; i < videoBeans.size(); i++) {
                VideoBean.DataBean dataBean = videoBeans.get(i);
                // For example, a total of 12 stores "12" as the comment count and redraws that
                // item alone.
                if (TextUtils.equals(dataBean.getId(), commentTotalEventBus.getTargetId())) {

                    com.company.schoolsv.utils.TextUtils.getNum(
                            dataBean.getXyTargetCount().getCommentCount()
                    );
                    dataBean.getXyTargetCount().setCommentCount(commentTotalEventBus.getTotal() + "");
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void success(String tag, BaseData data) {
        // Both stop the spinner and the loader before touching the list.
        if (TextUtils.equals(tag, "getRecommendVideo")) {
            srl.setRefreshing(false);
            if (activity != null) {
                activity.closeLoading();
            }

            VideoBean videoBean = (VideoBean) data;
            // Size before any clearing is the insert start: with 20 videos on screen and page 2
            // returning 20 more, items 20 to 39 are reported as inserted.
            int dataCount = videoBeans.size();
            if (pageIndex == 1) {
                // Page 1 drops the old page views and items before the new page goes in.
                recyclerView.removeAllViews();
                videoBeans.clear();
                adapter.notifyDataSetChanged();
            }
            if (videoBean.getData().size() > 0) {
                videoBeans.addAll(videoBean.getData());
            }

            if (videoBeans.size() == 0) {
                rl_nodata.setVisibility(View.VISIBLE);
            } else {
                rl_nodata.setVisibility(View.GONE);
            }
            adapter.notifyItemRangeInserted(dataCount, videoBean.getData().size());

        } else if (TextUtils.equals(tag, "getFollowVideo")) {
            srl.setRefreshing(false);
            if (activity != null) {
                activity.closeLoading();
            }

            VideoBean videoBean = (VideoBean) data;

            int dataCount = videoBeans.size();
            if (pageIndex == 1) {
                recyclerView.removeAllViews();
                videoBeans.clear();
                adapter.notifyDataSetChanged();
            }
            // Stays 0 for an empty page, so the insert call then reports nothing.
            int videoDataCount = 0;
            if (videoBean.getData().size() > 0) {
                videoDataCount = videoBean.getData().size();
                videoBeans.addAll(videoBean.getData());
            }
            if (videoBeans.size() == 0) {
                rl_nodata.setVisibility(View.VISIBLE);
            } else {
                rl_nodata.setVisibility(View.GONE);
            }
            adapter.notifyItemRangeInserted(dataCount, videoDataCount);

        } else if (TextUtils.equals(tag, "videoInfo")) {
            VideoBean.DataBean dataBean = (VideoBean.DataBean) data;

            // The shared video takes the selected slot and pushes the current one down by one, so
            // the whole adapter is refreshed.
            videoBeans.add(selectPosition, dataBean);
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void error(String tag, String msg) {
        // Runs for every tag, so a failed request never leaves the spinner or loader showing.
        srl.setRefreshing(false);
        if (activity != null) {
            activity.closeLoading();
        }
        // A failed next page is asked for again when the last video is reached again. A failed
        // shared video asks for no page.
        if (pageIndex > 1 && !TextUtils.equals(tag, "videoInfo")) {
            pageIndex--;
        }
        // Failures with an empty message are silent.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(msg);
        }
    }
}
