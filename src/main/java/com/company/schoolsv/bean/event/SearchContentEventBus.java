/*
 * Carries one search text, set once in the constructor and read back through getContent.
 */
package com.company.schoolsv.bean.event;

/**
 * The search text changed.
 */
public class SearchContentEventBus {
    private String content;

    public SearchContentEventBus(String content) {
        this.content = content;
    }

    public String getContent() { return content; }
}
