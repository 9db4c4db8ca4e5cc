/*
 * Empty EventBus marker event posted for a logout; it carries no data.
 */
package com.company.schoolsv.bean.event;

public class LoginOutEventBus {
    public LoginOutEventBus() {
    }
}
