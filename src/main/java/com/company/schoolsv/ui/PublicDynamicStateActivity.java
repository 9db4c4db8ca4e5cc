/*
 * Collects a post's text, up to nine images or one video, a school and a location, then hands them
 * back to the calling screen as a JSON string under the "data" extra with result code 40001
 * instead of sending them itself. The list field backs the three-column ImageAdapter grid. Media
 * arrives through the bottom popup, which checks the image/video exclusion, asks for permissions
 * and launches a camera or picker. onActivityResult then resolves file paths, compresses images or
 * builds a video thumbnail, and inserts entries ahead of the trailing add placeholder. onEventBus
 * changes the same list and fields when an image is deleted, a school is picked in
 * SchoolSearchActivity or a location event arrives. In edit mode the fields and list are seeded
 * from the serialized row passed as "data", otherwise from shared preferences.
 */
package com.company.schoolsv.ui;

import android.content.ClipData;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.base.BaseStatusData;
import com.company.schoolsv.bean.DynamicStateBean;
import com.company.schoolsv.bean.ImageBean;
import com.company.schoolsv.bean.SchoolBean;
import com.company.schoolsv.bean.event.ImageDeleteEventBus;
import com.company.schoolsv.bean.event.LocationEventBus;
import com.company.schoolsv.bean.event.school.CallPublicDynamicStateSchoolEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.dynamicstate.IDynamicStateView;
import com.company.schoolsv.ui.adapter.ImageAdapter;
import com.company.schoolsv.utils.HttpValueUtils;
import com.company.schoolsv.utils.ImageUtils;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.SoftKeyboardUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.company.schoolsv.utils.videoutils.VideoUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.wgd.gdcp.gdcplibrary.GDCompressC;
import com.wgd.gdcp.gdcplibrary.GDCompressImageListener;
import com.wgd.gdcp.gdcplibrary.GDCompressImageS;
import com.wgd.gdcp.gdcplibrary.GDCompressImageSListener;
import com.wgd.gdcp.gdcplibrary.GDConfig;
import com.wgd.gdcp.gdcplibrary.GDImageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as an IDynamicStateView, but of the view callbacks only success does anything, and only for
 * the "dynamic" url.
 */
public class PublicDynamicStateActivity extends BaseActivity implements IDynamicStateView {

    /**
     * View references are bound in setView; they stay null until it has run.
     */
    TextView tv_cancel;
    LinearLayout ll_school;
    TextView tv_next;
    EditText edt_title;
    EditText edt_content;
    LinearLayout ll_progress_bar;
    ProgressBar progress_bar;
    TextView tv_progress;
    RecyclerView rcv;
    RelativeLayout rl_bg;
    TextView tv_school;
    /**
     * Set only in edit mode; the next button reads its id, so edit mode needs it present.
     */
    private DynamicStateBean.RowsBean rowsBean;//数据

    private PopupWindow popupWindowPhoto;

    ImageAdapter adapter;
    /**
     * Shared with the adapter, so any change here plus notifyDataSetChanged redraws the grid. New
     * entries are inserted only while the last element is the add placeholder (ImageBean(true)). A
     * video entry sits at index 0, and nine real entries with no placeholder count as full.
     */
    List<ImageBean> list = new ArrayList<>();

    /**
     * Non-empty means a video is attached: image sources are refused and new images go to index 1,
     * behind the video. It is cleared when the video entry is deleted.
     */
    String videoPath = "";            //视频路径
    String shortPath = "";            //视频缩略图路径
    /**
     * The location and school fields come from preferences, from the edited row, or from a picked
     * school, and all are copied into the result JSON.
     */
    String cityName, provinceName, cityCode, provinceCode;
    /**
     * Left null for a new post until a LocationEventBus or a school pick fills them; org.json
     * drops a key whose value is put as null, so the result then has no coordinates.
     */
    String latitude, longitude;        //经纬度
    String address, areaCode, areaName;        //发布位置

    String schoolName, schoolCode;      //学校信息
    /**
     * Read from the intent before the edit branch below and before the next button can be tapped.
     */
    private boolean isEdit = false;     //是否是编辑

    @Override
    protected int getLayoutId() {
        return R.layout.activity_public_dynamic_state;
    }

    @Override
    protected void setData() {

    }

    /**
     * Requests location, binds the views and their listeners, seeds the fields and list for edit
     * or new mode, and finally builds the popup. The popup must exist before startPutPic can show
     * it.
     */
    @Override
    protected void setView() {

        // Location is requested once foreground location is granted (coarse comes with fine), even
        // if background location is declined. The resulting LocationEventBus makes onEventBus read
        // "lat" and "long" from preferences.
        XXPermissions.with(this)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .permission(Permission.ACCESS_BACKGROUND_LOCATION)
                .permission(Permission.ACCESS_COARSE_LOCATION)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (!permissions.contains(Permission.ACCESS_COARSE_LOCATION)) {
                            return;
                        }
                        HomeActivity.startCurrentLocation();
                    }
                });

        // Defaults to a new post when the extra is missing.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_next = findViewById(R.id.tv_next);

        // Validates the content and packs everything into JSON, then returns it through setResult
        // rather than uploading. Blank or whitespace-only content shows a toast and keeps the
        // screen open.
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = edt_title.getText().toString().trim();
                String content = edt_content.getText().toString().trim();

                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShortToast("请输入动态内容");
                    return;
                }

                // If a put throws, the catch below only logs it and the object built so far is
                // still returned.
                JSONObject jsonObject = new JSONObject();
                try {
                    // Only an edit carries the existing id, so the receiver can tell an update
                    // from a new post.
                    if (isEdit) {
                        jsonObject.put("id", rowsBean.getId());
                    }
                    jsonObject.put("isEdit", isEdit);
                    jsonObject.put("address", address);
                    jsonObject.put("areaCode", areaCode);
                    jsonObject.put("areaName", areaName);
                    jsonObject.put("cityCode", cityCode);
                    jsonObject.put("cityName", cityName);
                    jsonObject.put("provinceCode", provinceCode);
                    jsonObject.put("provinceName", provinceName);
                    jsonObject.put("content", content);
                    jsonObject.put("latitude", latitude);
                    jsonObject.put("longitude", longitude);
                    // Always an empty array; the attachments themselves travel in the "data" array
                    // built below.
                    jsonObject.put("sysAttachList", new JSONArray());
                    jsonObject.put("schoolCode", schoolCode);
                    jsonObject.put("updateIp", HttpValueUtils.getHttpIP(PublicDynamicStateActivity.this));
                    JSONArray jsonArray = new JSONArray();

                    // Entries with neither an image path nor a play path, such as a bare
                    // placeholder, add nothing. A video contributes its play path as "url" and an
                    // image its path. For example, [video, add] yields one object of type "video".
                    for (ImageBean imageBean : list) {
                        if (TextUtils.isEmpty(imageBean.getPath()) && TextUtils.isEmpty(imageBean.getPlayPath())) {
                            continue;
                        }
                        JSONObject json = new JSONObject();
                        if (imageBean.isVideo()) {
                            json.put("url", imageBean.getPlayPath());
                            json.put("type", "video");
                            json.put("isVideo", true);
                        } else {
                            json.put("url", imageBean.getPath());
                            json.put("type", "image");
                            json.put("isVideo", false);
                        }
                        jsonArray.put(json);
                    }
                    jsonObject.put("data", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent it = new Intent();
                it.putExtra("data", jsonObject.toString());
                // The caller has to test for result code 40001, not RESULT_OK, and parse the
                // "data" string extra.
                PublicDynamicStateActivity.this.setResult(40001, it);
                finish();
            }
        });

        edt_title = findViewById(R.id.edt_title);
        edt_content = findViewById(R.id.edt_content);
        ll_progress_bar = findViewById(R.id.ll_progress_bar);
        progress_bar = findViewById(R.id.progress_bar);
        tv_progress = findViewById(R.id.tv_progress);
        rcv = findViewById(R.id.rcv);
        // Three columns; the adapter keeps a reference to list, not a copy of its contents.
        rcv.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new ImageAdapter(this, list);
        rcv.setAdapter(adapter);
        ll_school = findViewById(R.id.ll_school);
        ll_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chosen school comes back as a CallPublicDynamicStateSchoolEventBus handled
                // in onEventBus, not through an activity result.
                Intent intent = new Intent(PublicDynamicStateActivity.this, SchoolSearchActivity.class)
                        .putExtra("type", BaseStatusData.CALL_SCHOOL_SELECT_PUBLIC_DYNAMICSTATE);
                startActivity(intent);
            }
        });
        rl_bg = findViewById(R.id.rl_bg);
        // Semi-transparent overlay, hidden and shown by changeLight and changeDark around the
        // popup.
        rl_bg.setAlpha(0.7f);
        tv_school = findViewById(R.id.tv_school);

        if (isEdit) {
            // The row must be passed as a Serializable "data" extra whenever isEdit is true.
            rowsBean = (DynamicStateBean.RowsBean) getIntent().getSerializableExtra("data");

            edt_title.setText(rowsBean.getTitle());
            edt_content.setText(rowsBean.getContent());
            tv_school.setText(rowsBean.getXySchool().getName());

            schoolName = rowsBean.getXySchool().getName();
            address = rowsBean.getAddress();
            cityCode = rowsBean.getCityCode();
            cityName = rowsBean.getCityName();
            provinceName = rowsBean.getProvinceName();
            provinceCode = rowsBean.getProvinceCode();
            schoolCode = rowsBean.getSchoolCode();
            areaCode = rowsBean.getAreaCode();
            areaName = rowsBean.getAreaName();
            // Every entry takes the kind of the first attachment. If its type is "video", each URL
            // becomes a play path; otherwise each becomes an image path.
            for (DynamicStateBean.RowsBean.SysAttachListBean sysAttachListBean : rowsBean.getSysAttachList()) {
                ImageBean imageBean = new ImageBean();
                if (TextUtils.equals(rowsBean.getSysAttachList().get(0).getType(), "video")) {
                    imageBean.setPlayPath(sysAttachListBean.getUrl());
                    imageBean.setVideo(true);

                } else {
                    imageBean.setPath(sysAttachListBean.getUrl());
                    imageBean.setVideo(false);
                }
                imageBean.setAdd(false);
                list.add(imageBean);
            }
            // A placeholder is appended only to an image post with fewer than nine images, or to
            // an empty one. For example, three images give four entries, while nine images or a
            // video give none.
            if (list.size() > 0) {
                if (!list.get(0).isVideo() && list.size() < 9) {
                    list.add(new ImageBean(true));
                }
            } else {
                list.add(new ImageBean(true));
            }
            adapter.notifyDataSetChanged();
        } else {
            //初次默认
            address = SPUtil.getString(this, "address", "");
            cityCode = SPUtil.getString(this, "cityCode", "");
            cityName = SPUtil.getString(this, "cityName", "");
            provinceName = SPUtil.getString(this, "provinceName", "");
            provinceCode = SPUtil.getString(this, "provinceCode", "");
            areaCode = SPUtil.getString(this, "areaCode", "");
            areaName = SPUtil.getString(this, "areaName", "");
            schoolName = SPUtil.getString(this, "schoolName", "");
            schoolCode = SPUtil.getString(this, "schoolCode", "");


            list.add(new ImageBean(true));
            adapter.notifyDataSetChanged();
        }

        // Runs for both branches, so the school label shows the stored name for a new post too.
        tv_school.setText(schoolName);
        // Built once and reused for every add action.
        initPopupPhoto();
    }

    /**
     * Builds the bottom popup with camera photo, gallery photo, camera video, gallery video and
     * close actions. Each media action checks the image/video exclusion, requests permissions,
     * then dismisses the popup at once, without waiting for the permission answer.
     */
    private void initPopupPhoto() {
        View convertView = View.inflate(this, R.layout.popu_photo_dy, null);
        popupWindowPhoto = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindowPhoto.setTouchable(true);
        popupWindowPhoto.setOutsideTouchable(false);

        popupWindowPhoto.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindowPhoto.setAnimationStyle(R.style.anim_menu_bottombar);
        RelativeLayout rl_popu = convertView.findViewById(R.id.rl_popu);
        TextView tv_way1 = convertView.findViewById(R.id.tv_way1);
        tv_way1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Images are refused while a video is attached.
                if (!TextUtils.isEmpty(videoPath)) {
                    ToastUtils.showShortToast("请先删除视频，再上传图片");
                    return;
                }
                XXPermissions.with(PublicDynamicStateActivity.this)
                        .permission(Permission.CAMERA)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // Any denied permission cancels the action silently.
                                if (!all) {
                                    return;
                                }
                                takePhoto();
                            }
                        });
                popupWindowPhoto.dismiss();

            }
        });
        TextView tv_way3 = convertView.findViewById(R.id.tv_way3);
        tv_way3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A video is refused when there is more than one entry and the first is not a
                // video. For example, [image, add] is refused, [add] is allowed, and [video] is
                // allowed and gets replaced.
                if (list.size() > 1) {
                    if (!list.get(0).isVideo()) {
                        ToastUtils.showShortToast("请先删除图片，再上传视频");
                        return;
                    }
                }

                XXPermissions.with(PublicDynamicStateActivity.this)
                        .permission(Permission.CAMERA)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (!all) {
                                    return;
                                }
                                takeVideo();
                            }
                        });
                popupWindowPhoto.dismiss();
            }
        });
        TextView tv_way2 = convertView.findViewById(R.id.tv_way2);
        tv_way2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same video check as the camera photo action.
                if (!TextUtils.isEmpty(videoPath)) {
                    ToastUtils.showShortToast("请先删除视频，再上传图片");
                    return;
                }
                XXPermissions.with(PublicDynamicStateActivity.this)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (!all) {
                                    return;
                                }
                                selectFromGalleryImage();
                            }
                        });
                popupWindowPhoto.dismiss();
            }
        });
        TextView tv_way4 = convertView.findViewById(R.id.tv_way4);
        tv_way4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the camera video action.
                if (list.size() > 1) {
                    if (!list.get(0).isVideo()) {
                        ToastUtils.showShortToast("请先删除图片，再上传视频");
                        return;
                    }
                }

                XXPermissions.with(PublicDynamicStateActivity.this)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (!all) {
                                    return;
                                }
                                selectFromGalleryVideo();
                            }
                        });
                popupWindowPhoto.dismiss();
            }
        });
        TextView tv_close = convertView.findViewById(R.id.tv_close);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowPhoto.dismiss();
            }
        });

        // Every way of closing the popup, a button or a dismiss, removes the dim overlay.
        popupWindowPhoto.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeLight();
            }
        });

    }

    /**
     * Set by takePhoto, because the camera result carries no data; it is cleared once compression
     * finishes or fails.
     */
    String photoPath;
    Uri photoURI;
    /**
     * Request codes that onActivityResult uses to tell the capture and pick results apart.
     */
    int REQUEST_IMAGE_OPEN = 10000;
    int REQUEST_TAKE_PHOTO = 80001;
    int REQUEST_TAKE_VIDEO = 80000;
    int CHOOSE_VIDEO_CODE = 80008;

    /**
     * 跳转到相机
     */
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = ImageUtils.createImageFile(PublicDynamicStateActivity.this);
            photoPath = photoFile.getAbsolutePath();
            // Continue only if the File was successfully created
            if (photoFile != null) {
                photoURI = FileProvider.getUriForFile(PublicDynamicStateActivity.this,
                        "com.company.schoolsv.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * No output URI is given, so the recorded video's URI comes back in the result intent's data.
     */
    private void takeVideo() {
        Intent takeVideoIntent = new Intent();
        takeVideoIntent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        takeVideoIntent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(takeVideoIntent, REQUEST_TAKE_VIDEO);
    }


    int CHOOSE_IMAGE_CODE = 80009;

    /**
     * Single video pick from the MediaStore video collection; the result replaces whatever the
     * list held.
     */
    private void selectFromGalleryVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent
                .setDataAndType(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        "video/*");
        startActivityForResult(
                intent,
                CHOOSE_VIDEO_CODE);
    }

    /**
     * Multiple selection is allowed, so the result comes either as ClipData (several items) or as
     * getData (one item); onActivityResult handles both.
     */
    private void selectFromGalleryImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), CHOOSE_IMAGE_CODE);
    }

    /**
     * 颜色变深
     */
    private void changeDark() {
        rl_bg.setVisibility(View.VISIBLE);

    }

    /**
     * 取消变暗
     */
    private void changeLight() {
        rl_bg.setVisibility(View.GONE);
    }

    /**
     * 显示popu
     */
    private void showPopuPhoto() {
        if (isKeyOpen) {
            SoftKeyboardUtil.showSoftKeyboard(this);
        }
        // Anchored to the root layout's bottom edge; the dismiss listener set in initPopupPhoto
        // later hides the overlay shown next.
        popupWindowPhoto.showAtLocation((View) findViewById(R.id.rl_root), Gravity.BOTTOM, 0, 0);
        changeDark();
    }


    /**
     * Public entry point for opening the media source popup from outside this class.
     */
    public void startPutPic() {
        showPopuPhoto();
    }

    /**
     * Handles three event types: a deleted list entry, a picked school and a location update.
     */
    @Override
    protected void onEventBus(Object o) {
        if (o instanceof ImageDeleteEventBus) {
            ImageDeleteEventBus imageDelete = (ImageDeleteEventBus) o;
            //只可以上传一个视频
            //或者是图片最多9张
            if (list.size() == 9) {
                if (!list.get(list.size() - 1).isAdd()) {
                    list.add(new ImageBean(true));
                }
            }
            // Removal relies on list.contains and remove matching the event's bean. If it is
            // absent nothing is removed, though the placeholder above may still have been added.
            if (list.contains(imageDelete.getImageBean())) {
                // Clearing videoPath lets image sources be used again.
                if (imageDelete.getImageBean().isVideo()) {
                    videoPath = "";
                }
                list.remove(imageDelete.getImageBean());
                // Happens, for example, after deleting the lone entry of a video post, which has
                // no placeholder; the grid then shows just the add tile.
                if (list.size() == 0) {
                    list.add(new ImageBean(true));
                }
            }

            adapter.notifyDataSetChanged();
        } else if (o instanceof CallPublicDynamicStateSchoolEventBus) {
            SchoolBean.RowsBean schoolBean = ((CallPublicDynamicStateSchoolEventBus) o).getRowsBean();
            schoolName = schoolBean.getName();
            schoolCode = schoolBean.getCode();

            address = schoolBean.getAddress();
            cityCode = schoolBean.getCityCode();
            cityName = schoolBean.getCityName();
            latitude = schoolBean.getLatitude();
            longitude = schoolBean.getLongitude();
            provinceName = schoolBean.getProvinceName();
            provinceCode = schoolBean.getProvinceCode();
            areaCode = schoolBean.getAreaCode();
            areaName = schoolBean.getAreaName();

            tv_school.setText(schoolName);
        } else if (o instanceof LocationEventBus) {
            latitude = SPUtil.getString(this, "lat", "");
            longitude = SPUtil.getString(this, "long", "");
        }
    }


    /**
     * Hides the loading indicator and closes the screen only for the "dynamic" request.
     */
    @Override
    public void success(String url, BaseData data) {
        if (TextUtils.equals(url, "dynamic")) {
            closeLoading();
            finish();
        }
    }

    @Override
    public void error(String url, String errorMsg) {

    }

    /**
     * Dispatches on request code. Each handler turns the returned media into list entries, and
     * later entries go in front of earlier ones.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures and picks are ignored.
        if (requestCode == REQUEST_TAKE_VIDEO && resultCode == RESULT_OK) {
            if (data != null) {
                Uri videoUri = data.getData();
                //每次选择的视频就直接赋值，之前的抛掉
                if (!TextUtils.isEmpty(videoPath)) {
                    ImageBean removeImageBean = null;
                    for (ImageBean imageBean : list) {
                        if (imageBean.isVideo()) {
                            removeImageBean = imageBean;
                        }
                    }
                    if (removeImageBean != null) {
                        list.remove(removeImageBean);
                    }
                }

                // Converts the returned URI into a file path for thumbnail creation and for the
                // entry's play path.
                videoPath = ImageUtils.getRealPathFromURI(this, videoUri);

                VideoUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND, new VideoUtils.CallBack() {
                    @Override
                    public void result(Bitmap bitmap, String filePath, long duration) {
                        // The thumbnail bitmap is saved in the callback, while the list and
                        // adapter are changed inside runOnUiThread.
                        String bitmapPath = VideoUtils.saveBitmapFilePath(PublicDynamicStateActivity.this, bitmap);

                        PublicDynamicStateActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shortPath = bitmapPath;
                                //添加图标显示在列表第一，如果之前没有添加图标则不显示
                                if (list.get(list.size() - 1).isAdd()) {
                                    ImageBean imageBean = new ImageBean(false, shortPath);
                                    imageBean.setVideo(true);
                                    imageBean.setPlayPath(videoPath);
                                    list.add(0, imageBean);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });

                    }

                    @Override
                    public void error(String error) {

                    }
                });

            }

        } else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            // The photo is compressed on a new thread into a cache file named by the current
            // millisecond.
            if (photoPath != null) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        new GDCompressC(PublicDynamicStateActivity.this, new GDConfig()
                                .setmPath(photoPath)//原图
                                .setSavePath(getApplicationContext().getCacheDir()
                                        .getAbsolutePath() + "/" + System.currentTimeMillis()),
                                new GDCompressImageListener() {
                                    @Override
                                    public void OnSuccess(String path) {
                                        //返回路径
                                        if (list.get(list.size() - 1).isAdd()) {
                                            if (TextUtils.isEmpty(videoPath)) {
                                                list.add(0, new ImageBean(false, path));
                                            } else {
                                                list.add(1, new ImageBean(false, path));
                                            }
                                        }
                                        PublicDynamicStateActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyDataSetChanged();
                                            }
                                        });

                                        // Cleared on both success and error, so a later result
                                        // without a new capture is skipped by the null check
                                        // above.
                                        photoPath = null;
                                    }

                                    @Override
                                    public void OnError(int code, String error) {
                                        //返回异常错误
                                        photoPath = null;
                                    }
                                });
                    }
                }.start();
            }
        } else if (requestCode == CHOOSE_VIDEO_CODE && resultCode == RESULT_OK) {
            // Unlike the camera video handler, this one clears the whole list, so images and the
            // placeholder are dropped and the list becomes [video].
            if (data != null) {
                Uri videoUri = data.getData();
                //每次选择的视频就直接赋值，之前的抛掉
                if (!TextUtils.isEmpty(videoPath)) {
                    ImageBean removeImageBean = null;
                    for (ImageBean imageBean : list) {
                        if (imageBean.isVideo()) {
                            removeImageBean = imageBean;
                        }
                    }
                    if (removeImageBean != null) {
                        list.remove(removeImageBean);
                    }
                }

                videoPath = ImageUtils.getRealPathFromURI(this, videoUri);

                VideoUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND, new VideoUtils.CallBack() {
                    @Override
                    public void result(Bitmap bitmap, String filePath, long duration) {
                        String bitmapPath = VideoUtils.saveBitmapFilePath(PublicDynamicStateActivity.this, bitmap);

                        PublicDynamicStateActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shortPath = bitmapPath;
                                list.clear();
                                ImageBean imageBean = new ImageBean(false, shortPath);
                                imageBean.setVideo(true);
                                imageBean.setPlayPath(videoPath);
                                list.add(0, imageBean);
                                adapter.notifyDataSetChanged();
                            }
                        });

                    }

                    @Override
                    public void error(String error) {

                    }
                });

            }

        } else if (requestCode == CHOOSE_IMAGE_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                // Non-null when the user picked several items; the else branch handles a single
                // pick through getData.
                ClipData clipdata = data.getClipData();
                List<GDImageBean> gdImageBeanList = new ArrayList<>();
                if (clipdata != null) {
                    for (int i = 0; i < clipdata.getItemCount(); i++) {
                        Uri uri = clipdata.getItemAt(i).getUri();
                        String path;

                        // Document URIs are resolved by provider: media documents through the
                        // image id, downloads as explained below, and any other provider yields an
                        // empty path that is still queued.
                        if (DocumentsContract.isDocumentUri(this, uri)) {
                            //如果是document类型的uri则通过document id处理
                            String docId = DocumentsContract.getDocumentId(uri);
                            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                                // For example, a document id "image:42" gives id "42" and the
                                // selection "_id=42".
                                String id = docId.split(":")[1];//解析出数字格式的id
                                String selection = MediaStore.Images.Media._ID + "=" + id;
                                path = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                                // Numeric download ids name a public download. Other ids (e.g.
                                // "msf:12" or "raw:/path" on recent platforms) are read through
                                // the URI.
                                if (TextUtils.isDigitsOnly(docId)) {
                                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                                    path = getImagePath(contentUri, null);
                                } else {
                                    path = ImageUtils.getRealPathFromURI(this, uri);
                                }
                            } else {
                                path = "";
                            }
                        } else {
                            path = ImageUtils.getRealPathFromURI(this, uri);
                        }


                        // The item index is appended to the timestamp so images compressed
                        // together get separate files. For example, time 1000 with items 0 and 1
                        // gives ".../10000" and ".../10001".
                        gdImageBeanList.add(new GDImageBean(new GDConfig().
                                setmPath(path).
                                setSavePath(getApplicationContext().getCacheDir()
                                        .getAbsolutePath() + "/" + System.currentTimeMillis() + i)
                                .setChangeWH(true)//是否改变宽高
                        ));
                    }

                    // Batch compression runs on a new thread; entries use each item's compressed
                    // save path.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            new GDCompressImageS(PublicDynamicStateActivity.this, gdImageBeanList, new GDCompressImageSListener() {
                                @Override
                                public void OnSuccess(List<GDImageBean> list1) {
                                    // The list and the adapter are touched on the UI thread only.
                                    PublicDynamicStateActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Each image is inserted at the front (or behind the
                                            // video), so the grid shows them in reverse pick
                                            // order. For example, picking A then B on [add] gives
                                            // [B, A, add].
                                            for (GDImageBean gdImageBean : list1) {
                                                if (list.get(list.size() - 1).isAdd()) {
                                                    if (TextUtils.isEmpty(PublicDynamicStateActivity.this.videoPath)) {
                                                        list.add(0, new ImageBean(false, gdImageBean.getmGDConfig().getSavePath()));
                                                    } else {
                                                        list.add(1, new ImageBean(false, gdImageBean.getmGDConfig().getSavePath()));
                                                    }
                                                }
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                    });

                                }

                                @Override
                                public void OnError(List<GDImageBean> list1) {

                                }
                            });
                        }
                    }.start();
                } else {
                    // Resolution order for a single pick: document URI, then any content URI
                    // through the _data column, then a file URI's own path.
                    Uri uri = data.getData();
                    // A pick no branch below reads has no path, not the previous pick's.
                    onlyPath = "";
                    // 如果是document类型的uri则取出document id处理
                    if (DocumentsContract.isDocumentUri(this, uri)) {

                        String docId = DocumentsContract.getDocumentId(uri);
                        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                            String id = docId.split(":")[1];//解析出数字格式的id
                            String selection = MediaStore.Images.Media._ID + "=" + id;
                            onlyPath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);

                        } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                            if (TextUtils.isDigitsOnly(docId)) {
                                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                                onlyPath = getImagePath(contentUri, null);
                            } else {
                                onlyPath = ImageUtils.getRealPathFromURI(this, uri);
                            }
                        }

                    } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                        //如果是content类型的uri
                        onlyPath = getImagePath(uri, null);

                    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                        //如果是file类型的uri，直接获取图片对应的路径
                        onlyPath = uri.getPath();
                    }
                    Log.e("xianshi ", onlyPath + "");

                    // A single image needs no index suffix in its save path.
                    gdImageBeanList.add(new GDImageBean(new GDConfig().
                            setmPath(onlyPath).
                            setSavePath(getApplicationContext().getCacheDir()
                                    .getAbsolutePath() + "/" + System.currentTimeMillis())
                            .setChangeWH(true)//是否改变宽高
                    ));

                    // The entry is built from onlyPath. It is a field rather than a local because
                    // it is reassigned above, and the anonymous listener can only read effectively
                    // final locals or fields.
                    new GDCompressImageS(PublicDynamicStateActivity.this, gdImageBeanList, new GDCompressImageSListener() {
                        @Override
                        public void OnSuccess(List<GDImageBean> list1) {

                            if (list.get(list.size() - 1).isAdd()) {
                                if (TextUtils.isEmpty(PublicDynamicStateActivity.this.videoPath)) {
                                    list.add(0, new ImageBean(false, onlyPath));
                                } else {
                                    list.add(1, new ImageBean(false, onlyPath));
                                }
                            }


                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void OnError(List<GDImageBean> list1) {

                        }
                    });

                }


            }
        }
    }

    /**
     * Runs the query and returns the _data column of the first row. It returns null when the
     * cursor is null or empty, and the cursor is always closed once obtained.
     */
    private String getImagePath(Uri typeUri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(typeUri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Source path of the latest single image pick; it is reset at each single pick and read by
     * that pick's compression callback.
     */
    String onlyPath = "";
}
