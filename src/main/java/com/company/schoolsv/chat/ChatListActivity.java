/*
 * Lists every SDK conversation through ChatListAdapter. onResume calls questData on each resume,
 * and questData refills emConversations from ChatUtils and shows the no-data layout when there are
 * none. chatUserBeans caches the stored user rows, and the public getUserInfo searches them by
 * user name. A ChatUnReadEventBus for a conversation already in the list reloads that cache and
 * redraws only that row. For a conversation not in the list, it rebuilds the whole list.
 */
package com.company.schoolsv.chat;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.bean.ChatUserBean;
import com.company.schoolsv.bean.ConversationsBean;
import com.company.schoolsv.bean.event.ChatUnReadEventBus;
import com.company.schoolsv.ui.adapter.ChatListAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ChatListActivity extends BaseActivity {
    ImageView iv_back;

    SmartRefreshLayout sml_chatlist;

    RecyclerView rcv;
    RelativeLayout rl_nodata;

    /**
     * The adapter holds this same list object, so questData refills it in place instead of
     * replacing it.
     */
    List<ConversationsBean> emConversations = new ArrayList<>();

    ChatListAdapter adapter;
    ChatUtils chatUtils = new ChatUtils(this);

    List<ChatUserBean> chatUserBeans = new ArrayList<>();



    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_list;
    }

    @Override
    protected void onEventBus(Object eventBus) {
        if (eventBus instanceof ChatUnReadEventBus) {
            ChatUnReadEventBus chatUnReadEventBus = (ChatUnReadEventBus) eventBus;
            boolean isOk = false;
            // There is no break, so every entry with the matching id is refreshed, and the user
            // cache is reloaded once for each match.
            for (int i = 0; i < emConversations.size(); i++) {
                if (TextUtils.equals(chatUnReadEventBus.getConversationId(), emConversations.get(i).getConversation().conversationId())) {
                    isOk = true;
                    chatUserBeans.clear();
                    chatUserBeans.addAll(chatUtils.findAllUser());
                    // The "update" payload asks the adapter for a partial rebind of that single
                    // row.
                    adapter.notifyItemChanged(i, "update");
                }
            }
            // The id was not in the list, so the conversation is treated as new and the whole list
            // is rebuilt.
            if (!isOk) {
                questData();
            }
        }
    }

    @Override
    protected void setView() {
        chatUserBeans.addAll(chatUtils.findAllUser());
        iv_back = findViewById(R.id.iv_clist_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        sml_chatlist = findViewById(R.id.sml_chatlist);
        // Pull-down only closes the indicator; fresh data arrives through onResume and events
        // instead.
        sml_chatlist.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshLayout.finishRefresh();
            }
        });
        sml_chatlist.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more is closed at once; the list has no further pages.
                refreshLayout.finishLoadMore();
            }
        });

        rcv = findViewById(R.id.rcv);
        LinearLayoutManager manager = new LinearLayoutManager(ChatListActivity.this);
        rcv.setLayoutManager(manager);

        adapter = new ChatListAdapter(ChatListActivity.this, emConversations);
        rcv.setAdapter(adapter);
        rl_nodata = findViewById(R.id.rl_nodata);

    }

    /**
     * Linear scan of the cached rows: returns the first row whose user name matches, or null when
     * none does.
     */
    public ChatUserBean getUserInfo(String userName) {
        for (ChatUserBean chatUserBean : chatUserBeans) {
            if (TextUtils.equals(userName, chatUserBean.getUserName())) {
                return chatUserBean;
            }
        }
        return null;
    }

    @Override
    protected void setData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list on every resume, so returning from a chat shows its current state.
        questData();
    }

    /**
     * Rebuilds the list from the SDK. An empty result also shows the no-data layout.
     */
    private void questData() {
        emConversations.clear();
        emConversations.addAll(chatUtils.findAllConversations());
        if (emConversations.size() == 0) {
            rl_nodata.setVisibility(View.VISIBLE);
        } else {
            rl_nodata.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

}
