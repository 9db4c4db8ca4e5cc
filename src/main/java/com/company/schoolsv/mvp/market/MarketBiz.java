/*
 * Sends the market's list, publish, edit, detail, delete and shelf requests through HttpUtils and
 * turns each JSON reply into a listener callback. Every method first builds the same headers: a
 * device marker, plus the saved token when one exists. It then hands HttpUtils a callback that
 * parses the reply body. A reply whose code is 200 calls success under the method's own name,
 * carrying a MarketBean, a RowsBean or null. Any other code calls failed with an empty method name
 * and the server's msg. Nothing is kept between calls, so each request stands alone.
 */
package com.company.schoolsv.mvp.market;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.company.schoolsv.bean.MarketBean;
import com.company.schoolsv.http.HttpDataCallBack;
import com.company.schoolsv.http.HttpUtils;
import com.company.schoolsv.mvp.base.OnCallBackListener;
import com.company.schoolsv.utils.HttpValueUtils;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.google.gson.Gson;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好物/二手市场  接口实现层
 */

public class MarketBiz implements IMarketBiz {

    @Override
    public void recommendPage(Context context, String content, String latitude, String longitude, String schoolCode, String pageNum, String pageSize, OnCallBackListener listener) {
        // A fresh header set is built per request, so headers from one call never leak into the
        // next.
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        // The token is read again on every call, so a newly saved or cleared token applies to the
        // very next request.
        String token = SPUtil.getString(context, "token", "");
        // With an empty token the Authorization header is left out entirely rather than sent
        // blank.
        if (!TextUtils.isEmpty(token))
            headers.put("Authorization", token);

        // pageNum + "" turns a null pageNum into the text "null" instead of passing null on.
        HttpUtils.recommendPage("MarketBiz", headers, content, latitude, longitude, schoolCode, pageNum+"", pageSize, new HttpDataCallBack(context) {
            // Only onSuccess is overridden here; the reply body is parsed as one JSON object.
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // A body that is not valid JSON throws JSONException here and goes to the
                    // catch below.
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("显示推荐好物列表", jsonObject.toString());
                    // getInt throws when code is absent, which also goes to the catch; for example
                    // a body of {"msg":"x"} produces no callback at all.
                    if (jsonObject.getInt("code") == 200) {
                        Gson gson = new Gson();
                        // The whole reply, not just a data field, is mapped onto MarketBean, so
                        // its fields must match the reply's top-level keys.
                        MarketBean marketBean = gson.fromJson(jsonObject.toString(), MarketBean.class);

                        // The key "recommendPage" lets a view tell this list apart from oldPage,
                        // which delivers the same MarketBean type.
                        listener.success("recommendPage", marketBean);

                    } else {
                        // The method argument is empty, so the view's error receives "" rather
                        // than "recommendPage"; a reply without msg throws and reaches the catch
                        // instead.
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    // The exception is only printed; neither success nor failed is called for this
                    // request.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as recommendPage against the second-hand list endpoint, with the same header and
     * parsing rules.
     */
    @Override
    public void oldPage(Context context, String content, String latitude, String longitude, String schoolCode, String pageNum, String pageSize, OnCallBackListener listener) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token))
            headers.put("Authorization", token);

        // pageNum is turned into text the same way as in recommendPage, so a null becomes "null".
        HttpUtils.oldPage("MarketBiz", headers, content, latitude, longitude, schoolCode, pageNum+"", pageSize, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("显示推荐二手列表", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        Gson gson = new Gson();
                        MarketBean marketBean = gson.fromJson(jsonObject.toString(), MarketBean.class);

                        // Views showing both lists must switch on this key, since the payload type
                        // is the same as recommendPage's.
                        listener.success("oldPage", marketBean);

                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the caller's JSONObject as the whole request body, so its keys must already match what
     * the publish endpoint expects; nothing is checked or added here. Although it is called
     * through FormBody, create is RequestBody's static factory, so the body is the JSON text typed
     * application/json, not a form.
     */
    @Override
    public void recommend(Context context, JSONObject json, OnCallBackListener listener) {
        //创建请求体
        RequestBody body = FormBody.create(MediaType.parse("application/json"), json.toString());
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token))
            headers.put("Authorization", token);

        // Headers and body are built independently, so their order before this call does not
        // matter.
        HttpUtils.recommend("MarketBiz", headers, body, new HttpDataCallBack(context) {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    // Only code 200 counts as success; any other code, including other 2xx values,
                    // goes to failed.
                    if (jsonObject.getInt("code") == 200) {
                        Log.e("发布好物成功", jsonObject.toString());
                        // The success toast is shown by this layer, before the view's callback
                        // runs.
                        ToastUtils.showLongToast("发布好物成功");
                        // Data is null, so the view should react to the "recommend" key alone and
                        // not read the data.
                        listener.success("recommend", null);

                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Same as recommend, but publishes a second-hand item; success shows its own toast and reports
     * "goodsOld" with null data.
     */
    @Override
    public void goodsOld(Context context, JSONObject json, OnCallBackListener listener) {
        //创建请求体
        RequestBody body = FormBody.create(MediaType.parse("application/json"), json.toString());
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token))
            headers.put("Authorization", token);

        // The body was serialised from json before this call, so later changes to that object do
        // not reach the request.
        HttpUtils.goodsOld("MarketBiz", headers, body, new HttpDataCallBack(context) {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.getInt("code") == 200) {
                        Log.e("发布二手好物成功", jsonObject.toString());
                        ToastUtils.showLongToast("发布二手好物成功");
                        listener.success("goodsOld", null);

                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Changes an existing item through the same JSON-body flow; whatever identifies the item has
     * to be inside the JSONObject, since this method takes no id.
     */
    @Override
    public void goodsEdit(Context context, JSONObject json, OnCallBackListener listener) {
        //创建请求体
        RequestBody body = FormBody.create(MediaType.parse("application/json"), json.toString());
        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token))
            headers.put("Authorization", token);

        HttpUtils.goodsEdit("MarketBiz", headers, body, new HttpDataCallBack(context) {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.getInt("code") == 200) {
                        Log.e("修改好物成功", jsonObject.toString());
                        ToastUtils.showLongToast("修改好物成功");
                        // Success carries null data, so the view must reload the item if it needs
                        // the edited values.
                        listener.success("goodsEdit", null);

                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches one item by id; unlike the list calls, the reply's data object is mapped rather than
     * the whole reply.
     */
    @Override
    public void goodsInfo(Context context, String id, OnCallBackListener listener) {

        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        // Only this request adds the xiao_yuan header, computed by HttpValueUtils from the context
        // and this item's id, so its value changes with the id.
        headers.put("xiao_yuan", HttpValueUtils.getCookieMD5(context, id));
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token))
            headers.put("Authorization", token);

        // The id goes to HttpUtils as given, so a null or empty id is passed along unchecked.
        HttpUtils.goodsInfo("MarketBiz", headers, id, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("商品信息", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        Gson gson = new Gson();
                        // A reply without data, or whose data is not an object, throws
                        // JSONException here and reaches the catch.
                        MarketBean.RowsBean rowsBean = gson.fromJson(jsonObject.getJSONObject("data").toString(), MarketBean.RowsBean.class);

                        // The RowsBean is passed as BaseData, so the view must cast it to
                        // RowsBean, not MarketBean.
                        listener.success("goodsInfo", rowsBean);

                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes by id; success carries null data under "removeGoods" and, unlike the publish calls,
     * shows no toast.
     */
    @Override
    public void removeGoods(Context context, String id, OnCallBackListener listener) {

        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token))
            headers.put("Authorization", token);

        HttpUtils.removeGoods("MarketBiz", headers, id, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("删除发布的商品", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        listener.success("removeGoods", null);

                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the signed-in user's recommended items. userId and schoolCode come from the caller here,
     * and the whole response is mapped onto MarketBean as in the list calls.
     */
    @Override
    public void myRecommendPage(Context context, String userId, String schoolCode, OnCallBackListener listener) {

        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token))
            headers.put("Authorization", token);

        // No page number or size is sent, so the reply holds whatever the endpoint returns for
        // this user and school in one go.
        HttpUtils.myRecommendPage("MarketBiz", headers, userId, schoolCode, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("我发布的好物", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        Gson gson = new Gson();
                        MarketBean bean = gson.fromJson(jsonObject.toString(), MarketBean.class);

                        // Same MarketBean type as the public lists, told apart only by the
                        // "myRecommendPage" key.
                        listener.success("myRecommendPage", bean);

                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Mirrors myRecommendPage for second-hand items, reporting under "myOldPage".
     */
    @Override
    public void myOldPage(Context context, String userId, String schoolCode, OnCallBackListener listener) {

        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token))
            headers.put("Authorization", token);

        // userId and schoolCode come from the caller; nothing here reads them from stored
        // settings.
        HttpUtils.myOldPage("MarketBiz", headers, userId, schoolCode, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("我发布的二手", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        Gson gson = new Gson();
                        MarketBean bean = gson.fromJson(jsonObject.toString(), MarketBean.class);

                        listener.success("myOldPage", bean);

                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Takes an item off the shelf by id; the same call is used for recommended and second-hand
     * items, success data is null and no toast is shown.
     */
    @Override
    public void goodsSold(Context context, String id, OnCallBackListener listener) {

        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token))
            headers.put("Authorization", token);

        HttpUtils.goodsSold("MarketBiz", headers, id, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("我发布的二手/好物  下架", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {

                        listener.success("goodsSold", null);

                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Puts an item back on the shelf by id; the success key is "goodSoldUp", spelled without the s
     * that goodsSold has, so views must match it exactly.
     */
    @Override
    public void goodSoldUp(Context context, String id, OnCallBackListener listener) {

        HttpHeaders headers = new HttpHeaders();
        headers.put("header_device", "app");
        String token = SPUtil.getString(context, "token", "");
        if (!TextUtils.isEmpty(token))
            headers.put("Authorization", token);

        HttpUtils.goodSoldUp("MarketBiz", headers, id, new HttpDataCallBack(context) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.e("我发布的二手/好物  上架", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {

                        // As with goodsSold, the view gets only the key and must refresh its list
                        // itself to show the new state.
                        listener.success("goodSoldUp", null);

                    } else {
                        listener.failed("", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
