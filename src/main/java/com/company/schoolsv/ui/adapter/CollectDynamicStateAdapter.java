/*
 * Lists collected dynamic posts, one row per DynamicStateBean.RowsBean. A row shows a rounded
 * thumbnail of the first attachment, a play mark when that attachment is a video, the content text
 * and a relative publish time. A tap opens DynamicStateDetailsActivity with the whole row bean as
 * the "data" extra. A long press calls deleteCollect on the hosting CollectActivity with the list,
 * the item, this adapter and the row's current position.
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
import com.company.schoolsv.bean.DynamicStateBean;
import com.company.schoolsv.ui.CollectActivity;
import com.company.schoolsv.ui.DynamicStateDetailsActivity;
import com.company.schoolsv.utils.DateUtils;

import java.util.List;

public class CollectDynamicStateAdapter extends RecyclerView.Adapter<CollectDynamicStateAdapter.RecyclerHolder> {

    private Context context;
    /**
     * The same list object is handed to CollectActivity through deleteCollect, so any removal made
     * there changes what this adapter reads.
     */
    private List<DynamicStateBean.RowsBean> list;

    public CollectDynamicStateAdapter(Context context, List<DynamicStateBean.RowsBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.collect_dynamicstate_item, parent, false);
        return new CollectDynamicStateAdapter.RecyclerHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CollectDynamicStateAdapter.RecyclerHolder holder, int position) {
        DynamicStateBean.RowsBean rowsBean = list.get(position);
        // getSysAttachList must not be null. An empty list hides both the thumbnail and the play
        // mark, so a recycled row shows neither.
        if (rowsBean.getSysAttachList().size() > 0) {
            holder.iv_ds.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.cache_image)//占位图(加载中显示的图片)
                    .fallback(R.drawable.cache_image)//设置图片 url、model 为空的时候显示的图片
                    .error(R.drawable.cache_image);//加载异常报错时显示的图片
            // Only the first attachment is shown, however many there are. The transforms run in
            // order: CenterCrop fills the view's size first, then RoundedCorners(15) rounds that
            // cropped image, so the corners sit at the view's edges.
            Glide.with(context).load(rowsBean.getSysAttachList().get(0).getUrl())
                    .apply(options)
                    .transform(new CenterCrop(), new RoundedCorners(15))
                    .into(holder.iv_ds);
            // The type is compared exactly with "video"; any other value, null included, hides the
            // play mark.
            if (TextUtils.equals(rowsBean.getSysAttachList().get(0).getType(), "video")) {
                holder.rl_play.setVisibility(View.VISIBLE);
            } else {
                holder.rl_play.setVisibility(View.GONE);
            }
        } else {
            holder.rl_play.setVisibility(View.GONE);
            holder.iv_ds.setVisibility(View.GONE);
        }

        holder.tv_ds_title.setText(rowsBean.getContent());
        holder.tv_ds_date.setText(DateUtils.convert_before(rowsBean.getPublishTime()));
        holder.rl_ds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole RowsBean goes into the Intent, so it has to match a putExtra overload,
                // such as Serializable or Parcelable.
                context.startActivity(new Intent(context, DynamicStateDetailsActivity.class)
                        .putExtra("data", rowsBean));
            }
        });

        holder.rl_ds.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In any other host the long press still returns true but deletes nothing.
                // getAdapterPosition is read at press time, so the index matches the list after
                // earlier deletions.
                if (context instanceof CollectActivity) {
                    ((CollectActivity) context).deleteCollect(list,rowsBean,CollectDynamicStateAdapter.this,holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so lifting the finger does not also fire
                // the click listener and open the details.
                return true;
            }
        });
    }

    /**
     * The attach and detach overrides only call super.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull CollectDynamicStateAdapter.RecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull CollectDynamicStateAdapter.RecyclerHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views. rl_play is the overlay shown for video attachments.
     */
    public class RecyclerHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rl_ds;
        public ImageView iv_ds;
        public TextView tv_ds_title, tv_ds_date;
        public RelativeLayout rl_play;

        public RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            rl_ds = itemView.findViewById(R.id.rl_ds);
            iv_ds = itemView.findViewById(R.id.iv_ds);
            tv_ds_title = itemView.findViewById(R.id.tv_ds_title);
            tv_ds_date = itemView.findViewById(R.id.tv_ds_date);
            rl_play = itemView.findViewById(R.id.rl_play);
        }
    }
}
