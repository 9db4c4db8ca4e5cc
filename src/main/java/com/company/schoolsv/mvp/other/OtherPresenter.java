/*
 * Turns each request into a call on an OtherBiz created in the constructor, paired with a fresh
 * anonymous OnCallBackListener that relays the outcome to the IOtherView given at construction.
 * Every listener passes the phase string through unchanged, sending successes to
 * iOtherView.success and failures to iOtherView.error, so one view receives all outcomes through
 * two methods and must tell them apart by phase. Only the star and starCancel variants choose
 * their phase here; every other operation leaves it to the business layer. The presenter keeps no
 * per-request state, so overlapping calls are neither tracked nor cancelled here.
 */
package com.company.schoolsv.mvp.other;

import android.content.Context;

import com.company.schoolsv.bean.ChatUserInfoBean;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.base.OnCallBackListener;

import java.util.List;

import org.json.JSONObject;

public class OtherPresenter {
    /**
     * Created once in the constructor as a concrete OtherBiz; every public method sends its
     * request through this one instance.
     */
    private IOtherBiz iOtherBiz;
    /**
     * Each listener reads this field when its callback fires, not when the request is made; it is
     * the only receiver of outcomes.
     */
    private IOtherView iOtherView;

    /**
     * The view is stored without a null check, so a null view would only fail later, when a
     * callback calls success or error on it.
     */
    public OtherPresenter(IOtherView iOtherView) {
        this.iOtherView = iOtherView;
        iOtherBiz = new OtherBiz();
    }

    //取消关注
    public void followCancel(Context context, String userId) {
        // This method supplies no phase, so the view sees whatever phase the business layer
        // reports for this request.
        iOtherBiz.followCancel(context, userId, new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                // The listener's failed callback maps to the view's error method, and the error
                // text passes through as is.
                iOtherView.error(phase, error);
            }

        });
    }

    //关注
    public void follow(Context context, String userId) {
        iOtherBiz.follow(context, userId, new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }

        });
    }

    //取消收藏
    public void favoriteCancel(Context context, String targetId, String targetUserId) {
        iOtherBiz.favoriteCancel(context, targetId, targetUserId, new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }
        });
    }

    //收藏
    public void favorite(Context context, String targetId, String targetType, String targetUserId) {
        // targetType stays a String and is forwarded unchecked, as in star and browse.
        iOtherBiz.favorite(context, targetId, targetType, targetUserId, new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }

        });
    }

    //取消点赞
    public void starCancel(Context context, String targetId, String targetUserId) {
        // The literal "starCancel" is the phase the view receives, which tells this request apart
        // from starDSCancel, since both call the same business method.
        iOtherBiz.starCancel(context, targetId, targetUserId, "starCancel", new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }

        });
    }

    //点赞
    public void star(Context context, String targetId, String targetType, String targetUserId) {
        // Passes "star" as the phase; starDS sends the same request fields under "starDS", so the
        // view can route the two outcomes to different handlers.
        iOtherBiz.star(context, targetId, targetType, targetUserId, "star", new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }

        });
    }

    //取消点赞
    public void starDSCancel(Context context, String targetId, String targetUserId) {
        // Same request as starCancel, and only the phase tag differs, so a view that checks for
        // "starCancel" alone will not react to this outcome.
        iOtherBiz.starCancel(context, targetId, targetUserId, "starDSCancel", new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }

        });
    }

    //点赞
    public void starDS(Context context, String targetId, String targetType, String targetUserId) {
        // Example: starDS(ctx, "7", "1", "9") and star(ctx, "7", "1", "9") send identical
        // arguments to iOtherBiz.star; only the phase passed in, "starDS" versus "star", separates
        // them.
        iOtherBiz.star(context, targetId, targetType, targetUserId, "starDS", new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }

        });
    }

    //视频上传
    public void upVideo(Context context, JSONObject jsonObject) {
        // The JSONObject is passed on as the same reference, not copied here, so it must already
        // hold every field the upload needs.
        iOtherBiz.upVideo(context, jsonObject, new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }

        });
    }

    //版本升级
    public void upgrade(Context context) {
        iOtherBiz.upgrade(context, new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }

        });
    }

    //足迹
    public void browse(Context context, String targetId, String targetType, String targetUserId, String userId) {
        // targetUserId and userId keep this order in the forwarded call; because both are Strings,
        // swapping them at a call site would compile and go unnoticed.
        iOtherBiz.browse(context, targetId, targetType, targetUserId, userId, new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }

        });
    }

    //评论 评论文章
    public void commentSend(Context context, String content, String type, String parentId, String targetId, String userId, String targetUserId, String commentParentId) {
        // The seven String arguments after context must stay in the interface's order (content,
        // type, parentId, targetId, userId, targetUserId, commentParentId); none is checked here.
        iOtherBiz.commentSend(context, content, type, parentId, targetId, userId, targetUserId, commentParentId, new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }

        });
    }

    //评论列表
    public void commentPage(Context context, String targetId, String type, String parentId, String pageNum, String pageSize) {
        // pageNum and pageSize are both Strings here, whereas school takes pageNum as an int.
        iOtherBiz.commentPage(context, targetId, type, parentId, pageNum, pageSize, new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }

        });
    }

    //评论总数
    public void commentTotal(Context context, String targetId) {
        iOtherBiz.commentTotal(context, targetId, new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }

        });
    }

    //学校匹配
    public void school(Context context, String latitude, String longitude, String schoolName, int pageNum, String pageSize) {
        // pageNum is an int and pageSize a String; both, like latitude and longitude, are
        // forwarded without range checks.
        iOtherBiz.school(context, latitude, longitude, schoolName, pageNum, pageSize, new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }

        });
    }

    //激活用户
    public void active(Context context) {
        iOtherBiz.active(context, new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }

        });
    }

    //刷新Token
    public void refreshToken(Context context) {
        // A failed refresh reaches the view only through error; nothing here retries it or holds
        // back other requests.
        iOtherBiz.refreshToken(context, new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }

        });
    }

    //隐私权限
    public void privacy(Context context) {
        iOtherBiz.privacy(context, new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }

        });
    }

    //举报
    public void accusation(Context context, String content, String targetCode, String targetId, String targetType, String targetUserId, String type) {
        // Seven Strings are forwarded in the interface's order, with content first and type last,
        // so the argument order at call sites matters.
        iOtherBiz.accusation(context, content, targetCode, targetId, targetType, targetUserId, type, new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }

        });
    }

    /**
     * Forwards only the context, like upgrade, active, refreshToken and privacy, so the business
     * layer alone decides the phase reported for it.
     */
    public void logout(Context context) {
        iOtherBiz.logout(context, new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }

        });
    }

    //用户隐私
    public void userPrivacy(Context context){
        // userPrivacy and userServe build identical relays, so the view can tell their outcomes
        // apart only by phase.
        iOtherBiz.userPrivacy(context, new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }
        });
    }

    //用户协议
    public void userServe(Context context){
        iOtherBiz.userServe(context, new OnCallBackListener() {
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }
        });
    }

    //获取聊天昵称及头像
    public void getChatUserInfo(Context context,List<String> usernames,List<ChatUserInfoBean.DataBean> list){
        // The caller's list object is passed on as the same reference, not a copy, alongside
        // usernames.
        iOtherBiz.getChatUserInfo(context, usernames,list, new OnCallBackListener() {
            // This presenter never reads or writes usernames or list itself; the outcome arrives
            // through the same success and error relay as every other request.
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }
        });
    }

    //添加分享
    public void userShare(Context context,String targetId,String targetType,int shareType){
        // shareType is an int here, unlike the String targetType used by userShare, favorite,
        // star and browse.
        iOtherBiz.userShare(context, targetId, targetType, shareType, new OnCallBackListener() {
            // targetId, targetType and shareType are forwarded exactly as given, with no
            // conversion or checks in this presenter.
            @Override
            public void success(String phase, BaseData data) {
                iOtherView.success(phase, data);
            }

            @Override
            public void failed(String phase, String error) {
                iOtherView.error(phase, error);
            }
        });
    }
}
