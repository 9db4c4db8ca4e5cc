/*
 * Shows the pictures and videos picked on a publish screen as rounded tiles, plus an "add" tile.
 * Tapping the add tile asks the host, PublicDynamicStateActivity or PublicGoodsActivity, to pick
 * more media. Tapping a tile opens VideoPlayActivity to play the video or show the picture. The
 * delete icon posts an ImageDeleteEventBus instead of changing the list, so a subscriber must
 * remove the item and notify this adapter.
 */
package com.company.schoolsv.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.company.schoolsv.R;
import com.company.schoolsv.bean.BannerImageBean;
import com.company.schoolsv.bean.ImageBean;
import com.company.schoolsv.bean.event.ImageDeleteEventBus;
import com.company.schoolsv.ui.PublicDynamicStateActivity;
import com.company.schoolsv.ui.PublicGoodsActivity;
import com.company.schoolsv.ui.VideoPlayActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 发布页 显示照片 视频
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.RecyclerHolder> {

    private Context context;
    private List<ImageBean> imageBeans;

    public ImageAdapter(Context context, List<ImageBean> imageBeans) {
        this.context = context;
        this.imageBeans = imageBeans;
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item,parent,false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position) {
        ImageBean imageBean = imageBeans.get(position);
        // Each ImageBean is either the add placeholder or real media, and the two containers swap
        // visibility to match. Recycled holders need both set every time.
        if (imageBean.isAdd()) {
            holder.rl_add.setVisibility(View.VISIBLE);
            holder.rl_show.setVisibility(View.GONE);
        } else {
            holder.rl_add.setVisibility(View.GONE);
            holder.rl_show.setVisibility(View.VISIBLE);
        }
        //加载照片
        if (imageBean.isVideo()) {
            holder.iv_play.setVisibility(View.VISIBLE);
            // transform(...) replaces the earlier centerCrop option: CenterCrop runs first, then
            // RoundedCorners with a 15 pixel radius.
            Glide
                    .with(context)
                    .load(imageBean.getPlayPath())
                    .centerCrop()
                    .transform(new CenterCrop(), new RoundedCorners(15))
                    .into(holder.iv_show);
        } else {
            holder.iv_play.setVisibility(View.GONE);
            Glide
                    .with(context)
                    .load(imageBean.getPath())
                    .centerCrop()
                    .transform(new CenterCrop(), new RoundedCorners(15))
                    .into(holder.iv_show);
        }
        // Hosts other than the two publish activities ignore the add tap.
        holder.rl_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加照片
                if (context instanceof PublicDynamicStateActivity) {
                    ((PublicDynamicStateActivity) context).startPutPic();
                } else if (context instanceof PublicGoodsActivity) {
                    ((PublicGoodsActivity) context).startPutPic();
                }
            }
        });
        holder.rl_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //播放视频或查看大图
                Intent intent = new Intent(context, VideoPlayActivity.class);
                // Type 1 plays the path, as DynamicStateAdapter also sends. Type 2 gets a list of
                // BannerImageBean with currentPosition 0; here the list has one entry, so the
                // viewer opens on this picture alone.
                if (imageBean.isVideo()) {
                    intent.putExtra("type", 1);
                    intent.putExtra("path", imageBean.getPlayPath());
                } else {
                    List<BannerImageBean> data = new ArrayList<>();
                    data.add(new BannerImageBean(imageBean.getPath()));
                    intent.putExtra("type", 2);
                    // The cast picks the Serializable overload of putExtra. The ArrayList is
                    // serializable, but its BannerImageBean entries must be too for the intent to
                    // be sent.
                    intent.putExtra("data", (Serializable) data);
                    intent.putExtra("currentPosition", 0);
                }
                context.startActivity(intent);
            }
        });
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除
                EventBus.getDefault().post(new ImageDeleteEventBus(imageBean));
            }
        });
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
        // The count includes the add placeholder when the list holds one.
        return imageBeans.size();
    }

    /**
     * Caches the five views once per holder so binds don't repeat findViewById.
     */
    public class RecyclerHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_add;
        public RelativeLayout rl_show;
        public ImageView iv_delete;
        public ImageView iv_show;
        public ImageView iv_play;

        //构造方法，获取到部局文件中的id
        public RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            rl_add = itemView.findViewById(R.id.rl_add);
            rl_show = itemView.findViewById(R.id.rl_show);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            iv_show = itemView.findViewById(R.id.iv_show);
            iv_play = itemView.findViewById(R.id.iv_play);
        }
    }
}
