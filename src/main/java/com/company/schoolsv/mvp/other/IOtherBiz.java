package com.company.schoolsv.mvp.other;

import android.content.Context;

import com.company.schoolsv.bean.ChatUserInfoBean;
import com.company.schoolsv.mvp.base.OnCallBackListener;

import java.util.List;

import org.json.JSONObject;

/**
 * Each operation reports its result through an OnCallBackListener, together with a phase string
 * that tells which request finished. For star, starCancel and browse, the phase is an argument, so
 * the same call can be reported under different tags. upVideo takes a prebuilt JSONObject rather
 * than separate fields. userShare takes target_type as an int, while favorite, star and browse
 * take targetType as a String.
 */
public interface IOtherBiz {

    //取消关注
    void followCancel(Context context, String userId, OnCallBackListener listener);

    //关注
    void follow(Context context, String userId, OnCallBackListener listener);

    //取消收藏
    void favoriteCancel(Context context, String userId, String favoriteId, OnCallBackListener listener);

    //收藏
    void favorite(Context context, String userId, String targetId, String targetType, OnCallBackListener listener);

    //取消点赞
    void starCancel(Context context, String userId, String targetId, String phase, OnCallBackListener listener);

    //点赞
    void star(Context context, String userId, String targetId, String targetType, String phase, OnCallBackListener listener);

    //视频上传
    void upVideo(Context context, JSONObject json, OnCallBackListener listener);

    //版本升级
    void upgrade(Context context, OnCallBackListener listener);

    //足迹
    void browse(Context context, String userId, String targetId, String targetType, String phase, OnCallBackListener listener);

    //评论 评论文章
    void commentSend(Context context, String userId, String targetId, String targetType, String parentId, String content, String userName, String parentUserId, OnCallBackListener listener);

    //评论列表
    void commentPage(Context context, String userId, String targetId, String targetType, String page, String psize, OnCallBackListener listener);

    //评论总数
    void commentTotal(Context context, String targetId, OnCallBackListener listener);

    //学校匹配
    void school(Context context, String userId, String schoolName, String province, int platType, String phone, OnCallBackListener listener);

    //激活用户
    void active(Context context, OnCallBackListener listener);

    //刷新Token
    void refreshToken(Context context, OnCallBackListener listener);

    //隐私权限政策
    void privacy(Context context, OnCallBackListener listener);

    //举报
    void accusation(Context context, String userId, String reportedId, String reportType, String reportContent, String images, String contact, OnCallBackListener listener);

    //注销
    void logout(Context context, OnCallBackListener listener);

    //用户隐私
    void userPrivacy(Context context,OnCallBackListener listener);

    //用户协议
    void userServe(Context context, OnCallBackListener listener);

    //获取聊天昵称及头像
    void getChatUserInfo(Context context,List<String> userIds,List<ChatUserInfoBean.DataBean> list,OnCallBackListener listener);

    //添加分享
    void userShare(Context context,String user_id,String target_id,int target_type,OnCallBackListener listener);
}
