package com.company.schoolsv.mvp.dynamicstate;

import android.content.Context;

import com.company.schoolsv.mvp.base.OnCallBackListener;

import org.json.JSONObject;

/**
 * 动态  接口层
 */

public interface IDynamicStateBiz {
    //热门动态
    void hotDynamic(Context context, String content, String latitude, String longitude, String pageNum, String pageSize, OnCallBackListener listener);

    //学校动态
    void dynamicPage(Context context, String content, String latitude, String longitude, String schoolCode, String pageNum, String pageSize, OnCallBackListener listener);

    //收藏的动态
    void favoriteDynamic(Context context, String content, String latitude, String longitude, String schoolCode, String pageNum, String pageSize, OnCallBackListener listener);

    //动态公告(轮播图)
    void dynamicNotice(Context context, OnCallBackListener listener);

    //发表动态
    void dynamic(Context context, JSONObject json, OnCallBackListener listener);

    //编辑动态
    void updateDynamic(Context context, JSONObject json, OnCallBackListener listener);

    //删除动态
    void removeDynamic(Context context, String id, OnCallBackListener listener);

    //动态详情
    void dynamicInfo(Context context, String id, OnCallBackListener listener);
}
