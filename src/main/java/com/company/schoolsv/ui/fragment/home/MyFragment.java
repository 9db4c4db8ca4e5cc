/*
 * Shows the user's profile page: name, school, signature, four counters, avatar, background and a
 * three-column grid of their short videos, plus buttons that open the follow, fan, favourite,
 * publication, product and settings screens. When BaseApplication.newIns.isLogin is set, the views
 * are first filled from values cached through SPUtil and then refreshed from the network.
 * UserPresenter and VideoPresenter report back through success and error, and the two results are
 * told apart by the tags "userInfo" and "myVideo". A user-info result also calls questData, so the
 * video grid reloads after each profile load. EventBus events update the same views on profile
 * change, logout and video change, and the pull-to-refresh layout reloads the first page.
 */
package com.company.schoolsv.ui.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.base.BaseFragment;
import com.company.schoolsv.bean.MyUserBean;
import com.company.schoolsv.bean.MyVideoBean;
import com.company.schoolsv.bean.event.LoginOutEventBus;
import com.company.schoolsv.bean.event.UserInfoEventBus;
import com.company.schoolsv.bean.event.updateData.MyUpdateEventBus;
import com.company.schoolsv.mvp.base.BaseData;
import com.company.schoolsv.mvp.user.IUserView;
import com.company.schoolsv.mvp.user.UserPresenter;
import com.company.schoolsv.mvp.video.IVideoView;
import com.company.schoolsv.mvp.video.VideoPresenter;
import com.company.schoolsv.ui.AttentionActivity;
import com.company.schoolsv.ui.CollectActivity;
import com.company.schoolsv.ui.FansActivity;
import com.company.schoolsv.ui.LoginActivity;
import com.company.schoolsv.ui.MyPublicActivity;
import com.company.schoolsv.ui.ProductMoreActivity;
import com.company.schoolsv.ui.SettingActivity;
import com.company.schoolsv.ui.UserInfoActivity;
import com.company.schoolsv.ui.adapter.MyVideoAdapter;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.ToastUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the view for both presenters. Every network result arrives in success or error, and
 * success only acts on the tags "myVideo" and "userInfo"; any other tag is ignored.
 */
public class MyFragment extends BaseFragment implements IVideoView, IUserView {

    /**
     * Entry points to the list screens. ll_all and ll_dongtai both open MyPublicActivity with type
     * 0, ll_haowu with 1 and ll_ershou with 2.
     */
    LinearLayout ll_all, ll_haowu, ll_ershou, ll_dongtai, ll_shoucang, ll_fans, ll_guanzhu;
    View view;
    RecyclerView rcv;
    SmartRefreshLayout video_sr;
    /**
     * Handed to MyVideoAdapter when the adapter is built; success and the logout branch change it
     * in place and then call notifyDataSetChanged.
     */
    List<MyVideoBean.RowsBean> list = new ArrayList<>();
    MyVideoAdapter adapter;

    TextView tv_unlogin, tv_guanzhu_v, tv_fensi_v, tv_dianzan_v, tv_shoucang_v, tv_my_name, tv_school, tv_content, tv_zuopin, tv_more;
    ImageView iv_my_header, iv_sex, iv_bg;
    private ImageView iv_more, iv_my_more;
    NestedScrollView nsv;
    RelativeLayout rl_top, rl_name;
    /**
     * Re-read from SPUtil on every resume or show; an empty value means no stored user, and the
     * requests are then skipped.
     */
    String userId = "";
    /**
     * Page index sent with each myVideo request. success clears the list only when this is 1, so
     * any other value would append; the refresh listener sets it back to 1.
     */
    int pageNum = 1;
    /**
     * Passed to the presenter as text; success still keeps at most six rows of any page.
     */
    String pageSize = "10";
    /**
     * Built at field initialisation with this fragment as their view, so results can come back
     * before or after onCreateView has run.
     */
    VideoPresenter videoPresenter = new VideoPresenter(this);
    UserPresenter userPresenter = new UserPresenter(this);

    public MyFragment() {
        // Required empty public constructor
    }

    /**
     * Installs process-wide default header and footer creators on SmartRefreshLayout, which apply
     * to layouts created afterwards without their own header or footer. Because onCreate runs
     * before onCreateView, video_sr inflated there already picks them up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.white, R.color.unselect);//全局设置主题颜色
                return new ClassicsHeader(context);//指定为经典Header
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    @Override
    protected void setData() {

    }

    /**
     * Called when the fragment is shown or hidden by a transaction, which does not trigger
     * onResume, so switching back to this tab reloads the profile here. Only user info is
     * requested; the video list follows because the "userInfo" branch of success calls questData.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            hideBar();
            userId = SPUtil.getString(getActivity(), "userId", "");
            if (!TextUtils.isEmpty(userId)) {
                userPresenter.userInfo(getActivity(), userId);
            }
        }
    }

    /**
     * Requests both profile and videos when a user id is stored. The "userInfo" result calls
     * questData again, so the video list is requested by both paths.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideBar();
        userId = SPUtil.getString(getActivity(), "userId", "");
        if (!TextUtils.isEmpty(userId)) {
            userPresenter.userInfo(getActivity(), userId);
            videoPresenter.myVideo(getActivity(), "", pageNum, pageSize);
        }
    }

    /**
     * The view field must be assigned before setView, because every lookup there goes through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my, container, false);
        setView();
        return view;
    }

    private void setView() {
        // Paired with the unregister in onDestroyView, so each created view registers once; as
        // onEvent is sticky, events posted earlier are delivered to it on registration.
        EventBus.getDefault().register(this);
        iv_bg = view.findViewById(R.id.iv_bg);
        nsv = view.findViewById(R.id.nsv);
        rl_top = view.findViewById(R.id.rl_my_top);
        tv_unlogin = view.findViewById(R.id.tv_unlogin);
        // The login prompt, the avatar and the name row share one rule: a logged-in user goes to
        // UserInfoActivity, anyone else to LoginActivity.
        tv_unlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BaseApplication.newIns.isLogin) {
                    getActivity().startActivity(new Intent(getActivity(), UserInfoActivity.class));
                } else {
                    Log.e("ffsfafs", "000000");
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                }

            }
        });
        tv_my_name = view.findViewById(R.id.tv_my_name);
        iv_sex = view.findViewById(R.id.iv_sex);
        tv_school = view.findViewById(R.id.tv_school);
        tv_content = view.findViewById(R.id.tv_content);
        tv_guanzhu_v = view.findViewById(R.id.tv_guanzhu_v);
        tv_fensi_v = view.findViewById(R.id.tv_fensi_v);
        tv_dianzan_v = view.findViewById(R.id.tv_dianzan_v);
        tv_shoucang_v = view.findViewById(R.id.tv_shoucang_v);
        iv_my_header = view.findViewById(R.id.iv_my_header);
        iv_my_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BaseApplication.newIns.isLogin) {
                    getActivity().startActivity(new Intent(getActivity(), UserInfoActivity.class));
                } else {
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        rl_name = view.findViewById(R.id.rl_name);
        rl_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BaseApplication.newIns.isLogin) {
                    getActivity().startActivity(new Intent(getActivity(), UserInfoActivity.class));
                } else {
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        iv_more = view.findViewById(R.id.iv_more);
        // Unlike the other entry points, both settings buttons open SettingActivity whether or not
        // the user is logged in.
        iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });
        iv_my_more = view.findViewById(R.id.iv_my_more);
        iv_my_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });
        ll_guanzhu = view.findViewById(R.id.ll_guanzhu);
        ll_guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BaseApplication.newIns.isLogin) {
                    getActivity().startActivity(new Intent(getActivity(), AttentionActivity.class));
                } else {
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        ll_fans = view.findViewById(R.id.ll_fans);
        ll_fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BaseApplication.newIns.isLogin) {
                    getActivity().startActivity(new Intent(getActivity(), FansActivity.class));
                } else {
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        ll_shoucang = view.findViewById(R.id.ll_shoucang);
        ll_shoucang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BaseApplication.newIns.isLogin) {
                    getActivity().startActivity(new Intent(getActivity(), CollectActivity.class));
                } else {
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        ll_all = view.findViewById(R.id.ll_all);
        ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BaseApplication.newIns.isLogin) {
                    getActivity().startActivity(new Intent(getActivity(), MyPublicActivity.class).putExtra("type", 0));
                } else {
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        ll_haowu = view.findViewById(R.id.ll_haowu);
        ll_haowu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BaseApplication.newIns.isLogin) {
                    getActivity().startActivity(new Intent(getActivity(), MyPublicActivity.class).putExtra("type", 1));
                } else {
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        ll_ershou = view.findViewById(R.id.ll_ershou);
        ll_ershou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BaseApplication.newIns.isLogin) {
                    getActivity().startActivity(new Intent(getActivity(), MyPublicActivity.class).putExtra("type", 2));
                } else {
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        ll_dongtai = view.findViewById(R.id.ll_dongtai);
        ll_dongtai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BaseApplication.newIns.isLogin) {
                    getActivity().startActivity(new Intent(getActivity(), MyPublicActivity.class).putExtra("type", 0));
                } else {
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        tv_zuopin = view.findViewById(R.id.tv_zuopin);
        video_sr = view.findViewById(R.id.video_sr);
        // The spinner is closed at once instead of when data arrives. Resetting pageNum to 1 makes
        // success replace the grid rather than append to it; when logged out nothing is requested
        // and the grid keeps its rows.
        video_sr.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                video_sr.finishRefresh();
                pageNum = 1;
                if (BaseApplication.newIns.isLogin) {
                    questData();
                }
            }
        });

        rcv = view.findViewById(R.id.rcv);
        // Three columns; since success keeps at most six rows, the grid shows no more than two
        // rows.
        rcv.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new MyVideoAdapter(getActivity(), list);
        rcv.setAdapter(adapter);
        // The top bar starts fully transparent, and the scroll listener below fades it in over the
        // background image.
        rl_top.setAlpha(0);
        nsv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The background's height sets the end of the fade: up to 50 px of scroll the bar
                // is invisible, beyond the image height it is opaque, and in between alpha grows
                // linearly.
                int height = iv_bg.getHeight();
                // 设置透明度渐变
                if (nsv.getScrollY() <= 50) {
                    rl_top.setAlpha(0.0f);
                } else if (nsv.getScrollY() > height) {
                    rl_top.setAlpha(1.0f);
                } else {
                    // Integer arithmetic, so alpha moves in 1/255 steps. Example: height 550 and
                    // scrollY 300 give (300 - 50) * 255 / (550 - 50) = 63750 / 500 = 127, and 127
                    // / 255f is about 0.498.
                    int alpha = (nsv.getScrollY() - 50) * 255 / (height - 50);
                    rl_top.setAlpha(alpha / 255f);
                }
            }
        });
        tv_more = view.findViewById(R.id.tv_more);
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BaseApplication.newIns.isLogin) {
                    getActivity().startActivity(new Intent(getActivity(), ProductMoreActivity.class));
                } else {
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        // Fills the page from cached values so it is not blank while the network request runs; a
        // later "userInfo" result or UserInfoEventBus overwrites these views.
        if (BaseApplication.newIns.isLogin) {
            String imageResult = SPUtil.getString(getActivity(), "imageResult", "");
            // The default header drawable is shown while loading, for a null model and on load
            // failure, then cropped to a circle like the network avatar.
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.default_header2).fallback(R.drawable.default_header2).error(R.drawable.default_header2);
            Glide.with(getActivity()).load(imageResult).apply(requestOptions).transform(new CircleCrop()).into(iv_my_header);
            tv_unlogin.setVisibility(View.GONE);
            tv_my_name.setText(SPUtil.getString(getActivity(), "nickName", ""));
            // "sex" is stored as text, "0" for boy; a missing entry shows the boy icon.
            if (TextUtils.equals(SPUtil.getString(getActivity(), "sex", "0"), "0")) {
                iv_sex.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.boy));
            } else {
                iv_sex.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.girl));
            }
            tv_school.setText(SPUtil.getString(getActivity(), "schoolName", "账户名称"));
            tv_content.setText(SPUtil.getString(getActivity(), "userContent", "学校：编辑学校"));
            // Counters are cached as strings; a missing key shows empty text, whereas the logout
            // branch writes "0".
            String starCount = SPUtil.getString(getActivity(), "starCount", "");
            String followCount = SPUtil.getString(getActivity(), "followCount", "");
            String fansCount = SPUtil.getString(getActivity(), "fansCount", "");
            String favoriteCount = SPUtil.getString(getActivity(), "favoriteCount", "");
            tv_guanzhu_v.setText(followCount);
            tv_fensi_v.setText(fansCount);
            tv_dianzan_v.setText(starCount);
            tv_shoucang_v.setText(favoriteCount);
            RequestOptions bgOptions = new RequestOptions().placeholder(R.drawable.default_bg).fallback(R.drawable.default_bg).error(R.drawable.default_bg);
            Glide.with(getActivity()).load(getActivity()).load(SPUtil.getString(getActivity(), "backgroud", "")).apply(bgOptions).into(iv_bg);
            // Video loading starts only in the logged-in branch; when logged out the grid stays
            // empty until an event or a resume with a stored user id.
            questData();
        } else {
            // Logged out, only the login prompt is switched on; the other views keep the values
            // from the layout.
            tv_unlogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always asks for page pageNum with pageSize and an empty second argument; the result comes
     * back to success under the tag "myVideo".
     */
    private void questData() {
        videoPresenter.myVideo(getActivity(), "", pageNum, pageSize);
    }

    /**
     * Matches the register in setView; without it the bus would keep this fragment and call
     * onEvent after its views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Declared for Object, so it receives every event type posted on the bus, sticky ones
     * included, on the main thread, and picks its work by instanceof; unmatched types are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Object bean) {
        // Mirrors the "userInfo" branch of success, so a change to one needs the same change in
        // the other. An empty nickname or school name falls back to the placeholder texts.
        if (bean instanceof UserInfoEventBus) {
            MyUserBean myUserBean = ((UserInfoEventBus) bean).getMyUserBean();
            tv_unlogin.setVisibility(View.GONE);
            if (TextUtils.isEmpty(myUserBean.getNickName())) {
                tv_my_name.setText("账户名称");
            } else {
                tv_my_name.setText(myUserBean.getNickName());
            }
            if (TextUtils.isEmpty(myUserBean.getSchoolName())) {
                tv_school.setText("学校：编辑学校");
            } else {
                tv_school.setText(myUserBean.getSchoolName());
            }
            tv_content.setText(myUserBean.getSignInfo());
            tv_guanzhu_v.setText(myUserBean.getFollowCount());
            tv_fensi_v.setText(myUserBean.getFansCount());
            tv_dianzan_v.setText(myUserBean.getStarCount());
            tv_shoucang_v.setText(myUserBean.getFavoriteCount());
            // Storing the server's sex value keeps the cached check in setView in step the next
            // time the view is created.
            SPUtil.setString(getActivity(), "sex", myUserBean.getSex());
            if (TextUtils.equals(myUserBean.getSex(), "0")) {
                iv_sex.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.boy));
            } else {
                iv_sex.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.girl));
            }
            RequestOptions options = new RequestOptions().placeholder(R.drawable.default_header2).fallback(R.drawable.default_header2).error(R.drawable.default_header2);
            Glide.with(getActivity()).load(myUserBean.getAvatar()).apply(options).transform(new CircleCrop()).into(iv_my_header);
            RequestOptions bgOptions = new RequestOptions().placeholder(R.drawable.default_bg).fallback(R.drawable.default_bg).error(R.drawable.default_bg);
            Glide.with(getActivity()).load(myUserBean.getBackground()).apply(bgOptions).into(iv_bg);
            // Reloads the video grid for the profile just shown, using the current pageNum.
            questData();
        } else if (bean instanceof LoginOutEventBus) {
            tv_unlogin.setVisibility(View.VISIBLE);
            tv_my_name.setText("账户名称");
            tv_school.setText("学校：编辑学校");
            tv_content.setText("");
            tv_guanzhu_v.setText("0");
            tv_fensi_v.setText("0");
            tv_dianzan_v.setText("0");
            tv_shoucang_v.setText("0");
            iv_my_header.setImageDrawable(getActivity().getDrawable(R.drawable.default_header));
            iv_bg.setImageDrawable(getActivity().getDrawable(R.drawable.default_bg));
            list.clear();
            adapter.notifyDataSetChanged();
            tv_zuopin.setText("短视频");
        } else if (bean instanceof MyUpdateEventBus) {
            video_sr.autoRefresh();
        }
    }


    /**
     * Both branches cast data to the bean type that matches the tag, so a tag must always arrive
     * with its own bean class.
     */
    @Override
    public void success(String tag, BaseData data) {
        if (TextUtils.equals(tag, "myVideo")) {
            MyVideoBean bean = (MyVideoBean) data;
            // Page 1 replaces the grid; any other page is appended to what is already shown.
            if (pageNum == 1) {
                list.clear();
            }
            // The label shows the server's total, not the number of rows kept: a total of 14 gives
            // "短视频 14", while a total of 0 shows the bare label.
            if (bean.getTotal() == 0) {
                tv_zuopin.setText("短视频");
            } else {
                tv_zuopin.setText("短视频 " + bean.getTotal());
            }
            // Keeps at most six rows of the page: 10 rows add the first 6, and 4 rows add all 4.
            if (bean.getRows().size() > 6) {
                for (int i = 0; i < 6; i++) {
                    list.add(bean.getRows().get(i));
                }
            } else {
                list.addAll(bean.getRows());
            }
            adapter.notifyDataSetChanged();
        } else if (TextUtils.equals(tag, "userInfo")) {
            MyUserBean myUserBean = (MyUserBean) data;
            tv_unlogin.setVisibility(View.GONE);
            if (TextUtils.isEmpty(myUserBean.getNickName())) {
                tv_my_name.setText("账户名称");
            } else {
                tv_my_name.setText(myUserBean.getNickName());
            }
            if (TextUtils.isEmpty(myUserBean.getSchoolName())) {
                tv_school.setText("学校：编辑学校");
            } else {
                tv_school.setText(myUserBean.getSchoolName());
            }
            tv_content.setText(myUserBean.getSignInfo());
            tv_guanzhu_v.setText(myUserBean.getFollowCount());
            tv_fensi_v.setText(myUserBean.getFansCount());
            tv_dianzan_v.setText(myUserBean.getStarCount());
            tv_shoucang_v.setText(myUserBean.getFavoriteCount());
            SPUtil.setString(getActivity(), "sex", myUserBean.getSex());
            if (TextUtils.equals(myUserBean.getSex(), "0")) {
                iv_sex.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.boy));
            } else {
                iv_sex.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.girl));
            }
            RequestOptions options = new RequestOptions().placeholder(R.drawable.default_header2).fallback(R.drawable.default_header2).error(R.drawable.default_header2);
            Glide.with(getActivity()).load(myUserBean.getAvatar()).apply(options).transform(new CircleCrop()).into(iv_my_header);
            RequestOptions bgOptions = new RequestOptions().placeholder(R.drawable.default_bg).fallback(R.drawable.default_bg).error(R.drawable.default_bg);
            Glide.with(getActivity()).load(myUserBean.getBackground()).apply(bgOptions).into(iv_bg);
            questData();
        }
    }

    /**
     * Shows the message as a short toast only when it is non-empty; views stay unchanged, so
     * cached or earlier values remain on screen.
     */
    @Override
    public void error(String tag, String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShortToast(message);
        }
    }
}
