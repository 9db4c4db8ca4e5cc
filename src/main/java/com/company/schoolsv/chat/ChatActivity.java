/*
 * Chat screen for one conversation, built on the Hyphenate EMClient SDK and a local database
 * reached through ChatUtils. setView reads the intent extras, wires the views, creates the adapter
 * and registers msgListener. setData copies SDK history into the database, reads it back, cuts it
 * into pages of ten and shows the last page, so it needs the adapter from setView. Pull-to-refresh
 * prepends the page before the oldest one shown. Sent messages appear at once and are stored on
 * success, received ones are stored and appended when they belong to this chat, and onDestroy
 * unregisters the listener.
 */
package com.company.schoolsv.chat;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.bean.ChatMessageBean;
import com.company.schoolsv.bean.ChatMessagePageBean;
import com.company.schoolsv.bean.VideoBean;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.other.IOtherView;
import com.company.schoolsv.mvp.other.OtherPresenter;
import com.company.schoolsv.ui.HomeActivity;
import com.company.schoolsv.ui.ReportActivity;
import com.company.schoolsv.ui.adapter.ChatAdapter;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.SoftKeyboardUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.adapter.message.EMATextMessageBody;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ChatActivity extends BaseActivity implements IOtherView {

    TextView tv_title_title;

    RecyclerView rcv;
    AppCompatEditText edt_bottom;
    TextView tv_send;

    ImageView iv_c_back;

    SmartRefreshLayout sml_chatlist;

    TextView tv_next;

    /**
     * Key for stored rows and for filtering incoming messages; also published to
     * HomeActivity.newIns while this screen is open.
     */
    private String conversationId;

    ChatAdapter adapter;

    String title = "";

    /**
     * The same list object the ChatAdapter renders, so every change to it is followed by a notify
     * call.
     */
    List<ChatMessageBean> messages = new ArrayList<>();

    /**
     * userName is the peer's SDK name: it is the send target and the SDK conversation lookup key,
     * while nickName and avatarUrl only go to the adapter.
     */
    public String userName = "", nickName = "", avatarUrl = "";

    /**
     * Index in pageBeanList of the oldest page currently shown; 0 means nothing older is left to
     * prepend.
     */
    int pageIndex = 0;

    List<ChatMessageBean> allMessages = new ArrayList<>();

    /**
     * Pages of at most ten rows, in the order findAllMessage returned them; page i holds rows i*10
     * to i*10+9.
     */
    List<ChatMessagePageBean> pageBeanList = new ArrayList<>();

    ChatUtils chatUtils = new ChatUtils(ChatActivity.this);

    OtherPresenter otherPresenter = new OtherPresenter(ChatActivity.this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onEventBus(Object eventBus) {
    }

    @Override
    protected void setView() {
        //设置上下拉刷新统一风格
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            layout.setPrimaryColorsId(R.color.w_default, R.color.unselect);
            return new ClassicsHeader(context);
        });

        conversationId = getIntent().getStringExtra("conversationId");
        // Marks this conversation as the open one; onDestroy resets it to an empty string.
        HomeActivity.newIns.currentConversationId = conversationId;
        title = getIntent().getStringExtra("title");
        nickName = getIntent().getStringExtra("nickName");
        avatarUrl = getIntent().getStringExtra("avatarUrl");
        userName = getIntent().getStringExtra("userName");
        tv_title_title = findViewById(R.id.tv_title_title);
        iv_c_back = findViewById(R.id.iv_c_back);
        iv_c_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_next = findViewById(R.id.tv_next);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //举报
                VideoBean.DataBean dataBean = new VideoBean.DataBean();
                dataBean.setId("");
                // The report target is the conversation id, used as the other user's id, with no
                // item id set.
                dataBean.setUserId(conversationId);
                startActivity(new Intent(ChatActivity.this, ReportActivity.class).putExtra("data", dataBean));
            }
        });

        tv_title_title.setText(title);

        sml_chatlist = findViewById(R.id.sml_chatlist);
        sml_chatlist.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The refresh closes at once, because older pages are already in memory and
                // nothing is fetched.
                refreshLayout.finishRefresh();
                if (pageIndex == 0) {
                    return;
                }
                pageIndex--;
                // This local list shadows the field and holds the page being prepended. Example:
                // with 25 rows, pageIndex 2 shows 5 rows; a pull moves pageIndex to 1, inserts 10
                // rows at index 0, and 15 rows are now shown.
                List<ChatMessageBean> messages = pageBeanList.get(pageIndex).getList();
                ChatActivity.this.messages.addAll(0, pageBeanList.get(pageIndex).getList());
                adapter.notifyItemRangeInserted(0, messages.size());
            }
        });
        sml_chatlist.setEnableLoadMore(false);
        rcv = findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatAdapter(this, messages, nickName, avatarUrl);
        rcv.setAdapter(adapter);
        rcv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Scrolls to the last item on every layout change, so the newest message stays in
                // view.
                rcv.scrollToPosition(adapter.getItemCount() - 1);
            }
        });
        edt_bottom = findViewById(R.id.edt_bottom);
        tv_send = findViewById(R.id.tv_send);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = edt_bottom.getText().toString().trim();
                // The content has been trimmed, so text made only of whitespace is rejected here
                // as empty.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShortToast("请输入发送消息");
                    return;
                }
                // The user's own name, from preferences with an empty default, is stored as the
                // sender of sent rows.
                String myUserName = SPUtil.getString(ChatActivity.this, "userName", "");
                // Addressed to the peer's userName, not to conversationId.
                EMMessage message = EMMessage.createTextSendMessage(content, ChatActivity.this.userName);
                message.setMsgTime(System.currentTimeMillis());
                message.setChatType(EMMessage.ChatType.Chat);
                // The callback is attached before sendMessage so it is in place whenever the
                // result arrives.
                message.setMessageStatusCallback(new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        Log.e("发送消息", "成功");
                        // A message is written to the database only after a send succeeds. onError
                        // tells the user, and a failed message exists only in the on-screen list.
                        chatUtils.insertMessage(conversationId, message.getMsgId(), myUserName, content);
                    }

                    @Override
                    public void onError(int i, String s) {
                        ToastUtils.showShortToast("消息发送失败");
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
                EMClient.getInstance().chatManager().sendMessage(message);
                // When the keyboard flag is set, the keyboard is requested again after sending.
                if (isKeyOpen) {
                    SoftKeyboardUtil.showSoftKeyboard(ChatActivity.this);
                }
                // The row is appended without waiting for the send result. It re-reads the edit
                // box, so it must come before setText("") clears it. Its time is the local clock.
                int finalPosition = messages.size();
                messages.add(new ChatMessageBean(conversationId, message.getMsgId(), myUserName, edt_bottom.getText().toString().trim(), System.currentTimeMillis() + ""));
                adapter.notifyItemInserted(finalPosition);
                edt_bottom.setText("");
            }
        });
        EMClient.getInstance().chatManager().addMessageListener(msgListener);
    }

    /**
     * Looks the conversation up in the SDK by the peer's userName but stores its rows under
     * conversationId.
     */
    private void initMessageData() {
        // Copies SDK history into the local database. insertMessage skips known message ids, so
        // running this on every open adds no duplicates.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userName);
        if (conversation != null) {
            List<EMMessage> emMessages = conversation.getAllMessages();
            for (int i = 0; i < emMessages.size(); i++) {
                EMMessage emMessage = emMessages.get(i);
                String s = emMessage.getBody().toString();
                // Keeps only the characters from index 5 up to, but not including, the last one of
                // the body's string form; the message listener trims text the same way.
                String content = s.substring(5, s.length() - 1);
                // The stored time is the insert time set in insertMessage, not the message's own
                // time.
                chatUtils.insertMessage(conversationId, emMessage.getMsgId(), emMessage.getFrom(), content);
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        HomeActivity.newIns.currentConversationId = "";
        // Pairs with addMessageListener in setView, so the SDK stops calling this finished screen.
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
    }

    @Override
    protected void setData() {
        // Runs first so the database read on the next line already holds the SDK history.
        initMessageData();
        allMessages = chatUtils.findAllMessage(conversationId);
        // Ceiling division: 25 rows give 24/10+1 = 3 pages, 10 give 1, and 0 give -1/10+1 = 1
        // page, which is empty, since integer division truncates toward zero.
        int pageCount = (allMessages.size() - 1) / 10 + 1;
        for (int i = 0; i < pageCount; i++) {
            // Streams need API 24; on older versions the slice is copied out of subList into a new
            // ArrayList.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                List<ChatMessageBean> list = allMessages.stream().skip(i * 10).limit(10).collect(Collectors.toList());
                pageBeanList.add(new ChatMessagePageBean(i, list));
            } else {
                pageBeanList.add(new ChatMessagePageBean(i, new ArrayList<>(allMessages.subList(i * 10, Math.min(allMessages.size(), i * 10 + 10)))));
            }
        }
        // Starts on the last page, which holds the final rows findAllMessage returned; with 25
        // rows this is page 2 with 5 rows.
        pageIndex = pageBeanList.size() - 1;
        messages.addAll(pageBeanList.get(pageIndex).getList());
        adapter.notifyItemInserted(0);
    }

    @Override
    public void success(String tag, BaseData data) {

    }

    @Override
    public void error(String tag, String response) {

    }

    /**
     * Registered in setView and removed in onDestroy.
     */
    EMMessageListener msgListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // Called on the SDK's thread: this conversation's new rows are gathered here and join
            // the adapter's list on the UI thread.
            List<ChatMessageBean> added = new ArrayList<>();
            //收到消息
            for (EMMessage message : messages) {
                String content = "";
                if (message.getType() == EMMessage.Type.TXT) {
                    // Text is read through EMATextMessageBody and then trimmed the same way
                    // initMessageData trims it.
                    String s = new EMATextMessageBody(message.getBody().toString()).text();
                    content = s.substring(5, s.length() - 1);
                }
                //非文本消息内容为空
                chatUtils.insertMessage(message.conversationId(), message.getMsgId(), message.getFrom(), content);
                // Only this conversation's messages join the open list; each row gets the local
                // receive time, not the message's own time.
                if (TextUtils.equals(message.conversationId(), conversationId)) {
                    added.add(new ChatMessageBean(message.conversationId(), message.getMsgId(), message.getFrom(), content, System.currentTimeMillis() + ""));
                }
            }
            //刷新
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The start index is taken before the rows are appended.
                    int finalPosition = ChatActivity.this.messages.size();
                    ChatActivity.this.messages.addAll(added);
                    adapter.notifyItemRangeInserted(finalPosition, added.size());
                    // Moves to the newest row after the insert.
                    rcv.scrollToPosition(ChatActivity.this.messages.size() - 1);
                }
            });
        }

    };

}
