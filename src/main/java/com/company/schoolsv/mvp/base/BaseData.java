package com.company.schoolsv.mvp.base;

import java.io.Serializable;

/**
 * Common type of every result handed to a view. It declares no fields, so subclasses mapped by Gson
 * may use any JSON names (code, msg, data, rows, total).
 */
public class BaseData implements Serializable {
}
