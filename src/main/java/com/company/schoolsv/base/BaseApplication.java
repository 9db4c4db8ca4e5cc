package com.company.schoolsv.base;

import android.app.Application;

import com.company.schoolsv.Constants;
import com.company.schoolsv.bean.event.LoginEventBus;
import com.company.schoolsv.utils.SPUtil;
import com.lzy.okgo.OkGo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The Application: the app-wide context, the login state the screens read, and the WeChat API.
 */
public class BaseApplication extends Application {

    public static BaseApplication newIns;
    public boolean isLogin;
    public IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();
        newIns = this;
        // Login screens store the state in the preference; a later start is still logged in.
        isLogin = SPUtil.getBoolean(this, "isLogin", false);
        OkGo.getInstance().init(this);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, true);
        api.registerApp(Constants.APP_ID);
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onLogin(LoginEventBus event) {
        isLogin = true;
    }
}
