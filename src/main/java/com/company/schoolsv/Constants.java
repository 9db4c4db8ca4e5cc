/*
 * Holds the WeChat app identifier and secret as shared static constants.
 */
package com.company.schoolsv;

public class Constants {

   public static final String APP_ID="YOUR_WECHAT_APP_ID"; //填写从微信开发平台申请的APP_ID
   public static final String secret="YOUR_WECHAT_APP_SECRET";

}
