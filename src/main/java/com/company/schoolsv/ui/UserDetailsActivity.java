/*
 * Shows one user's profile header and a paged three-column grid of that user's videos, with
 * follow/unfollow and a chat shortcut. setView reads the "userId" and "isFollow" extras and wires
 * views and listeners. setData, pull-to-refresh and load-more all call questInfoData, which
 * requests the user info and a page of videos together. Results come back through success,
 * dispatched by tag: "myVideo" fills the list the adapter shows, and "userInfo" fills the header
 * and stores myUserBean for the chat tap. The follow tags flip isFollow, adjust the fan count text
 * and post a UserFollowEventBus.
 */
package com.company.schoolsv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.bean.ChatUserInfoBean;
import com.company.schoolsv.bean.MyUserBean;
import com.company.schoolsv.bean.MyVideoBean;
import com.company.schoolsv.bean.event.UserFollowEventBus;
import com.company.schoolsv.chat.ChatActivity;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.other.IOtherView;
import com.company.schoolsv.mvp.other.OtherPresenter;
import com.company.schoolsv.mvp.user.IUserView;
import com.company.schoolsv.mvp.user.UserPresenter;
import com.company.schoolsv.mvp.video.IVideoView;
import com.company.schoolsv.mvp.video.VideoPresenter;
import com.company.schoolsv.ui.adapter.MyVideoAdapter;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserDetailsActivity extends BaseActivity implements IVideoView, IUserView, IOtherView {
    ImageView iv_bg;
    ImageView iv_ud_back;
    ImageView iv_ud_back2;
    TextView tv_fensi_v;
    TextView tv_guanzhu_v;
    TextView tv_content;
    TextView tv_ud_schoolname;
    RecyclerView rcv;

    ImageView iv_ud_header;
    TextView tv_ud_name;
    ImageView iv_sex;
    TextView tv_guanzhu_control;
    NestedScrollView nsv;
    RelativeLayout rl_top;
    TextView tv_zuopin;
    SmartRefreshLayout video_sr;
    LinearLayout ll_message;


    MyVideoAdapter adapter;

    /**
     * The adapter holds this same list, so it is only cleared and appended in place, followed by
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    List<MyVideoBean.RowsBean> list = new ArrayList<>();
    MyUserBean myUserBean;

    /**
     * Page numbers start at 1. Refresh resets to 1, load-more increments before requesting, and
     * success clears the list only for page 1.
     */
    int pageNum = 1;
    String pageSize = "10";
    private String userId;
    /**
     * Set to the viewed user's userName on each "userInfo" success and passed to ChatActivity as
     * the conversation id.
     */
    String conversationId = "";
    /**
     * Both lists are cleared and refilled on each "userInfo" success before being handed to
     * getChatUserInfo. The name list holds the viewed user's name first, then the stored current
     * user's name.
     */
    List<String> userNameList = new ArrayList<>();
    List<ChatUserInfoBean.DataBean> dataBeans = new ArrayList<>();
    private VideoPresenter videoPresenter = new VideoPresenter(this);
    private UserPresenter userPresenter = new UserPresenter(this);
    private OtherPresenter otherPresenter = new OtherPresenter(this);
    /**
     * Starts from the "isFollow" extra, decides which request follow() sends, and changes only
     * when a follow or followCancel request succeeds.
     */
    private boolean isFollow;


    @Override
    protected void setView() {
        hideBar();
        userId = getIntent().getStringExtra("userId");
        isFollow = getIntent().getBooleanExtra("isFollow", false);
        iv_bg = findViewById(R.id.iv_bg);
        nsv = findViewById(R.id.nsv);
        rl_top = findViewById(R.id.rl_top);
        iv_ud_back = findViewById(R.id.iv_ud_back);
        iv_ud_back2 = findViewById(R.id.iv_ud_back2);
        iv_ud_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_ud_back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_ud_header = findViewById(R.id.iv_ud_header);
        tv_ud_name = findViewById(R.id.tv_ud_name);
        iv_sex = findViewById(R.id.iv_sex);
        tv_ud_schoolname = findViewById(R.id.tv_ud_schoolname);
        tv_guanzhu_v = findViewById(R.id.tv_guanzhu_v);
        tv_fensi_v = findViewById(R.id.tv_fensi_v);
        tv_content = findViewById(R.id.tv_content);
        tv_guanzhu_control = findViewById(R.id.tv_guanzhu_control);
        // The initial button look comes from the extra alone, before any server data arrives;
        // success switches it the same way later.
        if (isFollow) {
            tv_guanzhu_control.setText("取消关注");
            tv_guanzhu_control.setTextColor(getResources().getColor(R.color.black));
            tv_guanzhu_control.setBackground(getResources().getDrawable(R.drawable.comment_bg));
        }else{
            tv_guanzhu_control.setText("关注");
            tv_guanzhu_control.setTextColor(getResources().getColor(R.color.white));
            tv_guanzhu_control.setBackground(getResources().getDrawable(R.drawable.ds_guanzhu));
        }
        tv_guanzhu_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow();
            }
        });
        // Hides the follow button when the stored "userId" equals the viewed one, i.e. on the
        // user's own profile. TextUtils.equals treats two nulls as equal and does not throw.
        if (TextUtils.equals(SPUtil.getString(this, "userId",""), userId)) {
            tv_guanzhu_control.setVisibility(View.GONE);
        }else{
            tv_guanzhu_control.setVisibility(View.VISIBLE);
        }
        video_sr = findViewById(R.id.video_sr);
        video_sr.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The spinner is closed at once rather than when data arrives; the reload then
                // runs in the background.
                video_sr.finishRefresh();
                pageNum = 1;
                questInfoData();
            }
        });
        video_sr.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                video_sr.finishLoadMore();
                // questInfoData also re-requests the user info, so each load-more refreshes the
                // header as well as fetching the next page.
                pageNum++;
                questInfoData();
            }
        });
        tv_zuopin = findViewById(R.id.tv_zuopin);
        rcv = findViewById(R.id.rcv);
        rcv.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new MyVideoAdapter(this, list);
        rcv.setAdapter(adapter);
        // The top bar starts fully transparent and is faded in by the scroll listener below.
        rl_top.setAlpha(0);
        nsv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int height = iv_bg.getHeight();
                // Alpha is 0 up to 50 px of scroll, 1 once past the background image height, and
                // linear in between. With height 450 and scroll 250: (250-50)*255/400 = 127 in
                // integer math, and 127/255f ≈ 0.5. The division runs only when 50 < scroll ≤
                // height, so height - 50 is never zero there.
                if (nsv.getScrollY() <= 50) {
                    rl_top.setAlpha(0);
                } else if (nsv.getScrollY() > height) {
                    rl_top.setAlpha(1);
                } else {
                    int alphaChange = (nsv.getScrollY() - 50) * 255 / (height - 50);
                    rl_top.setAlpha(alphaChange / 255f);
                }
            }
        });

        ll_message = findViewById(R.id.ll_message);
        ll_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("conversationId", conversationId);
                bundle.putInt("chatType", 1);
                // myUserBean is set only by a "userInfo" success: before that the tap does nothing.
                if (myUserBean == null) {
                    return;
                }
                startActivity(new Intent(UserDetailsActivity.this, ChatActivity.class).putExtra("conversationId", conversationId).putExtra("title", myUserBean.getNickName()).putExtra("userName", myUserBean.getUserName()).putExtra("nickName", myUserBean.getNickName()).putExtra("avatarUrl", myUserBean.getAvatar()));

            }
        });
    }

    private void follow() {
        // Sends the opposite of the current state; the UI only changes when the matching success
        // tag arrives.
        if(isFollow){
            otherPresenter.followCancel(this, userId);
        }else{
            otherPresenter.follow(this, userId);
        }
    }

    @Override
    protected void setData() {
        questInfoData();
    }

    private void questInfoData() {
        questUserInfo();
        questVideoData();
    }

    private void questUserInfo() {
        userPresenter.userInfo(this, userId);
    }

    private void questVideoData() {
        videoPresenter.myVideo(this, userId, pageNum, pageSize);
    }


    @Override
    protected void onEventBus(Object o) {

    }

    @Override
    public void success(String tag, BaseData baseData) {
        if (TextUtils.equals(tag, "myVideo")) {
            MyVideoBean myVideoBean = (MyVideoBean) baseData;
            // Only page 1 replaces the list; later pages are appended to it.
            if (pageNum == 1) {
                list.clear();
            }
            // The count label shows the server's total, not the number of rows loaded so far.
            tv_zuopin.setText("作品 " + myVideoBean.getTotal());
            list.addAll(myVideoBean.getRows());
            adapter.notifyDataSetChanged();
        } else if (TextUtils.equals(tag, "userInfo")) {
            myUserBean = (MyUserBean) baseData;
            userNameList.clear();
            dataBeans.clear();
            userNameList.add(myUserBean.getUserName());
            // Falls back to an empty string when no "userName" is stored.
            userNameList.add(SPUtil.getString(this, "userName", ""));
            otherPresenter.getChatUserInfo(this, userNameList, dataBeans);
            conversationId = myUserBean.getUserName();
            tv_ud_name.setText(myUserBean.getNickName());
            tv_ud_schoolname.setText(myUserBean.getSchoolName());
            tv_content.setText(myUserBean.getSignInfo());
            tv_guanzhu_v.setText(myUserBean.getFollowCount());
            tv_fensi_v.setText(myUserBean.getFansCount());
            // Only the exact string "0" picks the boy icon; any other value, including null, shows
            // the girl icon.
            if (TextUtils.equals(myUserBean.getSex(), "0")) {
                iv_sex.setImageDrawable(getResources().getDrawable(R.drawable.boy));
            } else {
                iv_sex.setImageDrawable(getResources().getDrawable(R.drawable.girl));
            }
            // The same default image covers loading, a null model and a failed load.
            RequestOptions options = new RequestOptions().
                    placeholder(R.drawable.default_header2).
                    fallback(R.drawable.default_header2).
                    error(R.drawable.default_header2);
            Glide.with(this).load(myUserBean.getAvatar()).apply(options).transform(new CircleCrop()).into(iv_ud_header);
            RequestOptions backgroundOptions = new RequestOptions().
                    placeholder(R.drawable.default_bg).
                    fallback(R.drawable.default_bg).
                    error(R.drawable.default_bg);
            Glide.with(this).load(myUserBean.getBackground()).apply(backgroundOptions).into(iv_bg);
        } else if (TextUtils.equals(tag, "followCancel")) {
            tv_guanzhu_control.setText("关注");
            tv_guanzhu_control.setBackground(getResources().getDrawable(R.drawable.ds_guanzhu));
            tv_guanzhu_control.setTextColor(getResources().getColor(R.color.white));
            // The fan count is taken back from the label text, so it must hold a plain integer or
            // parseInt throws. For example, "12" becomes "11" here and "13" on follow.
            tv_fensi_v.setText((Integer.parseInt(tv_fensi_v.getText().toString().trim()) - 1) + "");
            isFollow = false;
            // Other screens listening on EventBus learn that this user is no longer followed.
            EventBus.getDefault().post(new UserFollowEventBus(userId, false));
        } else if (TextUtils.equals(tag, "follow")) {
            tv_guanzhu_control.setText("取消关注");
            tv_guanzhu_control.setBackground(getResources().getDrawable(R.drawable.comment_bg));
            tv_guanzhu_control.setTextColor(getResources().getColor(R.color.black));
            tv_fensi_v.setText((Integer.parseInt(tv_fensi_v.getText().toString().trim()) + 1) + "");
            isFollow = true;
            // Same as the cancel branch, but with the follow state set to true.
            EventBus.getDefault().post(new UserFollowEventBus(userId, true));
        }
    }

    @Override
    public void error(String tag, String message) {
        // Handles every tag the same way: loading is closed and the message is shown only when
        // non-empty; list and follow state are left as they were.
        closeLoading();
        if (!TextUtils.isEmpty(message))
            ToastUtils.showShortToast(message);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_details;
    }
}
