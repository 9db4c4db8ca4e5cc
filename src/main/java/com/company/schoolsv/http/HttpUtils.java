/*
 * Each static method builds one OkGo request to a fixed endpoint, stamps it with the caller's tag
 * and headers, attaches either named parameters or a prebuilt okhttp3 request body, and starts it
 * asynchronously with the caller's callback. The class holds no fields, so calls share no state
 * and need no set-up order; any token or user context travels only in the headers and arguments
 * each caller passes. Results and failures reach the caller only through the callback, since every
 * method returns void. Two methods call WeChat OAuth endpoints; the rest call the app's own
 * server.
 */
package com.company.schoolsv.http;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;

/**
 * Used only through its static methods; nothing here caches, retries or checks arguments, so each
 * value goes to OkGo exactly as given, and the shared tag lets a screen cancel all its requests at
 * once with OkGo's cancel-by-tag.
 */
public class HttpUtils {

    /**
     * 我的视频
     */
    public static void myVideo(String tag, HttpHeaders httpHeaders, String userId,
                               int pageNum, String pageSize, HttpDataCallBack dataCallBack) {
        // On a GET, OkGo turns the params into the query string. pageNum is an int and pageSize a
        // String, but both become text, so pageNum 1 with pageSize "20" gives
        // pageNum=1&pageSize=20.
        OkGo.get("http://app.campus-video.example:9082/app/user/video/page")
                .tag(tag)
                .headers(httpHeaders)
                .params("userId", userId)
                .params("pageNum", pageNum)
                .params("pageSize", pageSize)
                .execute(dataCallBack);
    }

    /**
     * 获取用户信息
     */
    public static void userInfo(String tag, HttpHeaders httpHeaders, String userId,
                                HttpDataCallBack dataCallBack) {
        // Sends one userId query parameter; the profile arrives only in the callback, because the
        // method itself returns nothing.
        OkGo.get("http://app.campus-video.example:9082/app/user/userInfo")
                .tag(tag)
                .headers(httpHeaders)
                .params("userId", userId)
                .execute(dataCallBack);
    }

    /**
     * 关注
     */
    public static void follow(String tag, HttpHeaders httpHeaders,
                              String userId, HttpDataCallBack dataCallBack) {
        // A POST with params and no body, so OkGo sends userId as a form-encoded field in the body
        // rather than in the query string.
        OkGo.post("http://app.campus-video.example:9082/app/user/follow")
                .tag(tag)
                .headers(httpHeaders)
                .params("userId", userId)
                .execute(dataCallBack);
    }

    /**
     * 取消关注
     */
    public static void followCancel(String tag, HttpHeaders httpHeaders,
                                    String userId, HttpDataCallBack dataCallBack) {
        // Same request shape as follow, with only the path differing, so the server tells
        // following from unfollowing by path alone.
        OkGo.post("http://app.campus-video.example:9082/app/user/follow/cancel")
                .tag(tag)
                .headers(httpHeaders)
                .params("userId", userId)
                .execute(dataCallBack);
    }

    /**
     * 收藏
     */
    public static void favorite(String tag, HttpHeaders httpHeaders,
                                okhttp3.RequestBody body, HttpDataCallBack dataCallBack) {
        // The caller builds the body, so its content type and encoding are whatever that
        // RequestBody carries; this method adds no fields of its own.
        OkGo.post("http://app.campus-video.example:9082/app/user/favorite")
                .tag(tag)
                .headers(httpHeaders)
                .upRequestBody(body)
                .execute(dataCallBack);
    }

    /**
     * 取消收藏
     */
    public static void favoriteCancel(String tag, HttpHeaders httpHeaders,
                                      String targetId, String targetUserId, HttpDataCallBack dataCallBack) {
        // Undoing a favorite sends the target as two form fields, targetId and targetUserId, not
        // as a body, so the caller can't reuse the RequestBody it gave to favorite.
        OkGo.post("http://app.campus-video.example:9082/app/user/favorite/cancel")
                .tag(tag)
                .headers(httpHeaders)
                .params("targetId", targetId)
                .params("targetUserId", targetUserId)
                .execute(dataCallBack);
    }

    /**
     * 激活账号
     */
    public static void active(String tag, HttpHeaders httpHeaders,
                              okhttp3.RequestBody body, HttpDataCallBack dataCallBack) {
        // Forwards the caller's prebuilt body unchanged; the activation payload's layout is set
        // entirely by whoever builds the RequestBody.
        OkGo.post("http://app.campus-video.example:9082/app/sign/active")
                .tag(tag)
                .headers(httpHeaders)
                .upRequestBody(body)
                .execute(dataCallBack);
    }

    /**
     * 上报浏览
     */
    public static void browse(String tag, HttpHeaders httpHeaders,
                              okhttp3.RequestBody body, HttpDataCallBack dataCallBack) {
        // The reply reaches only the callback, so a caller that ignores the callback treats the
        // browse report as fire-and-forget.
        OkGo.post("http://app.campus-video.example:9082/app/sign/browse")
                .tag(tag)
                .headers(httpHeaders)
                .upRequestBody(body)
                .execute(dataCallBack);
    }

    /**
     * 获取新Token
     */
    public static void refreshToken(String tag, HttpHeaders httpHeaders,
                                    okhttp3.RequestBody body, HttpDataCallBack dataCallBack) {
        // Nothing from the reply is stored here; if it holds a new token, later calls in this
        // class send it only when callers put it into the headers they pass.
        OkGo.post("http://app.campus-video.example:9082/app/sign/refreshToken")
                .tag(tag)
                .headers(httpHeaders)
                .upRequestBody(body)
                .execute(dataCallBack);
    }

    /**
     * 登录
     */
    public static void login(String tag, HttpHeaders httpHeaders,
                             okhttp3.RequestBody body, HttpDataCallBack dataCallBack) {
        // This path sits at the server root instead of under the app prefix that most endpoints
        // here share, and logout follows the same pattern.
        OkGo.post("http://app.campus-video.example:9082/login")
                .tag(tag)
                .headers(httpHeaders)
                .upRequestBody(body)
                .execute(dataCallBack);
    }


    /**
     * 获取验证码
     */
    public static void send(String tag, HttpHeaders httpHeaders,
                            String phoneNumber, HttpDataCallBack dataCallBack) {
        // The Java argument phoneNumber goes out as the form field named phone, so server-side
        // logs and validation refer to phone.
        OkGo.post("http://app.campus-video.example:9082/app/sign/send/msg")
                .tag(tag)
                .headers(httpHeaders)
                .params("phone", phoneNumber)
                .execute(dataCallBack);
    }

    /**
     * 获取微信Access
     */
    public static void wxAccessToken(String tag, HttpHeaders httpHeaders, String appid,
                                     String secret, String code, HttpDataCallBack dataCallBack) {
        // grant_type is fixed to authorization_code, so code must be an authorization code from a
        // WeChat login. appid and secret travel as query parameters, and the caller's tag and
        // headers also go to the WeChat host.
        OkGo.get("https://api.weixin.qq.com/sns/oauth2/access_token")
                .tag(tag)
                .headers(httpHeaders)
                .params("appid", appid)
                .params("secret", secret)
                .params("CODE", code)
                .params("grant_type", "authorization_code")
                .execute(dataCallBack);
    }

    /**
     * 获取微信信息
     */
    public static void wxUserInfo(String tag, HttpHeaders httpHeaders, String access,
                                  String openId, HttpDataCallBack dataCallBack) {
        // In the WeChat OAuth flow the access token and openid come from the access-token reply,
        // so this call is made after wxAccessToken succeeds and reuses its values.
        OkGo.get("https://api.weixin.qq.com/sns/userinfo")
                .tag(tag)
                .headers(httpHeaders)
                .params("access_token", access)
                .params("openid", openId)
                .execute(dataCallBack);
    }

    /**
     * 获取学校列表
     */
    public static void school(String tag, HttpHeaders httpHeaders, String latitude,
                              String longitude, String schoolName, int pageNum, String pageSize,
                              HttpDataCallBack dataCallBack) {
        // latitude and longitude are passed as Strings, so the caller chooses their format and
        // precision; schoolName goes out under the key name, and pageNum is an int here while
        // pageSize is a String.
        OkGo.get("http://app.campus-video.example:9082/app/sign/school/page")
                .tag(tag)
                .headers(httpHeaders)
                .params("latitude", latitude)
                .params("longitude", longitude)
                .params("name", schoolName)
                .params("pageNum", pageNum)
                .params("pageSize", pageSize)
                .execute(dataCallBack);
    }

    /**
     * 更新用户信息
     */
    public static void putUserInfo(String tag, HttpHeaders httpHeaders, okhttp3.RequestBody body,
                                   HttpDataCallBack dataCallBack) {
        // The only PUT in the class. It hits the same path as the userInfo GET, so the HTTP method
        // alone separates reading a profile from updating it.
        OkGo.put("http://app.campus-video.example:9082/app/user/userInfo")
                .tag(tag)
                .headers(httpHeaders)
                .upRequestBody(body)
                .execute(dataCallBack);
    }

    /**
     * 上传视频
     */
    public static void putVideo(String tag, HttpHeaders httpHeaders,
                                okhttp3.RequestBody body, HttpDataCallBack dataCallBack) {
        // Sent as a POST carrying the caller's body as-is; any multipart layout for the video data
        // has to be built into that RequestBody before the call.
        OkGo.post("http://app.campus-video.example:9082/app/video")
                .tag(tag)
                .headers(httpHeaders)
                .upRequestBody(body)
                .execute(dataCallBack);
    }

    /**
     * 推荐视频
     */
    public static void getRecommendVideo(String tag, HttpHeaders httpHeaders, String appId,
                                         String userId, String content, String latitude, String longitude,
                                         String pageNum, String pageSize, HttpDataCallBack dataCallBack) {
        // Query parameter order has no effect on meaning; here pageNum is a String, unlike the int
        // used by myVideo and school, so callers format paging values themselves.
        OkGo.get("http://app.campus-video.example:9082/app/sign/recommend/video")
                .tag(tag)
                .headers(httpHeaders)
                .params("appId", appId)
                .params("longitude", longitude)
                .params("latitude", latitude)
                .params("userId", userId)
                .params("content", content)
                .params("pageNum", pageNum)
                .params("pageSize", pageSize)
                .execute(dataCallBack);
    }

    /**
     * 关注视频
     */
    public static void getFollowVideo(String tag, HttpHeaders httpHeaders, String latitude,
                                      String longitude, String schoolCode, String pageNum,
                                      String pageSize, HttpDataCallBack dataCallBack) {
        // The schoolCode argument goes out under the key content, so on the server it sits where
        // other list calls put their search text.
        OkGo.get("http://app.campus-video.example:9082/app/video/follow/video")
                .tag(tag)
                .headers(httpHeaders)
                .params("longitude", longitude)
                .params("latitude", latitude)
                .params("content", schoolCode)
                .params("pageNum", pageNum)
                .params("pageSize", pageSize)
                .execute(dataCallBack);
    }

    /**
     * 点赞
     */
    public static void star(String tag, HttpHeaders httpHeaders,
                            okhttp3.RequestBody body, HttpDataCallBack dataCallBack) {
        // The like payload is entirely the caller's body; starCancel instead identifies the target
        // by form fields.
        OkGo.post("http://app.campus-video.example:9082/app/user/star")
                .tag(tag)
                .headers(httpHeaders)
                .upRequestBody(body)
                .execute(dataCallBack);
    }

    /**
     * 取消点赞
     */
    public static void starCancel(String tag, HttpHeaders httpHeaders,
                                  String targetId, String targetUserId, HttpDataCallBack dataCallBack) {
        // Like favoriteCancel, removing a like needs both targetId and targetUserId as form
        // fields, not the body sent to star.
        OkGo.post("http://app.campus-video.example:9082/app/user/star/cancel")
                .tag(tag)
                .headers(httpHeaders)
                .params("targetId", targetId)
                .params("targetUserId", targetUserId)
                .execute(dataCallBack);
    }

    /**
     * 关注列表
     */
    public static void followPage(String tag, HttpHeaders httpHeaders,
                                  HttpDataCallBack dataCallBack) {
        // No id or paging values are sent, so the caller's headers are the only thing in this
        // request that can identify whose follow list is wanted.
        OkGo.get("http://app.campus-video.example:9082/app/user/follow/page")
                .tag(tag)
                .headers(httpHeaders)
                .execute(dataCallBack);
    }

    /**
     * 粉丝列表
     */
    public static void fansPage(String tag, HttpHeaders httpHeaders, String username,
                                HttpDataCallBack dataCallBack) {
        // username goes out under the key name, and no paging values are sent, so the whole result
        // comes in one reply.
        OkGo.get("http://app.campus-video.example:9082/app/user/fans/page")
                .tag(tag)
                .headers(httpHeaders)
                .params("name", username)
                .execute(dataCallBack);
    }

    /**
     * 收藏视频列表
     */
    public static void favoriteVideo(String tag, HttpHeaders httpHeaders,
                                     String content, String pageNum,
                                     String pageSize, HttpDataCallBack dataCallBack) {
        // content, pageNum and pageSize are all Strings placed in the query as given, with no
        // defaults filled in when they are empty.
        OkGo.get("http://app.campus-video.example:9082/app/user/favorite/video/page")
                .tag(tag)
                .headers(httpHeaders)
                .params("content", content)
                .params("pageNum", pageNum)
                .params("pageSize", pageSize)
                .execute(dataCallBack);
    }

    /**
     * 收藏动态
     */
    public static void favoriteDynamic(String tag, HttpHeaders httpHeaders, String content,
                                       String latitude, String longitude, String schoolCode,
                                       String pageNum, String pageSize,
                                       HttpDataCallBack dataCallBack) {
        // Six query parameters: besides paging, it sends content, location and schoolCode, the
        // same set that dynamicPage sends.
        OkGo.get("http://app.campus-video.example:9082/app/user/favorite/dynamic/page")
                .tag(tag)
                .headers(httpHeaders)
                .params("content", content)
                .params("latitude", latitude)
                .params("longitude", longitude)
                .params("schoolCode", schoolCode)
                .params("pageNum", pageNum)
                .params("pageSize", pageSize)
                .execute(dataCallBack);
    }

    /**
     * 我的动态列表
     */
    public static void myDynamicPage(String tag, HttpHeaders httpHeaders, String userId,
                                     String schoolCode, String pageNum, String pageSize,
                                     HttpDataCallBack dataCallBack) {
        // The userId argument goes out under the key content, next to schoolCode and the paging
        // values.
        OkGo.get("http://app.campus-video.example:9082/app/user/dynamic/page")
                .tag(tag)
                .headers(httpHeaders)
                .params("content", userId)
                .params("schoolCode", schoolCode)
                .params("pageNum", pageNum)
                .params("pageSize", pageSize)
                .execute(dataCallBack);
    }

    /**
     * 我的推荐列表
     */
    public static void myRecommendPage(String tag, HttpHeaders httpHeaders, String userId,
                                       String schoolCode, HttpDataCallBack dataCallBack) {
        // Maps userId to content as myDynamicPage does, but sends no paging values, so the server
        // decides how much comes back.
        OkGo.get("http://app.campus-video.example:9082/app/user/recommend/page")
                .tag(tag)
                .headers(httpHeaders)
                .params("content", userId)
                .params("schoolCode", schoolCode)
                .execute(dataCallBack);
    }

    /**
     * 我的闲置列表
     */
    public static void myOldPage(String tag, HttpHeaders httpHeaders, String userId,
                                 String schoolCode, HttpDataCallBack dataCallBack) {
        // Same parameter mapping as myRecommendPage: userId under content, plus schoolCode, and no
        // paging.
        OkGo.get("http://app.campus-video.example:9082/app/user/old/page")
                .tag(tag)
                .headers(httpHeaders)
                .params("content", userId)
                .params("schoolCode", schoolCode)
                .execute(dataCallBack);
    }

    /**
     * 商品售出/下架
     */
    public static void goodsSold(String tag, HttpHeaders httpHeaders, String goodsId,
                                 HttpDataCallBack dataCallBack) {
        // goodsId is appended to the path by plain string concatenation with no encoding: a null
        // id gives the segment "null", and an id holding a slash adds extra path segments.
        OkGo.post("http://app.campus-video.example:9082/app/goods/sold/" + goodsId)
                .tag(tag)
                .headers(httpHeaders)
                .execute(dataCallBack);
    }

    /**
     * 商品上架
     */
    public static void goodSoldUp(String tag, HttpHeaders httpHeaders, String goodsId,
                                  HttpDataCallBack dataCallBack) {
        // Same pattern as goodsSold: the id becomes the last path segment, and the POST carries no
        // params or body.
        OkGo.post("http://app.campus-video.example:9082/app/goods/soldUp/" + goodsId)
                .tag(tag)
                .headers(httpHeaders)
                .execute(dataCallBack);
    }

    /**
     * 评论列表
     */
    public static void commentPage(String tag, HttpHeaders httpHeaders, String targetId,
                                   String type, String parentId, String pageNum, String pageSize,
                                   HttpDataCallBack dataCallBack) {
        // type and parentId are sent as given; which values pick top-level comments or replies is
        // decided by the server, not here.
        OkGo.get("http://app.campus-video.example:9082/app/sign/comment/page")
                .tag(tag)
                .headers(httpHeaders)
                .params("targetId", targetId)
                .params("type", type)
                .params("parentId", parentId)
                .params("pageNum", pageNum)
                .params("pageSize", pageSize)
                .execute(dataCallBack);
    }

    /**
     * 评论总数
     */
    public static void commentTotal(String tag, HttpHeaders httpHeaders,
                                    String targetId, HttpDataCallBack dataCallBack) {
        // Sends only targetId, so the total covers one target; the count itself arrives in the
        // callback.
        OkGo.get("http://app.campus-video.example:9082/app/sign/comment/total")
                .tag(tag)
                .headers(httpHeaders)
                .params("targetId", targetId)
                .execute(dataCallBack);
    }

    /**
     * 发送评论
     */
    public static void commentSend(String tag, HttpHeaders httpHeaders, okhttp3.RequestBody body,
                                   HttpDataCallBack dataCallBack) {
        // New comments use the user-prefixed path with a caller-built body, while commentPage and
        // commentTotal read from the sign-prefixed paths.
        OkGo.post("http://app.campus-video.example:9082/app/user/comment")
                .tag(tag)
                .headers(httpHeaders)
                .upRequestBody(body)
                .execute(dataCallBack);
    }

    /**
     * 点赞列表
     */
    public static void starPage(String tag, HttpHeaders httpHeaders, String content,
                                String targetId, String pageNum, String pageSize,
                                HttpDataCallBack dataCallBack) {
        // The content argument goes out under the key name, together with targetId and the paging
        // Strings.
        OkGo.get("http://app.campus-video.example:9082/app/sign/target/star/user/page")
                .tag(tag)
                .headers(httpHeaders)
                .params("name", content)
                .params("targetId", targetId)
                .params("pageNum", pageNum)
                .params("pageSize", pageSize)
                .execute(dataCallBack);
    }

    /**
     * 动态通知列表
     */
    public static void dynamicNotice(String tag, HttpHeaders httpHeaders,
                                     String appId, HttpDataCallBack dataCallBack) {
        // Takes appId as its only parameter; no user id or paging is sent alongside it.
        OkGo.get("http://app.campus-video.example:9082/app/sign/dynamic/notice/list")
                .tag(tag)
                .headers(httpHeaders)
                .params("appId", appId)
                .execute(dataCallBack);
    }

    /**
     * 发表动态
     */
    public static void dynamic(String tag, HttpHeaders httpHeaders,
                               okhttp3.RequestBody body, HttpDataCallBack dataCallBack) {
        // Publishes with the caller's body; updateDynamic posts to an edit subpath of the same
        // base.
        OkGo.post("http://app.campus-video.example:9082/app/dynamic")
                .tag(tag)
                .headers(httpHeaders)
                .upRequestBody(body)
                .execute(dataCallBack);
    }

    /**
     * 编辑动态
     */
    public static void updateDynamic(String tag, HttpHeaders httpHeaders, okhttp3.RequestBody body,
                                     HttpDataCallBack dataCallBack) {
        // Edits use POST to an edit subpath instead of PUT, so the body alone carries which post
        // changes and how.
        OkGo.post("http://app.campus-video.example:9082/app/dynamic/edit")
                .tag(tag)
                .headers(httpHeaders)
                .upRequestBody(body)
                .execute(dataCallBack);
    }

    /**
     * 热门动态
     */
    public static void hotDynamic(String tag, HttpHeaders httpHeaders, String content,
                                  String latitude, String longitude, String pageNum,
                                  String pageSize, HttpDataCallBack dataCallBack) {
        // Sends search text, location and paging but no schoolCode, unlike dynamicPage.
        OkGo.get("http://app.campus-video.example:9082/app/sign/hot/dynamic")
                .tag(tag)
                .headers(httpHeaders)
                .params("content", content)
                .params("latitude", latitude)
                .params("longitude", longitude)
                .params("pageNum", pageNum)
                .params("pageSize", pageSize)
                .execute(dataCallBack);
    }

    /**
     * 获取动态列表
     */
    public static void dynamicPage(String tag, HttpHeaders httpHeaders, String content,
                                   String latitude, String longitude, String schoolCode,
                                   String pageNum, String pageSize,
                                   HttpDataCallBack dataCallBack) {
        // Sends the same six query parameters as favoriteDynamic, differing only in the path.
        OkGo.get("http://app.campus-video.example:9082/app/dynamic/page")
                .tag(tag)
                .headers(httpHeaders)
                .params("content", content)
                .params("latitude", latitude)
                .params("longitude", longitude)
                .params("schoolCode", schoolCode)
                .params("pageNum", pageNum)
                .params("pageSize", pageSize)
                .execute(dataCallBack);
    }

    /**
     * 发布推荐商品
     */
    public static void recommend(String tag, HttpHeaders httpHeaders,
                                 okhttp3.RequestBody body, HttpDataCallBack dataCallBack) {
        // The caller's body holds the whole product listing; nothing is added or checked here.
        OkGo.post("http://app.campus-video.example:9082/app/goods/recommend")
                .tag(tag)
                .headers(httpHeaders)
                .upRequestBody(body)
                .execute(dataCallBack);
    }

    /**
     * 推荐商品列表
     */
    public static void recommendPage(String tag, HttpHeaders httpHeaders, String content,
                                     String latitude, String longitude, String schoolCode,
                                     String pageNum, String pageSize, HttpDataCallBack dataCallBack) {
        // The query carries content, schoolCode and the paging Strings only; the latitude and
        // longitude arguments are not put into this request.
        OkGo.get("http://app.campus-video.example:9082/app/goods/recommend/page")
                .tag(tag)
                .headers(httpHeaders)
                .params("content", content)
                .params("schoolCode", schoolCode)
                .params("pageNum", pageNum)
                .params("pageSize", pageSize)
                .execute(dataCallBack);
    }

    /**
     * 发布闲置商品
     */
    public static void goodsOld(String tag, HttpHeaders httpHeaders,
                                okhttp3.RequestBody body, HttpDataCallBack dataCallBack) {
        // Same body-forwarding POST as recommend, aimed at the second-hand goods path.
        OkGo.post("http://app.campus-video.example:9082/app/goods/old")
                .tag(tag)
                .headers(httpHeaders)
                .upRequestBody(body)
                .execute(dataCallBack);
    }

    /**
     * 闲置商品列表
     */
    public static void oldPage(String tag, HttpHeaders httpHeaders, String content,
                               String latitude, String longitude, String schoolCode,
                               String pageNum, String pageSize, HttpDataCallBack dataCallBack) {
        // Like recommendPage, this request sends content, schoolCode and paging only; the location
        // arguments are not added to it.
        OkGo.get("http://app.campus-video.example:9082/app/goods/old/page")
                .tag(tag)
                .headers(httpHeaders)
                .params("content", content)
                .params("schoolCode", schoolCode)
                .params("pageNum", pageNum)
                .params("pageSize", pageSize)
                .execute(dataCallBack);
    }

    /**
     * 编辑商品
     */
    public static void goodsEdit(String tag, HttpHeaders httpHeaders,
                                 okhttp3.RequestBody body, HttpDataCallBack dataCallBack) {
        // One edit endpoint serves goods posted through recommend and through goodsOld; the body
        // must carry whatever tells them apart.
        OkGo.post("http://app.campus-video.example:9082/app/goods/edit")
                .tag(tag)
                .headers(httpHeaders)
                .upRequestBody(body)
                .execute(dataCallBack);
    }

    /**
     * 查找用户
     */
    public static void userPage(String tag, HttpHeaders httpHeaders, String name,
                                String appId, HttpDataCallBack dataCallBack) {
        // name holds the search text and appId is sent beside it; no paging values are included.
        OkGo.get("http://app.campus-video.example:9082/app/sign/user/page")
                .tag(tag)
                .headers(httpHeaders)
                .params("name", name)
                .params("appId", appId)
                .execute(dataCallBack);
    }

    /**
     * 隐私设置
     */
    public static void privacy(String tag, HttpHeaders httpHeaders,
                               String appId, HttpDataCallBack dataCallBack) {
        // Uses the sign-prefixed path with an appId parameter, while userPrivacy calls the
        // user-prefixed path with no parameters at all.
        OkGo.get("http://app.campus-video.example:9082/app/sign/set/privacy")
                .tag(tag)
                .headers(httpHeaders)
                .params("appId", appId)
                .execute(dataCallBack);
    }

    /**
     * 用户隐私设置
     */
    public static void userPrivacy(String tag, HttpHeaders httpHeaders, HttpDataCallBack dataCallBack) {
        // Sends no parameters, so only the caller's headers set this request apart from a bare
        // GET.
        OkGo.get("http://app.campus-video.example:9082/app/user/set/privacy")
                .tag(tag)
                .headers(httpHeaders)
                .execute(dataCallBack);
    }

    /**
     * 服务协议
     */
    public static void userServe(String tag, HttpHeaders httpHeaders, HttpDataCallBack dataCallBack) {
        // A parameterless GET like userPrivacy; the terms text comes back only through the
        // callback.
        OkGo.get("http://app.campus-video.example:9082/app/user/set/serve")
                .tag(tag)
                .headers(httpHeaders)
                .execute(dataCallBack);
    }

    /**
     * 版本更新信息
     */
    public static void upgrade(String tag, HttpHeaders httpHeaders, String versionCode, HttpDataCallBack dataCallBack) {
        // type is fixed to android, and versionCode is sent as given, so "42" yields
        // version=42&type=android.
        OkGo.get("http://app.campus-video.example:9082/app/sign/upgrade")
                .tag(tag)
                .headers(httpHeaders)
                .params("version", versionCode)
                .params("type", "android")
                .execute(dataCallBack);
    }


    /**
     * 举报
     */
    public static void accusation(String tag, HttpHeaders httpHeaders, okhttp3.RequestBody body,
                                  HttpDataCallBack dataCallBack) {
        // The report payload is entirely the caller's body; nothing about the reported target is
        // added here.
        OkGo.post("http://app.campus-video.example:9082/app/user/accusation")
                .tag(tag)
                .headers(httpHeaders)
                .upRequestBody(body)
                .execute(dataCallBack);
    }


    /**
     * 退出登录
     */
    public static void logout(String tag, HttpHeaders httpHeaders, okhttp3.RequestBody body, HttpDataCallBack dataCallBack) {

        // Only sends the request; no local headers, tokens or cached data are cleared here, so the
        // caller must do that itself.
        OkGo.post("http://app.campus-video.example:9082/logout")
                .tag(tag)
                .headers(httpHeaders)
                .upRequestBody(body)
                .execute(dataCallBack);
    }

    /**
     * 删除动态
     */
    public static void removeDynamic(String tag, HttpHeaders httpHeaders, String id, HttpDataCallBack dataCallBack) {

        // Deletes by POST, with the id appended to the path unencoded and no body, so a null id
        // becomes the segment "null".
        OkGo.post("http://app.campus-video.example:9082/app/dynamic/" + id)
                .tag(tag)
                .headers(httpHeaders)
                .execute(dataCallBack);
    }

    /**
     * 删除视频
     */
    public static void removeVideo(String tag, HttpHeaders httpHeaders, String id, HttpDataCallBack dataCallBack) {

        // The only DELETE in the class; the id is appended to the path the same unencoded way as
        // the other path-id calls.
        OkGo.delete("http://app.campus-video.example:9082/app/video/" + id)
                .tag(tag)
                .headers(httpHeaders)
                .execute(dataCallBack);
    }

    /**
     * 删除商品
     */
    public static void removeGoods(String tag, HttpHeaders httpHeaders, String id, HttpDataCallBack dataCallBack) {

        // A POST with the id as the last path segment and no body, the same shape as
        // removeDynamic.
        OkGo.post("http://app.campus-video.example:9082/app/goods/" + id)
                .tag(tag)
                .headers(httpHeaders)
                .execute(dataCallBack);
    }

    /**
     * 根据用户名获取用户信息
     */
    public static void userInfoByUsername(String tag, HttpHeaders httpHeaders, String username, HttpDataCallBack dataCallBack) {
        // Looks a user up by username in the query rather than by userId, using a subpath of the
        // userInfo endpoint.
        OkGo.get("http://app.campus-video.example:9082/app/user/userInfo/username")
                .tag(tag)
                .headers(httpHeaders)
                .params("username", username)
                .execute(dataCallBack);
    }

    /**
     * 分享
     */
    public static void userShare(String tag, HttpHeaders httpHeaders, okhttp3.RequestBody body,
                                 HttpDataCallBack dataCallBack) {
        // The share payload comes in the caller's body; no share target or channel is added here.
        OkGo.post("http://app.campus-video.example:9082/app/user/share")
                .tag(tag)
                .headers(httpHeaders)
                .upRequestBody(body)
                .execute(dataCallBack);
    }

    /**
     * 视频信息
     */
    public static void videoInfo(String tag, HttpHeaders httpHeaders, String id, HttpDataCallBack dataCallBack) {

        // Unlike the delete calls, the id goes in the query as id, so OkGo encodes it instead of
        // it being joined into the path.
        OkGo.get("http://app.campus-video.example:9082/app/sign/video/info")
                .tag(tag)
                .headers(httpHeaders)
                .params("id", id)
                .execute(dataCallBack);
    }

    /**
     * 商品信息
     */
    public static void goodsInfo(String tag, HttpHeaders httpHeaders, String id, HttpDataCallBack dataCallBack) {

        // Same query-parameter lookup as videoInfo, against the goods detail path.
        OkGo.get("http://app.campus-video.example:9082/app/sign/goods/info")
                .tag(tag)
                .headers(httpHeaders)
                .params("id", id)
                .execute(dataCallBack);
    }

    /**
     * 动态信息
     */
    public static void dynamicInfo(String tag, HttpHeaders httpHeaders, String id, HttpDataCallBack dataCallBack) {

        // Same pattern as videoInfo and goodsInfo: a single id query parameter, with the detail
        // arriving only in the callback.
        OkGo.get("http://app.campus-video.example:9082/app/sign/dynamic/info")
                .tag(tag)
                .headers(httpHeaders)
                .params("id", id)
                .execute(dataCallBack);
    }
}
