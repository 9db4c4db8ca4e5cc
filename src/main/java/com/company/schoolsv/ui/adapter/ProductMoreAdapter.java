/*
 * Lists further video rows in product_more_item cells, each with a cover and a liulan count, and
 * opens the player on tap. selectPosition is fixed when the adapter is built and is sent unchanged
 * with every launch. As a result, all rows report the same value whichever one is tapped.
 */
package com.company.schoolsv.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.company.schoolsv.R;
import com.company.schoolsv.bean.MyVideoBean;
import com.company.schoolsv.ui.VideoPlayActivity;
import com.company.schoolsv.utils.TextUtils;

import java.util.List;

public class ProductMoreAdapter extends RecyclerView.Adapter<ProductMoreAdapter.RecyclerHolder> {
    private Context context;
    private List<MyVideoBean.RowsBean> productMoreBeans;
    /**
     * This is set once in the constructor and has no setter, so changing it requires a new
     * adapter.
     */
    private int selectPosition;

    public ProductMoreAdapter(Context context, List<MyVideoBean.RowsBean> productMoreBeans, int selectPosition) {
        this.context = context;
        this.productMoreBeans = productMoreBeans;
        this.selectPosition = selectPosition;
    }

    public class RecyclerHolder extends RecyclerView.ViewHolder {
        public ImageView iv_pg;
        public TextView liulan;

        public RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            iv_pg = itemView.findViewById(R.id.iv_pg);
            liulan = itemView.findViewById(R.id.liulan);
        }
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_more_item, parent, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, final int position) {
        final MyVideoBean.RowsBean rowsBean = productMoreBeans.get(position);
        // A fresh options object per bind provides the cache_image placeholder while the cover
        // loads, and every row goes through Glide whatever its cover URL holds.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.cache_image);
        // CenterCrop runs first and the 15-pixel rounding second, so the corners are cut on the
        // cropped image.
        Glide.with(context).load(rowsBean.getCoverUrl()).apply(options).transform(new CenterCrop(), new RoundedCorners(15)).into(holder.iv_pg);
        // getNum formats the browse count taken from the row's target-count object for display in
        // liulan.
        holder.liulan.setText(TextUtils.getNum(rowsBean.getXyTargetCount().getBrowseCount()));
        holder.iv_pg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launch carries type 0 plus selectPosition, and the whole row travels as data
                // alongside its play URL as path.
                context.startActivity(new Intent(context, VideoPlayActivity.class).putExtra("path", rowsBean.getPlayUrl()).putExtra("type", 0).putExtra("selectPosition", selectPosition).putExtra("data", rowsBean));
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
        return productMoreBeans.size();
    }
}
