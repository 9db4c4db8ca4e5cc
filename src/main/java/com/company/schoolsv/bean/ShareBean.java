package com.company.schoolsv.bean;

import com.company.schoolsv.mvp.base.BaseData;

/**
 * 分享记录: the data object of the reply. shareType is set by the app: 0 = 微信好友, 1 = 朋友圈.
 */
public class ShareBean extends BaseData {
    private String id;
    private String targetType;
    private int shareType;

    public String getId() { return id; }
    public String getTargetType() { return targetType; }
    public int getShareType() { return shareType; }
    public void setShareType(int shareType) { this.shareType = shareType; }
}
