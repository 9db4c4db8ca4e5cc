/*
 * Shows one post passed in the intent under "data": the author's avatar and follow button, the
 * text, a three-column image grid or a single video preview, a favorite toggle and a paged comment
 * list with replies. Every server call goes through otherPresenter, and each result comes back
 * into success(type, data), which branches on the type string. A set of shared fields
 * (listIsChild, parentPosition, childParentId, commentParentId and the two page counters) is set
 * before a request and read again when its response arrives. That state decides whether a comment
 * page fills the top-level list or one comment's child list. Follow, favorite and comment-count
 * changes are posted on EventBus for other screens.
 */
package com.company.schoolsv.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.bean.CommentBean;
import com.company.schoolsv.bean.CommentTotalBean;
import com.company.schoolsv.bean.DynamicStateBean;
import com.company.schoolsv.bean.event.DyCommentsTotalEventBus;
import com.company.schoolsv.bean.event.DynamicStateFollowUpdateEventBus;
import com.company.schoolsv.bean.event.DynamicStateUpdateEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.dynamicstate.IDynamicStateView;
import com.company.schoolsv.mvp.other.IOtherView;
import com.company.schoolsv.mvp.other.OtherPresenter;
import com.company.schoolsv.ui.adapter.CommentAdapter;
import com.company.schoolsv.ui.adapter.ImageDynamicStateAdapter;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.SoftKeyboardUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 动态详情
 */

public class DynamicStateDetailsActivity extends BaseActivity implements IOtherView, IDynamicStateView {

    SmartRefreshLayout message_refreshLayout;
    RecyclerView comment_rv;
    ImageView iv_dsd_back, ds_iv_header, iv_shoucang, iv_play;
    TextView ds_tv_name, ds_tv_school, tv_guanzhu, tv_content, tv_pinglun, tv_lxmj;
    RecyclerView rcv_image;
    CommentAdapter adapter;
    ImageDynamicStateAdapter imageAdapter;

    RelativeLayout rl_nodata, rl_video;

    LinearLayout ll_public;

    DynamicStateBean.RowsBean rowsBean;     //当前动态信息

    /**
     * Backing list shared with CommentAdapter; it is changed in place and never replaced, so the
     * adapter keeps seeing the same instance.
     */
    List<CommentBean.RowsBean> list = new ArrayList<>();
    boolean listIsChild = false;            //当前列表展示的是否是子评论（是：正在加载层级二评论还是不是）
    boolean isShowKeyBoard = false;         //是否弹起输入法
    String targetUserId = "";               //被评论的人
    String commentParentId = "0";           //被评论的评论id（0-动态直评）
    String parentId = "0";                  //父级id
    int commentPageIndex = 1;               //评论页数

    int parentPosition = -1;                // 评论/子评论对应父级位置
    String childParentId = "-1";          //父级id
    int childPageIndex = 1;               //子评论页数

    public String childUserNickName = "";   //回复子评论时，子评论对象
    /**
     * Position received in the intent; it is only sent back inside DynamicStateUpdateEventBus when
     * the favorite state changes.
     */
    int oldPosition = 0;

    private String userId;
    CommentBean.RowsBean selectData;

    AppCompatEditText edt_bottom;

    TextView tv_huifu_name;

    @Override
    protected void setData() {

    }

    /**
     * Built at construction time with this activity as the view, so it exists before setView
     * issues the first requests.
     */
    OtherPresenter otherPresenter = new OtherPresenter(this);

    @Override
    protected void setView() {

        // Every later line dereferences rowsBean, so the starting intent must carry a serializable
        // "data" extra.
        rowsBean = (DynamicStateBean.RowsBean) getIntent().getSerializableExtra("data");

        oldPosition = getIntent().getIntExtra("position", 0);

        // An empty userId (no stored login) never equals the author id, so the follow button stays
        // visible for logged-out users.
        userId = SPUtil.getString(this, "userId", "");

        // Starts as the post author, and nothing in this class reassigns it, so replies are also
        // sent with the author as target.
        targetUserId = rowsBean.getUserId();

        rl_video = findViewById(R.id.rl_video);
        iv_play = findViewById(R.id.iv_play);

        iv_dsd_back = findViewById(R.id.iv_dsd_back);
        iv_dsd_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ll_public = findViewById(R.id.ll_public);
        ll_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!BaseApplication.newIns.isLogin) {
                    startActivity(new Intent(DynamicStateDetailsActivity.this, LoginActivity.class));
                } else {
                    // HomeActivity takes the editor's result, uploads and publishes the post.
                    HomeActivity.newIns.startDS();
                }
            }
        });
        ds_iv_header = findViewById(R.id.ds_iv_header);
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_header)
                .fallback(R.drawable.default_header)
                .error(R.drawable.default_header);
        Glide.with(this).load(rowsBean.getSysUser().getAvatar()).apply(options).transform(new CircleCrop()).into(ds_iv_header);
        ds_iv_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DynamicStateDetailsActivity.this, UserDetailsActivity.class)
                        .putExtra("userId", rowsBean.getUserId())
                        .putExtra("isFollow", rowsBean.isCurrentFollow()));
            }
        });
        ds_tv_name = findViewById(R.id.ds_tv_name);
        ds_tv_name.setText(rowsBean.getSysUser().getNickName());
        ds_tv_school = findViewById(R.id.ds_tv_school);
        ds_tv_school.setText(rowsBean.getPublishTime() + "  " + rowsBean.getXySchool().getName());

        tv_guanzhu = findViewById(R.id.tv_guanzhu);

        // The follow button is hidden on one's own post, and no click listener is attached there.
        if (TextUtils.equals(rowsBean.getUserId(), userId)) {

            tv_guanzhu.setVisibility(View.GONE);

        } else {
            if (rowsBean.isCurrentFollow()) {
                tv_guanzhu.setTextColor(getResources().getColor(R.color.text_default));
                tv_guanzhu.setText("已关注");
            } else {
                tv_guanzhu.setTextColor(getResources().getColor(R.color.main));
                tv_guanzhu.setText("+ 关注");
            }

            tv_guanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    follow();
                }
            });

        }

        tv_content = findViewById(R.id.tv_content);
        tv_content.setText(rowsBean.getContent());

        rl_nodata = findViewById(R.id.rl_nodata);
        rcv_image = findViewById(R.id.rcv_image);
        rcv_image.setLayoutManager(new GridLayoutManager(this, 3));
        imageAdapter = new ImageDynamicStateAdapter(this, rowsBean.getSysAttachList());
        rcv_image.setAdapter(imageAdapter);

        tv_pinglun = findViewById(R.id.tv_pinglun);

        message_refreshLayout = findViewById(R.id.message_refreshLayout);
        // Refresh goes back to page 1 of the top-level comments. It empties the list at once so
        // stale rows vanish, and closes the spinner without waiting for the response.
        message_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                commentPageIndex = 1;
                listIsChild = false;
                parentId = "0";
                list.clear();
                adapter.notifyDataSetChanged();
                questData();
                message_refreshLayout.finishRefresh();
            }
        });
        // Load-more only bumps the page. Since commentPageIndex is then above 1, the commentPage
        // branch in success appends instead of clearing; for example, page 2 adds rows 21 to 40
        // after the first 20.
        message_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                commentPageIndex++;
                listIsChild = false;
                parentId = "0";
                questData();
                message_refreshLayout.finishLoadMore();

            }
        });
        comment_rv = findViewById(R.id.comment_rv);
        comment_rv.setLayoutManager(new LinearLayoutManager(this));
        // Each callback records which comment is targeted and where it sits in list. sendMsg and
        // the commentPage branch of success rely on these fields, so they must be set before a
        // request is made.
        adapter = new CommentAdapter(this, list, new CommentAdapter.CommentControl() {
            @Override
            public void reply(CommentBean.RowsBean commentBean, int position) {

                SoftKeyboardUtil.showSoftKeyboard(DynamicStateDetailsActivity.this);

                listIsChild = true;

                selectData = commentBean;

                // This is the chosen comment's own commentParentId, not its id. sendMsg falls back
                // to a direct comment whenever this value is "0".
                commentParentId = commentBean.getCommentParentId();

                parentPosition = position;

                childParentId = commentBean.getId();

                edt_bottom.setHint("回复 @" + selectData.getSysUser().getNickName());
                edt_bottom.requestFocus();

            }

            @Override
            public void replyChild(CommentBean.RowsBean commentBean, int position) {

                listIsChild = true;

                selectData = commentBean;

                commentParentId = commentBean.getCommentParentId();

                parentPosition = position;

                childParentId = commentBean.getId();

                edt_bottom.setHint("回复 @" + selectData.getSysUser().getNickName());

                // Opens the keyboard only if the keyboard listener has not already reported it
                // visible.
                if (!isShowKeyBoard) {
                    openKeyBoard();
                }

            }

            @Override
            public void showChild(CommentBean.RowsBean commentBean, int pageIndex, int position) {

                //显示更多
                listIsChild = true;

                childParentId = commentBean.getId();

                // The adapter passes the page that child list is on, and the next page is
                // requested. For example, pageIndex 1 leads to a request for page 2, so success
                // appends rather than clears.
                childPageIndex = pageIndex;

                childPageIndex++;

                parentPosition = position;

                questChildData(commentBean.getId());

            }
        });
        comment_rv.setAdapter(adapter);

        tv_lxmj = findViewById(R.id.tv_lxmj);
        tv_lxmj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The login check runs before the empty-text check, so a logged-out user goes to
                // login even with text typed.
                String string = edt_bottom.getText().toString().trim();

                if (!BaseApplication.newIns.isLogin) {
                    startActivity(new Intent(DynamicStateDetailsActivity.this, LoginActivity.class));
                    return;
                }

                if (TextUtils.isEmpty(string)) {
                    ToastUtils.showShortToast("请输入评论内容");
                } else {
                    sendMsg(string);
                }
            }
        });

        iv_shoucang = findViewById(R.id.iv_shoucang);
        if (rowsBean.isCurrentFavorite()) {
            iv_shoucang.setImageDrawable(getResources().getDrawable(R.drawable.shoucang_s));
        } else {
            iv_shoucang.setImageDrawable(getResources().getDrawable(R.drawable.shoucang_us_black));
        }
        iv_shoucang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collect();
            }
        });
        edt_bottom = findViewById(R.id.edt_bottom);

        tv_huifu_name = findViewById(R.id.tv_huifu_name);

        // Only the first attachment's type is tested. When it is "video", the first pass loads
        // that item's URL as the preview, swaps the grid for the video frame and breaks. Otherwise
        // the loop changes nothing and the image grid stays visible.
        if (rowsBean.getSysAttachList().size() > 0) {
            for (DynamicStateBean.RowsBean.SysAttachListBean sb : rowsBean.getSysAttachList()) {
                if (TextUtils.equals(rowsBean.getSysAttachList().get(0).getType(), "video")) {

                    Glide.with(this).load(sb.getUrl()).centerCrop().transform(new CenterCrop(), new RoundedCorners(15))
                            .into(iv_play);
                    rl_video.setVisibility(View.VISIBLE);
                    rcv_image.setVisibility(View.GONE);
                    rl_video.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(DynamicStateDetailsActivity.this, VideoPlayActivity.class)
                                    .putExtra("type", 1)
                                    .putExtra("path", sb.getUrl()));
                        }
                    });
                    break;
                }
            }
        }

        // These calls come last because they read views and rowsBean set up above. questData runs
        // with listIsChild false and parentId "0", so the first response fills the top-level list.
        browse();
        questData();
        initEdit();

    }

    public void openKeyBoard() {
        // 自动弹出键盘
        SoftKeyboardUtil.showSoftKeyboard(this);
        // 让tet获取焦点
        edt_bottom.requestFocus();

    }

    /**
     * 适配输入法弹出后挡住内容
     **/
    private void initEdit() {
        // The keyboard's visibility swaps the favorite icon for the send button.
        SoftKeyboardUtil.observeSoftKeyboard(this, new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int softKeyboardHeight, boolean visible) {
                if (visible) {
                    Log.e("显示", "====" + softKeyboardHeight);
                    isShowKeyBoard = true;
                    iv_shoucang.setVisibility(View.GONE);
                    tv_lxmj.setVisibility(View.VISIBLE);
                } else {
                    Log.e("隐藏", "====" + softKeyboardHeight);
                    isShowKeyBoard = false;
                    // Closing the keyboard drops any pending reply target, so the next send
                    // becomes a direct comment through the "0" check in sendMsg.
                    commentParentId = "0";
                    iv_shoucang.setVisibility(View.VISIBLE);
                    tv_lxmj.setVisibility(View.GONE);
                    edt_bottom.setHint("有爱评论，说点好听的");

                }
            }
        });
    }

    /**
     * Picks cancel or follow from the cached flag on rowsBean. The flag and the button only change
     * when success reports back, and error just hides the loading view.
     */
    public void follow() {

        if (!BaseApplication.newIns.isLogin) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        showLoading();

        if (rowsBean.isCurrentFollow()) {
            otherPresenter.followCancel(this, rowsBean.getUserId());
        } else {
            otherPresenter.follow(this, rowsBean.getUserId());
        }

    }

    /**
     * Toggles the favorite the same way as follow, choosing the call from rowsBean's cached flag
     * and updating only in success.
     */
    public void collect() {

        if (!BaseApplication.newIns.isLogin) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        showLoading();

        if (rowsBean.isCurrentFavorite()) {
            otherPresenter.favoriteCancel(this, rowsBean.getId(), rowsBean.getUserId());
        } else {
            otherPresenter.favorite(this, rowsBean.getId(), "2", rowsBean.getUserId());
        }

    }

    private void sendMsg(String string) {

        if (!BaseApplication.newIns.isLogin) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // childUserNickName is prefixed only when set. This class only ever clears it, in the
        // commentSend branch of success.
        if (!TextUtils.isEmpty(childUserNickName)) {
            string = childUserNickName + "  " + string;
        }

        // A reply dropped by hiding the keyboard (commentParentId back to "0") leaves a direct
        // comment.
        if (TextUtils.equals(commentParentId, "0")) {
            listIsChild = false;
        }
        // Reply-to-comment sends the selected comment's id. A direct comment sends this.parentId,
        // which is "0" because both load listeners reset it to that.
        String parentId = listIsChild ? childParentId : this.parentId;

        otherPresenter.commentSend(this, string, "2", parentId, rowsBean.getId(), userId, targetUserId, commentParentId);
    }

    /**
     * Same request as questData, 20 rows a page, except the parent is the given comment and the
     * page is childPageIndex.
     */
    private void questChildData(String parentId) {
        otherPresenter.commentPage(this, rowsBean.getId(), "2", parentId,
                childPageIndex + "", "20");
    }

    /**
     * Uses commentPageIndex and the top-level parentId. success tells the two kinds of response
     * apart only by listIsChild.
     */
    private void questData() {
        otherPresenter.commentPage(this, rowsBean.getId(), "2", parentId,
                commentPageIndex + "", "20");
    }

    private void commentTotal() {
        otherPresenter.commentTotal(this, rowsBean.getId());
    }

    private void browse() {
        otherPresenter.browse(this, rowsBean.getId(), "2", rowsBean.getUserId(), userId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dynamic_state_details;
    }

    /**
     * Type strings match the request names used on otherPresenter. The follow, favorite and send
     * branches close the loading view; the commentPage and commentTotal branches do not touch it.
     */
    @Override
    public void success(String type, BaseData data) {
        if (TextUtils.equals(type, "favoriteCancel")) {     //取消收藏
            closeLoading();
            rowsBean.setCurrentFavorite(false);
            iv_shoucang.setImageDrawable(getResources().getDrawable(R.drawable.shoucang_us_black));

            // Carries the updated bean plus the position it came from, so a list holding this post
            // can update that row.
            EventBus.getDefault().post(new DynamicStateUpdateEventBus(rowsBean, oldPosition));

        } else if (TextUtils.equals(type, "favorite")) {    //收藏
            closeLoading();
            rowsBean.setCurrentFavorite(true);
            iv_shoucang.setImageDrawable(getResources().getDrawable(R.drawable.shoucang_s));

            EventBus.getDefault().post(new DynamicStateUpdateEventBus(rowsBean, oldPosition));

        } else if (TextUtils.equals(type, "followCancel")) { //取消关注
            closeLoading();
            rowsBean.setCurrentFollow(false);
            tv_guanzhu.setTextColor(getResources().getColor(R.color.main));
            tv_guanzhu.setText("+ 关注");
            EventBus.getDefault().post(new DynamicStateFollowUpdateEventBus(rowsBean));
        } else if (TextUtils.equals(type, "follow")) {      //关注
            closeLoading();
            rowsBean.setCurrentFollow(true);
            tv_guanzhu.setTextColor(getResources().getColor(R.color.text_default));
            tv_guanzhu.setText("已关注");
            EventBus.getDefault().post(new DynamicStateFollowUpdateEventBus(rowsBean));
        } else if (TextUtils.equals(type, "commentSend")) { //发送评论、回复评论
            closeLoading();

            // The keyboard is reopened after sending so further comments can be typed straight
            // away.
            SoftKeyboardUtil.showSoftKeyboard(this);

            // After a reply, the child list is reloaded from page 1 for commentParentId. Otherwise
            // the top-level list is reloaded from page 1, which clears and refills it.
            if (listIsChild) {
                childPageIndex = 1;
                questChildData(commentParentId);
            } else {
                commentPageIndex = 1;
                questData();
            }

            childUserNickName = "";
            edt_bottom.setText("");
            tv_huifu_name.setVisibility(View.GONE);
            tv_huifu_name.setText("");

        } else if (TextUtils.equals(type, "commentPage")) { //获取评论列表

            CommentBean bean = (CommentBean) data;

            // The branch follows listIsChild as it is when the response arrives, not when the
            // request was made.
            if (listIsChild) {
                if (childPageIndex == 1) {
                    // Page 1 replaces that comment's children; later pages append. An empty page
                    // changes nothing and skips the adapter notify.
                    list.get(parentPosition).getChildList().clear();
                }

                if (bean.getRows().size() > 0) {
                    list.get(parentPosition).getChildList().addAll(bean.getRows());
                    // The "child" payload lets the adapter rebind only that row's replies instead
                    // of the whole item.
                    adapter.notifyItemChanged(parentPosition, "child");
                }
            } else {
                if (commentPageIndex == 1) {
                    list.clear();
                }
                // Each row is stamped with the page it came from. This is the value the adapter
                // hands back to showChild.
                for (CommentBean.RowsBean rows : bean.getRows()) {
                    rows.setPageIndex(commentPageIndex);
                }

                if (bean.getRows().size() > 0) {
                    list.addAll(bean.getRows());
                    adapter.notifyDataSetChanged();
                }
            }

            // Every comment page load also refreshes the comment total.
            commentTotal();
            // Resetting here makes any request issued without a callback setting it again, such as
            // refresh or load-more, go to the top-level branch.
            listIsChild = false;

        } else if (TextUtils.equals(type, "commentTotal")) {

            CommentTotalBean bean = (CommentTotalBean) data;
            // A zero total shows the empty view but leaves tv_pinglun and other screens unchanged.
            // A non-zero total updates both and hides the empty view.
            if (bean.getData() != 0) {

                EventBus.getDefault().post(new DyCommentsTotalEventBus(rowsBean.getId(), bean.getData() + ""));
                tv_pinglun.setText("评论（" + bean.getData() + "）");
                rl_nodata.setVisibility(View.GONE);
            } else {
                rl_nodata.setVisibility(View.VISIBLE);
            }


        }
    }

    /**
     * Every failure closes the loading view, and a toast appears only when the server message is
     * non-empty.
     */
    @Override
    public void error(String type, String msg) {
        closeLoading();
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(msg);
        }
    }

    @Override
    protected void onEventBus(Object object) {

    }
}
