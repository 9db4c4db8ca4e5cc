/*
 * Shows the signed-in user's own posts in three tabs, each backed by a fragment in a ViewPager,
 * and hosts the callbacks those fragments use for likes, follows and edits. Like and follow
 * requests go through OtherPresenter. The row and views they act on are stored in the select
 * fields first, and success() reads those fields back to update counts, icons and follow flags, so
 * one such request should be in flight at a time. Editing opens PublicDynamicStateActivity for a
 * result, and its post JSON comes back to onActivityResult. There, comDS uploads the local files
 * to OSS one by one, the post then goes to DynamicStatePresenter, and on success the upload bar is
 * hidden and a refresh event is posted.
 */
package com.company.schoolsv.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.bean.DynamicStateBean;
import com.company.schoolsv.bean.UpImageBean;
import com.company.schoolsv.bean.event.MyPublicRefEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.dynamicstate.DynamicStatePresenter;
import com.company.schoolsv.mvp.dynamicstate.IDynamicStateView;
import com.company.schoolsv.mvp.other.IOtherView;
import com.company.schoolsv.mvp.other.OtherPresenter;
import com.company.schoolsv.ui.adapter.BaseMainAdapter;
import com.company.schoolsv.ui.adapter.DynamicStateAdapter;
import com.company.schoolsv.ui.fragment.mypublic.MyDynamicStatePublicFragment;
import com.company.schoolsv.ui.fragment.mypublic.MyPublicFragment;
import com.company.schoolsv.utils.ImageUtils;
import com.company.schoolsv.utils.OSSUtils;
import com.company.schoolsv.utils.ToastUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPublicActivity extends BaseActivity implements IOtherView, IDynamicStateView {

    /**
     * Request code for the edit screen; onActivityResult acts on it only when it comes back with
     * result code 40001.
     */
    int PUBLIC_PDS = 40000;
    ViewPager vp;
    TabLayout ty_mypublic;
    List<Fragment> fragmentArray = new ArrayList<>();
    /**
     * Tab to open first, read from the "type" intent extra; 0 is the first tab and 2 the last,
     * since three tabs and three fragments are added in the same order.
     */
    int position = 0;
    ImageView iv_shou_video, iv_mypublic_back;
    /**
     * progress is handed to the OSS upload to show its progress, and rl_progress_bar holds the
     * preview and bar shown while a post is being uploaded.
     */
    ProgressBar progress;
    View progress_bg;
    RelativeLayout rl_progress_bar;
    OtherPresenter otherPresenter = new OtherPresenter(this);
    DynamicStatePresenter dynamicStatePresenter = new DynamicStatePresenter(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_public;
    }

    @Override
    protected void setView() {
        position = getIntent().getIntExtra("type", 0);
        rl_progress_bar = findViewById(R.id.rl_progress_bar);
        iv_shou_video = findViewById(R.id.iv_shou_video);
        progress = findViewById(R.id.progress);
        progress_bg = findViewById(R.id.progress_bg);
        // Makes the overlay behind the preview 65% opaque.
        progress_bg.setAlpha(0.65f);
        iv_mypublic_back = findViewById(R.id.iv_mypublic_back);
        iv_mypublic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vp = findViewById(R.id.mypublic_vp);
        ty_mypublic = findViewById(R.id.ty_mypublic);
        // Tabs and fragments are added in matching order so a tab index equals its page index; the
        // fragments get "1", "2" and "3" as their argument.
        ty_mypublic.addTab(ty_mypublic.newTab().setText("动态"));
        ty_mypublic.addTab(ty_mypublic.newTab().setText("好物"));
        ty_mypublic.addTab(ty_mypublic.newTab().setText("二手"));
        fragmentArray.add(MyDynamicStatePublicFragment.newInstance("1"));
        fragmentArray.add(MyPublicFragment.newInstance("2"));
        fragmentArray.add(MyPublicFragment.newInstance("3"));
        vp.setAdapter(new BaseMainAdapter(getSupportFragmentManager(), fragmentArray));
        // Keeps both in step: swiping moves the tab indicator, and the listener below moves the
        // pager when a tab is tapped.
        vp.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(ty_mypublic));
        ty_mypublic.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //设置当前显示界面
                vp.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        vp.setCurrentItem(position);
        // getTabAt returns null for a position outside 0 to 2, so the type extra must be a valid
        // tab index.
        ty_mypublic.getTabAt(position).select();
    }

    @Override
    protected void setData() {

    }

    @Override
    protected void onEventBus(Object event) {

    }

    /**
     * Opens the edit screen with isEdit set and the row passed as "data"; the index p is not used
     * here, and the result arrives in onActivityResult.
     */
    public void edit(DynamicStateBean.RowsBean rowsBean, int p) {
        startActivityForResult(new Intent(this, PublicDynamicStateActivity.class).putExtra("isEdit", true).putExtra("data", rowsBean) , PUBLIC_PDS);
    }

    /**
     * Row and views of the last like request, read back by success() when the server answers;
     * follow() also sets selectRowsBean.
     */
    DynamicStateBean.RowsBean selectRowsBean;
    TextView selectTv;
    ImageView selectView;
    /**
     * Toggles the like on a row: a liked row is unliked, otherwise it is liked with type sent as a
     * string. Guests are sent to login instead, after the select fields have already been set.
     */
    public void admireDS(DynamicStateBean.RowsBean rowsBean, TextView tv, ImageView view, int type) {
        selectRowsBean = rowsBean;
        selectTv = tv;
        selectView = view;
        if (!BaseApplication.newIns.isLogin) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        showLoading();
        if (rowsBean.isCurrentStar()) {
            otherPresenter.starCancel(this , rowsBean.getId() , rowsBean.getUserId());
    }else {
        otherPresenter.star(this , rowsBean.getId() , ""+type , rowsBean.getUserId());
    }
    }

    /**
     * List and adapter of the last follow request, so success() can update every row by the same
     * author.
     */
    List<DynamicStateBean.RowsBean> selectRowsBeans;
    DynamicStateAdapter selectAdapter;
    /**
     * Follows or unfollows the row's author according to its current follow flag; guests are sent
     * to login instead.
     */
    public void follow(DynamicStateBean.RowsBean rowsBean, List<DynamicStateBean.RowsBean> rowsBeans, DynamicStateAdapter dynamicStateAdapter) {
        selectRowsBean = rowsBean;
        selectRowsBeans = rowsBeans;
        selectAdapter = dynamicStateAdapter;
        if (!BaseApplication.newIns.isLogin) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        showLoading();
        if (rowsBean.isCurrentFollow()) {
            otherPresenter.followCancel(this , rowsBean.getUserId());
        }else {
            otherPresenter.follow(this , rowsBean.getUserId());
        }
    }

    /**
     * Dispatches on the presenter method name. Star results change only the stored row and views,
     * while follow results flip the flag on every row in the stored list with the same userId.
     */
    @Override
    public void success(String method, BaseData baseData) {
        if (TextUtils.equals(method, "starCancel")) {
            closeLoading();
            selectRowsBean.setCurrentStar(false);
            // The count is kept as a string: "5" is parsed, lowered to 4 and stored back as "4"
            // before being shown; a non-numeric count makes parseInt throw.
            selectRowsBean.getXyTargetCount().setStarCount(""+(Integer.parseInt(selectRowsBean.getXyTargetCount().getStarCount()) - 1));
            selectTv.setText(selectRowsBean.getXyTargetCount().getStarCount());
            // Not-liked icon; the liked icon is set in the branch below.
            selectView.setImageDrawable(getResources().getDrawable(R.drawable.ds_dianzan));
        } else if (TextUtils.equals(method, "star")) {
            closeLoading();
            selectRowsBean.setCurrentStar(true);
            selectRowsBean.getXyTargetCount().setStarCount(""+(Integer.parseInt(selectRowsBean.getXyTargetCount().getStarCount()) + 1));
            selectTv.setText(selectRowsBean.getXyTargetCount().getStarCount());
            selectView.setImageDrawable(getResources().getDrawable(R.drawable.dianzan_s));
        }
        if (TextUtils.equals(method, "followCancel")) {
            closeLoading();
            for (DynamicStateBean.RowsBean rowsBean : selectRowsBeans) {
                if (TextUtils.equals(rowsBean.getUserId(), selectRowsBean.getUserId())) {
                    rowsBean.setCurrentFollow(false);
                }
            }
            // Redraws the whole range with the "child" payload, since the same author may appear
            // in several rows.
            selectAdapter.notifyItemRangeChanged(0, selectRowsBeans.size(), "child");
        } else if (TextUtils.equals(method, "follow")) {
            closeLoading();
            for (DynamicStateBean.RowsBean rowsBean : selectRowsBeans) {
                if (TextUtils.equals(rowsBean.getUserId(), selectRowsBean.getUserId())) {
                    rowsBean.setCurrentFollow(true);
                }
            }
            selectAdapter.notifyItemRangeChanged(0, selectRowsBeans.size(), "child");
        } else if (TextUtils.equals(method, "updateDynamic")) {
            rl_progress_bar.setVisibility(View.GONE);
            EventBus.getDefault().post(new MyPublicRefEventBus("0"));
        }
    }

    @Override
    public void error(String method, String error) {
        closeLoading();
        // Failures arrive without their method, so a failed update hides the upload bar here.
        rl_progress_bar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.showShortToast(error);
        }
    }

    /**
     * Chooses update or create by the post's isEdit flag; a post without that key throws
     * JSONException, which is only logged, and nothing is sent.
     */
    private void upDynamicState(JSONObject post) {
        try {
            if (post.getBoolean("isEdit")) {
                dynamicStatePresenter.updateDynamic(this , post);
            }else {
                dynamicStatePresenter.dynamic(this , post);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cursor into the current batch of files for comDS. It is reset to 0 when a batch finishes or
     * fails, so the next batch starts from the first file.
     */
    int ipIndex = 0;
    /**
     * Uploads the files one at a time and appends each returned URL to post's "sysAttachList". The
     * post is submitted only after the last file is done; a failed file stops the batch and shows
     * the failure.
     */
    public void comDS(List<UpImageBean> paths, JSONObject post) {
        // Ending case once every file is done. With two files: index 0 uploads, its callback
        // raises the index to 1, file 1 uploads and raises it to 2, and the call where 2 equals
        // the size resets the index and submits.
        if (ipIndex == paths.size()) {
            ipIndex = 0;
            upDynamicState(post);
            return;
        }

        UpImageBean upImageBean = paths.get(ipIndex);
        String localPath = upImageBean.getPath();
        Log.e("显示上传的图片", localPath+"@@");
        // The remote key comes from ImageUtils.createPath, given the kind ("video" or "image") and
        // the file index.
        String path = "";
        if (upImageBean.isVideo()) {
            path = ImageUtils.createPath(this, "video", ""+ipIndex);
        }else {
            path = ImageUtils.createPath(this, "image", ""+ipIndex);
        }
        // Uses the OSS client held by HomeActivity.newIns, so that instance must exist.
        OSSUtils.upload(HomeActivity.newIns.oss, path, localPath, progress, new OSSUtils.ResultCallBack() {
            @Override
            public void result(String url, String objectKey) {
                Log.e("显示图片数据"+ipIndex , url);
                // The append, the index step and the start of the next upload run on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // sysAttachList already holds the remote files added in
                            // onActivityResult, so uploaded URLs are appended after them.
                            JSONArray sysAttachList = post.getJSONArray("sysAttachList");
                            JSONObject attachment = new JSONObject();
                            attachment.put("url", url);
                            sysAttachList.put(attachment);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ipIndex++;
                        comDS(paths , post);
                    }
                });
            }

            @Override
            public void error() {
                // Resets the cursor so a later batch starts again at file 0; the post is not
                // submitted.
                ipIndex = 0;
                rl_progress_bar.setVisibility(View.GONE);
                ToastUtils.showShortToast("上传失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor must return 40001 and a "data" extra holding the post JSON; any other result
        // is ignored.
        if (resultCode == 40001 && requestCode == PUBLIC_PDS) {
            String jsonData = data.getStringExtra("data");
            rl_progress_bar.setVisibility(View.VISIBLE);
            List<UpImageBean> paths = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                // Every attachment of the post, each with a url and an isVideo flag.
                JSONArray files = jsonObject.getJSONArray("data");
                Log.e("娴熟书", files.toString());
                JSONArray sysAttachList = jsonObject.getJSONArray("sysAttachList");
                for (int q=0;q<files.length();q++) {
                    JSONObject file = (JSONObject) files.get(q);
                    String url = file.getString("url");
                    boolean isVideo = file.getBoolean("isVideo");
                    if (url.contains("http://")) {
                        sysAttachList.put(file);
                    } else {
                        paths.add(new UpImageBean(url, isVideo));
                    }
                }
                if (paths.size() > 0) {
                    // Previews the first local file in the bar, cropped with 15 pixel rounded
                    // corners.
                    Glide.with(this).load(paths.get(0).getPath()).centerCrop().transform(new CenterCrop(), new RoundedCorners(15)).into(iv_shou_video);
                }
                // Starts the upload chain off the UI thread; with no local files the post is
                // submitted at once.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        if (paths.size() > 0) {
                            comDS(paths, jsonObject);
                        }else {//没有传图片直接提交数据
                            upDynamicState(jsonObject);
                        }
                    }
                }.start();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
