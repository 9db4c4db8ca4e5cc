package com.company.schoolsv.mvp.other;

import android.content.Context;

import com.company.schoolsv.bean.ChatUserInfoBean;
import com.company.schoolsv.mvp.base.OnCallBackListener;

import java.util.List;

import org.json.JSONObject;

/**
 * Each operation reports its result through an OnCallBackListener, together with a phase string
 * that tells which request finished. For star and starCancel, the phase is an argument, so
 * the same call can be reported under different tags. upVideo takes a prebuilt JSONObject rather
 * than separate fields. userShare also takes shareType as an int, while favorite, star, browse
 * and userShare take targetType as a String.
 */
public interface IOtherBiz {

    //取消关注
    void followCancel(Context context, String userId, OnCallBackListener listener);

    //关注
    void follow(Context context, String userId, OnCallBackListener listener);

    //取消收藏
    void favoriteCancel(Context context, String targetId, String targetUserId, OnCallBackListener listener);

    //收藏
    void favorite(Context context, String targetId, String targetType, String targetUserId, OnCallBackListener listener);

    //取消点赞
    void starCancel(Context context, String targetId, String targetUserId, String phase, OnCallBackListener listener);

    //点赞
    void star(Context context, String targetId, String targetType, String targetUserId, String phase, OnCallBackListener listener);

    //视频上传
    void upVideo(Context context, JSONObject json, OnCallBackListener listener);

    //版本升级
    void upgrade(Context context, OnCallBackListener listener);

    //足迹
    void browse(Context context, String targetId, String targetType, String targetUserId, String userId, OnCallBackListener listener);

    //评论 评论文章
    void commentSend(Context context, String content, String type, String parentId, String targetId, String userId, String targetUserId, String commentParentId, OnCallBackListener listener);

    //评论列表
    void commentPage(Context context, String targetId, String type, String parentId, String pageNum, String pageSize, OnCallBackListener listener);

    //评论总数
    void commentTotal(Context context, String targetId, OnCallBackListener listener);

    //学校匹配
    void school(Context context, String latitude, String longitude, String schoolName, int pageNum, String pageSize, OnCallBackListener listener);

    //激活用户
    void active(Context context, OnCallBackListener listener);

    //刷新Token
    void refreshToken(Context context, OnCallBackListener listener);

    //隐私权限政策
    void privacy(Context context, OnCallBackListener listener);

    //举报
    void accusation(Context context, String content, String targetCode, String targetId, String targetType, String targetUserId, String type, OnCallBackListener listener);

    //注销
    void logout(Context context, OnCallBackListener listener);

    //用户隐私
    void userPrivacy(Context context,OnCallBackListener listener);

    //用户协议
    void userServe(Context context, OnCallBackListener listener);

    //获取聊天昵称及头像
    void getChatUserInfo(Context context,List<String> usernames,List<ChatUserInfoBean.DataBean> list,OnCallBackListener listener);

    //添加分享
    void userShare(Context context,String targetId,String targetType,int shareType,OnCallBackListener listener);
}
