/*
 * Hosts a two-tab screen, comments and likes, backed by a ViewPager with one fragment per tab.
 * onCreate() reads the stored user id and the target ids from the intent and builds the like
 * fragment for that target. setView() then builds the tabs, the pager and the event subscription.
 * Tab titles gain counts from two sources: a sticky CommentTotalEventBus sets the comment count,
 * and setStarTotal() sets the like count. follow() toggles a row's follow state through
 * OtherPresenter, and success() updates that same row object and posts events so listeners can
 * redraw the row and update follow state elsewhere.
 */
package com.company.schoolsv.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.company.schoolsv.R;
import com.company.schoolsv.bean.CommentBean;
import com.company.schoolsv.bean.event.CommentTotalEventBus;
import com.company.schoolsv.bean.event.LikeEventBus;
import com.company.schoolsv.bean.event.StarUserBean;
import com.company.schoolsv.bean.event.UserFollowEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.other.IOtherView;
import com.company.schoolsv.mvp.other.OtherPresenter;
import com.company.schoolsv.ui.adapter.BaseMainAdapter;
import com.company.schoolsv.ui.fragment.message.LikeFragment;
import com.company.schoolsv.ui.fragment.message.MessageFragment;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeMessageActivity extends AppCompatActivity implements IOtherView {
    ImageView iv_close;
    /**
     * Built at field time, while likeFragment waits for onCreate() because it needs targetId from
     * the intent.
     */
    MessageFragment messageFragment=new MessageFragment();
    TabLayout ty_message;
    LikeFragment likeFragment;
    ViewPager vp_message;
    String userId;
    public String childUserNickName="";
    public String parentId="0";
    public int childPosition=-1;
    CommentBean.RowsBean selectData;
    public String targetId;
    public String targetUserId;
    OtherPresenter otherPresenter=new OtherPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // Defaults to an empty string when no user id has been stored.
        userId= SPUtil.getString(this,"userId","");
        // getStringExtra returns null when the extra is absent, and that null is passed on to
        // LikeFragment.newInstance.
        targetId=getIntent().getStringExtra("targetId");
        targetUserId=getIntent().getStringExtra("targetUserId");
        likeFragment=LikeFragment.newInstance(targetId);
        setView();
    }

    protected void setView() {
        ImmersionBar.with(this).transparentStatusBar().init();
        iv_close=findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HomeActivity also resets the flag when it resumes, e.g. after a system Back.
                HomeActivity.newIns.isMessage=false;
                finish();
            }
        });
        ty_message=findViewById(R.id.ty_message);
        vp_message=findViewById(R.id.vp);
        // Fragment order must match tab order: index 0 is comments, index 1 is likes.
        List<Fragment> list=new ArrayList<>();
        ty_message.addTab(ty_message.newTab().setText("评论"));
        ty_message.addTab(ty_message.newTab().setText("点赞"));
        list.add(messageFragment);
        list.add(likeFragment);
        vp_message.setAdapter(new BaseMainAdapter(getSupportFragmentManager(),list));
        // Keeps tabs and pager in step both ways: swipes move the tab indicator, and the tab
        // listener below moves the pager.
        vp_message.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(ty_message));
        ty_message.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vp_message.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Opens on the comment tab in both the tab bar and the pager.
        ty_message.getTabAt(0).select();
        vp_message.setCurrentItem(0);
        // Registered once the tabs exist: a sticky event is delivered during register. This is
        // paired with unregister in onDestroy(). EventBus rejects a second register of the same
        // subscriber, so setView() must run once.
        EventBus.getDefault().register(this);
    }
    StarUserBean.RowsBean selectRowsBean;
    int selectPosition;
    /**
     * Keeps the row object and its position for success(); the request is followCancel when the
     * row is already followed, follow otherwise.
     */
    public void follow(StarUserBean.RowsBean rowsBean,int position){
        selectRowsBean = rowsBean;
        selectPosition = position;
        if (rowsBean.isCurrentFollow()){
            otherPresenter.followCancel(this,rowsBean.getUserId());
        }else {
            otherPresenter.follow(this,rowsBean.getUserId());
        }
    }
    /**
     * Rewrites the like tab title with a count, e.g. total 12 gives "点赞(12)". It needs setView()
     * to have run so that ty_message exists.
     */
    public void setStarTotal(int total){
        ty_message.getTabAt(1).setText("点赞("+total+")");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Because the parameter is Object, every event type posted on the default bus arrives here.
     * Only CommentTotalEventBus is handled, e.g. total 3 sets the first tab to "评论(3)".
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onEvent(Object object){
        if (object instanceof CommentTotalEventBus){
            CommentTotalEventBus commentTotalEventBus= (CommentTotalEventBus) object;
            ty_message.getTabAt(0).setText("评论("+commentTotalEventBus.getTotal()+")");
        }
    }

    @Override
    public void success(String method, BaseData object) {
        if (TextUtils.equals(method,"followCancel")){
            selectRowsBean.setCurrentFollow(false);
            EventBus.getDefault().post(new LikeEventBus(selectPosition));
            EventBus.getDefault().post(new UserFollowEventBus(selectRowsBean.getUserId(),false));
        }else if (TextUtils.equals(method,"follow")){
            selectRowsBean.setCurrentFollow(true);
            EventBus.getDefault().post(new LikeEventBus(selectPosition));
            EventBus.getDefault().post(new UserFollowEventBus(selectRowsBean.getUserId(),true));
        }
    }

    @Override
    public void error(String method, String msg) {
        if (!TextUtils.isEmpty(msg)){
            ToastUtils.showShortToast(msg);
        }
    }
}
