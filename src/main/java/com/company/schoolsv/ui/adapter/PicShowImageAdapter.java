/*
 * Feeds a banner carousel with images. Each page is a bare ImageView built in code to fill its
 * parent, and each bind loads that page's BannerImageBean image resource into it through Glide.
 * The data list goes to the BannerAdapter base, which passes the bean for each position to
 * onBindView.
 */
package com.company.schoolsv.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.company.schoolsv.bean.BannerImageBean;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class PicShowImageAdapter extends BannerAdapter<BannerImageBean, PicShowImageAdapter.BannerViewHolder> {

    private Context context;

    public PicShowImageAdapter(Context context, List<BannerImageBean> datas) {
        super(datas);
        this.context = context;
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // No layout file is inflated, because the view itself is the whole page, which is why the
        // holder stores it directly.
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, BannerImageBean data, int position, int size) {
        Glide.with(context).load(data.getImageRes()).into(holder.imageView);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public BannerViewHolder(@NonNull ImageView view) {
            super(view);
            this.imageView = view;
        }
    }
}
