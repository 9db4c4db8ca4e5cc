/*
 * Runs a screen that publishes a new goods listing, of either the type "0" kind or the other kind,
 * or edits an existing one when started with isEdit. Pictures from the camera or gallery are
 * compressed and uploaded through OSSUtils one file at a time. The returned URLs go into photos,
 * the body's attachment list, while list drives the thumbnail grid. Address, school and coordinate
 * fields start from saved preferences or the edited listing, and event-bus events replace them.
 * The next button validates the text fields, builds a JSON body and passes it to MarketPresenter,
 * whose success or error callback closes the loading state.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.base.BaseStatusData;
import com.company.schoolsv.bean.ImageBean;
import com.company.schoolsv.bean.MarketBean;
import com.company.schoolsv.bean.SchoolBean;
import com.company.schoolsv.bean.event.GoodsUpdateEventBus;
import com.company.schoolsv.bean.event.updateData.MarketUpdateEventBus;
import com.company.schoolsv.bean.event.ImageDeleteEventBus;
import com.company.schoolsv.bean.event.LocationEventBus;
import com.company.schoolsv.bean.event.school.CallPublicGoodsSchoolEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.market.IMarketView;
import com.company.schoolsv.mvp.market.MarketPresenter;
import com.company.schoolsv.ui.adapter.ImageAdapter;
import com.company.schoolsv.utils.HttpValueUtils;
import com.company.schoolsv.utils.ImageUtils;
import com.company.schoolsv.utils.OSSUtils;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.SoftKeyboardUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.company.schoolsv.utils.moneyutils.MoneyEdtUtils;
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
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布好物，二手物品
 */
public class PublicGoodsActivity extends BaseActivity implements IMarketView {

    /**
     * Grid of three columns showing list; tapping the add tile is expected to reach startPutPic,
     * which opens the photo popup.
     */
    RecyclerView rcv;
    ImageAdapter adapter;
    /**
     * Grid data: uploaded images plus, at the end, an add tile (isAdd true) appended in setData.
     * New uploads go in at index 0, so the tile stays last, and uploads are accepted only while
     * the last entry is that tile.
     */
    List<ImageBean> list = new ArrayList<>();

    TextView tv_cancel;
    TextView tv_title;
    TextView tv_next;

    EditText edt_title;
    EditText edt_price;
    EditText edt_content;

    LinearLayout ll_school;
    TextView tv_school;

    ImageView iv_switch;
    /**
     * Mirrors deliverFlag: true pairs with "1" and the open switch image, false with "2" and the
     * closed one.
     */
    boolean isOpen = false;

    TextView tv_progress;
    LinearLayout ll_progress_bar;
    ProgressBar progress_bar;

    /**
     * Position of the next file in the current batch upload; comPic(List) advances it and resets
     * it to 0 when the batch ends or a file fails.
     */
    int ipIndex = 0;
    /**
     * Uploaded image URLs, sent as sysAttachList by all three body builders. URLs are appended
     * here while list inserts at the front, so the two keep opposite orders; a deletion removes
     * the entry by its path string.
     */
    List<String> photos = new ArrayList<>();

    //发布类型 0:好物 其他:二手物品
    private String type;

    //是否当地配送 1:是 2:否
    private String deliverFlag = "2";

    //地址
    String address;
    String areaCode;
    String areaName;
    String cityCode;
    String cityName;
    String provinceCode;
    String provinceName;
    String schoolCode;
    String schoolName;
    String latitude;
    String longitude;

    //需要编辑吗？
    private boolean isEdit = false;

    /**
     * Receives the three submit calls; its results come back through success and error with the
     * name of the call as funName.
     */
    MarketPresenter marketPresenter = new MarketPresenter(this);

    /**
     * The listing being edited, read from the "data" extra; only set, and only read, when isEdit
     * is true.
     */
    private MarketBean.RowsBean rowsBean;

//拍照
    int REQUEST_TAKE_PHOTO = 80001;
    /**
     * Absolute path of the file handed to the camera, read back in onActivityResult as the source
     * for compression.
     */
    String photoPath;
    Uri photoURI;
    /**
     * Request code for the gallery chooser; its result may carry several images in ClipData or one
     * in getData.
     */
    int CHOOSE_IMAGE_CODE = 80009;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_public_goods;
    }

    /**
     * Wires every view, fills fields from the edited listing or from saved preferences, and builds
     * the photo popup, so it must finish before any listener or event handler uses these views and
     * fields.
     */
    @Override
    protected void setView() {

        // Location starts once foreground location is granted (coarse comes with fine), even if
        // background location is declined; without it latitude and longitude stay unset.
        XXPermissions.with(this)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .permission(Permission.ACCESS_BACKGROUND_LOCATION)
                .permission(Permission.ACCESS_COARSE_LOCATION)

                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (!permissions.contains(Permission.ACCESS_COARSE_LOCATION)) {
                            return;
                        } else {
                            HomeActivity.newIns.startCurrentLocation();
                        }
                    }
                });


        // "0" selects the first title, upDefaultGoods and its "recommend" call; any other value,
        // null included, selects the second title and upOldGoods.
        type = getIntent().getStringExtra("type");

        isEdit=getIntent().getBooleanExtra("isEdit",false);


        tv_title = findViewById(R.id.tv_title);
        if (TextUtils.equals(type, "0")) {
            tv_title.setText("好物发布");
        } else {
            tv_title.setText("二手物品");
        }

        tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_next = findViewById(R.id.tv_next);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are trimmed, so input made only of spaces counts as empty and is
                // rejected.
                String goodsName = edt_title.getText().toString().trim();
                String goodsContent = edt_content.getText().toString().trim();
                String goodsPrice = edt_price.getText().toString().trim();

                // Checks run in order name, description, price; only the first missing one is
                // reported and nothing is sent.
                if (TextUtils.isEmpty(goodsName)) {
                    ToastUtils.showShortToast("请输入物品名称");
                    return;
                }

                if (TextUtils.isEmpty(goodsContent)) {
                    ToastUtils.showShortToast("请输入物品描述");
                    return;
                }

                if (TextUtils.isEmpty(goodsPrice)) {
                    ToastUtils.showShortToast("请输入物品价格");
                    return;
                }

                // The loading state stays up until success or error calls closeLoading.
                showLoading();

                // Edit mode always goes to goodsEdit with the listing id, whatever type is;
                // otherwise type chooses the publishing call.
                if (isEdit){
                    goodsEdit(rowsBean.getId(),goodsName,goodsContent,goodsPrice);
                }else {
                    if (TextUtils.equals(type, "0")) {
                        upDefaultGoods(goodsName, goodsContent, goodsPrice);
                    } else {
                        //二手物品
                        upOldGoods(goodsName, goodsContent, goodsPrice);
                    }
                }

            }
        });

        edt_content = findViewById(R.id.edt_content);
        edt_title = findViewById(R.id.edt_title);
        edt_price = findViewById(R.id.edt_price);

        // The price field takes money input here, and the builders then parse its text with
        // BigDecimal.
        MoneyEdtUtils.setMoneyInputType(edt_price);

        ll_progress_bar = findViewById(R.id.ll_progress_bar);
        progress_bar = findViewById(R.id.progress_bar);
        tv_progress = findViewById(R.id.tv_progress);

        rcv = findViewById(R.id.rcv);
        rcv.setLayoutManager(new GridLayoutManager(this, 3));

        adapter = new ImageAdapter(this, list);
        rcv.setAdapter(adapter);

        ll_school = findViewById(R.id.ll_school);
        ll_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PublicGoodsActivity.this, SchoolSearchActivity.class).putExtra("type", BaseStatusData.CALL_SCHOOL_SELECT_PUBLIC_GOODS));

            }
        });

        tv_school = findViewById(R.id.tv_school);

        iv_switch = findViewById(R.id.iv_switch);
        iv_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sets the image and flag for the new state first, then flips isOpen; a tap while
                // closed gives the open image and "1".
                if (isOpen) {
                    iv_switch.setImageDrawable(getResources().getDrawable(R.drawable.switch_close));
                    deliverFlag = "2";
                } else {
                    iv_switch.setImageDrawable(getResources().getDrawable(R.drawable.switch_open));
                    deliverFlag = "1";
                }

                isOpen = !isOpen;

            }
        });

        if (isEdit){

            // Prefills title, content, price, images, delivery switch and school from the listing;
            // its attachments go into both photos and list so they are resent unless deleted.
            rowsBean= (MarketBean.RowsBean) getIntent().getSerializableExtra("data");

            edt_title.setText(rowsBean.getGoodsName());
            edt_content.setText(rowsBean.getContent());
            // The stored price is converted back to display text by MoneyEdtUtils before it is
            // shown.
            edt_price.setText(MoneyEdtUtils.getPriceValue(rowsBean.getPrice()));

            for (MarketBean.RowsBean.SysAttachListBean item:rowsBean.getSysAttachList()){
                photos.add(item.getUrl());
                list.add(new ImageBean(false,item.getUrl()));
            }
            adapter.notifyDataSetChanged();

           // A deliver flag of 1 turns the switch on; any other value turns it off and sends "2".
           if ( rowsBean.getDeliverFlag()==1){
               isOpen=true;
               iv_switch.setImageDrawable(getResources().getDrawable(R.drawable.switch_open));
               deliverFlag="1";
           }else {
               isOpen=false;
               iv_switch.setImageDrawable(getResources().getDrawable(R.drawable.switch_close));
               deliverFlag="2";
           }

           tv_school.setText(rowsBean.getXySchool().getName());

            // In edit mode address, city, province name and school come from the listing, while
            // area code, area name and province code come from saved preferences; latitude and
            // longitude stay unset until a location or school event arrives.
            address = rowsBean.getAddress();
            areaCode = SPUtil.getString(this, "areaCode", "");
            areaName = SPUtil.getString(this, "areaName", "");
            cityCode = rowsBean.getCityCode();
            cityName = rowsBean.getCityName();
            provinceCode = SPUtil.getString(this, "provinceCode", "");
            provinceName = rowsBean.getProvinceName();

            schoolCode = rowsBean.getSchoolCode();
            schoolName = rowsBean.getXySchool().getName();

        }else {
            //默认的地址
            address = SPUtil.getString(this, "address", "");
            // Each preference value falls back to an empty string when the key is absent.
            areaCode = SPUtil.getString(this, "areaCode", "");
            areaName = SPUtil.getString(this, "areaName", "");
            cityCode = SPUtil.getString(this, "cityCode", "");
            cityName = SPUtil.getString(this, "cityName", "");
            provinceCode = SPUtil.getString(this, "provinceCode", "");
            provinceName = SPUtil.getString(this, "provinceName", "");

            schoolCode = SPUtil.getString(this, "schoolCode", "");
            schoolName = SPUtil.getString(this, "schoolName", "");
        }

        // Both branches set schoolName, so the label always shows the current school; in edit mode
        // this repeats the text set above.
        tv_school.setText(schoolName);

        rl_bg = findViewById(R.id.rl_bg);
        // rl_bg is the dim layer behind the photo popup; changeDark and changeLight only toggle
        // its visibility.
        rl_bg.setAlpha(0.7f);

        initPopupPhoto();

    }

    /**
     * Builds the body for the type "0" publish and sends it through recommend. Only this builder
     * adds "type": "image" to each attachment. With org.json, putting a null value removes the
     * key, so a null latitude or longitude is left out of the body.
     */
    private void upDefaultGoods(String goodsName, String goodsContent, String goodsPrice) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("address", address);
            jsonObject.put("areaCode", areaCode);
            jsonObject.put("areaName", areaName);
            jsonObject.put("cityCode", cityCode);
            jsonObject.put("cityName", cityName);
            jsonObject.put("provinceCode", provinceCode);
            jsonObject.put("provinceName", provinceName);
            jsonObject.put("content", goodsContent);
            jsonObject.put("deliverFlag", deliverFlag);
            jsonObject.put("goodsName", goodsName);
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);

            BigDecimal price = new BigDecimal(goodsPrice);
            // The price is sent as a string in hundredths: "12.5" becomes 1250.0, then the int
            // 1250 and the string "1250".
            jsonObject.put("price", "" + (int) (price.multiply(new BigDecimal(100)).doubleValue()));

            // One attachment object per URL in photos, in upload order; an empty photos list gives
            // an empty array.
            JSONArray attachments = new JSONArray();
            for (String item : photos) {
                JSONObject attachment = new JSONObject();
                attachment.put("url", item);
                attachment.put("type", "image");
                attachments.put(attachment);
            }

            jsonObject.put("sysAttachList", attachments);

            jsonObject.put("schoolCode", schoolCode);
            jsonObject.put("updateIp", HttpValueUtils.getHttpIP(this));


        } catch (JSONException e) {
            e.printStackTrace();
        }

        marketPresenter.recommend(this, jsonObject);
    }

    /**
     * Same body as upDefaultGoods without the attachment "type" field, sent through goodsOld.
     */
    private void upOldGoods(String goodsName, String goodsContent, String goodsPrice) {
        JSONObject jsonObject = new JSONObject();


        try {
            jsonObject.put("address", address);
            jsonObject.put("areaCode", areaCode);
            jsonObject.put("areaName", areaName);
            jsonObject.put("cityCode", cityCode);
            jsonObject.put("cityName", cityName);
            jsonObject.put("provinceCode", provinceCode);
            jsonObject.put("provinceName", provinceName);
            jsonObject.put("content", goodsContent);
            jsonObject.put("deliverFlag", deliverFlag);
            jsonObject.put("goodsName", goodsName);
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);

            BigDecimal price = new BigDecimal(goodsPrice);
            jsonObject.put("price", "" + (int) (price.multiply(new BigDecimal(100)).doubleValue()));

            JSONArray attachments = new JSONArray();
            for (String item : photos) {
                JSONObject attachment = new JSONObject();
                attachment.put("url", item);

                attachments.put(attachment);
            }

            jsonObject.put("sysAttachList", attachments);

            jsonObject.put("schoolCode", schoolCode);
            jsonObject.put("updateIp", HttpValueUtils.getHttpIP(this));


        } catch (JSONException e) {
            e.printStackTrace();
        }

        marketPresenter.goodsOld(this, jsonObject);
    }

    /**
     * Same body as upOldGoods plus the listing id, sent through goodsEdit; the whole photos list
     * is sent, so removed images drop out and new uploads are added.
     */
    private void goodsEdit(String id, String goodsName, String goodsContent, String goodsPrice) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id",id);
            jsonObject.put("address", address);
            jsonObject.put("areaCode", areaCode);
            jsonObject.put("areaName", areaName);
            jsonObject.put("cityCode", cityCode);
            jsonObject.put("cityName", cityName);
            jsonObject.put("provinceCode", provinceCode);
            jsonObject.put("provinceName", provinceName);
            jsonObject.put("content", goodsContent);
            jsonObject.put("deliverFlag", deliverFlag);
            jsonObject.put("goodsName", goodsName);
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);

            BigDecimal price = new BigDecimal(goodsPrice);
            jsonObject.put("price", "" + (int) (price.multiply(new BigDecimal(100)).doubleValue()));

            JSONArray attachments = new JSONArray();
            for (String item : photos) {
                JSONObject attachment = new JSONObject();
                attachment.put("url", item);

                attachments.put(attachment);
            }

            jsonObject.put("sysAttachList", attachments);

            jsonObject.put("schoolCode", schoolCode);
            jsonObject.put("updateIp", HttpValueUtils.getHttpIP(this));


        } catch (JSONException e) {
            e.printStackTrace();
        }

        marketPresenter.goodsEdit(this, jsonObject);
    }

    /**
     * 添加图片
     */
    private PopupWindow popupWindowPhoto;
    RelativeLayout rl_bg;

    /**
     * Builds the bottom popup once, with camera, gallery and close actions; any way of closing it
     * calls changeLight through the dismiss listener.
     */
    private void initPopupPhoto() {
        View view = View.inflate(this, R.layout.popu_photo, null);
        popupWindowPhoto = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置popu可触摸
        popupWindowPhoto.setTouchable(true);
        // Touches outside the popup do not close it; it closes from its own buttons.
        popupWindowPhoto.setOutsideTouchable(false);
        popupWindowPhoto.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        //设置动画
        popupWindowPhoto.setAnimationStyle(R.style.anim_menu_bottombar);

        RelativeLayout rl_popu;

        rl_popu = view.findViewById(R.id.rl_popu);

        TextView tv_way1 = view.findViewById(R.id.tv_way1);
        tv_way1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera needs camera and both storage permissions; takePhoto runs only when
                // all of them are granted.
                XXPermissions.with(PublicGoodsActivity.this)
                        .permission(Permission.CAMERA)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (!all) {
                                    return;
                                } else {
                                    takePhoto();
                                }
                            }
                        });

                // The popup closes right after the permission request starts, before any answer
                // arrives.
                popupWindowPhoto.dismiss();
            }
        });

        TextView tv_way2 = view.findViewById(R.id.tv_way2);
        tv_way2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery needs both storage permissions; the picker opens only when all are
                // granted.
                XXPermissions.with(PublicGoodsActivity.this)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (!all) {
                                    return;
                                } else {
                                    selectFromGalleryImage();
                                }
                            }
                        });
                popupWindowPhoto.dismiss();
            }
        });


        TextView tv_close = view.findViewById(R.id.tv_close);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Starts the camera only if some app can handle the capture intent, and asks it to write the
     * full image into a new file from ImageUtils.
     */
    private void takePhoto() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = ImageUtils.createImageFile(this);
            // photoPath must be saved before the camera starts because onActivityResult reads it
            // back after returning.
            photoPath = photoFile.getAbsolutePath();

            if (photoFile != null) {
                // The file is shared through the app's FileProvider authority as a content URI
                // that the camera app can write to.
                photoURI = FileProvider.getUriForFile(this,"com.company.schoolsv.fileprovider",photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Opens a chooser for images with multiple selection allowed; the results go to
     * onActivityResult under CHOOSE_IMAGE_CODE.
     */
    private void selectFromGalleryImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), CHOOSE_IMAGE_CODE);
    }

    private void changeDark() {
        rl_bg.setVisibility(View.VISIBLE);
    }

    private void changeLight() {
        rl_bg.setVisibility(View.GONE);
    }

    /**
     * Shows the photo popup anchored to the bottom of rl_root and shows the dim layer. When
     * isKeyOpen is set, SoftKeyboardUtil.showSoftKeyboard is called first.
     */
    private void showPopuPhoto() {
        if (isKeyOpen) {
            SoftKeyboardUtil.showSoftKeyboard(this);
        }
        popupWindowPhoto.showAtLocation((View) findViewById(R.id.rl_root), Gravity.BOTTOM, 0, 0);
        changeDark();
    }

    /**
     * Uploads one compressed camera image. The progress bar is shown through runOnUiThread, so
     * this may be called from a background callback.
     */
    public void comPic(String path) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ll_progress_bar.setVisibility(View.VISIBLE);
            }
        });

        // The empty suffix gives the object path for a single image; the batch version passes
        // ipIndex instead.
        String ossPath = ImageUtils.createPath(this, "image", "");
        OSSUtils.upload(HomeActivity.newIns.oss, ossPath, path, progress_bar, new OSSUtils.ResultCallBack() {
            @Override
            public void result(String url, String objectKey) {

                Log.e("显示图片数据", url);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_progress_bar.setVisibility(View.GONE);

                        // The URL is kept only while the add tile is last; otherwise the upload
                        // result is dropped from both list and photos.
                        if (list.get(list.size() - 1).isAdd()) {
                            list.add(0, new ImageBean(false, url));
                            photos.add(url);
                        }

                        adapter.notifyDataSetChanged();

                    }
                });
            }

            @Override
            public void error() {
                // Unlike the success path, the failure path changes the view without
                // runOnUiThread.
                ll_progress_bar.setVisibility(View.GONE);
                ToastUtils.showShortToast("上传失败");
            }
        });

    }

    public void comPic(List<GDImageBean> paths) {

        // Uploads run one at a time: each success bumps ipIndex and calls this method again, and
        // reaching the end resets ipIndex to 0 for the next batch. A failed file stops the chain:
        // its error callback resets ipIndex, hides the progress bar and shows the failure.
        if (ipIndex == paths.size()) {

            ipIndex = 0;
            tv_progress.setText("上传中......");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ll_progress_bar.setVisibility(View.GONE);
                }
            });

            return;
        }


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ll_progress_bar.setVisibility(View.VISIBLE);
                tv_progress.setText("上传中......");
            }
        });

        // Each bean's save path is where compression wrote its output, so the compressed file is
        // what gets uploaded.
        String path = paths.get(ipIndex).getmGDConfig().getSavePath();

        Log.e("显示上传的图片", path + "@@");

        // ipIndex is the suffix so that files in one batch get different object paths.
        String ossPath = ImageUtils.createPath(this, "image", ipIndex + "");

        OSSUtils.upload(HomeActivity.newIns.oss, ossPath, path, progress_bar, new OSSUtils.ResultCallBack() {
            @Override
            public void result(String url, String objectKey) {

                Log.e("显示图片数据" + ipIndex, url);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Same rule as the single upload: new images go in front and are kept only
                        // while the add tile is last.
                        if (list.get(list.size() - 1).isAdd()) {
                            list.add(0, new ImageBean(false, url));
                            photos.add(url);
                        }

                        adapter.notifyDataSetChanged();

                        // The next file starts only after this one's result is on the grid, on the
                        // UI thread; with three files the calls see ipIndex 0, 1, 2 and then 3,
                        // which ends the batch.
                        ipIndex++;

                        comPic(paths);
                    }
                });

            }

            @Override
            public void error() {
                // Resetting here lets the next batch start from its first file.
                ipIndex = 0;
                ll_progress_bar.setVisibility(View.GONE);
                ToastUtils.showShortToast("上传失败");
            }
        });


    }


    /**
     * Entry point for opening the photo popup, public so other code can trigger it.
     */
    public void startPutPic() {
        showPopuPhoto();
    }

    /**
     * Appends the add tile that marks the end of the image grid.
     */
    @Override
    protected void setData() {
        list.add(new ImageBean(true));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onEventBus(Object o) {

        // Handles three events: image deletion, school selection and a new location.
        if (o instanceof ImageDeleteEventBus) {

            ImageDeleteEventBus imageDelete=(ImageDeleteEventBus)o;

            // A full grid of nine images with no tile gets the tile back before the removal.
            // Example: nine images become nine plus the tile, then eight plus the tile after the
            // deletion.
            if (list.size() == 9 && !list.get(list.size() - 1).isAdd()) {
                list.add(new ImageBean(true));
            }

            // Removal matches the bean with equals, and photos loses the entry equal to its path;
            // an unknown bean changes nothing.
            if (list.contains(imageDelete.getImageBean())){
                list.remove(imageDelete.getImageBean());
                photos.remove(imageDelete.getImageBean().getPath());
            }

            adapter.notifyDataSetChanged();

        } else if (o instanceof CallPublicGoodsSchoolEventBus){
            // A chosen school replaces every address field and the coordinates, so the body then
            // follows the school rather than the saved or edited address.
            SchoolBean.RowsBean schoolBean=((CallPublicGoodsSchoolEventBus) o).getRowsBean();

            schoolName=schoolBean.getName();
            schoolCode=schoolBean.getCode();

            address = schoolBean.getAddress();
            cityCode = schoolBean.getCityCode();
            cityName = schoolBean.getCityName();

            latitude=schoolBean.getLatitude();
            longitude=schoolBean.getLongitude();

            provinceName = schoolBean.getProvinceName();
            provinceCode = schoolBean.getProvinceCode();

            areaCode = schoolBean.getAreaCode();
            areaName = schoolBean.getAreaName();


            tv_school.setText(schoolName);

        }else if (o instanceof LocationEventBus){
            // The coordinates are read back from preferences under "lat" and "long"; missing keys
            // give empty strings.
            latitude = SPUtil.getString(this, "lat", "");
            longitude = SPUtil.getString(this, "long", "");
        }

    }

    /**
     * Each of the three known calls finishes the screen; an unknown funName still closes the
     * loading state and posts the update, but the screen stays.
     */
    @Override
    public void success(String funName, BaseData baseData) {
        closeLoading();
        // The market tabs reload with the published or edited goods.
        EventBus.getDefault().post(new MarketUpdateEventBus());
        if (TextUtils.equals(funName, "recommend")) {
            finish();
        } else if (TextUtils.equals(funName, "goodsOld")) {
            finish();
        }else if (TextUtils.equals(funName, "goodsEdit")) {

            // Only an edit also posts GoodsUpdateEventBus.
            EventBus.getDefault().post(new GoodsUpdateEventBus());
            finish();
        }
    }

    /**
     * Closes the loading state so the form can be sent again; the message is shown only when it is
     * not empty.
     */
    @Override
    public void error(String funName, String msg) {

        closeLoading();

        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(msg);
        }
    }

    /**
     * Routes camera and gallery results. The camera result is compressed to one cache file and
     * uploaded by comPic(String); gallery results are turned into file paths, compressed as a
     * batch and uploaded by comPic(List). Cancelled results and gallery results without data are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            if (photoPath != null){

                // The compressed copy goes to the cache directory under the current time in
                // milliseconds, so photoPath itself is not overwritten.
                GDConfig gdConfig=new GDConfig()
                        .setmPath(photoPath)
                        .setSavePath(getApplicationContext().getCacheDir().getAbsolutePath()+"/"+System.currentTimeMillis());

                GDCompressC gdCompressC = new GDCompressC(this, gdConfig, new GDCompressImageListener() {
                    @Override
                    public void OnSuccess(String path) {
                        comPic(path);
                    }

                    @Override
                    public void OnError(int code, String msg) {

                    }
                });
            }

        }else if (requestCode == CHOOSE_IMAGE_CODE && resultCode==RESULT_OK && data!=null){
            ClipData clipData = data.getClipData();
            String imagePath = null;
            List<GDImageBean> imageBeans = new ArrayList<>();
            // Several picks come back in ClipData; a single pick usually comes back only in
            // getData, handled in the else branch.
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    //获取照片
                    Uri imageUri = clipData.getItemAt(i).getUri();
                    // Document URIs are resolved by authority: media documents through MediaStore,
                    // download documents by numeric id or through ImageUtils; any other authority
                    // gives an empty path.
                    if (DocumentsContract.isDocumentUri(this, imageUri)) {
                        String docId = DocumentsContract.getDocumentId(imageUri);
                        if ("com.android.providers.media.documents".equals(imageUri.getAuthority())) {
                            // A media document id has the form "type:number", for example
                            // "image:42", so the part after the colon is the MediaStore row id
                            // used in the selection.
                            String id = docId.split(":")[1];
                            String selection = MediaStore.Images.Media._ID + "=" + id;
                            imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                        } else if ("com.android.providers.downloads.documents".equals(imageUri.getAuthority())) {
                            // Numeric download ids name a public download; other ids (e.g.
                            // "msf:12" or "raw:/path" on recent platforms) are read through the
                            // URI.
                            if (TextUtils.isDigitsOnly(docId)) {
                                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                                imagePath = getImagePath(contentUri, null);
                            } else {
                                imagePath = ImageUtils.getRealPathFromURI(this, imageUri);
                            }
                        } else {
                            imagePath = "";
                        }
                    } else {
                        // URIs that are not documents go straight to
                        // ImageUtils.getRealPathFromURI.
                        imagePath = ImageUtils.getRealPathFromURI(this, imageUri);
                    }

                    // The loop index is appended to the time so that images in one pass get
                    // different save paths: time 1000 and index 2 give the name "10002".
                    GDImageBean bean = new GDImageBean(new GDConfig()
                            .setmPath(imagePath)
                            .setSavePath(getApplicationContext().getCacheDir().getAbsolutePath()+"/"+System.currentTimeMillis()+i)
                            .setChangeWH(true));
                    imageBeans.add(bean);
                }

                // Compression of the batch runs off the UI thread. comPic(List) is then called
                // from that thread and posts its view changes with runOnUiThread.
                Thread thread = new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        GDCompressImageS gdCompressIS = new GDCompressImageS(PublicGoodsActivity.this, imageBeans, new GDCompressImageSListener() {
                            @Override
                            public void OnSuccess(List<GDImageBean> imagebeans) {
                                // The compressed beans replace the originals so that comPic reads
                                // each output save path.
                                imageBeans.clear();
                                imageBeans.addAll(imagebeans);
                                comPic(imageBeans);
                            }
                            @Override
                            public void OnError(List<GDImageBean> imagebeans) {

                            }
                        });
                    }
                };

                thread.start();

            } else {  //如果只选择了一张图片
                // A single pick is also resolved by URI scheme: content URIs go through
                // getImagePath, file URIs use their path directly.
                Uri imageUri = data.getData();

                if (DocumentsContract.isDocumentUri(this, imageUri)) {
                    String docId = DocumentsContract.getDocumentId(imageUri);
                    if ("com.android.providers.media.documents".equals(imageUri.getAuthority())) {
                        String id = docId.split(":")[1];
                        String selection = MediaStore.Images.Media._ID + "=" + id;
                        imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                    } else if ("com.android.providers.downloads.documents".equals(imageUri.getAuthority())) {
                        if (TextUtils.isDigitsOnly(docId)) {
                            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                            imagePath = getImagePath(contentUri, null);
                        } else {
                            imagePath = ImageUtils.getRealPathFromURI(this, imageUri);
                        }
                    }
                } else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
                    imagePath = getImagePath(imageUri, null);
                } else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
                    imagePath = imageUri.getPath();
                }
                Log.e("xianshi ",imagePath + "");
                GDImageBean bean = new GDImageBean(new GDConfig()
                        .setmPath(imagePath)
                        .setSavePath(getApplicationContext().getCacheDir().getAbsolutePath()+"/"+System.currentTimeMillis())
                        .setChangeWH(true));
                imageBeans.add(bean);

                // Unlike the multi-pick branch, this compression is started on the calling thread.
                GDCompressImageS gdCompressIS = new GDCompressImageS(this, imageBeans, new GDCompressImageSListener() {
                    @Override
                    public void OnSuccess(List<GDImageBean> imagebeans) {
                        imageBeans.clear();
                        imageBeans.addAll(imagebeans);
                        comPic(imageBeans);
                    }
                    @Override
                    public void OnError(List<GDImageBean> imagebeans) {

                    }
                });
            }
        }
    }
    /**
     * Looks up the file path stored in the DATA column of the first row the query returns; the
     * result is null when there is no cursor or no row.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }
}
