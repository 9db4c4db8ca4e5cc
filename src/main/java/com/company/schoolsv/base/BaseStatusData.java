/*
 * Six distinct integer codes from 10000 to 10005, one per school feature. The fields are static
 * but not final, so they can be reassigned.
 */
package com.company.schoolsv.base;

public class BaseStatusData {
    public static int CALL_SCHOOL_SELECT_DYNAMICSTATE = 10000;//动态管理
    public static int CALL_SCHOOL_SELECT_MARKET = 10001;//商品列表
    public static int CALL_SCHOOL_SELECT_USERINFO = 10002;//用户信息
    public static int CALL_SCHOOL_SELECT_PUBLIC_VIDEO = 10003;//发布视频
    public static int CALL_SCHOOL_SELECT_PUBLIC_GOODS = 10004;//发布二手
    public static int CALL_SCHOOL_SELECT_PUBLIC_DYNAMICSTATE = 10005;//发布用户动态
}
