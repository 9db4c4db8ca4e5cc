/*
 * Binds reply rows to comment_child_item views inside a top-level comment row. Each row shows the
 * avatar, nickname, content and a time-and-school line. When the reply answers a comment with
 * non-empty content, it also shows that comment's author nickname. Tapping a row hands the reply
 * and its index in this list to CommentChildControl. CommentAdapter creates this adapter on every
 * full bind and forwards the tap with the parent row's position.
 */
package com.company.schoolsv.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.company.schoolsv.R;
import com.company.schoolsv.bean.CommentBean;
import com.company.schoolsv.utils.DateUtils;

import java.util.List;

public class CommentChildAdapter extends RecyclerView.Adapter<CommentChildAdapter.RecyclerHolder> {
    private Context context;
    /**
     * The parent's childList, held by reference; CommentAdapter's payload path calls
     * notifyDataSetChanged so that rows added to it are shown.
     */
    private List<CommentBean.RowsBean> list;
    private CommentChildControl commentControl;

    public CommentChildAdapter(Context context, List<CommentBean.RowsBean> list, CommentChildControl commentControl) {
        this.context = context;
        this.list = list;
        this.commentControl = commentControl;
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_child_item, parent, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position) {
        CommentBean.RowsBean commentBean = list.get(position);
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.default_header)
                .fallback(R.drawable.default_header)
                .error(R.drawable.default_header);
        // getSysUser() and getXySchool() must be non-null for every reply or the bind throws. A
        // null avatar falls back to the default header, which also stands in during loading and on
        // error.
        Glide.with(context).load(commentBean.getSysUser().getAvatar()).apply(requestOptions).transform(new CircleCrop()).into(holder.iv_header);
        holder.tv_user_name.setText(commentBean.getSysUser().getNickName());
        // Both the parent comment and its content must be present before the parent's author is
        // shown; getParentComment().getSysUser() must then be non-null. Otherwise the label is
        // hidden, which also clears it on a recycled holder.
        if (commentBean.getParentComment() != null && !TextUtils.isEmpty(commentBean.getParentComment().getContent())) {
            holder.ll_userpname.setVisibility(View.VISIBLE);
            holder.tv_user_pname.setText(commentBean.getParentComment().getSysUser().getNickName());
        } else {
            holder.ll_userpname.setVisibility(View.GONE);
        }
        holder.tv_message_content.setText(commentBean.getContent());
        holder.tv_message_date.setText(DateUtils.convert_before(commentBean.getCommentTime()) + "·" + commentBean.getXySchool().getName());

        holder.rl_comment_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index at bind time within this reply list.
                commentControl.replyChild(commentBean, position);
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's views once per inflation so each bind only sets values; rl_comment_child is
     * the tap target.
     */
    public class RecyclerHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_comment_child;
        public ImageView iv_header;
        public TextView tv_user_name;
        public TextView tv_message_content;
        public TextView tv_message_date;
        public TextView tv_reply;
        LinearLayout ll_userpname;
        TextView tv_user_pname;
        LinearLayout ll_pcontent;
        TextView tv_message_pname;
        TextView tv_message_pcontent;

        public RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            rl_comment_child = itemView.findViewById(R.id.rl_comment_child);
            iv_header = itemView.findViewById(R.id.iv_header);
            tv_user_name = itemView.findViewById(R.id.tv_user_name);
            tv_message_content = itemView.findViewById(R.id.tv_message_content);
            tv_message_date = itemView.findViewById(R.id.tv_message_date);
            tv_reply = itemView.findViewById(R.id.tv_reply);
            ll_userpname = itemView.findViewById(R.id.ll_userpname);
            tv_user_pname = itemView.findViewById(R.id.tv_user_pname);
            ll_pcontent = itemView.findViewById(R.id.ll_pcontent);
            tv_message_pname = itemView.findViewById(R.id.tv_message_pname);
            tv_message_pcontent = itemView.findViewById(R.id.tv_message_pcontent);
        }
    }

    /**
     * Implemented by CommentAdapter, which ignores position and reports its own row index instead.
     */
    public interface CommentChildControl {
        void replyChild(CommentBean.RowsBean commentBean, int position);
    }
}
