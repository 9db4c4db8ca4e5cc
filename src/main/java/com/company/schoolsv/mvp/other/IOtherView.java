/*
 * Receives every finished request's outcome, told apart only by its phase string.
 */
package com.company.schoolsv.mvp.other;

import com.company.schoolsv.mvp.base.BaseData;

public interface IOtherView {

    void success(String phase, BaseData data);

    void error(String phase, String error);

}
