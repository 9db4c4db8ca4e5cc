package com.company.schoolsv;

import com.company.schoolsv.ui.HomeActivity;
import com.company.schoolsv.utils.ActivityUtil;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.lzy.okgo.OkGo;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Starts every test as a new app process would: before its Application starts, the statics that
 * outlive a test in this JVM are reset, so screens a previous test left open hear none of this
 * test's events, replies or chat messages, and no test sees what another one set.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field listeners = EMChatManager.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(EMClient.getInstance().chatManager())).clear();
            Field screens = ActivityUtil.class.getDeclaredField("activities");
            screens.setAccessible(true);
            ((List<?>) screens.get(ActivityUtil.getInstance())).clear();
            Field player = GSYVideoManager.class.getDeclaredField("current");
            player.setAccessible(true);
            player.set(GSYVideoManager.instance(), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        EMClient.getInstance().logout(true);
        OkGo.getInstance().getOkHttpClient().dispatcher().cancelAll();
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(null);
        SmartRefreshLayout.setDefaultRefreshFooterCreator(null);
        HomeActivity.newIns = null;
    }
}
