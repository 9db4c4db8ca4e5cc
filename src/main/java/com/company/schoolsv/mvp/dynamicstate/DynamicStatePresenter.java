/*
 * Gives the view one entry point per post request. Each method forwards its arguments unchanged to
 * a DynamicStateBiz made in the constructor and passes a fresh relay(). The view therefore
 * receives every answer on success(method, data) or error(method, msg). Nothing is kept besides
 * the view and the biz, so several calls may be in flight at once, each with its own listener.
 */
package com.company.schoolsv.mvp.dynamicstate;

import android.content.Context;

import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.base.OnCallBackListener;

import org.json.JSONObject;

/**
 * 动态  P层
 */

public class DynamicStatePresenter {

    private IDynamicStateView iDynamicStateView;
    private IDynamicStateBiz iDynamicStateBiz;

    public DynamicStatePresenter(IDynamicStateView iDynamicStateView) {
        this.iDynamicStateView = iDynamicStateView;
        // The biz is created here, not passed in, so each presenter has its own DynamicStateBiz,
        // which holds no instance state.
        this.iDynamicStateBiz = new DynamicStateBiz();
    }

    public void hotDynamic(Context context, String content, String latitude, String longitude, String pageNum, String pageSize) {
        iDynamicStateBiz.hotDynamic(context, content, latitude, longitude, pageNum, pageSize, relay());
    }

    public void dynamicPage(Context context, String content, String latitude, String longitude, String schoolCode, String pageNum, String pageSize) {
        iDynamicStateBiz.dynamicPage(context, content, latitude, longitude, schoolCode, pageNum, pageSize, relay());
    }

    public void favoriteDynamic(Context context, String content, String latitude, String longitude, String schoolCode, String pageNum, String pageSize) {
        iDynamicStateBiz.favoriteDynamic(context, content, latitude, longitude, schoolCode, pageNum, pageSize, relay());
    }

    public void dynamicNotice(Context context) {
        iDynamicStateBiz.dynamicNotice(context, relay());
    }

    public void dynamic(Context context, JSONObject json) {
        iDynamicStateBiz.dynamic(context, json, relay());
    }

    public void updateDynamic(Context context, JSONObject json) {
        iDynamicStateBiz.updateDynamic(context, json, relay());
    }

    public void removeDynamic(Context context, String id) {
        iDynamicStateBiz.removeDynamic(context, id, relay());
    }

    public void dynamicInfo(Context context, String id) {
        iDynamicStateBiz.dynamicInfo(context, id, relay());
    }

    /**
     * Relays the reply unchanged: success to the view's success, failed to its error.
     */
    private OnCallBackListener relay() {
        // Tags pass through unchanged: the method name on success, and the empty tag
        // DynamicStateBiz gives on a refusal or network failure.
        return new OnCallBackListener() {
            @Override
            public void success(String method, BaseData data) {
                iDynamicStateView.success(method, data);
            }

            @Override
            public void failed(String method, String msg) {
                iDynamicStateView.error(method, msg);
            }
        };
    }
}
