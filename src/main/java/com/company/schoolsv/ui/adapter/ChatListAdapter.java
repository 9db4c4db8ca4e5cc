/*
 * Lists chat conversations, one row per ConversationsBean. The peer's avatar and nickname come
 * from getUserInfo on the hosting ChatListActivity. The last message, its time and the unread
 * count come from the wrapped EMConversation of the Hyphenate chat SDK. A full bind also sets a
 * click that marks the conversation read and opens ChatActivity with the peer's details and the
 * last message. A bind with payloads refreshes the same fields in place, keeps the click listener
 * and lastData from the last full bind, and refreshes the unread badge even when getUserInfo
 * returns null.
 */
package com.company.schoolsv.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.company.schoolsv.R;
import com.company.schoolsv.bean.ChatMessageBean;
import com.company.schoolsv.bean.ChatUserBean;
import com.company.schoolsv.bean.ConversationsBean;
import com.company.schoolsv.chat.ChatActivity;
import com.company.schoolsv.chat.ChatListActivity;
import com.company.schoolsv.chat.ChatUtils;
import com.company.schoolsv.utils.DateUtils;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.adapter.message.EMATextMessageBody;

import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.RecyclerHolder> {

    private Context context;
    ChatUtils chatUtils;
    /**
     * Shared with the caller. Positions index it directly, so its order has to match what the
     * adapter was last notified of.
     */
    private List<ConversationsBean> emConversations;

    public ChatListAdapter(Context context, List<ConversationsBean> emConversations) {
        this.context = context;
        this.emConversations = emConversations;
        chatUtils=new ChatUtils(context);
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_item, parent, false);
        return new RecyclerHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatListAdapter.RecyclerHolder holder, int position) {
        ConversationsBean conversationsBean = emConversations.get(position);
        EMConversation conversation = conversationsBean.getConversation();
        // Outside ChatListActivity nothing in the row is set. When getUserInfo returns null the row
        // is left blank and takes no click, as a new row is.
        if (context instanceof ChatListActivity) {
            ChatUserBean userInfo = (((ChatListActivity) context).getUserInfo(conversationsBean.getUserName()));
            if (userInfo != null) {
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.default_header)//占位图(加载中显示的图片)
                        .fallback(R.drawable.default_header)//设置图片 url、model 为空的时候显示的图片
                        .error(R.drawable.default_header);//加载异常报错时显示的图片
                Glide.with(context).load(userInfo.getAvatarUrl())
                        .apply(options)
                        .transform(new CircleCrop())
                        .into(holder.iv_header);
                holder.tv_chat_name.setText(userInfo.getNickName());
                holder.tv_value_name.setText(userInfo.getNickName());
                // The nickname and avatar URL are also written into tv_value_name and
                // tv_value_header, and the click listener reads that text back for the Intent
                // extras.
                holder.tv_value_header.setText(userInfo.getAvatarUrl());
                //2.最后一条消息内容
                String content = "";
                // Only text messages get a preview; for any other type the content stays empty.
                if (conversation.getLastMessage().getType() == EMMessage.Type.TXT) {
                    // The body is rebuilt from its toString text, and the first five characters
                    // and the last one are cut from text(). The text must be at least six
                    // characters long, or substring throws.
                    EMATextMessageBody textMessageBody = new EMATextMessageBody(conversation.getLastMessage().getBody().toString());
                    String result = textMessageBody.text();
                    content = result.substring(5, result.length() - 1);
                }
                // Snapshot of the last message taken at bind time. The click passes this copy, so
                // a message that arrives later is only in it after the next full bind.
                ChatMessageBean lastData = new ChatMessageBean(conversation.getLastMessage().conversationId(),conversation.getLastMessage().getMsgId(),conversation.getLastMessage().getUserName(),content,""+conversation.getLastMessage().getMsgTime());
                holder.tv_chat_message.setText(content);
                // The full bind shows the parseTime result directly, while the payload bind also
                // passes it through convert_before.
                holder.tv_chat_time.setText(DateUtils.parseTime("" + conversation.getLastMessage().getMsgTime()));
                // The badge shows the raw unread count. At zero it is hidden, so a recycled row
                // loses the old number.
                if (conversation.getUnreadMsgCount() > 0) {
                    holder.tv_msg_count.setText("" + conversation.getUnreadMsgCount());
                    holder.tv_msg_count.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_msg_count.setVisibility(View.GONE);
                }
                // Marking every message read before opening the chat brings the unread count to
                // zero for the next bind of this row.
                holder.rl_chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //获取当前会话所有未读消息，标记为已读
                        conversation.markAllMessagesAsRead();
                        // title and nickName both carry the same trimmed nickname, and the avatar
                        // URL is read back the same way from tv_value_header.
                        context.startActivity(new Intent(context, ChatActivity.class)
                                .putExtra("conversationId", conversation.conversationId())
                                .putExtra("title", holder.tv_value_name.getText().toString().trim())
                                .putExtra("userName",conversationsBean.getUserName())
                                .putExtra("nickName", holder.tv_value_name.getText().toString().trim())
                                .putExtra("avatarUrl", holder.tv_value_header.getText().toString().trim())
                        .putExtra("lastData",lastData));
                    }
                });
            } else {
                // A recycled holder keeps nothing of the conversation it showed before.
                Glide.with(context).clear(holder.iv_header);
                holder.iv_header.setImageResource(R.drawable.default_header);
                holder.tv_chat_name.setText("");
                holder.tv_chat_message.setText("");
                holder.tv_chat_time.setText("");
                holder.tv_msg_count.setVisibility(View.GONE);
                holder.rl_chat.setOnClickListener(null);
            }
        }
    }

    /**
     * RecyclerView calls this with the payloads given to notifyItemChanged. An empty list means a
     * full rebind, which goes to the two-argument method.
     */
    @Override
    public void onBindViewHolder(@NonNull ChatListAdapter.RecyclerHolder holder, int position, @NonNull List<Object> payloads) {
        ConversationsBean conversationsBean = emConversations.get(position);
        EMConversation conversation = conversationsBean.getConversation();
        if (payloads.isEmpty()) {
            onBindViewHolder(holder,position);
        }else {
            // Any non-empty payload triggers the same refresh; the payload objects themselves are
            // never read.
            if (context instanceof ChatListActivity){
                ChatUserBean userInfo = (((ChatListActivity) context).getUserInfo(conversationsBean.getUserName()));
                if (userInfo != null) {
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.default_header)//占位图(加载中显示的图片)
                            .fallback(R.drawable.default_header)//设置图片 url、model 为空的时候显示的图片
                            .error(R.drawable.default_header);//加载异常报错时显示的图片
                    Glide.with(context).load(userInfo.getAvatarUrl())
                            .apply(options)
                            .transform(new CircleCrop())
                            .into(holder.iv_header);
                    holder.tv_chat_name.setText(userInfo.getNickName());
                    holder.tv_value_name.setText(userInfo.getNickName());
                    holder.tv_value_header.setText(userInfo.getAvatarUrl());
                    //2.最后一条消息内容
                    String content = "";
                    if (conversation.getLastMessage().getType() == EMMessage.Type.TXT) {
                        EMATextMessageBody textMessageBody = new EMATextMessageBody(conversation.getLastMessage().getBody().toString());
                        String result = textMessageBody.text();
                        content = result.substring(5, result.length() - 1);
                    }
                    holder.tv_chat_message.setText(content);
                    holder.tv_chat_time.setText(DateUtils.convert_before(DateUtils.parseTime("" + conversation.getLastMessage().getMsgTime())));
                }
            }
            // This sits outside the host and null checks, so the badge updates even when the other
            // fields cannot.
            if (conversation.getUnreadMsgCount() > 0) {
                holder.tv_msg_count.setText("" + conversation.getUnreadMsgCount());
                holder.tv_msg_count.setVisibility(View.VISIBLE);
            } else {
                holder.tv_msg_count.setVisibility(View.GONE);
            }
        }

    }


    /**
     * The attach and detach overrides only call super.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull ChatListAdapter.RecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ChatListAdapter.RecyclerHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        return emConversations.size();
    }

    /**
     * Holds the row's views. tv_value_name and tv_value_header carry the nickname and avatar URL
     * from bind to click.
     */
    public class RecyclerHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rl_chat;
        public TextView tv_chat_name;
        public ImageView iv_header;
        public TextView tv_chat_message;
        public TextView tv_chat_time;
        public TextView tv_msg_count;
        public TextView tv_value_name;
        public TextView tv_value_header;

        public RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            rl_chat = itemView.findViewById(R.id.rl_chat);
            tv_chat_name = itemView.findViewById(R.id.tv_chat_name);
            iv_header = itemView.findViewById(R.id.iv_header);
            tv_chat_message = itemView.findViewById(R.id.tv_chat_message);
            tv_chat_time = itemView.findViewById(R.id.tv_chat_time);
            tv_msg_count = itemView.findViewById(R.id.tv_msg_count);
            tv_value_name = itemView.findViewById(R.id.tv_value_name);
            tv_value_header = itemView.findViewById(R.id.tv_value_header);
        }
    }
}
