/*
 * Shows either one short video in a full-screen player or an auto-scrolling image banner, chosen
 * by the int "type" extra that setView reads. For types 0, 3, 4 and 5, a bean passed as "data"
 * supplies the play URL, the cover, the school, author and text labels, and the counts. Type 1
 * plays a raw "path" extra, and any other value fills the banner from a serialized list. Video
 * types build a bottom share popup whose rows call OtherPresenter.userShare or, for the user's own
 * video, confirm a delete and call VideoPresenter.removeVideo. Both presenters report back through
 * success and error by tag, which either opens a web share or posts a removal event and closes the
 * screen.
 */
package com.company.schoolsv.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.bean.BannerImageBean;
import com.company.schoolsv.bean.CollectVideoBean;
import com.company.schoolsv.bean.MyVideoBean;
import com.company.schoolsv.bean.ShareBean;
import com.company.schoolsv.bean.VideoBean;
import com.company.schoolsv.bean.event.video.VideoRemoveEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.other.IOtherView;
import com.company.schoolsv.mvp.other.OtherPresenter;
import com.company.schoolsv.mvp.video.IVideoView;
import com.company.schoolsv.mvp.video.VideoPresenter;
import com.company.schoolsv.ui.adapter.PicShowImageAdapter;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.ShareUtils;
import com.company.schoolsv.utils.TextUtils;
import com.company.schoolsv.utils.ToastUtils;
import com.company.schoolsv.view.MessageDialog;
import com.company.schoolsv.view.SchoolSVCoverVideo;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoPlayActivity extends BaseActivity implements IVideoView, IOtherView {
    public SchoolSVCoverVideo playerView;
    View back_bg;
    /**
     * Display mode taken from the intent; the fallback of 2 selects the image banner, since only
     * 0, 1, 3, 4 and 5 reach the player.
     */
    int type = 2;
    String path = "";
    String coverPath = "";
    RelativeLayout rl_back;

    //收藏-我的
    CollectVideoBean.RowsBean rowsBean;

    //我的-我的
    MyVideoBean.RowsBean dataBean;
    /**
     * List position passed in by types 0 and 5; it is sent back unchanged in VideoRemoveEventBus
     * after a successful delete and stays 0 for other types.
     */
    private int selectPosition;
    //分享、删除的视频
    String videoId;

    //地址--首页
    public RelativeLayout rl_short_video;
    public LinearLayout ll_share;
    public TextView tv_user_desc, tv_dianzan, tv_pinglun, tv_shoucang;
    public TextView tv_school, tv_user;
    public LinearLayout ll_message;
    private PopupWindow popupWindowShow;

    //视频类
    VideoBean.DataBean vdataBean;

    //banner类
    Banner pic_banner;
    /**
     * Filled only in type 2 and read by PicShowImageAdapter in useBanner.
     */
    List<BannerImageBean> bannerDatas = new ArrayList<>();
    /**
     * Banner page to open on, from the "currentPosition" extra, defaulting to 0.
     */
    int currentPosition = 0;

    /**
     * Both presenters are given this activity as their view, so every request they make ends in
     * success or error below, told apart by tag.
     */
    VideoPresenter videoPresenter = new VideoPresenter(this);
    OtherPresenter otherPresenter = new OtherPresenter(this);
    MessageDialog messageDialog = new MessageDialog();

    TextView tv_liulangliang;
    RelativeLayout rl_liulanliang;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void setView() {
        hideBar();
        //1-按路径播放视频
        //2-图片轮播
        type = getIntent().getIntExtra("type", 2);
        if (type == 2) {
            // Type 2 needs a serializable list under "data"; its items are copied into bannerDatas
            // before useBanner builds the adapter.
            List<BannerImageBean> mData = (List<BannerImageBean>) getIntent().getSerializableExtra("data");
            currentPosition = getIntent().getIntExtra("currentPosition", 0);
            bannerDatas.addAll(mData);
        }
        back_bg = findViewById(R.id.back_bg);
        back_bg.setAlpha(0.7f);
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rl_liulanliang = findViewById(R.id.rl_liulanliang);
        tv_liulangliang = findViewById(R.id.tv_liulangliang);
        rl_short_video = findViewById(R.id.rl_short_video);
        playerView = findViewById(R.id.playerView2);
        playerView.getBackButton().setVisibility(View.GONE);
        //播放器
        tv_dianzan = findViewById(R.id.tv_dianzan);
        ll_message = findViewById(R.id.ll_message);
        tv_pinglun = findViewById(R.id.tv_pinglun);
        tv_shoucang = findViewById(R.id.tv_shoucang);
        ll_share = findViewById(R.id.ll_share);
        tv_user_desc = findViewById(R.id.tv_user_desc);
        tv_user = findViewById(R.id.tv_user);
        tv_school = findViewById(R.id.tv_school);
        pic_banner = findViewById(R.id.pic_banner);
        // Every player type goes through this branch; any other type value shows only the banner.
        if (type == 0 || type == 1 || type == 3 || type == 4 || type == 5) {

            //0-我的 4-收藏 5-首页
            //视频播放
            if (type == 0 || type == 3 || type == 4 || type == 5) {
                rl_short_video.setVisibility(View.VISIBLE);

                // Types 0 and 5 read the same MyVideoBean shape and also show the browse count
                // row; type 3 reads VideoBean, and the final else (type 4) reads CollectVideoBean
                // without a browse count.
                if (type == 0) {
                    selectPosition = getIntent().getIntExtra("selectPosition", 0);
                    dataBean = (MyVideoBean.RowsBean) getIntent().getSerializableExtra("data");
                    path = dataBean.getPlayUrl();

                    coverPath = dataBean.getCoverUrl();

                    tv_school.setText(dataBean.getXySchool().getName());
                    tv_user.setText("@ " + dataBean.getSysUser().getNickName());
                    tv_user_desc.setText(dataBean.getContent());
                    tv_dianzan.setText(TextUtils.getNum(dataBean.getXyTargetCount().getStarCount()));
                    tv_pinglun.setText(TextUtils.getNum(dataBean.getXyTargetCount().getCommentCount()));
                    tv_shoucang.setText(TextUtils.getNum(dataBean.getXyTargetCount().getFavoriteCount()));
                    rl_liulanliang.setVisibility(View.VISIBLE);
                    tv_liulangliang.setText(dataBean.getXyTargetCount().getBrowseCount() + " 浏览");
                } else if (type == 3) {

                    vdataBean = (VideoBean.DataBean) getIntent().getSerializableExtra("data");
                    path = vdataBean.getPlayUrl();

                    coverPath = vdataBean.getCoverUrl();

                    tv_school.setText(vdataBean.getXySchool().getName());
                    tv_user.setText("@ " + vdataBean.getSysUser().getNickName());
                    tv_user_desc.setText(vdataBean.getContent());
                    tv_dianzan.setText(TextUtils.getNum(vdataBean.getXyTargetCount().getStarCount()));
                    tv_pinglun.setText(TextUtils.getNum(vdataBean.getXyTargetCount().getCommentCount()));
                    tv_shoucang.setText(TextUtils.getNum(vdataBean.getXyTargetCount().getFavoriteCount()));
                } else if (type == 5) {
                    selectPosition = getIntent().getIntExtra("selectPosition", 0);
                    dataBean = (MyVideoBean.RowsBean) getIntent().getSerializableExtra("data");
                    path = dataBean.getPlayUrl();

                    coverPath = dataBean.getCoverUrl();

                    tv_school.setText(dataBean.getXySchool().getName());
                    tv_user.setText("@ " + dataBean.getSysUser().getNickName());
                    tv_user_desc.setText(dataBean.getContent());
                    tv_dianzan.setText(TextUtils.getNum(dataBean.getXyTargetCount().getStarCount()));
                    tv_pinglun.setText(TextUtils.getNum(dataBean.getXyTargetCount().getCommentCount()));
                    tv_shoucang.setText(TextUtils.getNum(dataBean.getXyTargetCount().getFavoriteCount()));
                    rl_liulanliang.setVisibility(View.VISIBLE);
                    tv_liulangliang.setText(dataBean.getXyTargetCount().getBrowseCount() + " 浏览");
                } else {
                    rowsBean = (CollectVideoBean.RowsBean) getIntent().getSerializableExtra("data");
                    path = rowsBean.getPlayUrl();

                    coverPath = rowsBean.getCoverUrl();

                    tv_school.setText(rowsBean.getXySchool().getName());
                    tv_user.setText("@ " + rowsBean.getSysUser().getNickName());
                    tv_user_desc.setText(rowsBean.getContent());
                    tv_dianzan.setText(TextUtils.getNum(rowsBean.getXyTargetCount().getStarCount()));
                    tv_pinglun.setText(TextUtils.getNum(rowsBean.getXyTargetCount().getCommentCount()));
                    tv_shoucang.setText(TextUtils.getNum(rowsBean.getXyTargetCount().getFavoriteCount()));
                }
                // Only one of the three beans is set by the branch above, so the chain picks it:
                // dataBean for 0 and 5, vdataBean for 3, rowsBean for 4. videoId is the target of
                // both sharing and deleting.
                videoId = dataBean != null ? dataBean.getId() : vdataBean != null ? vdataBean.getId() : rowsBean.getId();

                ll_message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                ll_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startShare();
                    }
                });
            } else {
                // The assignment inside the log call stores the "path" extra for type 1, so no
                // bean and no videoId are set and ll_share gets no listener.
                Log.e("发放视频", path = getIntent().getStringExtra("path"));
            }
            // Must run after path and coverPath are set above; the share popup is built afterwards
            // so initSharePopup sees the final type.
            putPlayerValue();
            initSharePopup();
        } else {
            pic_banner.setVisibility(View.VISIBLE);
            useBanner();
        }
    }


    private void useBanner() {
        // Registering the activity as lifecycle observer lets the banner follow its lifecycle;
        // pages advance every 5000 ms, starting at currentPosition.
        pic_banner.addBannerLifecycleObserver(this)//添加生命周期观察者
                .setAdapter(new PicShowImageAdapter(this, bannerDatas))
                .setIndicator(new CircleIndicator(this))
                .setLoopTime(5000)
                .setStartPosition(currentPosition);


    }

    @Override
    protected void setData() {

    }

    @Override
    protected void onEventBus(Object event) {

    }


    private void initSharePopup() {
        View view = View.inflate(this, R.layout.popu_my_share, null);
        // Full screen width, height of its content; it is shown anchored at the bottom by
        // startShare.
        popupWindowShow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindowShow.setTouchable(true);
        //设置popwindow是否可以消失
        popupWindowShow.setOutsideTouchable(false);
        // With outside touches off, the popup closes only through iv_close or one of the row
        // handlers, each of which calls dismiss first.
        popupWindowShow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        //设置popwindow出现和消失动画
        popupWindowShow.setAnimationStyle(R.style.anim_menu_bottombar);

        ImageView iv_close = view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowShow.dismiss();
            }
        });


        LinearLayout ll_weixin = view.findViewById(R.id.ll_weixin);
        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowShow.dismiss();
                // The last argument tells the two share rows apart, 0 here and 1 for
                // ll_pengyouquan; the reply arrives in success under "userShare".
                otherPresenter.userShare(VideoPlayActivity.this, videoId, "1", 0);
            }
        });

        LinearLayout ll_pengyouquan = view.findViewById(R.id.ll_pengyouquan);
        ll_pengyouquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowShow.dismiss();
                otherPresenter.userShare(VideoPlayActivity.this, videoId, "1", 1);
            }
        });

        LinearLayout ll_qq = view.findViewById(R.id.ll_qq);
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row only closes the popup and sends no share request.
                popupWindowShow.dismiss();
            }
        });

        LinearLayout ll_shanchu = view.findViewById(R.id.ll_shanchu);
        // The delete row is made visible only for type 0, the user's own video. Otherwise it keeps
        // the visibility set in the layout.
        if (type == 0) {
            ll_shanchu.setVisibility(View.VISIBLE);
        }
        ll_shanchu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowShow.dismiss();
                initDialog(videoId);
            }
        });
    }

    public void initDialog(String targetId) {
        // Confirming shows loading, requests removal and closes the dialog; the loading indicator
        // is cleared in error, or the screen finishes in success. Cancel only closes the dialog.
        messageDialog.initMessageView(VideoPlayActivity.this, "提示", "是否删除该视频？", "确定", "取消", new MessageDialog.onDialogClickListener() {
            @Override
            public void click(View view) {
                showLoading();
                videoPresenter.removeVideo(VideoPlayActivity.this, targetId);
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

    public void startShare() {
        // Anchored to the root container view at the bottom with no offset, matching the popup's
        // bottom-bar animation.
        popupWindowShow.showAtLocation((View) findViewById(R.id.container), Gravity.BOTTOM, 0, 0);
    }


    public void putPlayerValue() {
        // Lazy setup stores the URL with caching enabled. The title passed here is hidden a few
        // lines below.
        playerView.setUpLazy(path, true, null, null, "这是title");
        //增加封面
        ImageView iv = new ImageView(this);
        // Glide loads the cover asynchronously into the thumbnail view, which the player shows
        // until frames arrive.
        Glide.with(this).load(coverPath).into(iv);
        playerView.setThumbImageView(iv);
        //隐藏title
        playerView.getTitleTextView().setVisibility(View.GONE);
        //设置返回键
        playerView.getBackButton().setVisibility(View.GONE);
        //设置全屏按键功能
        playerView.getFullscreenButton().setVisibility(View.GONE);
        playerView.setNeedShowWifiTip(false);
        playerView.setBottomProgressBarDrawable(getResources().getDrawable(R.drawable.bar_video_color));
        playerView.setBottomShowProgressBarDrawable(getResources().getDrawable(R.drawable.bar_video_color), getResources().getDrawable(R.drawable.progress_video_bar_background));
        playerView.setPlayTag("TAG");
        //播放
        playerView.setLooping(true);
        // Playback starts right away and repeats because looping was set just before.
        playerView.startPlayLogic();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing and resuming the player with the activity stops audio while the screen is in the
        // background.
        playerView.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerView.onVideoResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases this view's media player first, then every video the global GSYVideoManager
        // still holds.
        playerView.getGSYVideoManager().releaseMediaPlayer();
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    public void success(String tag, BaseData data) {
        if (android.text.TextUtils.equals(tag, "removeVideo")) {
            closeLoading();
            ToastUtils.showShortToast("视频删除成功");
            // The event carries selectPosition and dataBean; for types other than 0 and 5 these
            // are 0 and null.
            EventBus.getDefault().post(new VideoRemoveEventBus(selectPosition, dataBean));
            finish();
        } else if (android.text.TextUtils.equals(tag, "userShare")) {
            ShareBean bean = (ShareBean) data;
            // Falls back to an empty string when no "userId" has been stored, for example before
            // any login has saved one.
            String userId = SPUtil.getString(VideoPlayActivity.this, "userId", "");
            // The link combines the target type and share id from the response with videoId and
            // the stored user id; the description comes from the label text and the channel from
            // bean.getShareType().
            ShareUtils.shareWeb(VideoPlayActivity.this, "https://app.demo-video.example/share?type=" + bean.getTargetType() + "&id=" + videoId + "&shareUserId=" + userId + "&shareId=" + bean.getId(), coverPath,
                    "示例视频", tv_user_desc.getText().toString(), bean.getShareType());
        }
    }

    @Override
    public void error(String tag, String msg) {
        // Also ends the loading shown when a delete is confirmed.
        closeLoading();
        if (!android.text.TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(msg);
        }
    }
}
