/*
 * Renders the messages of one conversation. Each row holds two blocks: a "my" block for the user's
 * own messages and a block for the other party, and one of them is hidden on every bind. A message
 * counts as the user's own when its username matches the "userName" stored through SPUtil. For own
 * messages the avatar and nickname also come from SPUtil; for the others they come from the
 * nickName and avatarUrl given to the constructor. A date line appears above a message only when
 * it was sent more than three minutes after the message before it.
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.company.schoolsv.R;
import com.company.schoolsv.bean.ChatMessageBean;
import com.company.schoolsv.utils.DateUtils;
import com.company.schoolsv.utils.SPUtil;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.RecyclerHolder> {

    private Context context;
    private List<ChatMessageBean> messages;
    /**
     * Nickname and avatar of the other party, shown on every message whose sender is not the
     * stored user.
     */
    private String nickName;
    private String avatarUrl;

    public ChatAdapter(Context context, List<ChatMessageBean> messages, String nickName, String avatarUrl) {
        this.context = context;
        this.messages = messages;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item, parent, false);
        return new RecyclerHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatAdapter.RecyclerHolder holder, int position) {
        ChatMessageBean message = messages.get(position);
        String userName = SPUtil.getString(context, "userName", "");
        String messagetext = message.getMessagetext();
        // With no stored user name the default empty string is compared.
        // android.text.TextUtils.equals also counts two nulls as equal.
        if (TextUtils.equals(message.getUsername(),userName)){
            // Each branch sets the visibility of both blocks, because a recycled holder may still
            // show the other layout from its previous message.
            holder.rl_my.setVisibility(View.VISIBLE);
            holder.rl_other.setVisibility(View.GONE);
            //4.加载头像
            String imageResult = SPUtil.getString(context, "imageResult", "");
            // This local nickName hides the field of the same name. It is the stored user's own
            // nickname; the field is used only in the else branch.
            String nickName = SPUtil.getString(context, "nickName", "");
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.default_header)//占位图(加载中显示的图片)
                    .fallback(R.drawable.default_header)//设置图片 url、model 为空的时候显示的图片
                    .error(R.drawable.default_header);//加载异常报错时显示的图片
            // RoundedCorners(15) rounds the avatar corners with a 15-pixel radius instead of
            // cutting a circle.
            Glide.with(context)
                    .load(imageResult)
                    .apply(options)
                    .transform(new RoundedCorners(15))
                    .into(holder.iv_my_header);
            //5.加载用户名
            holder.tv_my_chat_name.setText(nickName);
            //6.加载消息
            holder.tv_my_chat_message.setText(messagetext);

        }else {
            holder.rl_my.setVisibility(View.GONE);
            holder.rl_other.setVisibility(View.VISIBLE);
            //4.加载头像
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.default_header)//占位图(加载中显示的图片)
                    .fallback(R.drawable.default_header)//设置图片 url、model 为空的时候显示的图片
                    .error(R.drawable.default_header);//加载异常报错时显示的图片
            Glide.with(context)
                    .load(this.avatarUrl)
                    .apply(options)
                    .transform(new RoundedCorners(15))
                    .into(holder.iv_header);
            //5.加载用户名
            holder.tv_chat_name.setText(this.nickName);
            //6.加载消息
            holder.tv_chat_message.setText(messagetext);
        }
        // The first message has nothing to compare with, so its date line stays hidden.
        if (position>0){
            // Both publictime values must be decimal millisecond text, or Long.parseLong throws.
            // For example, a previous time of 1000000 and this time of 1200000 give a gap of
            // 200000, which is above 180*1000 = 180000, so the date shows. At 1150000 the gap is
            // 150000 and the date is hidden.
            ChatMessageBean message_last = messages.get(position - 1);
            //如果间隔时间大于三分钟
            if ((Long.parseLong(message.getPublictime())-Long.parseLong(message_last.getPublictime()))>180*1000){
                holder.tv_date.setText(DateUtils.convert_before(DateUtils.parseTime(""+message.getPublictime())));
                holder.tv_date.setVisibility(View.VISIBLE);
            }else {
                // Clearing the text as well as hiding the view keeps a recycled holder from
                // carrying an old date.
                holder.tv_date.setText("");
                holder.tv_date.setVisibility(View.GONE);
            }
        }else {
            holder.tv_date.setText("");
            holder.tv_date.setVisibility(View.GONE);
        }

    }

    @Override
    public void onViewAttachedToWindow(@NonNull ChatAdapter.RecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ChatAdapter.RecyclerHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Holds the views of both blocks, the other party's under rl_other and the user's own under
     * rl_my, plus the shared date line.
     */
    public class RecyclerHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rl_chat;

        public RelativeLayout rl_other;
        public TextView tv_chat_name;
        public ImageView iv_header;
        public TextView tv_chat_message;

        public RelativeLayout rl_my;
        public TextView tv_my_chat_name;
        public ImageView iv_my_header;
        public TextView tv_my_chat_message;

        public TextView tv_date;

        public RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            rl_chat = itemView.findViewById(R.id.rl_chat);

            rl_other = itemView.findViewById(R.id.rl_other);
            tv_chat_name = itemView.findViewById(R.id.tv_chat_name);
            iv_header = itemView.findViewById(R.id.iv_header);
            tv_chat_message = itemView.findViewById(R.id.tv_chat_message);

            rl_my = itemView.findViewById(R.id.rl_my);
            tv_my_chat_name = itemView.findViewById(R.id.tv_my_chat_name);
            iv_my_header = itemView.findViewById(R.id.iv_my_header);
            tv_my_chat_message = itemView.findViewById(R.id.tv_my_chat_message);

            tv_date = itemView.findViewById(R.id.tv_date);
        }
    }
}
