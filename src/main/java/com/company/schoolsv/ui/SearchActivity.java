/*
 * Runs a search screen that pairs a tab bar with a pager of three result fragments and sends the
 * typed query to whichever fragment is current. The query comes from the edit text and is sent on
 * three triggers: tapping the search label, pressing the keyboard's search action, and clearing
 * the field. The activity is also the presenter's view for follow and unfollow requests. The two
 * follow overloads store the selected row and its UI target in fields, and success() later reads
 * those fields, so each request must be preceded by its own follow call.
 */
package com.company.schoolsv.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.bean.DynamicStateBean;
import com.company.schoolsv.bean.SearchUserBean;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.other.IOtherView;
import com.company.schoolsv.mvp.other.OtherPresenter;
import com.company.schoolsv.ui.adapter.BaseMainAdapter;
import com.company.schoolsv.ui.adapter.DynamicStateAdapter;
import com.company.schoolsv.ui.fragment.home.search.SearchChildFragment;
import com.company.schoolsv.ui.fragment.home.search.SearchDynamicStateFragment;
import com.company.schoolsv.ui.fragment.home.search.SearchVideoFragment;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.SoftKeyboardUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements IOtherView {
    ImageView iv_search_back;
    TabLayout ty_search;
    ViewPager vp;
    List<Fragment> fragmentArray = new ArrayList<>();
    AppCompatEditText search_edt_search;
    TextView tv_search;
    /**
     * Kept in step with the selected tab and checked with instanceof when a search is sent; it
     * stays null until setView() runs.
     */
    Fragment currentFragment = null;
    /**
     * Created with this activity as its view, so follow results come back through success() and
     * error() under the tags "follow" and "followCancel".
     */
    OtherPresenter otherPresenter = new OtherPresenter(this);
    SearchUserBean.RowsBean selectRb;
    DynamicStateAdapter selectAdapter;
    FollowCallBack followCallBack;
    List<DynamicStateBean.RowsBean> selectRowsBeans;
    DynamicStateBean.RowsBean selectDb;
    /**
     * Chooses the branch success() takes. True means rows are patched in selectRowsBeans and
     * selectAdapter is refreshed; false means followCallBack is notified with selectRb.
     */
    boolean isDynamicState=false;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void setData() {

    }

    @Override
    protected void onEventBus(Object object) {

    }

    @Override
    protected void setView() {
        iv_search_back = findViewById(R.id.iv_search_back);
        iv_search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vp = findViewById(R.id.search_vp);
        ty_search = findViewById(R.id.ty_search);
        // The tabs and fragments are added in the same order, so a tab's position is also its
        // index into fragmentArray.
        ty_search.addTab(ty_search.newTab().setText("用户"));
        ty_search.addTab(ty_search.newTab().setText("视频"));
        ty_search.addTab(ty_search.newTab().setText("动态"));
        fragmentArray.add(new SearchChildFragment());
        fragmentArray.add(new SearchVideoFragment());
        fragmentArray.add(new SearchDynamicStateFragment());
        vp.setAdapter(new BaseMainAdapter(getSupportFragmentManager(), fragmentArray));
        vp.setCurrentItem(0);
        // Swiping the pager selects the matching tab, which runs onTabSelected below, so
        // currentFragment follows swipes as well as taps.
        vp.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(ty_search));
        ty_search.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                vp.setCurrentItem(index);
                currentFragment = fragmentArray.get(index);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // currentFragment is also set directly, so the first search does not depend on select()
        // calling onTabSelected for a tab that may already be selected.
        ty_search.getTabAt(0).select();
        currentFragment = fragmentArray.get(0);

        search_edt_search = findViewById(R.id.search_edt_search);
        tv_search = findViewById(R.id.tv_search);
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the keyboard only when it is not already showing.
                if (!SoftKeyboardUtil.isSoftShowing(SearchActivity.this)) {
                    SoftKeyboardUtil.showSoftKeyboard(SearchActivity.this);
                }
                // The text is trimmed, so "  math " is sent as "math" and an all-space entry
                // becomes "".
                String content = search_edt_search.getText().toString().trim();
                // The user fragment gets the query through userPage(content). The video and
                // dynamic-state fragments first have pageIndex reset to 1, so a new query starts
                // from the first page and does not append to the old paging.
                if (currentFragment instanceof SearchChildFragment) {
                    SearchChildFragment searchChildFragment = (SearchChildFragment) currentFragment;
                    searchChildFragment.content = content;
                    searchChildFragment.userPage(content);
                } else if (currentFragment instanceof SearchVideoFragment) {
                    SearchVideoFragment searchVideoFragment = (SearchVideoFragment) currentFragment;
                    searchVideoFragment.content = content;
                    searchVideoFragment.pageIndex = 1;
                    searchVideoFragment.questData();
                } else if (currentFragment instanceof SearchDynamicStateFragment) {
                    SearchDynamicStateFragment searchDynamicStateFragment = (SearchDynamicStateFragment) currentFragment;
                    searchDynamicStateFragment.content = content;
                    searchDynamicStateFragment.pageIndex = 1;
                    searchDynamicStateFragment.questData();
                }
            }
        });

        search_edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searches only when the field becomes empty, for example after the user deletes
                // all the text. Each fragment then reloads with content "". Typing non-empty text
                // starts no request.
                if (s.length() == 0) {
                    if (!SoftKeyboardUtil.isSoftShowing(SearchActivity.this)) {
                        SoftKeyboardUtil.showSoftKeyboard(SearchActivity.this);
                    }
                    String content = search_edt_search.getText().toString().trim();
                    if (currentFragment instanceof SearchChildFragment) {
                        SearchChildFragment searchChildFragment = (SearchChildFragment) currentFragment;
                        searchChildFragment.content = content;
                        searchChildFragment.userPage(content);
                    } else if (currentFragment instanceof SearchVideoFragment) {
                        SearchVideoFragment searchVideoFragment = (SearchVideoFragment) currentFragment;
                        searchVideoFragment.content = content;
                        searchVideoFragment.pageIndex = 1;
                        searchVideoFragment.questData();
                    } else if (currentFragment instanceof SearchDynamicStateFragment) {
                        SearchDynamicStateFragment searchDynamicStateFragment = (SearchDynamicStateFragment) currentFragment;
                        searchDynamicStateFragment.content = content;
                        searchDynamicStateFragment.pageIndex = 1;
                        searchDynamicStateFragment.questData();
                    }
                }
            }
        });
        search_edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled, and it returns true to consume the
                // event. Any other action returns false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!SoftKeyboardUtil.isSoftShowing(SearchActivity.this)) {
                        SoftKeyboardUtil.showSoftKeyboard(SearchActivity.this);
                    }
                    String content = search_edt_search.getText().toString().trim();
                    if (currentFragment instanceof SearchChildFragment) {
                        SearchChildFragment searchChildFragment = (SearchChildFragment) currentFragment;
                        searchChildFragment.content = content;
                        searchChildFragment.userPage(content);
                    } else if (currentFragment instanceof SearchVideoFragment) {
                        SearchVideoFragment searchVideoFragment = (SearchVideoFragment) currentFragment;
                        searchVideoFragment.content = content;
                        searchVideoFragment.pageIndex = 1;
                        searchVideoFragment.questData();
                    } else if (currentFragment instanceof SearchDynamicStateFragment) {
                        SearchDynamicStateFragment searchDynamicStateFragment = (SearchDynamicStateFragment) currentFragment;
                        searchDynamicStateFragment.content = content;
                        searchDynamicStateFragment.pageIndex = 1;
                        searchDynamicStateFragment.questData();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void success(String tag, BaseData object) {
        // For "followCancel" in dynamic-state mode, every row whose userId matches the selected
        // row is cleared, because one user can own many posts. For example, with rows by A, B and
        // A and A selected, rows 0 and 2 are changed. The whole list is then rebound with the
        // "child" payload.
        if (TextUtils.equals(tag,"followCancel")) {
            closeLoading();
            if (isDynamicState){
                for (DynamicStateBean.RowsBean db:selectRowsBeans) {
                    if (TextUtils.equals(db.getUserId(),selectDb.getUserId())){
                        db.setCurrentFollow(false);
                    }
                }
                selectAdapter.notifyItemRangeChanged(0, selectRowsBeans.size(), "child");
            }else {
                // In user mode the list that called follow() updates itself through the callback
                // it passed in.
                followCallBack.unfollow(selectRb);
            }
        } else if (TextUtils.equals(tag,"follow")) {
            closeLoading();
            if (isDynamicState){
                for (DynamicStateBean.RowsBean db:selectRowsBeans) {
                    if (TextUtils.equals(db.getUserId(),selectDb.getUserId())){
                        db.setCurrentFollow(true);
                    }
                }
                selectAdapter.notifyItemRangeChanged(0, selectRowsBeans.size(), "child");
            }else {
                followCallBack.follow(selectRb);
            }
        }
    }

    @Override
    public void error(String tag, String msg) {
        // Hides the loading indicator for any failed request and shows a toast only when the
        // message is non-empty.
        closeLoading();
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(msg);
        }
    }

    /**
     * Implemented by the caller of the user-row follow() so it can update its own row once the
     * server confirms.
     */
    public interface FollowCallBack {
        void follow(SearchUserBean.RowsBean rowsBean);

        void unfollow(SearchUserBean.RowsBean rowsBean);
    }

    /**
     * The selection and callback are stored before the login check. A logged-out call therefore
     * still replaces them but only opens LoginActivity and sends no request. The row's current
     * flag decides the direction: followed becomes followCancel, not followed becomes follow.
     */
    public void follow(SearchUserBean.RowsBean rowsBean,FollowCallBack followCallBack) {
        isDynamicState=false;
        selectRb = rowsBean;
        this.followCallBack = followCallBack;
        if (!BaseApplication.newIns.isLogin) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        showLoading();
        if (selectRb.isCurrentFollow()) {
            otherPresenter.followCancel(this, selectRb.getUserId());
        } else {
            otherPresenter.follow(this, selectRb.getUserId());
        }
    }

    /**
     * The dynamic-state version keeps the full list and its adapter so success() can update every
     * post by the same user. It follows the same login check and toggle rule as the user version.
     */
    public void follow(DynamicStateBean.RowsBean db, List<DynamicStateBean.RowsBean> rowsBeans, DynamicStateAdapter adapter) {
        isDynamicState=true;
        this.selectDb=db;
        this.selectRowsBeans=rowsBeans;
        this.selectAdapter=adapter;
        if (!BaseApplication.newIns.isLogin) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        showLoading();
        if (selectDb.isCurrentFollow()) {
            otherPresenter.followCancel(this, selectDb.getUserId());
        } else {
            otherPresenter.follow(this, selectDb.getUserId());
        }
    }
    @Override
    protected void onDestroy() {
        // Clears the stored "searchContent" preference before the base teardown runs.
        SPUtil.setString(this, "searchContent", "");
        super.onDestroy();
    }
}
