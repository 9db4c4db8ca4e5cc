/*
 * Drives the main screen from the one instance published in newIns. Tabs are switched by showing
 * and hiding fragments and by the visibility of the home, market and page containers, and the
 * visible feed's player stops whenever home is left. Actions the feeds start first store their
 * target item and views in the select and share fields, then call a presenter; success(tag, data)
 * picks its branch by tag and updates those items, counts and icons in place. Publishing runs as
 * chained asynchronous steps, each started from the previous callback. Location, the profile and
 * shared-item opens go into SPUtil preferences or EventBus events for the other screens.
 */
package com.company.schoolsv.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.sdk.android.oss.OSS;
import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.base.BaseStatusData;
import com.company.schoolsv.bean.DynamicStateBean;
import com.company.schoolsv.bean.MyUserBean;
import com.company.schoolsv.bean.SchoolBean;
import com.company.schoolsv.bean.ShareBean;
import com.company.schoolsv.bean.VideoBean;
import com.company.schoolsv.bean.event.ChatUnReadEventBus;
import com.company.schoolsv.bean.event.DynamicStateFollowUpdateEventBus;
import com.company.schoolsv.bean.event.LocationEventBus;
import com.company.schoolsv.bean.event.LoginEventBus;
import com.company.schoolsv.bean.event.LoginOutEventBus;
import com.company.schoolsv.bean.event.UserInfoEventBus;
import com.company.schoolsv.bean.event.WXOpenEventBus;
import com.company.schoolsv.bean.event.school.CallMarketSchoolEventBus;
import com.company.schoolsv.bean.event.school.CallPublicVideoSchoolEventBus;
import com.company.schoolsv.bean.event.updateData.DynamicStateUpdateEventBus;
import com.company.schoolsv.bean.event.updateData.HomeUpdateEventBus;
import com.company.schoolsv.bean.event.updateData.MyUpdateEventBus;
import com.company.schoolsv.chat.ChatListActivity;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.dynamicstate.DynamicStatePresenter;
import com.company.schoolsv.mvp.dynamicstate.IDynamicStateView;
import com.company.schoolsv.mvp.market.IMarketView;
import com.company.schoolsv.mvp.market.MarketPresenter;
import com.company.schoolsv.mvp.other.IOtherView;
import com.company.schoolsv.mvp.other.OtherPresenter;
import com.company.schoolsv.mvp.user.IUserView;
import com.company.schoolsv.mvp.user.UserPresenter;
import com.company.schoolsv.ui.adapter.DynamicStateAdapter;
import com.company.schoolsv.ui.adapter.ShortVideoExoPlayAdapter;
import com.company.schoolsv.ui.fragment.home.DynamicStateFragment;
import com.company.schoolsv.ui.fragment.home.MyFragment;
import com.company.schoolsv.ui.fragment.home.home.HomePagerFragment;
import com.company.schoolsv.ui.fragment.home.market.MarketChildFragment;
import com.company.schoolsv.utils.HttpValueUtils;
import com.company.schoolsv.utils.ImageUtils;
import com.company.schoolsv.utils.OSSUtils;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.ShareUtils;
import com.company.schoolsv.utils.ToastUtils;
import com.company.schoolsv.utils.videoutils.VideoUtils;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The main screen. Bottom tabs: home (the follow and recommend video feeds), posts, publish a
 * video, market (好物 / 二手 with search, school and publish) and me. It also carries what the
 * fragments and adapters call on it (likes, favourites, follows, comments, shares, publishing a
 * post), the location fix, the user fetch after a login and the item opened from a WeChat share
 * (extras "type" and "id").
 */
public class HomeActivity extends BaseActivity implements IOtherView, IUserView, IDynamicStateView, IMarketView {

    /**
     * Static handle to the running main screen, assigned in onCreate. The public methods below
     * (follow, admire, collect, startShare, startDS) are reached through it.
     */
    public static HomeActivity newIns;

    /**
     * These are indices into bottomTabs, in the order setView fills the array. tv_tab_publish has
     * its own click listener and no index.
     */
    private static final int TAB_HOME = 0, TAB_DYNAMIC = 1, TAB_MARKET = 2, TAB_MY = 3;
    /**
     * Request codes for the post editor and the video picker. The editor's answer is accepted only
     * with result code 40001, and the picker's only with RESULT_OK.
     */
    private static final int REQUEST_PUBLIC_DS = 40000;
    private static final int REQUEST_VIDEO_FILE = 40002;

    /** The object storage client of OSSUtils. */
    public OSS oss;
    /** The video on screen in the home feed. */
    public VideoBean.DataBean currentVideo;
    /** The home feed shown: 0 follow, 1 recommend (HomePagerFragment's type). */
    public int selectPosition = 1;
    /** Whether the home tab is shown. */
    public boolean isHome = true;
    /** Whether a video's comments (HomeMessageActivity) are open over the feed. */
    public boolean isMessage = false;
    /** The chat open in ChatActivity, "" for none. */
    public String currentConversationId = "";

    /**
     * All four presenters report to this activity, so success and error receive replies of every
     * kind and tell them apart only by tag.
     */
    OtherPresenter otherPresenter = new OtherPresenter(this);
    UserPresenter userPresenter = new UserPresenter(this);
    DynamicStatePresenter dynamicStatePresenter = new DynamicStatePresenter(this);
    MarketPresenter marketPresenter = new MarketPresenter(this);

    HomePagerFragment followFragment, recommendFragment;
    DynamicStateFragment dynamicStateFragment;
    MarketChildFragment goodsFragment, oldFragment;
    MyFragment myFragment;
    int currentTab = TAB_HOME;
    /**
     * Selects the market section shown: "0" is goodsFragment and "1" is oldFragment. The same
     * value is the type extra for PublicGoodsActivity and the type passed to search.
     */
    String marketType = "0";

    View ll_home, ll_market, fl_page, fl_home_follow, fl_home_recommend;
    TextView tv_home_follow, tv_home_recommend, tv_market_good, tv_market_old, tv_market_school;
    TextView[] bottomTabs;
    EditText edt_market_search;

    // what a like / favourite / follow request acts on when it succeeds
    VideoBean.DataBean selectVideo;
    TextView selectTv;
    ImageView selectIv;
    List<VideoBean.DataBean> selectVideos;
    ShortVideoExoPlayAdapter selectVideoAdapter;
    DynamicStateBean.RowsBean selectRow;
    List<DynamicStateBean.RowsBean> selectRows;
    DynamicStateAdapter selectRowsAdapter;
    /**
     * Chooses the follow reply branch: true updates selectVideos and selectIv, false updates
     * selectRows and posts DynamicStateFollowUpdateEventBus. Like the other select fields it
     * describes only the latest request, so a second tap before the reply overwrites them.
     */
    boolean followVideo;

    // the item being shared
    String shareId, shareImage, shareText;

    // a video being published: the file, then its text, then the school
    String videoPath, videoContent;

    /**
     * Posts one ChatUnReadEventBus for each incoming message whose conversation is not the one
     * open, so two messages in the same closed chat post two events. While no chat is open (""),
     * any message with a non-empty conversation id posts.
     */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                if (!TextUtils.equals(message.conversationId(), currentConversationId)) {
                    EventBus.getDefault().post(new ChatUnReadEventBus(message.conversationId()));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments created in setView read newIns.
        newIns = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void setView() {
        // The storage client is created first, so that uploadAttachments and uploadVideo always
        // find oss set.
        oss = OSSUtils.createClient(this);
        ll_home = findViewById(R.id.ll_home);
        ll_market = findViewById(R.id.ll_market);
        fl_page = findViewById(R.id.fl_page);
        fl_home_follow = findViewById(R.id.fl_home_follow);
        fl_home_recommend = findViewById(R.id.fl_home_recommend);
        tv_home_follow = findViewById(R.id.tv_home_follow);
        tv_home_recommend = findViewById(R.id.tv_home_recommend);
        tv_market_good = findViewById(R.id.tv_market_good);
        tv_market_old = findViewById(R.id.tv_market_old);
        tv_market_school = findViewById(R.id.tv_market_school);
        edt_market_search = findViewById(R.id.edt_market_search);
        bottomTabs = new TextView[]{findViewById(R.id.tv_tab_home), findViewById(R.id.tv_tab_dynamic),
                findViewById(R.id.tv_tab_market), findViewById(R.id.tv_tab_my)};
        for (int i = 0; i < bottomTabs.length; i++) {
            // A final copy of the loop index for the listener, so each tab view selects its own
            // index.
            final int tab = i;
            bottomTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
        }
        tv_home_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFeed(0);
            }
        });
        tv_home_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFeed(1);
            }
        });
        findViewById(R.id.tv_home_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, SearchActivity.class));
            }
        });
        findViewById(R.id.tv_home_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    startActivity(new Intent(HomeActivity.this, ChatListActivity.class));
                }
            }
        });
        findViewById(R.id.tv_tab_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    // The picked video comes back to onActivityResult under REQUEST_VIDEO_FILE.
                    // When the user is not logged in, the picker is not opened.
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_VIDEO_FILE);
                }
            }
        });
        setMarketView();

        // Both feeds stay laid out (the hidden one invisible), so their players can be found.
        followFragment = HomePagerFragment.newInstance("0");
        recommendFragment = HomePagerFragment.newInstance("1");
        // commitNow adds both feeds synchronously, so followFragment and recommendFragment are
        // attached before setView returns and can be used by selectTab, selectFeed and
        // onPostCreate.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_home_follow, followFragment)
                .add(R.id.fl_home_recommend, recommendFragment)
                .commitNow();
    }

    private void setMarketView() {
        tv_market_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMarket("0");
            }
        });
        tv_market_old.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMarket("1");
            }
        });
        // Shows the stored school once at setup. saveUserInfo and onEventBus update the label
        // later.
        showMarketSchool();
        tv_market_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    // The chosen school comes back as CallMarketSchoolEventBus in onEventBus;
                    // onActivityResult does not handle this request code.
                    startActivityForResult(new Intent(HomeActivity.this, SchoolSearchActivity.class)
                            .putExtra("type", BaseStatusData.CALL_SCHOOL_SELECT_MARKET), BaseStatusData.CALL_SCHOOL_SELECT_MARKET);
                }
            }
        });
        findViewById(R.id.tv_market_public).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    // The publish screen gets the market section shown, "0" or "1".
                    startActivity(new Intent(HomeActivity.this, PublicGoodsActivity.class).putExtra("type", marketType));
                }
            }
        });
        findViewById(R.id.tv_market_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchMarket();
            }
        });
        edt_market_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search and is consumed. Any other
                // action returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchMarket();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void setData() {
        // Registered here and removed in onDestroy, so the listener lasts exactly as long as the
        // screen.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        // A stored login: refresh the user and the preferences the screens read.
        if (BaseApplication.newIns.isLogin) {
            questUserInfo();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A shared item opened from WeChat (SplashActivity hands on "type" and "id"). The feeds
        // have their views and subscriptions from onStart on.
        final String type = getIntent().getStringExtra("type");
        final String id = getIntent().getStringExtra("id");
        // Without an id no shared item is opened, whatever the type.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // Type "2" opens a post and "3" a goods item once their details arrive in success. Any
        // other type, including null, is handled as a video.
        if (TextUtils.equals(type, "2")) {
            dynamicStatePresenter.dynamicInfo(this, id);
        } else if (TextUtils.equals(type, "3")) {
            marketPresenter.goodsInfo(this, id);
        } else {
            // A video goes into the recommend feed once its first page is in (a later first page
            // would replace it).
            final RecyclerView.Adapter<?> feed = ((ViewPager2) recommendFragment.getView().findViewById(R.id.videoViewPager)).getAdapter();
            // Waits for the recommend feed's adapter to report a full change or inserted rows.
            // Item-changed and removed notifications are ignored.
            feed.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    open();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    open();
                }

                private void open() {
                    // Unregistering before posting makes the share open only once, even though
                    // later pages also insert rows.
                    feed.unregisterAdapterDataObserver(this);
                    EventBus.getDefault().post(new WXOpenEventBus(type, id));
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the comments over the feed (HomeMessageActivity clears it only on its close button).
        isMessage = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setData.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    /**
     * Returns false after opening LoginActivity. Callers then drop the tapped action, and logging
     * in does not replay it.
     */
    private boolean checkLogin() {
        if (!BaseApplication.newIns.isLogin) {
            startActivity(new Intent(this, LoginActivity.class));
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ tabs

    private void selectTab(int tab) {
        // Tapping the current tab does nothing, so the playing feed is not stopped and restarted.
        if (tab == currentTab) {
            return;
        }
        // Only leaving the home tab stops a player, and only the player of the feed shown.
        if (currentTab == TAB_HOME) {
            feed(selectPosition).stopPlay();
        }
        currentTab = tab;
        isHome = tab == TAB_HOME;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Both page fragments are hidden before the chosen one is shown, so at most one is visible
        // in fl_page.
        if (dynamicStateFragment != null) {
            ft.hide(dynamicStateFragment);
        }
        if (myFragment != null) {
            ft.hide(myFragment);
        }
        // Page fragments are created on their first visit and shown on later ones. Nothing here
        // removes them, so their state survives tab changes.
        if (tab == TAB_DYNAMIC) {
            if (dynamicStateFragment == null) {
                dynamicStateFragment = new DynamicStateFragment();
                ft.add(R.id.fl_page, dynamicStateFragment);
            } else {
                ft.show(dynamicStateFragment);
            }
        } else if (tab == TAB_MY) {
            if (myFragment == null) {
                myFragment = new MyFragment();
                ft.add(R.id.fl_page, myFragment);
            } else {
                ft.show(myFragment);
            }
        } else if (tab == TAB_MARKET && goodsFragment == null) {
            goodsFragment = MarketChildFragment.newInstance("0");
            oldFragment = MarketChildFragment.newInstance("1");
            ft.add(R.id.fl_market, goodsFragment).add(R.id.fl_market, oldFragment)
                    .hide(TextUtils.equals(marketType, "0") ? oldFragment : goodsFragment);
        }
        // commitNow applies the fragment changes before the container visibilities below are set.
        ft.commitNow();
        // INVISIBLE instead of GONE keeps the home feeds laid out. For example, going from home to
        // market leaves ll_home invisible, ll_market visible, fl_page gone and bottom tab 2 in the
        // main colour.
        ll_home.setVisibility(isHome ? View.VISIBLE : View.INVISIBLE);
        ll_market.setVisibility(tab == TAB_MARKET ? View.VISIBLE : View.GONE);
        fl_page.setVisibility(tab == TAB_DYNAMIC || tab == TAB_MY ? View.VISIBLE : View.GONE);
        for (int i = 0; i < bottomTabs.length; i++) {
            bottomTabs[i].setTextColor(getResources().getColor(i == tab ? R.color.main : R.color.text_default));
        }
        // Returning to home restarts the feed that was selected when home was left.
        if (isHome) {
            feed(selectPosition).startPlay();
        }
    }

    private HomePagerFragment feed(int position) {
        // Any position other than 0 gives the recommend feed.
        return position == 0 ? followFragment : recommendFragment;
    }

    /** Switches the home feed: 0 follow, 1 recommend. */
    private void selectFeed(int position) {
        if (position == selectPosition) {
            return;
        }
        // The old feed stops before selectPosition changes, since afterwards feed(selectPosition)
        // would name the new one.
        feed(selectPosition).stopPlay();
        selectPosition = position;
        fl_home_follow.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        fl_home_recommend.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
        styleTop(tv_home_follow, position == 0);
        styleTop(tv_home_recommend, position == 1);
        feed(position).startPlay();
    }

    private void selectMarket(String type) {
        if (TextUtils.equals(type, marketType)) {
            return;
        }
        marketType = type;
        boolean goods = TextUtils.equals(type, "0");
        // Only shows and hides the existing fragments; their lists are not reloaded. goodsFragment
        // and oldFragment exist only after the market tab has been opened once.
        getSupportFragmentManager().beginTransaction()
                .show(goods ? goodsFragment : oldFragment).hide(goods ? oldFragment : goodsFragment).commitNow();
        styleTop(tv_market_good, goods);
        styleTop(tv_market_old, !goods);
    }

    private void styleTop(TextView tv, boolean selected) {
        tv.setTextColor(getResources().getColor(selected ? R.color.black : R.color.text_default));
        tv.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // 17 and 16 are sp, the default unit of setTextSize(float).
        tv.setTextSize(selected ? 17 : 16);
    }

    private void searchMarket() {
        // The trimmed text, possibly empty, goes to the fragment of the section shown, along with
        // that section's type.
        String content = edt_market_search.getText().toString().trim();
        (TextUtils.equals(marketType, "0") ? goodsFragment : oldFragment).search(marketType, content);
    }

    private void showMarketSchool() {
        String schoolName = SPUtil.getString(this, "schoolName", "");
        // While logged out, a stored school name is ignored and the prompt is shown.
        if (BaseApplication.newIns.isLogin && !TextUtils.isEmpty(schoolName)) {
            tv_market_school.setText(schoolName);
        } else {
            tv_market_school.setText(R.string.shell_select_school);
        }
    }

    // ------------------------------------------------------------------ what the feeds call

    /** Follows or unfollows a video's author. */
    public void follow(VideoBean.DataBean vb, ImageView iv, List<VideoBean.DataBean> videoBeans, ShortVideoExoPlayAdapter adapter) {
        if (!checkLogin()) {
            return;
        }
        // The video targets are stored before the request, so the reply can update every video of
        // the same author in selectVideos.
        followVideo = true;
        selectVideo = vb;
        selectIv = iv;
        selectVideos = videoBeans;
        selectVideoAdapter = adapter;
        // The current state decides the call: an author already followed is unfollowed, any other
        // is followed.
        follow(vb.getUserId(), vb.isCurrentFollow());
    }

    /** Follows or unfollows a post's author. */
    public void follow(DynamicStateBean.RowsBean row, List<DynamicStateBean.RowsBean> rows, DynamicStateAdapter adapter) {
        if (!checkLogin()) {
            return;
        }
        // Post follows keep no image view; the reply redraws the rows through the adapter instead.
        followVideo = false;
        selectRow = row;
        selectRows = rows;
        selectRowsAdapter = adapter;
        follow(row.getUserId(), row.isCurrentFollow());
    }

    private void follow(String userId, boolean following) {
        // The loading view shown here is closed by success or error.
        showLoading();
        if (following) {
            otherPresenter.followCancel(this, userId);
        } else {
            otherPresenter.follow(this, userId);
        }
    }

    /** The like or favourite views of the item about to change, kept for the reply. */
    private void select(TextView tv, ImageView iv) {
        // Only the views are kept here; the caller has already stored the item itself in
        // selectVideo or selectRow.
        selectTv = tv;
        selectIv = iv;
        showLoading();
    }

    /** Adds a video to the favourites or takes it out. */
    public void collect(VideoBean.DataBean vb, TextView tv, ImageView iv) {
        if (!checkLogin()) {
            return;
        }
        selectVideo = vb;
        select(tv, iv);
        if (vb.isCurrentFavorite()) {
            otherPresenter.favoriteCancel(this, vb.getId(), vb.getUserId());
        } else {
            // Favourites always send target type "1", the video type.
            otherPresenter.favorite(this, vb.getId(), "1", vb.getUserId());
        }
    }

    /** Likes a video or takes the like back; type is the target type ("1"). */
    public void admire(VideoBean.DataBean vb, TextView tv, ImageView iv, int type) {
        if (!checkLogin()) {
            return;
        }
        selectVideo = vb;
        select(tv, iv);
        if (vb.isCurrentStar()) {
            otherPresenter.starCancel(this, vb.getId(), vb.getUserId());
        } else {
            // type becomes text by concatenation, for example 1 becomes "1".
            otherPresenter.star(this, vb.getId(), type + "", vb.getUserId());
        }
    }

    /** Likes a post or takes the like back; type is the target type ("2"). */
    public void admireDS(DynamicStateBean.RowsBean row, TextView tv, ImageView iv, int type) {
        if (!checkLogin()) {
            return;
        }
        selectRow = row;
        select(tv, iv);
        if (row.isCurrentStar()) {
            // Posts use their own starDS tags, so the reply updates selectRow and the post icon
            // instead of selectVideo.
            otherPresenter.starDSCancel(this, row.getId(), row.getUserId());
        } else {
            otherPresenter.starDS(this, row.getId(), type + "", row.getUserId());
        }
    }

    /** Opens the comments and likes of a video over the feed, which keeps playing. */
    public void startMessage(VideoBean.DataBean vb) {
        // Set before the activity starts; onResume clears it when this screen comes back.
        isMessage = true;
        startActivity(new Intent(this, HomeMessageActivity.class)
                .putExtra("targetId", vb.getId()).putExtra("targetUserId", vb.getUserId()));
    }

    /** Shares the video on screen, or reports it. */
    public void startShare() {
        if (currentVideo != null) {
            // Target type "1" marks a video, and its cover becomes the share image. Nothing
            // happens while no video is on screen.
            showShare(currentVideo.getId(), "1", currentVideo.getCoverUrl(), currentVideo.getContent());
        }
    }

    /** Shares a post. */
    public void startShareDS(DynamicStateBean.RowsBean row) {
        // The first attachment's url is the share image; a post without attachments shares with
        // "".
        String image = row.getSysAttachList() != null && row.getSysAttachList().size() > 0
                ? row.getSysAttachList().get(0).getUrl() : "";
        showShare(row.getId(), "2", image, row.getContent());
    }

    private void showShare(final String id, final String targetType, String image, String text) {
        if (!checkLogin()) {
            return;
        }
        // Kept for the userShare reply, which builds the shared link and text from these fields.
        shareId = id;
        shareImage = image;
        shareText = text;
        View view = View.inflate(this, R.layout.popu_share, null);
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with setOutsideTouchable lets a tap outside the popup
        // dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.anim_menu_bottombar);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        view.findViewById(R.id.ll_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // The last argument is the share type: 0 for ll_weixin, 1 for ll_pengyouquan. The
                // reply's getShareType is what ShareUtils later receives.
                otherPresenter.userShare(HomeActivity.this, id, targetType, 0);
            }
        });
        view.findViewById(R.id.ll_pengyouquan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                otherPresenter.userShare(HomeActivity.this, id, targetType, 1);
            }
        });
        view.findViewById(R.id.ll_qq).setVisibility(View.GONE);
        View ll_jubao = view.findViewById(R.id.ll_jubao);
        // Reports are of videos only.
        ll_jubao.setVisibility(TextUtils.equals(targetType, "1") ? View.VISIBLE : View.GONE);
        ll_jubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // The report is of currentVideo, the video on screen, not of the id passed to
                // showShare.
                startActivity(new Intent(HomeActivity.this, ReportActivity.class).putExtra("data", currentVideo));
            }
        });
        popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /** Opens the post editor; the post it hands back is uploaded and published here. */
    public void startDS() {
        startActivityForResult(new Intent(this, PublicDynamicStateActivity.class), REQUEST_PUBLIC_DS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no data, neither request is handled.
        if (data == null) {
            return;
        }
        // The editor's string extra "data" is the post as JSON. It must hold a "data" array of
        // files (url, isVideo) and a "sysAttachList" array that receives the uploaded urls.
        if (requestCode == REQUEST_PUBLIC_DS && resultCode == 40001) {
            try {
                JSONObject post = new JSONObject(data.getStringExtra("data"));
                showLoading();
                // The loading view stays up until the reply to dynamic, or until an upload fails.
                uploadAttachments(post, post.getJSONArray("data"), 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_VIDEO_FILE && resultCode == RESULT_OK && data.getData() != null) {
            // The content URI is turned into a file path for the upload. An empty path stops here,
            // without the text dialog.
            videoPath = ImageUtils.getRealPathFromURI(this, data.getData());
            if (!TextUtils.isEmpty(videoPath)) {
                askVideoContent();
            }
        }
    }

    /** Uploads the local files of data[] one by one into sysAttachList, then publishes the post. */
    private void uploadAttachments(final JSONObject post, final JSONArray files, final int index) throws JSONException {
        // The chain ends when index reaches the count, so a post with no files is published at
        // once. Example with [https image, local video]: index 0 is copied, index 1 is uploaded,
        // then index 2 == 2 publishes.
        if (index == files.length()) {
            dynamicStatePresenter.dynamic(this, post);
            return;
        }
        JSONObject file = files.getJSONObject(index);
        String url = file.getString("url");
        // A missing or false isVideo means an image.
        final String type = file.optBoolean("isVideo") ? "video" : "image";
        // A file already at an http or https URL is listed as it is, without upload, and the chain
        // goes straight to the next one.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            post.getJSONArray("sysAttachList").put(new JSONObject().put("url", url).put("type", type));
            uploadAttachments(post, files, index + 1);
            return;
        }
        // The index is part of the path given to ImageUtils.createPath. The next file starts only
        // from this callback, which keeps sysAttachList in the order of data.
        OSSUtils.upload(oss, ImageUtils.createPath(this, type, "" + index), url, null, new OSSUtils.ResultCallBack() {
            @Override
            public void result(String remote, String path) {
                try {
                    post.getJSONArray("sysAttachList").put(new JSONObject().put("url", remote).put("type", type));
                    uploadAttachments(post, files, index + 1);
                } catch (JSONException e) {
                    closeLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void error() {
                // A failed upload ends the chain: the post is not published and no later file is
                // uploaded.
                closeLoading();
                ToastUtils.showShortToast("上传失败");
            }
        });
    }

    // ------------------------------------------------------------------ publishing a video

    /** The video's text, then its school (SchoolSearchActivity answers with CallPublicVideoSchoolEventBus). */
    private void askVideoContent() {
        final EditText editText = new EditText(this);
        editText.setHint(R.string.shell_video_hint);
        // Cancel leaves videoPath set but starts no school search, so nothing is uploaded.
        new AlertDialog.Builder(this).setTitle(R.string.shell_tab_publish).setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton(R.string.shell_select_school, (dialog, which) -> {
                    // The text is stored before the school search, because upVideo reads it only
                    // after the school arrives.
                    videoContent = editText.getText().toString().trim();
                    startActivityForResult(new Intent(this, SchoolSearchActivity.class)
                                    .putExtra("type", BaseStatusData.CALL_SCHOOL_SELECT_PUBLIC_VIDEO),
                            BaseStatusData.CALL_SCHOOL_SELECT_PUBLIC_VIDEO);
                }).show();
    }

    /** Uploads the video and its first frame, then publishes it at the school. */
    private void uploadVideo(final SchoolBean.RowsBean school) {
        // videoPath is taken and cleared first, so a repeated CallPublicVideoSchoolEventBus finds
        // it empty and starts no second upload.
        final String path = videoPath;
        videoPath = null;
        showLoading();
        OSSUtils.upload(oss, ImageUtils.createPath(this, "video", ""), path, null, new OSSUtils.ResultCallBack() {
            @Override
            public void result(final String playUrl, String objectKey) {
                // The cover is made from the local file, and only after the video upload
                // succeeded.
                VideoUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND, new VideoUtils.CallBack() {
                    @Override
                    public void result(Bitmap bitmap, String filePath, long duration) {
                        String cover = VideoUtils.saveBitmapFilePath(HomeActivity.this, bitmap);
                        OSSUtils.upload(oss, ImageUtils.createPath(HomeActivity.this, "image", ""), cover, null, new OSSUtils.ResultCallBack() {
                            @Override
                            public void result(String coverUrl, String key) {
                                upVideo(school, playUrl, coverUrl);
                            }

                            @Override
                            public void error() {
                                // When the cover upload fails, the video is still published, with
                                // coverUrl "".
                                upVideo(school, playUrl, "");
                            }
                        });
                    }

                    @Override
                    public void error(String error) {
                        // When no thumbnail could be made, the video is likewise published with an
                        // empty cover.
                        upVideo(school, playUrl, "");
                    }
                });
            }

            @Override
            public void error() {
                // Only a failed video upload stops publishing. The loading view closes, and the
                // file must be picked again because videoPath was cleared.
                closeLoading();
                ToastUtils.showShortToast("视频上传失败");
            }
        });
    }

    private void upVideo(SchoolBean.RowsBean school, String playUrl, String coverUrl) {
        JSONObject json = new JSONObject();
        try {
            json.put("content", videoContent);
            json.put("playUrl", playUrl);
            json.put("coverUrl", coverUrl);
            json.put("schoolCode", school.getCode());
            json.put("address", school.getAddress());
            json.put("areaCode", school.getAreaCode());
            json.put("areaName", school.getAreaName());
            json.put("cityCode", school.getCityCode());
            json.put("cityName", school.getCityName());
            json.put("provinceCode", school.getProvinceCode());
            json.put("provinceName", school.getProvinceName());
            // Coordinates as startCurrentLocation stored them, or "" when no fix was ever stored.
            json.put("latitude", SPUtil.getString(this, "lat", ""));
            json.put("longitude", SPUtil.getString(this, "long", ""));
            json.put("updateIp", HttpValueUtils.getHttpIP(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply tag "upVideo" closes the loading view and tells the home and my lists to
        // reload.
        otherPresenter.upVideo(this, json);
    }

    // ------------------------------------------------------------------ user

    private void questUserInfo() {
        // Needs the stored userId; without one no request is made and success("userInfo") never
        // arrives.
        String userId = SPUtil.getString(this, "userId", "");
        if (!TextUtils.isEmpty(userId)) {
            userPresenter.userInfo(this, userId);
        }
    }

    /** Stores what the screens read of the user, signs in to chat and tells the screens. */
    private void saveUserInfo(MyUserBean user) {
        // All values reach the preferences, under keys used as they stand (including "backgroud"),
        // before UserInfoEventBus is posted. A screen reading SPUtil on that event therefore sees
        // them.
        SPUtil.setString(this, "userName", user.getUserName());
        SPUtil.setString(this, "nickName", user.getNickName());
        SPUtil.setString(this, "imageResult", user.getAvatar());
        SPUtil.setString(this, "backgroud", user.getBackground());
        SPUtil.setString(this, "userContent", user.getSignInfo());
        SPUtil.setString(this, "schoolName", user.getSchoolName());
        SPUtil.setString(this, "schoolCode", user.getSchoolCode());
        SPUtil.setString(this, "receiveFlag", user.getReceiveFlag());
        SPUtil.setString(this, "starCount", user.getStarCount());
        SPUtil.setString(this, "followCount", user.getFollowCount());
        SPUtil.setString(this, "fansCount", user.getFansCount());
        SPUtil.setString(this, "favoriteCount", user.getFavoriteCount());
        // Refreshes the market label from the schoolName just stored.
        showMarketSchool();
        if (!TextUtils.isEmpty(user.getUserName())) {
            // Chat sign-in uses the user name with an empty password and no callback, so its
            // outcome is not checked here.
            EMClient.getInstance().login(user.getUserName(), "", null);
        }
        EventBus.getDefault().post(new UserInfoEventBus(user));
    }

    @Override
    protected void onEventBus(Object object) {
        if (object instanceof LoginEventBus) {
            questUserInfo();
        } else if (object instanceof LoginOutEventBus) {
            // Signs out of chat and resets the label. The stored schoolName stays, but
            // showMarketSchool ignores it while logged out.
            EMClient.getInstance().logout(true);
            tv_market_school.setText(R.string.shell_select_school);
        } else if (object instanceof CallMarketSchoolEventBus) {
            // Shows the chosen school without storing it.
            tv_market_school.setText(((CallMarketSchoolEventBus) object).getRowsBean().getName());
        } else if (object instanceof CallPublicVideoSchoolEventBus) {
            // Only a video waiting for its school is uploaded; without videoPath the event is
            // ignored.
            if (!TextUtils.isEmpty(videoPath)) {
                uploadVideo(((CallPublicVideoSchoolEventBus) object).getRowsBean());
            }
        }
    }

    // ------------------------------------------------------------------ location

    /**
     * Stores the newest last known location of any enabled provider as "lat" / "long" and posts
     * LocationEventBus (also without a fix, so waiting screens go on); the address keys follow from
     * the Geocoder, off the main thread.
     */
    public static void startCurrentLocation() {
        // Uses the application context, so this static method works without a live activity and
        // the Geocoder thread holds no activity.
        final Context context = BaseApplication.newIns;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers, and the fix with the latest time
            // wins. A missing location permission throws SecurityException and leaves best null.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Log.e("HomeActivity", "no location permission", e);
        }
        if (best != null) {
            final double lat = best.getLatitude();
            final double lng = best.getLongitude();
            // Stored with String.valueOf, for example 31.23 becomes "31.23".
            SPUtil.setString(context, "lat", String.valueOf(lat));
            SPUtil.setString(context, "long", String.valueOf(lng));
            if (Geocoder.isPresent()) {
                // getFromLocation blocks, so it runs on its own thread. The address keys may
                // therefore be written after LocationEventBus below has been posted.
                new Thread(() -> {
                    try {
                        List<Address> addresses = new Geocoder(context).getFromLocation(lat, lng, 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            Address a = addresses.get(0);
                            SPUtil.setString(context, "address", a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : a.getFeatureName());
                            SPUtil.setString(context, "provinceName", a.getAdminArea());
                            SPUtil.setString(context, "cityName", a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
                            SPUtil.setString(context, "areaName", a.getSubLocality());
                        }
                    } catch (Exception e) {
                        Log.e("HomeActivity", "geocoder failed", e);
                    }
                }).start();
            }
        }
        EventBus.getDefault().post(new LocationEventBus());
    }

    // ------------------------------------------------------------------ replies

    @Override
    public void success(String tag, BaseData data) {
        // Only the requests that showed the loading view close it.
        if (!TextUtils.equals(tag, "userInfo") && !TextUtils.equals(tag, "userShare")) {
            closeLoading();
        }
        // Each toggle branch flips the stored item's flag, moves its count by one with shift and
        // redraws the kept text and icon. For example, a like on count "12" stores "13" and shows
        // getNum("13").
        if (TextUtils.equals(tag, "star") || TextUtils.equals(tag, "starCancel")) {
            boolean star = TextUtils.equals(tag, "star");
            selectVideo.setCurrentStar(star);
            selectVideo.getXyTargetCount().setStarCount(shift(selectVideo.getXyTargetCount().getStarCount(), star));
            selectTv.setText(com.company.schoolsv.utils.TextUtils.getNum(selectVideo.getXyTargetCount().getStarCount()));
            selectIv.setImageResource(star ? R.drawable.dianzan_s : R.drawable.dianzan_us);
        } else if (TextUtils.equals(tag, "starDS") || TextUtils.equals(tag, "starDSCancel")) {
            boolean star = TextUtils.equals(tag, "starDS");
            selectRow.setCurrentStar(star);
            selectRow.getXyTargetCount().setStarCount(shift(selectRow.getXyTargetCount().getStarCount(), star));
            selectTv.setText(com.company.schoolsv.utils.TextUtils.getNum(selectRow.getXyTargetCount().getStarCount()));
            selectIv.setImageResource(star ? R.drawable.dianzan_s : R.drawable.ds_dianzan);
        } else if (TextUtils.equals(tag, "favorite") || TextUtils.equals(tag, "favoriteCancel")) {
            boolean favorite = TextUtils.equals(tag, "favorite");
            selectVideo.setCurrentFavorite(favorite);
            selectVideo.getXyTargetCount().setFavoriteCount(shift(selectVideo.getXyTargetCount().getFavoriteCount(), favorite));
            selectTv.setText(com.company.schoolsv.utils.TextUtils.getNum(selectVideo.getXyTargetCount().getFavoriteCount()));
            selectIv.setImageResource(favorite ? R.drawable.shoucang_s : R.drawable.shoucang_us);
        } else if (TextUtils.equals(tag, "follow") || TextUtils.equals(tag, "followCancel")) {
            boolean follow = TextUtils.equals(tag, "follow");
            // Every item of the same author changes; the feeds also hear FollowEventBus /
            // FollowCancelEventBus from OtherBiz, the post lists DynamicStateFollowUpdateEventBus.
            if (followVideo) {
                for (VideoBean.DataBean vb : selectVideos) {
                    if (TextUtils.equals(vb.getUserId(), selectVideo.getUserId())) {
                        vb.setCurrentFollow(follow);
                    }
                }
                // The kept image view is hidden once the author is followed and shown again after
                // an unfollow.
                selectIv.setVisibility(follow ? View.GONE : View.VISIBLE);
                // Payload "update" asks the adapter for a partial rebind of every row instead of a
                // full one; the post list uses payload "child".
                selectVideoAdapter.notifyItemRangeChanged(0, selectVideos.size(), "update");
            } else {
                for (DynamicStateBean.RowsBean row : selectRows) {
                    if (TextUtils.equals(row.getUserId(), selectRow.getUserId())) {
                        row.setCurrentFollow(follow);
                    }
                }
                selectRowsAdapter.notifyItemRangeChanged(0, selectRows.size(), "child");
                EventBus.getDefault().post(new DynamicStateFollowUpdateEventBus(selectRow));
            }
        } else if (TextUtils.equals(tag, "userShare")) {
            ShareBean bean = (ShareBean) data;
            String userId = SPUtil.getString(this, "userId", "");
            // The web link carries the target type from the reply, the shared item's id, the
            // sharing user and the share record id. Image and text are the ones kept by showShare.
            ShareUtils.shareWeb(this, "https://app.share.example/share?type=" + bean.getTargetType() + "&id=" + shareId
                            + "&shareUserId=" + userId + "&shareId=" + bean.getId(), shareImage,
                    getString(R.string.app_name), shareText, bean.getShareType());
        } else if (TextUtils.equals(tag, "upVideo")) {
            EventBus.getDefault().post(new HomeUpdateEventBus());
            EventBus.getDefault().post(new MyUpdateEventBus());
        } else if (TextUtils.equals(tag, "dynamic")) {
            ToastUtils.showShortToast("发布动态成功");
            // This is the field-less updateData event, which asks the post list to reload.
            EventBus.getDefault().post(new DynamicStateUpdateEventBus());
        } else if (TextUtils.equals(tag, "userInfo")) {
            saveUserInfo((MyUserBean) data);
        } else if (TextUtils.equals(tag, "dynamicInfo")) {
            // data is the RowsBean mapped from the details reply's data object, passed on as a
            // Serializable extra.
            startActivity(new Intent(this, DynamicStateDetailsActivity.class).putExtra("data", data));
        } else if (TextUtils.equals(tag, "goodsInfo")) {
            // The goods bean from MarketPresenter is passed on the same way.
            startActivity(new Intent(this, MarketDetailsActivity.class).putExtra("data", data));
        }
    }

    /** A count as text, one up or down. */
    private static String shift(String count, boolean up) {
        // Null or non-numeric text counts as 0, and the result never goes below 0. For example,
        // "12" up gives "13", "0" down gives "0" and null up gives "1". "2147483647" up wraps to a
        // negative number and is clamped to "0".
        int n;
        try {
            n = Integer.parseInt(count);
        } catch (NumberFormatException e) {
            n = 0;
        }
        return String.valueOf(Math.max(0, up ? n + 1 : n - 1));
    }

    @Override
    public void error(String tag, String msg) {
        // Always closes the loading view. The stored targets are left alone, so the item keeps the
        // state it had before the tap.
        closeLoading();
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(msg);
        }
    }
}
