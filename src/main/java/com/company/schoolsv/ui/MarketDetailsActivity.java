/*
 * Shows one marketplace item passed in the "data" intent extra: a seller header with a follow
 * button, an image banner, price, delivery mode and description, plus a paged two-level comment
 * thread and share, chat and reply actions. Every network call goes through OtherPresenter, and
 * each answer comes back through success or error under a string tag. Because of this, shared
 * fields such as listIsChild, parentPosition, childParentId, the two page indexes and
 * commentParentId must describe the pending request when a "commentPage" or "commentSend" answer
 * arrives. Top-level pages fill list, and child pages fill the child list of the row at
 * parentPosition. Follow state is kept in step with other screens through EventBus.
 */
package com.company.schoolsv.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.bean.BannerImageBean;
import com.company.schoolsv.bean.ChatUserInfoBean;
import com.company.schoolsv.bean.CommentBean;
import com.company.schoolsv.bean.CommentTotalBean;
import com.company.schoolsv.bean.MarketBean;
import com.company.schoolsv.bean.ShareBean;
import com.company.schoolsv.bean.event.UserFollowEventBus;
import com.company.schoolsv.chat.ChatActivity;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.other.IOtherView;
import com.company.schoolsv.mvp.other.OtherPresenter;
import com.company.schoolsv.ui.adapter.BannerImageAdapter;
import com.company.schoolsv.ui.adapter.CommentAdapter;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.ShareUtils;
import com.company.schoolsv.utils.SoftKeyboardUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.company.schoolsv.utils.moneyutils.MoneyEdtUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MarketDetailsActivity extends BaseActivity implements IOtherView {
    AppCompatEditText edt_bottom;
    RecyclerView market_rv;
    TextView market_tv_guanzhu, tv_huifu_name;
    TextView market_tv_name, tv_lxmj;
    RelativeLayout rl_nodata, rl_title;
    TextView market_tv_school, tv_price, tv_songhuo, tv_liuyan, tv_content;
    ImageView market_iv_header, iv_back1, iv_back2, iv_share1, iv_share2;
    Banner market_banner;
    NestedScrollView nsv;
    TextView tv_title_title;
    SmartRefreshLayout message_refreshLayout;
    CommentAdapter adapter;
    MarketBean.RowsBean data;
    CommentBean.RowsBean selectData;
    /**
     * Passes this activity as the view, so the presenter reports every request back through
     * success or error below.
     */
    OtherPresenter otherPresenter = new OtherPresenter(this);
    List<CommentBean.RowsBean> list = new ArrayList<>();
    boolean listIsChild = false, isShowKeyBoard = false;
    /**
     * targetUserId is the seller, and every comment is addressed to them. commentParentId "0"
     * marks a top-level comment. parentId stays "0" for all top-level page requests.
     */
    String targetUserId = "", commentParentId = "0", parentId = "0";//回复留言
    String userId;
    /**
     * parentPosition indexes list and picks the row whose child list a child-page answer fills.
     */
    int commentPageIndex = 1, parentPosition = -1;//标记父查询下标
    String childParentId = "-1";//子回复目标，即是当前子的父id
    int childPageIndex = 1;//标记子查询下标
    View zhanwei;
    /**
     * Set by the input's TextWatcher: true while the input holds any text, which turns the contact
     * button into a send button.
     */
    boolean isSend = false;
    List<String> userNameList = new ArrayList<>();
    List<ChatUserInfoBean.DataBean> dataBeans = new ArrayList<>();

    @Override
    protected int getLayoutId () {
        return R.layout.activity_market_details;
    }

    @Override
    protected void setView () {
        // Every later step reads data, so the screen needs a MarketBean.RowsBean under the "data"
        // extra.
        data = (MarketBean.RowsBean) getIntent().getSerializableExtra("data");
        userId = SPUtil.getString(MarketDetailsActivity.this, "userId", "");
        targetUserId = data.getUserId();
    }

    @Override
    protected void setData () {
        hideBar();
        // The list holds the seller's user name and then the signed-in user's, and is passed with
        // dataBeans to the presenter for the chat user lookup.
        userNameList.add(data.getSysUser().getUserName());
        userNameList.add(SPUtil.getString(MarketDetailsActivity.this, "userName", ""));
        otherPresenter.getChatUserInfo(this, userNameList, dataBeans);
        nsv = findViewById(R.id.nsv);
        rl_title = findViewById(R.id.rl_title);
        iv_back1 = findViewById(R.id.iv_back1);
        // The four header icons start half-faded. The back and share pairs do the same thing and
        // differ only in where they sit.
        iv_back1.setAlpha(0.4f);
        iv_back2 = findViewById(R.id.iv_back2);
        iv_back2.setAlpha(0.4f);
        iv_share1 = findViewById(R.id.iv_share1);
        iv_share1.setAlpha(0.4f);
        iv_share2 = findViewById(R.id.iv_share2);
        iv_share2.setAlpha(0.4f);

        iv_back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                finish();
            }
        });
        iv_back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                finish();
            }
        });
        iv_share1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                startShare();
            }
        });
        iv_share2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                startShare();
            }
        });
        tv_title_title = findViewById(R.id.tv_title_title);
        // mutate() gives this view its own drawable state, so changing the alpha does not change
        // other views that share the same background resource.
        rl_title.getBackground().mutate().setAlpha(0);
        tv_title_title.setAlpha(0f);
        nsv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange (NestedScrollView nestedScrollView, int i, int i1, int i2, int i3) {
                // market_banner is assigned further down in setData. This listener only reads it
                // once a scroll happens, after setData has returned.
                int bannerHeight = market_banner.getHeight();
                // The first 50 px of scroll keep the title bar clear, and scrolling past the
                // banner makes it opaque.
                if (nsv.getScrollY() <= 50) {
                    rl_title.getBackground().mutate().setAlpha(0);
                    tv_title_title.setAlpha(0f);
                } else if (nsv.getScrollY() > bannerHeight) {
                    rl_title.getBackground().mutate().setAlpha(255);
                    tv_title_title.setAlpha(1f);
                } else {
                    int scrollY = nsv.getScrollY();
                    // Between those points the fade is linear. For example, with a banner 550 px
                    // high and scrollY 300, alpha is 255*250/500 = 127 and the title alpha is
                    // about 0.5. Multiplying before dividing keeps integer division from rounding
                    // the value down to 0.
                    int alpha = 255 * (scrollY - 50)/(bannerHeight - 50);
                    rl_title.getBackground().mutate().setAlpha(alpha);
                    tv_title_title.setAlpha(alpha / 255f);
                }
            }
        });

        market_banner = findViewById(R.id.market_banner);
        useBanner();
        market_iv_header = findViewById(R.id.market_iv_header);
        Glide.with(this).load(data.getSysUser().getAvatar()).transform(new CircleCrop()).into(market_iv_header);
        market_iv_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                startActivity(new Intent(MarketDetailsActivity.this, UserDetailsActivity.class)
                        .putExtra("userId", data.getUserId())
                        .putExtra("isFollow", data.isCurrentFollow())
                );
            }
        });
        market_tv_name = findViewById(R.id.market_tv_name);
        market_tv_name.setText(data.getSysUser().getNickName());
        market_tv_school = findViewById(R.id.market_tv_school);
        market_tv_school.setText(data.getPublishTime() + "  " + data.getXySchool().getName());
        market_tv_guanzhu = findViewById(R.id.market_tv_guanzhu);
        // The follow button is hidden when the viewer owns the post. Otherwise its look follows
        // the item's follow flag.
        if (TextUtils.equals(data.getUserId(), userId)) {
            market_tv_guanzhu.setVisibility(View.GONE);
        } else {
            if (data.isCurrentFollow()) {
                market_tv_guanzhu.setBackground(getResources().getDrawable(R.drawable.comment_bg));
                market_tv_guanzhu.setTextColor(getResources().getColor(R.color.black));
                market_tv_guanzhu.setText("已关注");
            } else {
                market_tv_guanzhu.setBackground(getResources().getDrawable(R.drawable.ds_guanzhu));
                market_tv_guanzhu.setTextColor(getResources().getColor(R.color.white));
                market_tv_guanzhu.setText("关注");
            }
        }
        market_tv_guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                // Clicking only follows. When the seller is already followed the click does
                // nothing, so this screen cannot unfollow.
                if (!data.isCurrentFollow()) {
                    otherPresenter.follow(MarketDetailsActivity.this, data.getUserId());
                }
            }
        });

        tv_price = findViewById(R.id.tv_price);
        tv_price.setText(MoneyEdtUtils.getPriceValue(data.getPrice()));
        tv_songhuo = findViewById(R.id.tv_songhuo);
        // A deliverFlag of 1 picks the deliver-to-dorm text. Any other value falls back to self
        // pickup.
        if (data.getDeliverFlag() == 1) {
            tv_songhuo.setText("本校可送货至宿舍");
        } else {
            tv_songhuo.setText("本校自取");
        }

        tv_content = findViewById(R.id.tv_content);
        tv_content.setText(data.getContent());
        tv_liuyan = findViewById(R.id.tv_liuyan);
        tv_lxmj = findViewById(R.id.tv_lxmj);
        tv_lxmj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                // With text in the input, the button sends a comment, after a login check and an
                // empty-after-trim check. With an empty input, it opens a chat with the seller,
                // and their user name serves as the conversation id.
                if (isSend) {
                    String content = edt_bottom.getText().toString().trim();
                    if (!BaseApplication.newIns.isLogin) {
                        startActivity(new Intent(MarketDetailsActivity.this, LoginActivity.class));
                        return;
                    }
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showShortToast("请输入评论内容");
                        return;
                    }
                    sendMsg(content);
                } else {
                    startActivity(new Intent(MarketDetailsActivity.this, ChatActivity.class)
                            .putExtra("conversationId", data.getSysUser().getUserName())
                            .putExtra("title", data.getSysUser().getNickName())
                            .putExtra("userName", data.getSysUser().getUserName())
                            .putExtra("nickName", data.getSysUser().getNickName())
                            .putExtra("avatarUrl", data.getSysUser().getAvatar())
                    );
                }
            }
        });
        zhanwei = findViewById(R.id.zhanwei);
        edt_bottom = findViewById(R.id.edt_bottom);
        edt_bottom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged (Editable editable) {
                // Runs on every edit and toggles isSend and the button label, so clearing the
                // input after a send turns the button back into the contact action.
                if (editable.length() == 0) {
                    isSend =false;
                    tv_lxmj.setText("联系卖家");
                } else {
                    isSend =true;
                    tv_lxmj.setText("发送");
                }
            }
        });
        tv_huifu_name = findViewById(R.id.tv_huifu_name);
        rl_nodata = findViewById(R.id.rl_nodata);
        // 刷新与加载更多
        message_refreshLayout = findViewById(R.id.message_refreshLayout);
        // Pulling to refresh restarts top-level comments at page 1. finishRefresh is called right
        // away rather than when the answer arrives.
        message_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh (RefreshLayout refreshLayout) {
                commentPageIndex = 1;
                listIsChild = false;
                parentId = "0";
                questData();
                message_refreshLayout.finishRefresh();
            }
        });
        message_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore (RefreshLayout refreshLayout) {
                // Loading more asks for the next top-level page. listIsChild is cleared so success
                // appends the answer to list and does not treat it as child rows.
                commentPageIndex++;
                listIsChild = false;
                parentId = "0";
                questData();
                message_refreshLayout.finishLoadMore();
            }
        });
        market_rv = findViewById(R.id.market_rv);
        market_rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommentAdapter(this, list, new CommentAdapter.CommentControl() {
            @Override
            public void reply (CommentBean.RowsBean bean, int position) {
                // The reply callbacks only record the target. The next send uses childParentId as
                // the comment's parent, and parentPosition tells success which row's children to
                // reload.
                SoftKeyboardUtil.showSoftKeyboard(MarketDetailsActivity.this);
                listIsChild = true;
                selectData = bean;
                commentParentId = bean.getCommentParentId();
                parentPosition = position;
                childParentId = bean.getId();
                edt_bottom.setHint("回复 @" + selectData.getSysUser().getNickName());
                edt_bottom.requestFocus();
            }

            @Override
            public void replyChild (CommentBean.RowsBean bean, int position) {
                listIsChild = true;
                selectData = bean;
                commentParentId = bean.getCommentParentId();
                parentPosition = position;
                childParentId = bean.getId();
                edt_bottom.setHint("回复 @" + selectData.getSysUser().getNickName());
                // Opens the keyboard only when it is not already visible. The top-level reply
                // callback always opens it.
                if (!isShowKeyBoard) {
                    openKeyBoard();
                }
            }

            @Override
            public void showChild (CommentBean.RowsBean bean, int pageIndex, int position) {
                listIsChild = true;
                childParentId = bean.getId();
                // Requests the page after the one the adapter reports. For example, a pageIndex of
                // 1 fetches child page 2.
                childPageIndex = pageIndex;
                childPageIndex++;
                parentPosition = position;
                questChildData(bean.getId());
            }
        });
        market_rv.setAdapter(adapter);
        // Records the view, then loads the first comment page. The comment count is fetched after
        // each page answer in success.
        browse();
        questData();
        initEdit();
        // Builds the share popup once. startShare needs it, and the share icons can only be
        // clicked after setData returns.
        initSharePopup();
    }

    public void openKeyBoard () {
        SoftKeyboardUtil.showSoftKeyboard(MarketDetailsActivity.this);
        edt_bottom.requestFocus();
    }

    private PopupWindow popupWindowShow;

    private void initSharePopup () {
        View contentView = View.inflate(this, R.layout.popu_share, null);
        // The popup spans the screen width, wraps its content height and slides in with the
        // bottom-bar animation style.
        popupWindowShow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindowShow.setTouchable(true);
        popupWindowShow.setOutsideTouchable(false);
        popupWindowShow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindowShow.setAnimationStyle(R.style.anim_menu_bottombar);

        //事件点击
        ImageView iv_close = contentView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                popupWindowShow.dismiss();
            }
        });
        LinearLayout ll_weixin = contentView.findViewById(R.id.ll_weixin);
        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                popupWindowShow.dismiss();
                // Both share entries send the item id and the same "3" argument, and differ only
                // in the last argument, 0 or 1. The share itself starts when the "userShare"
                // answer arrives in success.
                otherPresenter.userShare(MarketDetailsActivity.this, data.getId(), "3", 0);
            }
        });
        LinearLayout ll_pengyouquan = contentView.findViewById(R.id.ll_pengyouquan);
        ll_pengyouquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                popupWindowShow.dismiss();
                otherPresenter.userShare(MarketDetailsActivity.this, data.getId(), "3", 1);
            }
        });
        LinearLayout ll_qq = contentView.findViewById(R.id.ll_qq);
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // This entry only closes the popup, and the report entry is hidden.
                popupWindowShow.dismiss();
            }
        });
        LinearLayout ll_jubao = contentView.findViewById(R.id.ll_jubao);
        ll_jubao.setVisibility(View.GONE);
    }

    public void startShare () {
        // Anchors the popup at the bottom of the root container view.
        popupWindowShow.showAtLocation((View) findViewById(R.id.container), Gravity.BOTTOM, 0, 0);
    }

    private void sendMsg (String content) {
        String messageContent = content;
        // When childUserNickName holds a name, it is prefixed to the text with two spaces.
        if (!TextUtils.isEmpty(childUserNickName)) {
            messageContent = childUserNickName + "  " + content;
        }
        // A reply dropped by hiding the keyboard (commentParentId back to "0") leaves a top-level
        // comment.
        if (TextUtils.equals(commentParentId, "0")) {
            listIsChild = false;
        }
        // A reply uses the selected comment's id as its parent, and a top-level comment uses
        // parentId, which is "0".
        String currentParentId = listIsChild ? childParentId : parentId;
        otherPresenter.commentSend(this, messageContent, "3", currentParentId, data.getId(), userId, targetUserId, commentParentId);
    }

    private void initEdit () {
        // Keyboard visibility drives the spacer view under the input. Hiding the keyboard also
        // resets the hint and clears the reply target.
        SoftKeyboardUtil.observeSoftKeyboard(this, new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange (int softKeyboardHeight, boolean visible) {
                if (visible) {
                    Log.e("显示", "====" + softKeyboardHeight);
                    isShowKeyBoard = true;
                    zhanwei.setVisibility(View.VISIBLE);
                } else {
                    Log.e("隐藏", "====" + softKeyboardHeight);
                    isShowKeyBoard = false;
                    commentParentId = "0";
                    zhanwei.setVisibility(View.GONE);
                    edt_bottom.setHint("有爱评论，说点好听的");
                }
            }
        });
    }

    List<BannerImageBean> bannerDatas;

    private void useBanner () {
        bannerDatas = new ArrayList<>();
        // Each attachment URL becomes one banner item, in attachment order. An item without
        // attachments gets an empty banner.
        for (MarketBean.RowsBean.SysAttachListBean bean : data.getSysAttachList()) {
            bannerDatas.add(new BannerImageBean(bean.getUrl()));
        }
        market_banner.addBannerLifecycleObserver(this) // 添加生命周期观察者
                .setAdapter(new BannerImageAdapter(this, bannerDatas))
                .setIndicator(new CircleIndicator(this));
        market_banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick (Object data, int position) {
                startActivity(new Intent(MarketDetailsActivity.this, VideoPlayActivity.class)
                        .putExtra("type", 2)
                        .putExtra("data", (Serializable) bannerDatas)
                        .putExtra("currentPosition", position)
                );
            }
        });
    }

    private void questChildData (String parentId) {
        // Both page queries ask for 20 rows. They differ only in the parent id and in which page
        // index they send.
        otherPresenter.commentPage(this, data.getId(), "3", parentId, childPageIndex + "", "20");
    }

    private void questData () {
        otherPresenter.commentPage(this, data.getId(), "3", parentId, commentPageIndex + "", "20");
    }

    private void commentTotal () {
        // Called after each comment page answer, so the comment count in the header refreshes
        // after loads and sends.
        otherPresenter.commentTotal(this, data.getId());
    }

    private void browse () {
        // Sends the item id, the seller id and the viewer id, so the view is recorded against this
        // item.
        otherPresenter.browse(this, data.getId(), "3", data.getUserId(), userId);
    }

    @Override
    protected void onEventBus (Object obj) {
        // Keeps the follow button and flag in step with the seller's follow changes posted from any
        // screen.
        if (obj instanceof UserFollowEventBus && TextUtils.equals(((UserFollowEventBus) obj).getUserId(), data.getUserId())) {
            UserFollowEventBus bean = (UserFollowEventBus) obj;
            // Updating data keeps later taps on the follow button and the avatar's "isFollow"
            // extra consistent with the event.
            data.setCurrentFollow(bean.isFollow());
            if (bean.isFollow()) {
                market_tv_guanzhu.setBackground(getResources().getDrawable(R.drawable.comment_bg));
                market_tv_guanzhu.setTextColor(getResources().getColor(R.color.black));
                market_tv_guanzhu.setText("已关注");
            } else {
                market_tv_guanzhu.setBackground(getResources().getDrawable(R.drawable.ds_guanzhu));
                market_tv_guanzhu.setTextColor(getResources().getColor(R.color.white));
                market_tv_guanzhu.setText("关注");
            }
        }
    }

    @Override
    public void success (String tag, BaseData baseData) {
        if (TextUtils.equals(tag, "commentTotal")) {
            CommentTotalBean bean = (CommentTotalBean) baseData;
            // A total above zero is shown in brackets after the label. Zero shows the bare label.
            if (bean.getData() > 0) {
                tv_liuyan.setText("留言(" + bean.getData() + ")");
            } else {
                tv_liuyan.setText("留言");
            }
        } else if (TextUtils.equals(tag, "commentPage")) {
            CommentBean bean = (CommentBean) baseData;
            if (listIsChild) {
                // Child page 1 replaces the row's existing children, and later pages append to
                // them. The "child" payload lets the adapter rebind just that row.
                if (childPageIndex == 1) {
                    list.get(parentPosition).getChildList().clear();
                }
                if (bean.getRows().size() > 0) {
                    list.get(parentPosition).getChildList().addAll(bean.getRows());
                    adapter.notifyItemChanged(parentPosition, "child");
                }
            } else {
                if (commentPageIndex == 1) {
                    // Removal is announced with the old size before clearing, so the RecyclerView
                    // and list agree.
                    adapter.notifyItemRangeRemoved(0, list.size());
                    list.clear();
                }
                for (CommentBean.RowsBean dataBean : bean.getRows()) {
                    // Each top-level row records the page it came from, and showChild later gets
                    // that page index back from the adapter.
                    dataBean.setPageIndex(commentPageIndex);
                }
                int index = list.size();
                // An empty later page changes nothing. An empty page 1 leaves list empty and shows
                // the no-data view. For example, page 1 with 0 rows gives a size of 0 and the
                // placeholder, while page 3 with 0 rows after 40 rows is skipped.
                if (bean.getRows().size() > 0 || list.isEmpty()) {
                    list.addAll(bean.getRows());
                    if (list.size() == 0) {
                        rl_nodata.setVisibility(View.VISIBLE);
                        market_rv.setVisibility(View.GONE);
                    } else {
                        rl_nodata.setVisibility(View.GONE);
                        market_rv.setVisibility(View.VISIBLE);
                        adapter.notifyItemRangeInserted(index, bean.getRows().size());
                    }
                }
            }
            commentTotal();
            // Resetting here makes the next answer count as top-level unless a child action sets
            // the flag again.
            listIsChild = false;
        } else if (TextUtils.equals(tag, "commentSend")) {
            closeLoading();
            SoftKeyboardUtil.showSoftKeyboard(this);
            // After a reply, the children of the reply's commentParentId reload from page 1. After
            // a top-level comment, the first top-level page reloads.
            if (listIsChild) {
                childPageIndex = 1;
                questChildData(commentParentId);
            } else {
                commentPageIndex = 1;
                questData();
            }
            childUserNickName = "";
            // Clearing the input also fires the TextWatcher, so the button goes back to the
            // contact action.
            edt_bottom.setText("");
            tv_huifu_name.setVisibility(View.GONE);
            tv_huifu_name.setText("");
        } else if (TextUtils.equals(tag, "userShare")) {
            ShareBean shareBean = (ShareBean) baseData;
            // This local userId shadows the field and is read again from preferences for the share
            // link.
            String userId = SPUtil.getString(MarketDetailsActivity.this, "userId", "");
            // The share thumbnail is the first attachment; goods without one are shared without it.
            String imageUrl = data.getSysAttachList().size() > 0 ? data.getSysAttachList().get(0).getUrl() : "";
            // The link carries the share target type and share record id from the answer, plus the
            // item id and the sharer's id, and the answer's shareType picks the share channel.
            String url = "https://app.share.example/share?type=" + shareBean.getTargetType() + "&id=" + data.getId() + "&shareUserId=" + userId + "&shareId=" + shareBean.getId();
            ShareUtils.shareWeb(this, url, imageUrl, data.getGoodsName(), data.getContent(), shareBean.getShareType());
        } else if (TextUtils.equals(tag, "follow")) {
            market_tv_guanzhu.setBackground(getResources().getDrawable(R.drawable.comment_bg));
            market_tv_guanzhu.setTextColor(getResources().getColor(R.color.black));
            market_tv_guanzhu.setText("已关注");
            // The follow flag is set locally, and the event tells other screens that this seller
            // is now followed.
            data.setCurrentFollow(true);
            EventBus.getDefault().post(new UserFollowEventBus(data.getUserId(), true));
        }
    }

    /**
     * Cleared after each successful send, so the nickname prefix applies to a single message at
     * most.
     */
    public String childUserNickName = "";

    @Override
    public void error (String tag, String error) {
        // Runs for every failed tag. It always closes the loading indicator and shows the message
        // only when it is non-empty.
        closeLoading();
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.showShortToast(error);
        }
    }
}
