/*
 * Shared base for the app's screens. onCreate sets a common frame with a title bar, a back button
 * and a loading overlay, inflates the subclass layout into its content area, and then calls the
 * subclass hooks in a fixed order. The activity is registered with EventBus and with the activity
 * list on create, and both are undone on destroy. isKeyOpen tracks whether the soft keyboard is
 * showing.
 */
package com.company.schoolsv.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.company.schoolsv.R;
import com.company.schoolsv.utils.ActivityUtil;
import com.company.schoolsv.utils.SoftKeyboardUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {

    public String tag;
    FrameLayout layoutContent;  //内容视图
    RelativeLayout rl_pb;   //进度条
    ImmersionBar immersionBar;
    RelativeLayout rlTitlebar;
    ImageView iv_back;  //返回按钮
    public boolean isKeyOpen = false;
    View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The base layout must be set before any findViewById below, because the title bar,
        // overlay and content frame all come from it.
        setContentView(R.layout.activity_base);
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
        immersionBar = ImmersionBar.with(this);
        tag = this.getClass().getName();
        // Registering delivers any sticky events already posted, on the main thread, so onEventBus
        // can run before setView and before the views below are looked up.
        EventBus.getDefault().register(this);
        ActivityUtil.getInstance().addActivity(this);
        layoutContent = this.findViewById(R.id.layout_content);
        rl_pb = findViewById(R.id.rl_pb);
        // Sets the loading view to 70% opacity.
        rl_pb.setAlpha(0.7f);
        // The subclass layout is inflated with a null parent, so its root's XML layout params are
        // dropped and addView applies the frame's default params.
        contentView = View.inflate(this, getLayoutId(), null);
        layoutContent.addView(contentView);
        rlTitlebar = findViewById(R.id.rl_titlebar);
        iv_back = findViewById(R.id.iv_base_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The hooks run in this order: setView, setData, keyboard watcher, initPresenter, then
        // getDataFromServer, so a subclass fetch already has its views and presenter set up.
        setView();
        setData();
        initKeyboard();
        initPresenter();
        getDataFromServer();
    }

    /**
     * 设置为沉浸式的时候调用
     */
    public void hideBar() {
        immersionBar.init();
    }

    /**
     * Updates isKeyOpen on each visibility change that the soft-keyboard observer reports.
     */
    private void initKeyboard() {
        SoftKeyboardUtil.observeSoftKeyboard(BaseActivity.this, new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int height, boolean visible) {
                if (visible) {
                    Log.e("显示", "====" + height);
                    isKeyOpen = true;
                } else {
                    Log.e("隐藏", "====" + height);
                    isKeyOpen = false;
                }
            }
        });
    }

    /**
     * Plays the reverse slide after finishing, mirroring the enter animation set in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    //设置布局界面
    protected abstract void setView();

    //获取布局界面layout
    protected abstract int getLayoutId();

    //设置初始数据,以及适配器
    protected abstract void setData();

    /**
     * EventBus处理接受事件
     *
     * @param object
     */
    protected abstract void onEventBus(Object object);

    /**
     * 初始化Presenter
     */
    protected void initPresenter() {
    }

    /**
     * 请求网络获取数据
     */
    protected void getDataFromServer() {

    }

    /**
     * Shows the overlay; rl_pb is only set once onCreate has run.
     */
    public void showLoading() {
        rl_pb.setVisibility(View.VISIBLE);
    }


    public void closeLoading() {
        rl_pb.setVisibility(View.GONE);
    }


    public void titleShow(boolean show) {
        if (show) {
            rlTitlebar.setVisibility(View.VISIBLE);
        } else {
            rlTitlebar.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (immersionBar != null) {
            immersionBar = null;
        }
        // Cancels pending OkGo requests tagged with this activity's class name; a request must
        // carry tag for this to reach it.
        OkGo.getInstance().cancelTag(tag);
        EventBus.getDefault().unregister(this);//反注册EventBus
        ActivityUtil.getInstance().removeActivity(this);
    }


    /**
     * A parameter of type Object matches every posted event under EventBus's default event
     * inheritance, so each event, sticky ones included, is forwarded to onEventBus.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Object message) {
        onEventBus(message);
    }

}
