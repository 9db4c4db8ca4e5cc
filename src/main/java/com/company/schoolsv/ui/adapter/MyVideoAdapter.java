/*
 * Binds a list of video rows to grid cells that show a cover image and a count in liulan, and
 * opens the video player when the cover is tapped. onCreateViewHolder inflates product_goods_item
 * and stores its views in RecyclerHolder. onBindViewHolder then fills those views from the row at
 * the same index of the list. The list is held by reference, so its size drives getItemCount, and
 * the caller must notify the adapter after changing it.
 */
package com.company.schoolsv.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.company.schoolsv.R;
import com.company.schoolsv.bean.MyVideoBean;
import com.company.schoolsv.ui.UserDetailsActivity;
import com.company.schoolsv.ui.VideoPlayActivity;

import java.util.List;

public class MyVideoAdapter extends RecyclerView.Adapter<MyVideoAdapter.RecyclerHolder> {
    private Context context;
    /**
     * This is the row source for both binding and getItemCount, and positions index straight into
     * it.
     */
    private List<MyVideoBean.RowsBean> list;

    public MyVideoAdapter(Context context, List<MyVideoBean.RowsBean> list) {
        this.context = context;
        this.list = list;
    }

    public class RecyclerHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_error;
        public ImageView iv_pg;
        public TextView liulan;

        public RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            rl_error = itemView.findViewById(R.id.rl_error);
            iv_pg = itemView.findViewById(R.id.iv_pg);
            liulan = itemView.findViewById(R.id.liulan);
        }
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every cell uses the same layout, so viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_goods_item, parent, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerHolder holder, final int position) {
        final MyVideoBean.RowsBean rowsBean = list.get(position);

        // android.text.TextUtils.isEmpty is true for both null and "", so a row without a cover
        // shows rl_error and skips the Glide load.
        if (TextUtils.isEmpty(rowsBean.getCoverUrl())) {
            holder.rl_error.setVisibility(View.VISIBLE);
        } else {
            holder.rl_error.setVisibility(View.GONE);
            // The placeholder fills iv_pg while the cover downloads.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.cache_image);
            // CenterCrop runs before RoundedCorners(15), so the 15-pixel corners are cut on the
            // cropped image that already fills the view.
            Glide.with(context)
                    .load(rowsBean.getCoverUrl()).apply(options)
                    .transform(new CenterCrop(), new RoundedCorners(15))
                    .into(holder.iv_pg);
        }

        // The app's own TextUtils is written out in full because the imported name TextUtils
        // already refers to Android's class.
        holder.liulan.setText(com.company.schoolsv.utils.TextUtils.getNum(rowsBean.getXyTargetCount().getBrowseCount()));

        holder.iv_pg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two launches differ only in the type extra: 5 when the host is
                // UserDetailsActivity and 0 from any other host. The path and data extras are the
                // same in both.
                if (context instanceof UserDetailsActivity) {
                    context.startActivity(new Intent(context, VideoPlayActivity.class).putExtra("path", rowsBean.getPlayUrl()).putExtra("type", 5).putExtra("data", rowsBean));
                } else
                    context.startActivity(new Intent(context, VideoPlayActivity.class).putExtra("path", rowsBean.getPlayUrl()).putExtra("type", 0).putExtra("data", rowsBean));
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
        return list.size();
    }
}
