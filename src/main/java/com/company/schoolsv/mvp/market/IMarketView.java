/*
 * Receives each market result under its request name, or an error message.
 */
package com.company.schoolsv.mvp.market;

import com.company.schoolsv.mvp.base.BaseData;

/**
 * 好物/二手市场  View层
 */

public interface IMarketView {

    void success(String method, BaseData data);
    void error(String method, String msg);
}
