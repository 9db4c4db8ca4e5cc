package com.company.schoolsv.bean;

import java.util.List;

/**
 * One page of chat messages, numbered by index.
 */
public class ChatMessagePageBean {
    private int index;
    private List<ChatMessageBean> list;

    public ChatMessagePageBean(int index, List<ChatMessageBean> list) {
        this.index = index;
        this.list = list;
    }

    public List<ChatMessageBean> getList() { return list; }
}
