/*
 * Shows a grid of product images and opens the player in an image-browsing mode on tap. Each cell
 * loads its bean's URL with rounded corners. A tap rebuilds the full list as BannerImageBean
 * entries and sends it with the tapped index, so the next screen can page through every image,
 * starting at the one chosen.
 */
package com.company.schoolsv.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.company.schoolsv.R;
import com.company.schoolsv.bean.BannerImageBean;
import com.company.schoolsv.bean.ProductGoodsBean;
import com.company.schoolsv.ui.VideoPlayActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductGoodsAdapter extends RecyclerView.Adapter<ProductGoodsAdapter.RecyclerHolder> {
    private Context context;
    private List<ProductGoodsBean> productGoodsBeans;

    public ProductGoodsAdapter(Context context, List<ProductGoodsBean> productGoodsBeans) {
        this.context = context;
        this.productGoodsBeans = productGoodsBeans;
    }

    public class RecyclerHolder extends RecyclerView.ViewHolder {
        public ImageView iv_pg;

        public RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            iv_pg = itemView.findViewById(R.id.iv_pg);
        }
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_goods_item, parent, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, final int position) {
        // Only the 15-pixel corner rounding is applied, with no placeholder or crop set.
        Glide.with(context).load(productGoodsBeans.get(position).getUrl()).transform(new RoundedCorners(15)).into(holder.iv_pg);
        holder.iv_pg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is rebuilt on every tap from the current productGoodsBeans. For
                // example, with three beans and a tap on the second, the player gets three entries
                // and currentPosition 1.
                List<BannerImageBean> datas = new ArrayList<>();
                for (ProductGoodsBean bean : productGoodsBeans)
                    datas.add(new BannerImageBean(bean.getUrl()));
                // The cast selects the Serializable overload of putExtra, because List is not
                // declared Serializable while the ArrayList built above is.
                context.startActivity(new Intent(context, VideoPlayActivity.class).putExtra("type", 2).putExtra("data", (Serializable) datas).putExtra("currentPosition", position));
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
        return productGoodsBeans.size();
    }
}
