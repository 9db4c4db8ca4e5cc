/*
 * Shows a post's attachments as rounded thumbnails and marks videos with a play icon.
 * onCreateViewHolder inflates each cell, and onBindViewHolder loads the thumbnail with Glide and
 * wires its tap. Tapping a video opens VideoPlayActivity with type 1 and only that url. Tapping
 * any other attachment opens the same activity with type 2, the url of every attachment in the
 * list, and the tapped index.
 */
package com.company.schoolsv.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.company.schoolsv.R;
import com.company.schoolsv.bean.BannerImageBean;
import com.company.schoolsv.bean.DynamicStateBean;
import com.company.schoolsv.ui.VideoPlayActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageDynamicStateAdapter extends RecyclerView.Adapter<ImageDynamicStateAdapter.RecyclerHolder> {


    private Context context;

    /**
     * The attachment list is shared with the caller and is read directly by getItemCount and on
     * every bind and tap, so it must not be null.
     */
    private List<DynamicStateBean.RowsBean.SysAttachListBean> imageBeans;

    public ImageDynamicStateAdapter(Context context, List<DynamicStateBean.RowsBean.SysAttachListBean> imageBeans) {
        this.context = context;
        this.imageBeans = imageBeans;
    }


    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_ds_item, parent, false);
        return new RecyclerHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        final DynamicStateBean.RowsBean.SysAttachListBean imageBean = imageBeans.get(position);
        (Glide.with(context).load(imageBean.getUrl())
                .centerCrop().transform(new CenterCrop(),
                        new RoundedCorners(15))).into(holder.iv_show);

        // The play icon is set on every bind, so a recycled cell that last showed a video loses
        // the icon when it is rebound to an image.
        if (TextUtils.equals(imageBean.getType(),"video")){
            holder.iv_play.setVisibility(View.VISIBLE);
        }else {
            holder.iv_play.setVisibility(View.GONE);
        }
        holder.iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(imageBean.getType(),"video")){
                    context.startActivity(new Intent(context, VideoPlayActivity.class).putExtra("type",1).putExtra("path",imageBean.getUrl()));
                }else {
                    // The gallery is built from every attachment in list order, videos included,
                    // so currentPosition indexes it directly. For example, tapping the third of
                    // four attachments sends index 2 with a list of four urls. The index is the
                    // position captured when the row was bound.
                    List<BannerImageBean>list=new ArrayList<>();
                    for (DynamicStateBean.RowsBean.SysAttachListBean bean:imageBeans){
                        list.add(new BannerImageBean(bean.getUrl()));
                    }
                    // The list is cast to Serializable so that putExtra stores it as one value.
                    // ArrayList is Serializable, and each BannerImageBean must be too for the
                    // intent to be written.
                    context.startActivity(new Intent(context, VideoPlayActivity.class).putExtra("type",2).putExtra("data", (Serializable) list).putExtra("currentPosition",position));

                }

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
        return imageBeans.size();
    }

    public class RecyclerHolder extends RecyclerView.ViewHolder {
        public ImageView iv_show,iv_play;

        public RecyclerHolder(View itemView) {
            super(itemView);
            iv_show = itemView.findViewById(R.id.iv_show);
            iv_play = itemView.findViewById(R.id.iv_play);

        }

    }


}
