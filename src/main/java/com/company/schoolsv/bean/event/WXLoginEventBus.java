package com.company.schoolsv.bean.event;

/**
 * WeChat sign-in answered with this auth code.
 */
public class WXLoginEventBus {
    private String code;

    public WXLoginEventBus(String code) {
        this.code = code;
    }

    public String getCode() { return code; }
}
