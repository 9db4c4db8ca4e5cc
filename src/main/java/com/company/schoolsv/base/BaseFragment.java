/*
 * Base fragment that creates its own ImmersionBar and, in onCreate, calls initPresenter and then
 * getDataFromServer, both empty by default. hideBar and resetBar apply the bar settings, and
 * resetBar adds dark status-bar text.
 */
package com.company.schoolsv.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;

public abstract class BaseFragment extends Fragment {


    ImmersionBar immersionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        immersionBar = ImmersionBar.with(this);
        // These hooks run in onCreate, before any view exists, so they must not touch views.
        initPresenter();
        getDataFromServer();
    }

    /**
     * 初始化Presenter
     *
     */
    protected void initPresenter() {
    }

    /**
     * 请求网络获取数据
     *
     */
    protected void getDataFromServer() {

    }

    /**
     * 设置初始数据,以及适配器
     */
    protected void setData() {
    }

    /**
     * 使用ImmersionBar初始化沉浸式
     */
    public void hideBar() {
        immersionBar.init();
    }

    /**
     * 重设状态栏颜色
     */
    public void resetBar() {
        immersionBar.statusBarDarkFont(true).init();
    }


}
