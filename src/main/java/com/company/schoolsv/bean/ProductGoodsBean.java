package com.company.schoolsv.bean;

/**
 * One picture of a goods item.
 */
public class ProductGoodsBean {
    private String url;

    public String getUrl() { return url; }
}
