/*
 * EventBus message carrying a MyUserBean so that subscribers can refresh the user information they
 * display.
 */
package com.company.schoolsv.bean.event;

import com.company.schoolsv.bean.MyUserBean;

public class UserInfoEventBus {

    private MyUserBean myUserBean;

    public UserInfoEventBus(MyUserBean myUserBean) {
        this.myUserBean = myUserBean;
    }

    public MyUserBean getMyUserBean() {
        return myUserBean;
    }

    public void setMyUserBean(MyUserBean myUserBean) {
        this.myUserBean = myUserBean;
    }
}
