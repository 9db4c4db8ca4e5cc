package com.company.schoolsv.mvp.market;

import android.content.Context;

import com.company.schoolsv.mvp.base.OnCallBackListener;

import org.json.JSONObject;

/**
 * 好物/二手市场  接口层
 */

public interface IMarketBiz {
    //推荐好物列表
    void recommendPage(Context context, String content, String latitude, String longitude, String schoolCode, String pageNum, String pageSize, OnCallBackListener listener);

    //二手列表
    void oldPage(Context context, String content, String latitude, String longitude, String schoolCode, String pageNum, String pageSize, OnCallBackListener listener);

    //发布好物
    void recommend(Context context, JSONObject json, OnCallBackListener listener);

    //发布二手好物
    void goodsOld(Context context, JSONObject json, OnCallBackListener listener);

    //修改好物
    void goodsEdit(Context context, JSONObject json, OnCallBackListener listener);

    //获取商品详情
    void goodsInfo(Context context, String id, OnCallBackListener listener);

    //删除发布的商品
    void removeGoods(Context context, String id, OnCallBackListener listener);

    //显示我发布的好物列表
    void myRecommendPage(Context context, String userId, String schoolCode, OnCallBackListener listener);

    //显示我发布的二手列表
    void myOldPage(Context context, String userId, String schoolCode, OnCallBackListener listener);

    //我发布的二手/好物  下架
    void goodsSold(Context context, String id, OnCallBackListener listener);

    //我发布的二手/好物  上架
    void goodSoldUp(Context context, String id, OnCallBackListener listener);

}
