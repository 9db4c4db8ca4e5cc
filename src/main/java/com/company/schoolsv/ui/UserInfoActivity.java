/*
 * Edits the signed-in user's profile: nickname, signature, sex, school, avatar and background
 * image. setView fills the fields from stored preferences and wires the click handlers. Sex and
 * photo source are chosen in two bottom popups, and the school comes back from the search screen
 * through onEventBus. A photo goes from the camera or gallery to onActivityResult, then to a UCrop
 * crop, then to compression on a worker thread, and finally to an OSS upload in upPic, which
 * stores the URL in imageResult or imageBgResult depending on isHeader. Save checks the input and
 * passes everything to UserPresenter.putUserInfo; on success with method "putUserInfo" the screen
 * closes, and on error the message is shown.
 */
package com.company.schoolsv.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.base.BaseStatusData;
import com.company.schoolsv.bean.SchoolBean;
import com.company.schoolsv.bean.event.school.CallUserInfoSchoolEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.user.IUserView;
import com.company.schoolsv.mvp.user.UserPresenter;
import com.company.schoolsv.utils.ImageUtils;
import com.company.schoolsv.utils.OSSUtils;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.SoftKeyboardUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.wgd.gdcp.gdcplibrary.GDCompressC;
import com.wgd.gdcp.gdcplibrary.GDCompressImageListener;
import com.wgd.gdcp.gdcplibrary.GDConfig;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

/**
 * Serves as the IUserView of its own UserPresenter, so the results of putUserInfo come back
 * through success and error below.
 */
public class UserInfoActivity extends BaseActivity implements IUserView {

    ImageView iv_uf_back;
    EditText tv_nickname;
    EditText tv_sign;
    TextView tv_title_save;
    ImageView iv_header;
    RelativeLayout rl_bg;
    RelativeLayout rl_sex;
    TextView tv_sex_v;
    TextView tv_school;
    RelativeLayout rl_school;
    RelativeLayout rl_add;
    ImageView iv_background;
    int REQUEST_IMAGE_OPEN = 10000;
    int REQUEST_IMAGE_PICK = 10001;
    int REQUEST_IMAGE_TAKE = 10002;
    private String outPath = "";
    /**
     * Remote path for the next upload. It is created when a crop result arrives and read later by
     * upPic.
     */
    String imagePath = "";
    /**
     * Avatar URL. It is loaded from preferences, replaced after an avatar upload and sent by
     * submit; when it is empty the default edt_header drawable is shown.
     */
    String imageResult = "";
    /**
     * Background URL, handled like imageResult. It is read from the "backgroud" key and replaced
     * after a background upload.
     */
    String imageBgResult = "";
    private PopupWindow popupWindow;
    private PopupWindow popupWindowPhoto;
    /**
     * "0" pairs with 男 (male) and "1" with 女 (female). It is set in setView and by the sex popup,
     * and submit sends it.
     */
    String sexCode = "0";
    /**
     * Must be non-empty for saving to go ahead. It is set from preferences in setView and by
     * onEventBus when a school is picked.
     */
    String schoolCode = "";
    String schoolName = "";
    /**
     * Decides where the next uploaded image goes: true for the avatar, false for the background.
     * It is set by the click that opens the photo popup and read only when the upload returns, so
     * it must not change in between.
     */
    boolean isHeader = true;
    UserPresenter userPresenter = new UserPresenter(this);
    /**
     * onActivityResult uses these request codes to tell camera results from gallery results; UCrop
     * uses its own REQUEST_CROP.
     */
    int REQUEST_TAKE_PHOTO = 80001;
    int CHOOSE_IMAGE_CODE = 80009;
    /**
     * Kept so onActivityResult can crop the same file, because with EXTRA_OUTPUT the camera writes
     * the image to this URI instead of returning it in the result intent.
     */
    Uri photoURI;
    String photoPath;
    private Uri imageUri;

    /**
     * Binds the views, loads the saved profile into them and registers the handlers; both popups
     * are built at the end, before any handler can run.
     */
    @Override
    protected void setView() {
        iv_uf_back = findViewById(R.id.iv_uf_back);
        iv_uf_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_nickname = findViewById(R.id.tv_nickname);
        // The fields start from the values stored under nickName and userContent, or empty when
        // nothing is stored.
        tv_nickname.setText(SPUtil.getString(UserInfoActivity.this, "nickName", ""));
        tv_sign = findViewById(R.id.tv_sign);
        tv_sign.setText(SPUtil.getString(UserInfoActivity.this, "userContent", ""));
        tv_school = findViewById(R.id.tv_school);
        tv_title_save = findViewById(R.id.tv_title_save);
        tv_title_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so a field holding only spaces counts as empty and blocks
                // saving.
                String nickname = tv_nickname.getText().toString().trim();
                String sign = tv_sign.getText().toString().trim();
                String school = tv_school.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtils.showShortToast("请输入昵称");
                    return;
                }
                if (TextUtils.isEmpty(sign)) {
                    ToastUtils.showShortToast("请输入签名");
                    return;
                }
                // Both the shown name and schoolCode are required. A school name stored without a
                // code still blocks saving until a school is picked again.
                if (TextUtils.isEmpty(school) || TextUtils.isEmpty(schoolCode)) {
                    ToastUtils.showShortToast("请选择学校");
                    return;
                }
                submit(nickname, sign);
            }
        });
        iv_header = findViewById(R.id.iv_header);
        iv_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the popup opens so that the finished upload replaces the avatar.
                isHeader = true;
                showPopuPhoto();
            }
        });
        tv_sex_v = findViewById(R.id.tv_sex_v);
        // Only a stored value of exactly "0" shows male. Any other value, including a missing one
        // (default ""), shows 女 and sets sexCode to "1".
        if (TextUtils.equals(SPUtil.getString(UserInfoActivity.this, "sex", ""), "0")) {
            tv_sex_v.setText("男");
            sexCode = "0";
        } else {
            tv_sex_v.setText("女");
            sexCode = "1";
        }
        rl_sex = findViewById(R.id.rl_sex);
        rl_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopu();
            }
        });
        rl_school = findViewById(R.id.rl_school);
        rl_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen school does not come back as an activity result; it arrives in
                // onEventBus as a CallUserInfoSchoolEventBus.
                startActivity(new Intent(UserInfoActivity.this, SchoolSearchActivity.class).putExtra("type", BaseStatusData.CALL_SCHOOL_SELECT_USERINFO));
            }
        });
        rl_bg = findViewById(R.id.rl_bg);
        // rl_bg is the translucent dim layer that changeDark shows behind a popup.
        rl_bg.setAlpha(0.7f);
        imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "header.jpg"));
        schoolName = SPUtil.getString(UserInfoActivity.this, "schoolName", "");
        schoolCode = SPUtil.getString(UserInfoActivity.this, "schoolCode", "");
        tv_school.setText(schoolName);
        imageResult = SPUtil.getString(UserInfoActivity.this, "imageResult", "");
        if (TextUtils.isEmpty(imageResult)) {
            iv_header.setImageDrawable(getResources().getDrawable(R.drawable.edt_header));
        } else {
            Glide.with(UserInfoActivity.this).load(imageResult).transform(new CircleCrop()).into(iv_header);
        }
        rl_add = findViewById(R.id.rl_add);
        rl_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open photo popup is dismissed first so the same window is not shown twice;
                // isHeader false then sends the upload to the background.
                if (popupWindowPhoto.isShowing()) {
                    popupWindowPhoto.dismiss();
                }
                isHeader = false;
                showPopuPhoto();
            }
        });
        iv_background = findViewById(R.id.iv_background);
        iv_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindowPhoto.isShowing()) {
                    popupWindowPhoto.dismiss();
                }
                isHeader = false;
                showPopuPhoto();
            }
        });
        imageBgResult = SPUtil.getString(UserInfoActivity.this, "backgroud", "");
        // A saved background hides the rl_add placeholder and is drawn center-cropped with corners
        // rounded to a 15 px radius.
        if (!TextUtils.isEmpty(imageBgResult)) {
            rl_add.setVisibility(View.GONE);
            Glide.with(UserInfoActivity.this).load(imageBgResult).transform(new CenterCrop(), new RoundedCorners(15)).into(iv_background);
        }
        initPopup();
        initPopupPhoto();
    }

    /**
     * Sends the edited fields together with the stored userId, phone and userName, plus
     * receiveFlag, which defaults to "1". The arguments are positional, so their order must match
     * putUserInfo; the result arrives in success or error.
     */
    private void submit(String nickname, String sign) {
        showLoading();
        String userId = SPUtil.getString(UserInfoActivity.this, "userId", "");
        String phone = SPUtil.getString(UserInfoActivity.this, "phone", "");
        String userName = SPUtil.getString(UserInfoActivity.this, "userName", "");
        String receiveFlag = SPUtil.getString(UserInfoActivity.this, "receiveFlag", "1");
        userPresenter.putUserInfo(UserInfoActivity.this, userName, nickname, sign, imageBgResult, schoolCode, imageResult, sexCode, userId, phone, receiveFlag);
    }

    /**
     * Builds the sex picker once. Each choice updates tv_sex_v and sexCode together, and every
     * dismissal, by a choice or by close, runs changeLight through the dismiss listener.
     */
    private void initPopup() {
        View parent = View.inflate(UserInfoActivity.this, R.layout.popu_sex, null);
        popupWindow = new PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        // An empty BitmapDrawable gives the popup a background that draws nothing.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
        popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        RelativeLayout rl_popu = parent.findViewById(R.id.rl_popu);
        TextView tv_sex1 = parent.findViewById(R.id.tv_sex1);
        TextView tv_sex2 = parent.findViewById(R.id.tv_sex2);
        TextView tv_close = parent.findViewById(R.id.tv_close);
        tv_sex1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_sex_v.setText("男");
                sexCode = "0";
                popupWindow.dismiss();
            }
        });
        tv_sex2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_sex_v.setText("女");
                sexCode = "1";
                popupWindow.dismiss();
            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeLight();
            }
        });
    }

    /**
     * Builds the photo-source popup once: way1 takes a camera photo after a permission check, and
     * way2 opens the gallery.
     */
    private void initPopupPhoto() {
        View parent = View.inflate(UserInfoActivity.this, R.layout.popu_photo, null);
        popupWindowPhoto = new PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindowPhoto.setTouchable(true);
        popupWindowPhoto.setOutsideTouchable(false);
        popupWindowPhoto.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
        popupWindowPhoto.setAnimationStyle(R.style.anim_menu_bottombar);
        RelativeLayout rl_popu = parent.findViewById(R.id.rl_popu);
        TextView tv_way1 = parent.findViewById(R.id.tv_way1);
        TextView tv_way2 = parent.findViewById(R.id.tv_way2);
        TextView tv_close = parent.findViewById(R.id.tv_close);
        tv_way1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera and storage permissions are requested together. The popup is dismissed at
                // once, without waiting for the permission answer.
                XXPermissions.with(UserInfoActivity.this).permission(Manifest.permission.CAMERA).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).permission(Manifest.permission.READ_EXTERNAL_STORAGE).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // With only some permissions granted, nothing happens; cropFromTake needs
                        // all of them.
                        if (!all) {
                            return;
                        }
                        cropFromTake();
                    }
                });
                popupWindowPhoto.dismiss();

            }
        });
        tv_way2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFromGallery();
                popupWindowPhoto.dismiss();
            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowPhoto.dismiss();
            }
        });
        popupWindowPhoto.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeLight();
            }
        });
    }

    /**
     * Starts the camera only if some activity can handle ACTION_IMAGE_CAPTURE. The target file
     * from ImageUtils.createImageFile is shared through FileProvider, whose authority string must
     * match the provider the app declares.
     */
    private void cropFromTake() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            photoFile = ImageUtils.createImageFile(this);
            photoPath = photoFile.getAbsolutePath();
            if (photoFile != null) {
                photoURI = FileProvider.getUriForFile(this,
                        "com.company.schoolsv.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Crops into a new cache file named by the current time in milliseconds. The 9:9 ratio gives a
     * square of at most 800 by 800 pixels; UCrop reports back to onActivityResult with
     * UCrop.REQUEST_CROP.
     */
    public void startPhotoZoom(Uri uri) {
        Uri mDestinationUri = Uri.fromFile(new File(getCacheDir(), System.currentTimeMillis() + ".jpg"));
        // 设置裁剪选项
        UCrop uCrop = UCrop.of(uri, mDestinationUri).withAspectRatio(9, 9).withMaxResultSize(800, 800);
        uCrop.start(this);
    }

    private void selectFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, CHOOSE_IMAGE_CODE);
    }

    /**
     * Shows the sex popup at the bottom of ll_root and dims the screen; the popup's dismiss
     * listener calls changeLight to undo the dim.
     */
    private void showPopu() {
        if (isKeyOpen) {
            SoftKeyboardUtil.showSoftKeyboard(UserInfoActivity.this);
        }
        popupWindow.showAtLocation((View) findViewById(R.id.ll_root), Gravity.BOTTOM, 0, 0);
        changeDark();
    }

    /**
     * Same as showPopu, but for the photo-source popup. isHeader has already been set by the
     * caller.
     */
    private void showPopuPhoto() {
        if (isKeyOpen) {
            SoftKeyboardUtil.showSoftKeyboard(UserInfoActivity.this);
        }
        popupWindowPhoto.showAtLocation((View) findViewById(R.id.ll_root), Gravity.BOTTOM, 0, 0);
        changeDark();
    }

    private void changeDark() {
        rl_bg.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the dim layer; it is called from both popups' dismiss listeners.
     */
    private void changeLight() {
        if (!isKeyOpen) {
            SoftKeyboardUtil.showSoftKeyboard(UserInfoActivity.this);
        }
        rl_bg.setVisibility(View.GONE);
    }

    /**
     * Acts only on CallUserInfoSchoolEventBus. It updates schoolCode and the shown name but leaves
     * the schoolName field as loaded; other events are ignored.
     */
    @Override
    protected void onEventBus(Object event) {
        Log.e("yyyy", "000000000");
        if (event instanceof CallUserInfoSchoolEventBus) {
            SchoolBean.RowsBean rowsBean = ((CallUserInfoSchoolEventBus) event).getRowsBean();
            schoolCode = rowsBean.getCode();
            tv_school.setText(rowsBean.getName());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void setData() {

    }

    /**
     * Results are matched in order: a camera photo goes to cropping, a gallery pick goes to
     * cropping, and a crop result goes to compression and upload. Cancelled results match no
     * branch, so nothing happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            if (photoURI != null) {
                startPhotoZoom(photoURI);
            }
        } else if (requestCode == CHOOSE_IMAGE_CODE && resultCode == RESULT_OK && data != null) {
            // The data != null check guards getData, because the picked image's URI comes only
            // from the result intent.
            startPhotoZoom(data.getData());
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // imagePath is set here on the UI thread before the worker starts, so upPic can read
            // it once compression finishes.
            imagePath = ImageUtils.createPath(this, "image", "");
            final Uri resultUri = UCrop.getOutput(data);
            // Compression runs on a new thread. upPic posts its view changes through
            // runOnUiThread, so it does not depend on which thread calls it.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The source is the cropped file. The compressed copy goes into the cache
                    // directory under a name made from the current milliseconds.
                    GDConfig config = new GDConfig().setmPath(resultUri.getPath())
                            .setSavePath(getApplicationContext().getCacheDir()
                                    .getAbsolutePath() + "/" + System.currentTimeMillis());
                    new GDCompressC(UserInfoActivity.this, config, new GDCompressImageListener() {
                        @Override
                        public void OnSuccess(String localPath) {
                                upPic(localPath);
                        }
                        @Override
                        public void OnError(int errorCode, String errorMsg) {
                            ToastUtils.showShortToast("上传失败");
                        }
                    });
                }
            }.start();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
        }
    }


    /**
     * localPath is the local compressed file path.
     */
    public void upPic(String localPath) {
        // 上传服务器
        OSSUtils.upload(HomeActivity.newIns.oss,imagePath, localPath,  null, new OSSUtils.ResultCallBack() {
            // url is the address used to show the uploaded image. The value of isHeader at this
            // moment decides whether the avatar or the background is replaced.
            @Override
            public void result(String url,String objectKey) {

                Log.e("显示图片数据",url);
                // UI线程刷新显示图片
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isHeader) {
                            // The returned URL replaces the value that submit will send.
                            // Nothing is saved until the save button succeeds.
                            imageResult = url;
                            Glide.with(UserInfoActivity.this).load(imageResult).transform(new CircleCrop()).into(iv_header);
                        } else {
                            // The background placeholder is hidden. This load uses only rounded
                            // corners, without the CenterCrop applied when setView loads a saved
                            // background.
                            imageBgResult = url;
                            rl_add.setVisibility(View.GONE);
                            Glide.with(UserInfoActivity.this).load(imageBgResult).transform(new RoundedCorners(15)).into(iv_background);
                        }
                    }
                });
            }

            @Override
            public void error() {

            }
        });
    }

    /**
     * Only a putUserInfo success closes the screen; any other method name is ignored.
     */
    @Override
    public void success(String method, BaseData data) {
        if (TextUtils.equals(method, "putUserInfo")) finish();
    }

    /**
     * Any failure closes the loading state, and a toast appears only when the message is
     * non-empty.
     */
    @Override
    public void error(String method, String message) {
        closeLoading();
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShortToast(message);
        }
    }
}
