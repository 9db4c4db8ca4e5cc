/*
 * Receives each relayed result or error, together with its request tag.
 */
package com.company.schoolsv.mvp.user;

import com.company.schoolsv.mvp.base.BaseData;

public interface IUserView {
    void success(String tag, BaseData data);
    void error(String tag, String err);
}
