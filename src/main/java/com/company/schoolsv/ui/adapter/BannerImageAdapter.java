/*
 * Feeds images to a carousel from the com.youth.banner library. Each page is a plain ImageView
 * built in code that fills the page and center-crops. Each bind loads the bean's getImageRes value
 * into it with Glide.
 */
package com.company.schoolsv.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.company.schoolsv.R;
import com.company.schoolsv.bean.BannerImageBean;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class BannerImageAdapter extends BannerAdapter<BannerImageBean, BannerImageAdapter.BannerViewHolder> {

    private Context context;

    public BannerImageAdapter(Context context, List<BannerImageBean> datas) {
        super(datas);
        this.context = context;
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // No layout is inflated: the ImageView itself is the page view, and MATCH_PARENT on both
        // axes makes it fill the whole banner.
        ImageView imageView = new ImageView(parent.getContext());
        //设置布局参数
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //拉伸类型
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, BannerImageBean data, int position, int size) {
        // cache_image is shown while loading, for a null model and after a failed load, so a
        // reused page never shows a stale image while the new one comes in.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.cache_image)//占位图(加载中显示的图片)
                .fallback(R.drawable.cache_image)//设置图片 url、model 为空的时候显示的图片
                .error(R.drawable.cache_image);//加载异常报错时显示的图片
        //绑定数据
        Glide.with(context)
                .load(data.getImageRes())
                .apply(options)
                .into(holder.imageView);
    }

    /**
     * Holds the same ImageView that serves as the item view, so no view lookup is needed.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public BannerViewHolder(ImageView view) {
            super(view);
            this.imageView = view;
        }
    }
}
