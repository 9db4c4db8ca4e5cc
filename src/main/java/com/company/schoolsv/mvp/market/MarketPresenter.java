/*
 * Sits between a view and MarketBiz: each public method passes its arguments straight to the
 * business object and relays the outcome to the view. Success goes to the view's success with the
 * method key and data unchanged, and failure goes to error with the message. The view is fixed at
 * construction, and a MarketBiz is created there too, so every call shares them. No result is
 * stored, filtered or changed here.
 */
package com.company.schoolsv.mvp.market;

import android.content.Context;

import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.base.OnCallBackListener;

import org.json.JSONObject;

/**
 * 好物/二手市场  P层
 */

public class MarketPresenter {

    /**
     * Set once in the constructor and never cleared, so replies that arrive later still reach this
     * view.
     */
    private IMarketView iMarketView;
    /**
     * Always the MarketBiz built in the constructor, so the network layer cannot be swapped
     * without changing this class.
     */
    private IMarketBiz iMarketBiz;

    /**
     * A null view is accepted here and only fails, with a NullPointerException, when the first
     * reply is relayed.
     */
    public MarketPresenter(IMarketView iMarketView) {
        this.iMarketView = iMarketView;
        this.iMarketBiz = new MarketBiz();
    }

    public void myRecommendPage(Context context, String userId, String schoolCode) {
        // A fresh listener is made for each call, so requests made back to back each report on
        // their own.
        iMarketBiz.myRecommendPage(context, userId, schoolCode, new OnCallBackListener() {
            @Override
            public void success(String method, BaseData data) {
                // The method key from MarketBiz is forwarded unchanged, and it is the only way the
                // view can tell which request answered.
                iMarketView.success(method, data);
            }

            @Override
            public void failed(String method, String msg) {
                // On a non-200 reply, MarketBiz sends an empty method, so the view cannot rely on
                // it to know which call failed.
                iMarketView.error(method, msg);
            }
        });
    }

    public void myOldPage(Context context, String userId, String schoolCode) {
        iMarketBiz.myOldPage(context, userId, schoolCode, new OnCallBackListener() {
            @Override
            public void success(String method, BaseData data) {
                iMarketView.success(method, data);
            }

            @Override
            public void failed(String method, String msg) {
                iMarketView.error(method, msg);
            }
        });
    }

    /**
     * Shelf changes deliver null data, so the view reacts to the "goodsSold" key alone.
     */
    public void goodsSold(Context context, String id) {
        iMarketBiz.goodsSold(context, id, new OnCallBackListener() {
            @Override
            public void success(String method, BaseData data) {
                iMarketView.success(method, data);
            }

            @Override
            public void failed(String method, String msg) {
                iMarketView.error(method, msg);
            }
        });
    }

    /**
     * Reports under "goodSoldUp", not "goodsSoldUp"; the view must use that exact spelling.
     */
    public void goodSoldUp(Context context, String id) {
        iMarketBiz.goodSoldUp(context, id, new OnCallBackListener() {
            @Override
            public void success(String method, BaseData data) {
                iMarketView.success(method, data);
            }

            @Override
            public void failed(String method, String msg) {
                iMarketView.error(method, msg);
            }
        });
    }

    /**
     * Arguments pass straight through; MarketBiz turns a null pageNum into "null".
     */
    public void recommendPage(Context context, String content, String latitude, String longitude, String schoolCode, String pageNum, String pageSize) {
        iMarketBiz.recommendPage(context, content, latitude, longitude, schoolCode, pageNum, pageSize, new OnCallBackListener() {
            @Override
            public void success(String method, BaseData data) {
                iMarketView.success(method, data);
            }

            @Override
            public void failed(String method, String msg) {
                iMarketView.error(method, msg);
            }
        });
    }

    /**
     * Same pass-through as recommendPage; the view receives the key "oldPage" and a MarketBean.
     */
    public void oldPage(Context context, String content, String latitude, String longitude, String schoolCode, String pageNum, String pageSize) {
        iMarketBiz.oldPage(context, content, latitude, longitude, schoolCode, pageNum, pageSize, new OnCallBackListener() {
            @Override
            public void success(String method, BaseData data) {
                iMarketView.success(method, data);
            }

            @Override
            public void failed(String method, String msg) {
                iMarketView.error(method, msg);
            }
        });
    }

    /**
     * The JSONObject is passed on without checks; MarketBiz sends it as the request body.
     */
    public void recommend(Context context, JSONObject jsonObject) {
        iMarketBiz.recommend(context, jsonObject, new OnCallBackListener() {
            @Override
            public void success(String method, BaseData data) {
                iMarketView.success(method, data);
            }

            @Override
            public void failed(String method, String msg) {
                iMarketView.error(method, msg);
            }
        });
    }

    /**
     * Publishes a second-hand item; the view gets "goodsOld" with null data after MarketBiz has
     * shown its toast.
     */
    public void goodsOld(Context context, JSONObject jsonObject) {
        iMarketBiz.goodsOld(context, jsonObject, new OnCallBackListener() {
            @Override
            public void success(String method, BaseData data) {
                iMarketView.success(method, data);
            }

            @Override
            public void failed(String method, String msg) {
                iMarketView.error(method, msg);
            }
        });
    }

    /**
     * Differs from recommend only in endpoint and key; both take a ready-made JSONObject.
     */
    public void goodsEdit(Context context, JSONObject jsonObject) {
        iMarketBiz.goodsEdit(context, jsonObject, new OnCallBackListener() {
            @Override
            public void success(String method, BaseData data) {
                iMarketView.success(method, data);
            }

            @Override
            public void failed(String method, String msg) {
                iMarketView.error(method, msg);
            }
        });
    }

    /**
     * Data reaching the view here is a single RowsBean, not a MarketBean as for the list calls.
     */
    public void goodsInfo(Context context, String id) {
        iMarketBiz.goodsInfo(context, id, new OnCallBackListener() {
            @Override
            public void success(String method, BaseData data) {
                iMarketView.success(method, data);
            }

            @Override
            public void failed(String method, String msg) {
                iMarketView.error(method, msg);
            }
        });
    }

    /**
     * The view gets "removeGoods" with null data on success, and no toast is shown for it.
     */
    public void removeGoods(Context context, String id) {
        iMarketBiz.removeGoods(context, id, new OnCallBackListener() {
            @Override
            public void success(String method, BaseData data) {
                iMarketView.success(method, data);
            }

            @Override
            public void failed(String method, String msg) {
                iMarketView.error(method, msg);
            }
        });
    }

}
