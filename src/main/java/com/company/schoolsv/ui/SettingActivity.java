/*
 * Builds a settings screen whose rows either flip local switches, open other screens, manage the
 * cache, or call OtherPresenter for an update check and for logout. Presenter results return to
 * success() by tag. An "upgrade" result can open an update dialog. Confirming the dialog requests
 * the install permission, downloads the APK through OSSUtils and hands the file to the system
 * installer. A logout result clears the stored preferences and posts LoginOutEventBus, and the
 * activity also closes itself when it receives that event.
 */
package com.company.schoolsv.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseActivity;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.bean.UpdateBean;
import com.company.schoolsv.bean.event.LoginOutEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.other.IOtherView;
import com.company.schoolsv.mvp.other.OtherPresenter;
import com.company.schoolsv.utils.CacheDataManager;
import com.company.schoolsv.utils.OSSUtils;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.company.schoolsv.utils.VersionUtils;
import com.company.schoolsv.view.MessageDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity implements IOtherView {
    ImageView iv_back, iv_switch, iv_recommend_switch;
    /**
     * In the shown code both switches live only in these fields, so each new screen starts with
     * messages off and recommendations on.
     */
    boolean isOpen = false, isRecommendOpen = true;
    RelativeLayout rl_message, rl_grcx, rl_ysxy, rl_fwtk, rl_clear, rl_update, rl_loginout, rl_recommend, rl_cancellation;
    TextView tv_cache, tv_version;
    OtherPresenter otherPresenter = new OtherPresenter(this);
    LinearLayout ll_progress_bar;
    ProgressBar progress_bar;
    MessageDialog messageDialog = new MessageDialog();
    /**
     * Holds the most recently built update dialog, which is rebuilt for each "upgrade" result.
     */
    Dialog dialogUpdate = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void setData() {

    }

    @Override
    protected void onEventBus(Object object) {
        // Closes this screen on any logout event, including the one this activity posts from
        // success().
        if (object instanceof LoginOutEventBus) {
            finish();
        }
    }

    @Override
    protected void setView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_progress_bar = findViewById(R.id.ll_progress_bar);
        progress_bar = findViewById(R.id.progress_bar);
        iv_switch = findViewById(R.id.iv_switch);
        if (isOpen) {
            iv_switch.setImageDrawable(getResources().getDrawable(R.drawable.switch_open));
        } else {
            iv_switch.setImageDrawable(getResources().getDrawable(R.drawable.switch_close));
        }
        rl_message = findViewById(R.id.rl_message);
        rl_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is set to the opposite state before the flag flips. For example, when
                // isOpen is true the close icon is shown and isOpen becomes false.
                if (isOpen) {
                    iv_switch.setImageDrawable(getResources().getDrawable(R.drawable.switch_close));
                } else {
                    iv_switch.setImageDrawable(getResources().getDrawable(R.drawable.switch_open));
                }
                isOpen = !isOpen;
            }
        });

        rl_grcx = findViewById(R.id.rl_grcx);
        rl_grcx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile opens only for a logged-in user; everyone else goes to the login
                // screen.
                if (BaseApplication.newIns.isLogin) {
                    startActivity(new Intent(SettingActivity.this, UserInfoActivity.class));
                } else {
                    startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                }
            }
        });

        rl_ysxy = findViewById(R.id.rl_ysxy);
        rl_ysxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both agreement rows open the same activity and differ only in the "type" extra,
                // "ysxy" here and "fwtk" below.
                startActivity(new Intent(SettingActivity.this, AgrementActivity.class).putExtra("type", "ysxy"));
            }
        });

        rl_fwtk = findViewById(R.id.rl_fwtk);
        rl_fwtk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, AgrementActivity.class).putExtra("type", "fwtk"));
            }
        });

        tv_cache = findViewById(R.id.tv_cache);
        // The cache size is read inside try, so on an exception the label keeps its layout text
        // and the screen still opens.
        try {
            tv_cache.setText(CacheDataManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        rl_clear = findViewById(R.id.rl_clear);
        rl_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is set to "0MB" directly after clearing rather than being measured
                // again.
                CacheDataManager.clearAllCache(SettingActivity.this);
                tv_cache.setText("0MB");
            }
        });

        rl_update = findViewById(R.id.rl_update);
        rl_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result arrives in success() with tag "upgrade" and is passed to
                // showUpdate().
                otherPresenter.upgrade(SettingActivity.this);
            }
        });
        tv_version = findViewById(R.id.tv_version);
        // The version label is the APK version name with a "V" prefix.
        tv_version.setText("V" + VersionUtils.getApkName(this));

        rl_loginout = findViewById(R.id.rl_loginout);
        rl_loginout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity finishes right after sending the logout request and does not wait
                // for the result.
                otherPresenter.logout(SettingActivity.this);
                finish();
            }
        });

        rl_recommend = findViewById(R.id.rl_recommend);
        iv_recommend_switch = findViewById(R.id.iv_recommend_switch);
        rl_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecommendOpen) {
                    iv_recommend_switch.setImageDrawable(getResources().getDrawable(R.drawable.switch_close));
                } else {
                    iv_recommend_switch.setImageDrawable(getResources().getDrawable(R.drawable.switch_open));
                }
                isRecommendOpen = !isRecommendOpen;
            }
        });
        rl_cancellation = findViewById(R.id.rl_cancellation);
        rl_cancellation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, CancellationFirstActivity.class));
            }
        });
    }

    @Override
    public void success(String tag, BaseData object) {
        if (TextUtils.equals(tag, "upgrade")) {
            showUpdate((UpdateBean) object);
        } else if (TextUtils.equals(tag,"logout")){
            // Clears every stored preference before broadcasting the logout, so screens reacting
            // to the event see empty local data.
            SPUtil.clear(this);
            EventBus.getDefault().post(new LoginOutEventBus());
            finish();
        }
    }

    @Override
    public void error(String tag, String msg) {
        // Hides any loading indicator and shows a toast only when the message is non-empty.
        closeLoading();
        if (!TextUtils.isEmpty(msg)){
            ToastUtils.showShortToast(msg);
        }
    }

    private void showUpdate(UpdateBean updateBean) {
        // The message joins the server's version name with a suffix chosen by type: type 2 gets
        // one suffix, every other type gets the other.
        dialogUpdate = new AlertDialog.Builder(this).setTitle("更新").setMessage("发现新版本" + updateBean.getData().getVersionName() + (updateBean.getData().getType() == 2 ? " 请升级" : ",是否更新"))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XXPermissions.with(SettingActivity.this)
                                .permission("android.permission.REQUEST_INSTALL_PACKAGES")
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        // Continues only when all requested permissions were
                                        // granted; a partial grant does nothing.
                                        if (!all) {
                                            return;
                                        }
                                        update(updateBean);
                                    }
                                });
                    }
                }).create();
        // For type 2 the dialog cannot be cancelled, so the back key or an outside tap cannot
        // dismiss it and only the positive button remains.
        if (updateBean.getData().getType() == 2) {
            dialogUpdate.setCancelable(false);
        }
        // Shown only when the server's versionCode is greater than the installed one, so 12
        // against 11 shows the dialog and 11 against 11 does not. The isShowing check keeps it
        // from being shown twice.
        if (updateBean.getData().getVersionCode() > VersionUtils.getVersionCode(SettingActivity.this)) {
            if (!dialogUpdate.isShowing()) {
                dialogUpdate.show();
            }
        }
    }

    private void update(UpdateBean updateBean) {
        // Downloads from the APK URL using the oss client held by HomeActivity.newIns. The result
        // callback's thread is not guaranteed, so the toast and the installer launch are posted to
        // the UI thread.
        OSSUtils.downLoad(this, HomeActivity.newIns.oss, updateBean.getData().getApkUrl(), null, new OSSUtils.ResultFileCallBack() {
            @Override
            public void result(File file, String errorMessage) {
                SettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast("下载完成");
                        Log.e("显示状态", "下载完成");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Needed because the installer may start in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri contentUri = FileProvider.getUriForFile(SettingActivity.this, "com.company.schoolsv.fileprovider", file);
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        } else {
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        }
                        // If no activity can handle the install intent, the exception is only
                        // printed.
                        try {
                            SettingActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void error() {
                // A download failure shows a toast, and the screen stays as it was.
                ToastUtils.showShortToast("下载失败");
            }
        });
    }
}
