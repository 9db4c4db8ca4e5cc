/*
 * Binds top-level comments to comment_item rows, each holding a nested RecyclerView that shows the
 * comment's childList through CommentChildAdapter. Every click is routed to the CommentControl
 * passed in. A tap on the comment calls reply, a tap on a child calls replyChild, and a tap on the
 * "more" label calls showChild; all three receive the top-level row position. A full bind stamps
 * the comment's id as commentParentId on the comment and its children. A bind with a payload only
 * refreshes the child list and the count of unloaded replies.
 */
package com.company.schoolsv.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.company.schoolsv.R;
import com.company.schoolsv.bean.CommentBean;
import com.company.schoolsv.utils.DateUtils;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.RecyclerHolder> {
    private Context context;
    private List<CommentBean.RowsBean> list;
    private CommentControl commentControl;

    public CommentAdapter(Context context, List<CommentBean.RowsBean> list, CommentControl commentControl) {
        this.context = context;
        this.list = list;
        this.commentControl = commentControl;
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position) {
        CommentBean.RowsBean commentBean = list.get(position);
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.default_header)
                .fallback(R.drawable.default_header)
                .error(R.drawable.default_header);
        // getSysUser() and getXySchool() below must be non-null or the bind throws. A null avatar
        // URL shows the fallback drawable, a failed load shows the error drawable, and both are
        // the default header.
        Glide.with(context).load(commentBean.getSysUser().getAvatar()).apply(requestOptions).transform(new CircleCrop()).into(holder.iv_header);
        holder.tv_user_name.setText(commentBean.getSysUser().getNickName());
        holder.tv_message_content.setText(commentBean.getContent());
        holder.tv_message_date.setText(DateUtils.convert_before(commentBean.getCommentTime())+ "·"+ commentBean.getXySchool().getName());
        // A top-level comment carries its own id as parent id, so a reply to it and a reply to any
        // of its children both name the same top-level comment; for id 42, every bean in this row
        // ends up with commentParentId 42.
        commentBean.setCommentParentId(commentBean.getId());
        holder.rl_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentControl.reply(commentBean, position);
            }
        });

        // A fresh layout manager and child adapter are set on each full bind, replacing whatever a
        // recycled holder showed before.
        holder.child_rv.setLayoutManager(new LinearLayoutManager(context));
        for (CommentBean.RowsBean bean : commentBean.getChildList()) {
            bean.setCommentParentId(commentBean.getId());
        }
        CommentChildAdapter commentChildAdapter = new CommentChildAdapter(context, commentBean.getChildList(), new CommentChildAdapter.CommentChildControl() {
            @Override
            public void replyChild(CommentBean.RowsBean childBean, int i) {

                // The child's own index i is dropped; the parent row's position is passed instead
                // so the caller can find the top-level row.
                commentControl.replyChild(childBean, position);
            }
        });
        holder.child_rv.setAdapter(commentChildAdapter);

        // The total arrives as a string: "3" shows the label with 3, "0" hides it, and null or ""
        // hides it. Non-numeric text makes parseInt throw NumberFormatException.
        if (!TextUtils.isEmpty(commentBean.getCommentTotal())) {
            int commentTotal = Integer.parseInt(commentBean.getCommentTotal());
            if (commentTotal > 0) {
                holder.tv_more.setVisibility(View.VISIBLE);
                holder.tv_more.setText("------展开" + commentTotal + "条回复");
            } else {
                holder.tv_more.setVisibility(View.GONE);
            }
        } else {
            holder.tv_more.setVisibility(View.GONE);
        }

        holder.tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always asks for children starting at index 0.
                commentControl.showChild(commentBean, 0, position);
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind. Any payload takes the light path, which keeps
        // the existing child adapter and layout manager.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            CommentBean.RowsBean rowsBean = list.get(position);
            holder.child_rv.getAdapter().notifyDataSetChanged();
            if (!TextUtils.isEmpty(rowsBean.getCommentTotal())) {
                int commentTotal = Integer.parseInt(rowsBean.getCommentTotal());
                // Shows only the replies not yet loaded: with a total of 5 and 2 children present,
                // the label reads 3. Once 5 are loaded it is hidden. When the total is empty,
                // tv_more keeps its previous state. Unlike the full bind, this path does not set
                // commentParentId on the children.
                if(rowsBean.getChildList().size() < commentTotal){
                    int i = commentTotal - rowsBean.getChildList().size();
                    holder.tv_more.setVisibility(View.VISIBLE);
                    holder.tv_more.setText("------展开" + i + "条回复");
                }else{
                    holder.tv_more.setVisibility(View.GONE);
                }
            }

        }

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

    public class RecyclerHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_comment;
        public ImageView iv_header;
        public TextView tv_user_name;
        public TextView tv_message_content;
        public TextView tv_message_date;
        public TextView tv_reply;
        public RecyclerView child_rv;
        public TextView tv_more;

        public RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            rl_comment = itemView.findViewById(R.id.rl_comment);
            iv_header = itemView.findViewById(R.id.iv_header);
            tv_user_name = itemView.findViewById(R.id.tv_user_name);
            tv_message_content = itemView.findViewById(R.id.tv_message_content);
            tv_message_date = itemView.findViewById(R.id.tv_message_date);
            tv_reply = itemView.findViewById(R.id.tv_reply);
            child_rv = itemView.findViewById(R.id.child_rv);
            tv_more = itemView.findViewById(R.id.tv_more);
        }
    }

    /**
     * Callbacks for the three click targets of a row; as called from this adapter, i is always the
     * top-level row position.
     */
    public interface CommentControl {
        void reply(CommentBean.RowsBean commentBean, int i);

        void showChild(CommentBean.RowsBean commentBean, int childPosition, int i);

        void replyChild(CommentBean.RowsBean commentBean, int i);
    }
}
