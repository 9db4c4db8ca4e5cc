/*
 * Binds each item of a full-page short-video list: the uploader's avatar, school and name, a
 * collapsible description, the star, comment and favorite counts, a follow button and a lazily set
 * up video player. Taps on follow, favorite, star, message and share go to HomeActivity, along
 * with the item's bean and the views to update, but only when the adapter's context is a
 * HomeActivity. The bean list is the shared state: binding reads its flags, and the description
 * toggle writes its open flag back. A full bind sets everything and ends with player setup, while
 * a bind with payloads refreshes only a few views.
 */
package com.company.schoolsv.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.bean.VideoBean;
import com.company.schoolsv.ui.HomeActivity;
import com.company.schoolsv.ui.LoginActivity;
import com.company.schoolsv.ui.UserDetailsActivity;
import com.company.schoolsv.utils.SPUtil;
import com.company.schoolsv.utils.TextUtils;
import com.company.schoolsv.view.SchoolSVCoverVideo;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import java.util.List;

/**
 * 短视频adapter
 */
public class ShortVideoExoPlayAdapter extends RecyclerView.Adapter<ShortVideoExoPlayAdapter.RecyclerHolder> {

    /**
     * Inside the anonymous click listeners `this` is the listener, so this field is how the follow
     * handler receives the adapter itself.
     */
    private ShortVideoExoPlayAdapter adapter = this;
    private Context context;
    /**
     * Kept by reference, so item count and every bind read the caller's current list.
     */
    private List<VideoBean.DataBean> videoBeans;

    public ShortVideoExoPlayAdapter(Context context, List<VideoBean.DataBean> videoBeans) {
        this.context = context;
        this.videoBeans = videoBeans;
    }


    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerHolder holder, final int position) {
        // Every listener below captures this bean, so a tap acts on the item bound at that time
        // until the holder is fully bound again.
        final VideoBean.DataBean vb = videoBeans.get(position);
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_header)
                .fallback(R.drawable.default_header)
                .error(R.drawable.default_header);

        // The same default header image shows while loading, when the avatar URL is null and when
        // loading fails; the loaded image is cropped to a circle.
        Glide.with(context).load(vb.getSysUser().getAvatar()).apply(options).transform(new CircleCrop()).into(holder.iv_header);
        //初始化学校
        holder.tv_school.setText(vb.getXySchool().getName());
        holder.tv_user.setText("@ " + vb.getSysUser().getNickName());
        //简介判断是否为全文/收起
        holder.tv_user_desc.setText(vb.getContent());
        // Line count is only known after layout, so the check waits for the first pre-draw after
        // the text is set.
        ViewTreeObserver treeObserver = holder.tv_user_desc.getViewTreeObserver();
        treeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the check runs once per bind rather than before every frame;
                // returning true lets the frame draw.
                holder.tv_user_desc.getViewTreeObserver().removeOnPreDrawListener(this);
                // More than 3 lines shows the toggle, and the lines and its label follow the bean's
                // stored state. Text of 3 lines or fewer hides it and keeps the current max lines.
                if (holder.tv_user_desc.getLineCount() > 3) {
                    holder.tv_chakan.setVisibility(View.VISIBLE);
                    holder.tv_user_desc.setMaxLines(vb.isOpen() ? 100 : 3);
                    holder.tv_chakan.setText(vb.isOpen() ? "收起" : "展开");
                } else {
                    holder.tv_chakan.setVisibility(View.GONE);
                }
                return true;
            }
        });

        // The toggle reads the bean's flag, applies the opposite state (3 lines with 展开, or 100
        // lines with 收起), then flips the flag, so a later full bind of this item shows what the
        // user last chose.
        holder.tv_chakan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vb.isOpen()) {
                    holder.tv_user_desc.setMaxLines(3);
                    holder.tv_chakan.setText("展开");
                } else {
                    holder.tv_user_desc.setMaxLines(100);
                    holder.tv_chakan.setText("收起");
                }
                vb.setOpen(!vb.isOpen());
            }
        });
        //初始化点赞评论收藏数量
        holder.tv_dianzan.setText(TextUtils.getNum(vb.getXyTargetCount().getStarCount()));
        holder.tv_pinglun.setText(TextUtils.getNum(vb.getXyTargetCount().getCommentCount()));

        holder.tv_shoucang.setText(TextUtils.getNum(vb.getXyTargetCount().getFavoriteCount()));

        // The follow button is hidden when the video's userId equals the stored userId or the
        // viewer already follows the uploader, and shown in every other case.
        String userId = SPUtil.getString(context, "userId", "");
        if (android.text.TextUtils.equals(vb.getUserId(), userId)) {
            holder.iv_guanzhu.setVisibility(View.GONE);
        } else {
            if (vb.isCurrentFollow()) {
                holder.iv_guanzhu.setVisibility(View.GONE);

            } else {
                holder.iv_guanzhu.setVisibility(View.VISIBLE);

            }
        }
        // The activity receives the bean, this button, the whole list and this adapter; with any
        // other context the tap does nothing.
        holder.iv_guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof HomeActivity) {
                    ((HomeActivity) context).follow(vb, holder.iv_guanzhu, videoBeans, adapter);
                }

            }
        });

        // The favorite tap hands the activity the bean with its count text and icon view.
        holder.ll_shoucang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof HomeActivity) {
                    ((HomeActivity) context).collect(vb, holder.tv_shoucang, holder.iv_shoucang);
                }
            }
        });

        // The favorite icon mirrors the bean's flag at bind time.
        if (vb.isCurrentFavorite()) {
            holder.iv_shoucang.setImageDrawable(context.getResources().getDrawable(R.drawable.shoucang_s));

        } else {
            holder.iv_shoucang.setImageDrawable(context.getResources().getDrawable(R.drawable.shoucang_us));

        }

        // The star tap passes its count text and icon view plus the constant 1 as the last
        // argument.
        holder.ll_dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof HomeActivity) {
                    ((HomeActivity) context).admire(vb, holder.tv_dianzan, holder.iv_dianzan, 1);
                }
            }
        });
        if (vb.isCurrentStar()) {
            holder.iv_dianzan.setImageDrawable(context.getResources().getDrawable(R.drawable.dianzan_s));
        } else {
            holder.iv_dianzan.setImageDrawable(context.getResources().getDrawable(R.drawable.dianzan_us));
        }
        // When not logged in, only the login screen opens; otherwise user details open with the
        // uploader's userId and current follow flag as extras.
        holder.ll_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!BaseApplication.newIns.isLogin) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                context.startActivity(new Intent(context, UserDetailsActivity.class).putExtra("userId", vb.getUserId()).putExtra("isFollow", vb.isCurrentFollow()));


            }
        });

        holder.ll_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (context instanceof HomeActivity) {
                    ((HomeActivity) context).startMessage(vb);

                }
            }
        });

        holder.ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (context instanceof HomeActivity) {
                    ((HomeActivity) context).startShare();

                }
            }
        });
        // Player setup runs last, for the same position as the rest of the bind.
        putPlayerValue(holder, position);
    }


    /**
     * An empty payload list means a full bind. Any non-empty payload, whatever it holds, refreshes
     * just the avatar, follow button and favorite icon; texts, counts, description state, star
     * icon, player and the listeners from the last full bind all stay, still holding the bean
     * captured then.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            VideoBean.DataBean vb = videoBeans.get(position);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.default_header)
                    .fallback(R.drawable.default_header)
                    .error(R.drawable.default_header);
            Log.e("xixixixi", String.valueOf(vb.getSysUser().getAvatar()));

            Glide.with(context).load(vb.getSysUser().getAvatar()).apply(options).transform(new CircleCrop()).into(holder.iv_header);

            // Same follow visibility rules as the full bind.
            String userId = SPUtil.getString(context, "userId", "");
            if (android.text.TextUtils.equals(vb.getUserId(), userId)) {
                holder.iv_guanzhu.setVisibility(View.GONE);
            } else {
                if (vb.isCurrentFollow()) {
                    holder.iv_guanzhu.setVisibility(View.GONE);

                } else {
                    holder.iv_guanzhu.setVisibility(View.VISIBLE);

                }
            }
            if (vb.isCurrentFavorite()) {
                holder.iv_shoucang.setImageDrawable(context.getResources().getDrawable(R.drawable.shoucang_s));

            } else {
                holder.iv_shoucang.setImageDrawable(context.getResources().getDrawable(R.drawable.shoucang_us));

            }

        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        return videoBeans.size();
    }


    /**
     * Views are looked up once per holder and reused across binds; an id absent from video_item
     * leaves its field null.
     */
    public class RecyclerHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public ImageView iv_play;
        public SchoolSVCoverVideo playerView;
        public FrameLayout fl_player;
        public ImageView iv_header;
        public TextView tv_school;
        public TextView tv_user;
        public TextView tv_user_desc;
        public TextView tv_chakan;
        public LinearLayout ll_dianzan;
        public ImageView iv_dianzan;
        public TextView tv_dianzan;
        public ImageView iv_pinglun;
        public TextView tv_pinglun;
        public LinearLayout ll_shoucang;
        public ImageView iv_shoucang;
        public TextView tv_shoucang;
        public ImageView iv_guanzhu;
        public LinearLayout ll_user;
        public LinearLayout ll_share;

        public LinearLayout ll_message;

        public RecyclerHolder(View view) {
            super(view);

            mView = view;
            playerView = view.findViewById(R.id.playerView);
            iv_play = view.findViewById(R.id.iv_play);
            fl_player = view.findViewById(R.id.fl_player);
            iv_header = view.findViewById(R.id.iv_header);
            tv_school = view.findViewById(R.id.tv_school);
            tv_user = view.findViewById(R.id.tv_user);
            tv_user_desc = view.findViewById(R.id.tv_user_desc);
            tv_chakan = view.findViewById(R.id.tv_chakan);
            ll_dianzan = view.findViewById(R.id.ll_dianzan);
            iv_dianzan = view.findViewById(R.id.iv_dianzan);
            tv_dianzan = view.findViewById(R.id.tv_dianzan);
            iv_pinglun = view.findViewById(R.id.iv_pinglun);
            tv_pinglun = view.findViewById(R.id.tv_pinglun);
            ll_shoucang = view.findViewById(R.id.ll_shoucang);
            iv_shoucang = view.findViewById(R.id.iv_shoucang);
            tv_shoucang = view.findViewById(R.id.tv_shoucang);
            iv_guanzhu = view.findViewById(R.id.iv_guanzhu);
            ll_user = view.findViewById(R.id.ll_user);
            ll_share = view.findViewById(R.id.ll_share);

            ll_message = view.findViewById(R.id.ll_message);
        }
    }

    /**
     * Sets up the item's player for the video at the given position: setUpLazy records the play
     * URL and a title without starting playback, and the title view is hidden further down.
     */
    public void putPlayerValue(RecyclerHolder holder, int position) {

        holder.playerView.setUpLazy(videoBeans.get(position).getPlayUrl(), true, null, null, "这是title");//增加title
        // A new thumbnail ImageView is built on each call and filled asynchronously with the cover
        // image, replacing the previous thumbnail.
        ImageView imageView = new ImageView(context);
        Glide.with(context).load(videoBeans.get(position).getCoverUrl()).into(imageView);


        //使用IjkPlayer解码
        PlayerFactory.setPlayManager(IjkPlayerManager.class);
        holder.playerView.setThumbImageView(imageView);
        // Title, back and fullscreen controls are hidden and the Wi-Fi prompt is turned off for
        // every item.
        holder.playerView.getTitleTextView().setVisibility(View.GONE);
        holder.playerView.getBackButton().setVisibility(View.GONE);
        holder.playerView.getFullscreenButton().setVisibility(View.GONE);
        holder.playerView.setNeedShowWifiTip(false);
        // All items share the same tag and differ only by play position, so the two together
        // identify this player within the list.
        holder.playerView.setPlayTag("TAG");

        holder.playerView.setPlayPosition(position);
        // Each video loops, and the two bottom progress bar styles use the same color drawable,
        // the second with its own background.
        holder.playerView.setLooping(true);
        holder.playerView.setBottomProgressBarDrawable(context.getResources().getDrawable(R.drawable.bar_video_color));
        holder.playerView.setBottomShowProgressBarDrawable(context.getResources().getDrawable(R.drawable.bar_video_color), context.getResources().getDrawable(R.drawable.progress_video_bar_background));
    }

}
