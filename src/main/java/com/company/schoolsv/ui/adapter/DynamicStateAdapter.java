/*
 * Renders a feed of posts (DynamicStateBean.RowsBean) as cards. Each card shows the author's
 * avatar and nickname, a relative publish time with the school name, the text, like and comment
 * counts, and either one video cover or a three-column grid of attachments. A full bind sets every
 * view and click listener, while a payload bind redraws only the follow button. Follow, like and
 * share taps go to the host activity, found by testing the Context's class. Avatar, video, comment
 * and card taps start other activities directly.
 */
package com.company.schoolsv.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.company.schoolsv.R;
import com.company.schoolsv.bean.DynamicStateBean;
import com.company.schoolsv.ui.CollectActivity;
import com.company.schoolsv.ui.DynamicStateDetailsActivity;
import com.company.schoolsv.ui.HomeActivity;
import com.company.schoolsv.ui.MyPublicActivity;
import com.company.schoolsv.ui.SearchActivity;
import com.company.schoolsv.ui.UserDetailsActivity;
import com.company.schoolsv.ui.VideoPlayActivity;
import com.company.schoolsv.utils.DateUtils;
import com.company.schoolsv.utils.SPUtil;

import java.util.List;

/**
 * 动态adapter
 */
public class DynamicStateAdapter extends RecyclerView.Adapter<DynamicStateAdapter.RecyclerHolder> {

    /**
     * Used for Glide requests, for starting activities and for finding which host activity gets
     * follow, like and share taps.
     */
    private Context context;
    private String userId;
    private List<DynamicStateBean.RowsBean> rowsBeans;
    private String lineTextOne = "";

    public DynamicStateAdapter(Context context, List<DynamicStateBean.RowsBean> rowsBeans) {
        this.context = context;
        this.rowsBeans = rowsBeans;
        // The stored "userId" is read once here, with "" as the default. It is compared with each
        // post's author to hide the follow button, so a value saved after construction is not seen
        // by this adapter.
        userId = SPUtil.getString(context, "userId", "");
    }
    private String lineText = "";

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false gives the item RecyclerView layout params but leaves
        // attaching to the RecyclerView.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_state_item,parent,false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder recyclerHolder, int i) {
        // Positions index straight into the list passed to the constructor, which is held by
        // reference, so whoever changes that list must notify this adapter.
        DynamicStateBean.RowsBean dataBean = rowsBeans.get(i);
        // The same default_header drawable covers loading, a null URL and a failed load, so a card
        // never shows an empty avatar.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.default_header)//图片加载出来前，显示的图片
                .fallback(R.drawable.default_header) //url为空的时候,显示的图片
                .error(R.drawable.default_header);//图片加载失败后，显示的图片
        //头像
        Glide.with(context).load(dataBean.getSysUser().getAvatar()).apply(requestOptions).transform(new CircleCrop()).into(recyclerHolder.ds_iv_header);
        // Passes the author's id and the current follow flag, so UserDetailsActivity can start
        // with the right follow state.
        recyclerHolder.ds_iv_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, UserDetailsActivity.class).putExtra("userId",dataBean.getUserId()).putExtra("isFollow",dataBean.isCurrentFollow()));
                //isFollow 是否已关注
            }
        });
        // Holders are recycled, so every bind first resets to the image-grid layout. An item with
        // no attachments skips the branch below and keeps this state, showing an empty grid.
        recyclerHolder.rl_video.setVisibility(View.GONE);
        recyclerHolder.rcv_image.setVisibility(View.VISIBLE);
        if (dataBean.getSysAttachList().size()>0){
            DynamicStateBean.RowsBean.SysAttachListBean slb = dataBean.getSysAttachList().get(0);
            // Only the first attachment's type is checked. With a "video" first entry, the card
            // shows that entry's URL as a single cover and hides the grid. Otherwise all
            // attachments go to the grid below.
            if (TextUtils.equals(dataBean.getSysAttachList().get(0).getType(),"video")){
                RequestOptions videoCoverOptions = new RequestOptions()
                        .placeholder(R.drawable.comment_bg)//图片加载出来前，显示的图片
                        .fallback(R.drawable.default_bg) //url为空的时候,显示的图片
                        .error(R.drawable.default_bg);//图片加载失败后，显示的图片
                // transform(...) replaces the earlier centerCrop option: CenterCrop runs first,
                // then RoundedCorners with a 15 pixel radius.
                Glide
                        .with(context)
                        .load(slb.getUrl())
                        .centerCrop()
                        .apply(videoCoverOptions)
                        .transform(new CenterCrop(), new RoundedCorners(15))
                        .into(recyclerHolder.iv_play);
                recyclerHolder.rl_video.setVisibility(View.VISIBLE);
                recyclerHolder.rcv_image.setVisibility(View.GONE);
                //新增后底部动态设置相对于圖片的位置
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recyclerHolder.rl_image_bottom.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, R.id.rl_video);
                //播放视频
                recyclerHolder.rl_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 1 with a "path" extra is the video form of VideoPlayActivity's
                        // intent; ImageAdapter sends type 2 with a list for pictures.
                        context.startActivity(new Intent(context, VideoPlayActivity.class).putExtra("type", 1).putExtra("path", slb.getUrl()));
                    }
                });
            }else {
                recyclerHolder.rl_video.setVisibility(View.GONE);
                recyclerHolder.rcv_image.setVisibility(View.VISIBLE);
                //新增后底部动态设置相对于圖片的位置
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recyclerHolder.rl_image_bottom.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, R.id.rcv_image);
            }
        }
        //名字
        recyclerHolder.ds_tv_name.setText(dataBean.getSysUser().getNickName());
        //发布时间/学校
        recyclerHolder.ds_tv_school.setText(DateUtils.convert_before(dataBean.getPublishTime()) + "  " + dataBean.getXySchool().getName());
        // Authors never see a follow button on their own posts. Other posts show "已关注" in
        // text_default or "+ 关注" in main, depending on isCurrentFollow.
        if (TextUtils.equals(dataBean.getUserId(), userId)) {
            recyclerHolder.tv_guanzhu.setVisibility(View.GONE);
        } else {
            recyclerHolder.tv_guanzhu.setVisibility(View.VISIBLE);
            //关注
            if (dataBean.isCurrentFollow()) {
                recyclerHolder.tv_guanzhu.setTextColor(context.getResources().getColor(R.color.text_default));
                recyclerHolder.tv_guanzhu.setText("已关注");
            } else {
                recyclerHolder.tv_guanzhu.setTextColor(context.getResources().getColor(R.color.main));
                recyclerHolder.tv_guanzhu.setText("+ 关注");
            }
            recyclerHolder.tv_guanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the item, the whole list and this adapter to the host's follow method.
                    // Only HomeActivity, CollectActivity, MyPublicActivity and SearchActivity are
                    // handled; in any other context the tap does nothing.
                    if (context instanceof HomeActivity) {
                        ((HomeActivity) context).follow(dataBean, rowsBeans, DynamicStateAdapter.this);
                    } else if (context instanceof CollectActivity) {
                        ((CollectActivity) context).follow(dataBean, rowsBeans, DynamicStateAdapter.this);
                    } else if (context instanceof MyPublicActivity) {
                        ((MyPublicActivity) context).follow(dataBean, rowsBeans, DynamicStateAdapter.this);
                    } else if (context instanceof SearchActivity) {
                        ((SearchActivity) context).follow(dataBean, rowsBeans, DynamicStateAdapter.this);
                    }
                }
            });
        }
        // The filled like icon marks a post the current user has already liked.
        if (dataBean.isCurrentStar()) {
            recyclerHolder.iv_dianzan.setImageDrawable(context.getResources().getDrawable(R.drawable.dianzan_s));
        } else {
            recyclerHolder.iv_dianzan.setImageDrawable(context.getResources().getDrawable(R.drawable.ds_dianzan));
        }
        //文字
        recyclerHolder.tv_content.setText(dataBean.getContent());
        //点赞数
        recyclerHolder.ds_tv_dianzan.setText(com.company.schoolsv.utils.TextUtils.getNum(dataBean.getXyTargetCount().getStarCount()));
        //回复
        recyclerHolder.ds_tv_huifu.setText(com.company.schoolsv.utils.TextUtils.getNum(dataBean.getXyTargetCount().getCommentCount()));
        //图片
        //9图
        recyclerHolder.rcv_image.setLayoutManager(new GridLayoutManager(context, 3));
        ImageDynamicStateAdapter imageDynamicStateAdapter = new ImageDynamicStateAdapter(context, dataBean.getSysAttachList());
        //设置adapter
        recyclerHolder.rcv_image.setAdapter(imageDynamicStateAdapter);
        recyclerHolder.ll_dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the host the count view and icon view so it can update them in place; the
                // constant 2 is passed as it stands. Only HomeActivity, CollectActivity and
                // MyPublicActivity are handled here, so SearchActivity and other hosts ignore the
                // tap.
                if (context instanceof HomeActivity) {
                    ((HomeActivity) context).admireDS(dataBean, recyclerHolder.ds_tv_dianzan, recyclerHolder.iv_dianzan, 2);
                } else if (context instanceof CollectActivity) {
                    ((CollectActivity) context).admireDS(dataBean, recyclerHolder.ds_tv_dianzan, recyclerHolder.iv_dianzan, 2);
                } else if (context instanceof MyPublicActivity) {
                    ((MyPublicActivity) context).admireDS(dataBean, recyclerHolder.ds_tv_dianzan, recyclerHolder.iv_dianzan, 2);
                }
            }
        });
        recyclerHolder.ll_pinglu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Putting the bean in an Intent requires RowsBean to be Serializable or
                // Parcelable.
                context.startActivity(new Intent(context, DynamicStateDetailsActivity.class).putExtra("data", dataBean));
            }
        });
        recyclerHolder.ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share is handled only when the host is HomeActivity.
                if (context instanceof HomeActivity) {
                    ((HomeActivity) context).startShareDS(dataBean);
                }
            }
        });
        recyclerHolder.rl_dynamicstate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the index captured at bind time. It matches the list only while no items
                // have been inserted or removed since this bind.
                context.startActivity(new Intent(context, DynamicStateDetailsActivity.class).putExtra("data", dataBean).putExtra("position", i));
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list falls back to the full bind. Any non-empty payload, whatever it
        // contains, redraws only the follow button and keeps the listeners from the last full
        // bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            DynamicStateBean.RowsBean dataBean = rowsBeans.get(position);
            if (TextUtils.equals(dataBean.getUserId(), userId)) {
                holder.tv_guanzhu.setVisibility(View.GONE);
            } else {
                holder.tv_guanzhu.setVisibility(View.VISIBLE);
                //关注
                if (dataBean.isCurrentFollow()) {
                    holder.tv_guanzhu.setTextColor(context.getResources().getColor(R.color.text_default));
                    holder.tv_guanzhu.setText("已关注");
                } else {
                    holder.tv_guanzhu.setTextColor(context.getResources().getColor(R.color.main));
                    holder.tv_guanzhu.setText("+ 关注");
                }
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
        return rowsBeans.size();
    }

    /**
     * Looks up every child view once per holder, so binds don't repeat findViewById.
     */
    public class RecyclerHolder extends RecyclerView.ViewHolder {
        public ImageView ds_iv_header;
        public TextView ds_tv_name;
        public TextView ds_tv_school;
        public TextView tv_guanzhu;
        public TextView tv_content;
        public TextView ds_tv_dianzan;
        public TextView ds_tv_huifu;
        public LinearLayout ll_dianzan;
        public LinearLayout ll_share;
        public LinearLayout ll_pinglu;
        public ImageView iv_dianzan;
        public RecyclerView rcv_image;
        public RelativeLayout rl_dynamicstate;
        public RelativeLayout rl_video;
        public ImageView iv_play;
        public RelativeLayout rl_image_bottom;

        //构造方法，获取到部局文件中的id
        public RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            rl_dynamicstate = itemView.findViewById(R.id.rl_dynamicstate);
            rl_video = itemView.findViewById(R.id.rl_video);
            rl_image_bottom = itemView.findViewById(R.id.rl_image_bottom);
            iv_play = itemView.findViewById(R.id.iv_play);
            ds_iv_header = itemView.findViewById(R.id.ds_iv_header);
            ds_tv_name = itemView.findViewById(R.id.ds_tv_name);
            ds_tv_school = itemView.findViewById(R.id.ds_tv_school);
            tv_guanzhu = itemView.findViewById(R.id.tv_guanzhu);
            tv_content = itemView.findViewById(R.id.tv_content);
            ds_tv_dianzan = itemView.findViewById(R.id.ds_tv_dianzan);
            ds_tv_huifu = itemView.findViewById(R.id.ds_tv_huifu);
            ll_dianzan = itemView.findViewById(R.id.ll_dianzan);
            ll_pinglu = itemView.findViewById(R.id.ll_pinglu);
            ll_share = itemView.findViewById(R.id.ll_share);
            iv_dianzan = itemView.findViewById(R.id.iv_dianzan);
            rcv_image = itemView.findViewById(R.id.rcv_image);
        }
    }
}
