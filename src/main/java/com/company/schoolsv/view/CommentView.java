/*
 * Loads and posts the comments of one target through OtherPresenter, whose answers all come back
 * to success or error under a phase name: commentPage, commentSend or commentTotal. setTargetId
 * has to run before anything else, because every request carries targetId. A commentPage answer
 * fills the replies of row childRow when that row is set, and the top-level list otherwise, so
 * each request sets childRow just before it is sent. replyTo records the comment being answered
 * and send uses it. A successful send resets it to a comment on the target.
 */
package com.company.schoolsv.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.bean.CommentBean;
import com.company.schoolsv.bean.CommentTotalBean;
import com.company.schoolsv.bean.event.CommentTotalEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.other.IOtherView;
import com.company.schoolsv.mvp.other.OtherPresenter;
import com.company.schoolsv.ui.LoginActivity;
import com.company.schoolsv.ui.adapter.CommentAdapter;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of one target (a video, type "1"): the top-level comments 20 a page with their
 * replies, a box to comment or, after tapping a comment, to reply to it, and the total, which is
 * posted as CommentTotalEventBus.
 */
public class CommentView extends LinearLayout implements IOtherView {

    /**
     * Used both as the size of every page request and to work out the next reply page in
     * showChild.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * The same list the adapter shows, so it is changed in place and then notified. A first page
     * replaces it, and later pages are appended.
     */
    private final List<CommentBean.RowsBean> list = new ArrayList<>();
    /**
     * The presenter reports each request back to this view's success or error.
     */
    private final OtherPresenter otherPresenter = new OtherPresenter(this);
    private final CommentAdapter adapter;
    private final SmartRefreshLayout refreshLayout;
    private final TextView tv_nodata;
    private final EditText edt_comment;

    private String targetId;
    private String type;
    private String targetUserId;
    /**
     * Top-level page number, starting at 1. It is raised by load-more and reset by refresh.
     */
    private int pageIndex = 1;
    /** Reply target: parentId is the tapped comment, commentParentId its top-level comment; "0" for a comment on the target. */
    private String parentId = "0";
    private String commentParentId = "0";
    /** Row of the top-level comment replied to, -1 for none. */
    private int replyRow = -1;
    /** Row whose replies the pending commentPage request loads, -1 for the top-level list. */
    private int childRow = -1;
    /**
     * Page of the pending reply request. Page 1 replaces the row's replies, and any other page
     * appends to them.
     */
    private int childPage = 1;

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_comment, this);
        tv_nodata = findViewById(R.id.tv_comment_nodata);
        edt_comment = findViewById(R.id.edt_comment);
        refreshLayout = findViewById(R.id.comment_refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                // The indicator stops at once, not when the answer arrives.
                refreshLayout.finishRefresh();
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                refreshLayout.finishLoadMore();
                // The page is raised before the request, so the answer is stamped and appended as
                // that page.
                pageIndex++;
                questPage();
            }
        });
        RecyclerView comment_rv = findViewById(R.id.comment_rv);
        comment_rv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CommentAdapter(context, list, new CommentAdapter.CommentControl() {
            @Override
            public void reply(CommentBean.RowsBean commentBean, int i) {
                replyTo(commentBean, i);
            }

            @Override
            public void showChild(CommentBean.RowsBean commentBean, int childPosition, int i) {
                // The next reply page comes from what is already loaded: with 20 replies shown, 20
                // / 20 + 1 asks for page 2.
                questChildren(i, commentBean.getChildList().size() / PAGE_SIZE + 1);
            }

            @Override
            public void replyChild(CommentBean.RowsBean commentBean, int i) {
                replyTo(commentBean, i);
            }
        });
        comment_rv.setAdapter(adapter);
        findViewById(R.id.tv_comment_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /** Shows the comments of targetId; type is the target type ("1" video), targetUserId its owner. */
    public void setTargetId(String targetId, String type, String targetUserId) {
        this.targetId = targetId;
        this.type = type;
        this.targetUserId = targetUserId;
        // Starts from page 1 and also asks for the new target's total.
        refresh();
    }

    private void refresh() {
        pageIndex = 1;
        questPage();
        otherPresenter.commentTotal(getContext(), targetId);
    }

    private void questPage() {
        // Marks the coming answer as top-level, so it is not taken for a row's replies.
        childRow = -1;
        // Parent "0" asks for comments on the target itself, not replies.
        otherPresenter.commentPage(getContext(), targetId, type, "0", pageIndex + "", PAGE_SIZE + "");
    }

    /** Loads a page of the replies under the top-level comment at row. */
    private void questChildren(int row, int page) {
        childRow = row;
        childPage = page;
        // The row's comment id is the parent whose replies are asked for. The row must be within
        // the list.
        otherPresenter.commentPage(getContext(), targetId, type, list.get(row).getId(), page + "", PAGE_SIZE + "");
    }

    private void replyTo(CommentBean.RowsBean commentBean, int row) {
        parentId = commentBean.getId();
        commentParentId = commentBean.getCommentParentId();
        // These three stay set until a send succeeds, so a reply can be typed at leisure.
        replyRow = row;
        edt_comment.setHint("回复 @" + commentBean.getSysUser().getNickName());
        edt_comment.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(edt_comment, 0);
        }
    }

    private void send() {
        // Without a login it opens the login screen and keeps the typed text.
        if (!BaseApplication.newIns.isLogin) {
            getContext().startActivity(new Intent(getContext(), LoginActivity.class));
            return;
        }
        String content = edt_comment.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShortToast("请输入评论内容");
            return;
        }
        String userId = SPUtil.getString(getContext(), "userId", "");
        otherPresenter.commentSend(getContext(), content, type, parentId, targetId, userId, targetUserId, commentParentId);
    }

    @Override
    public void success(String phase, BaseData data) {
        if (TextUtils.equals(phase, "commentSend")) {
            edt_comment.setText("");
            edt_comment.setHint(R.string.shell_comment_hint);
            // A reply reloads the replies of its top-level comment, a comment the first page.
            if (replyRow >= 0 && replyRow < list.size()) {
                questChildren(replyRow, 1);
                otherPresenter.commentTotal(getContext(), targetId);
            } else {
                refresh();
            }
            // Later sends go to the target again, unless another comment is tapped.
            parentId = "0";
            commentParentId = "0";
            replyRow = -1;
        } else if (TextUtils.equals(phase, "commentPage")) {
            List<CommentBean.RowsBean> rows = ((CommentBean) data).getRows();
            if (childRow >= 0 && childRow < list.size()) {
                List<CommentBean.RowsBean> children = list.get(childRow).getChildList();
                if (childPage == 1) {
                    children.clear();
                }
                children.addAll(rows);
                // The "child" payload lets the adapter rebind only this row's replies.
                adapter.notifyItemChanged(childRow, "child");
                // Cleared, so the next commentPage answer goes to the top-level list unless a new
                // reply request sets it.
                childRow = -1;
                return;
            }
            if (pageIndex == 1) {
                list.clear();
            }
            for (CommentBean.RowsBean row : rows) {
                // Each row keeps the page it came in on.
                row.setPageIndex(pageIndex);
            }
            list.addAll(rows);
            adapter.notifyDataSetChanged();
            tv_nodata.setVisibility(list.isEmpty() ? VISIBLE : GONE);
        } else if (TextUtils.equals(phase, "commentTotal")) {
            int total = ((CommentTotalBean) data).getData();
            // The total goes out with targetId, so a listener can tell which target it belongs to.
            EventBus.getDefault().post(new CommentTotalEventBus(targetId, total));
        }
    }

    @Override
    public void error(String phase, String error) {
        // An empty error message shows no toast.
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.showShortToast(error);
        }
    }
}
