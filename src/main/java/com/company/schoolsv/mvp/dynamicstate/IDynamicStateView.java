/*
 * Callbacks of a screen: a result or an error message, each tagged with its request's method name.
 */
package com.company.schoolsv.mvp.dynamicstate;

import com.company.schoolsv.mvp.base.BaseData;

/**
 * 动态  View层
 */

public interface IDynamicStateView {

    void success(String method, BaseData data);

    void error(String method, String msg);
}
