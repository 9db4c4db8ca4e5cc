/*
 * Reads the comment count as an int, so a reply without data gives 0.
 */
package com.company.schoolsv.bean;

import com.company.schoolsv.mvp.base.BaseData;

/**
 * 评论总数: {code, msg, data:<int>}.
 */
public class CommentTotalBean extends BaseData {
    private int data;

    public int getData() { return data; }
}
