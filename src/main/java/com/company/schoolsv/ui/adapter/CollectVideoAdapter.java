/*
 * Lists video rows from CollectVideoBean in a RecyclerView, one search_video_item per element of
 * the list given to the constructor. Each bind loads the cover through Glide, or shows the error
 * panel when the cover URL is empty. A tap opens VideoPlayActivity, and a long press hands
 * deletion to CollectActivity. The list is held by reference, so the caller's changes appear only
 * after the caller notifies this adapter.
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
import com.company.schoolsv.bean.CollectVideoBean;
import com.company.schoolsv.ui.CollectActivity;
import com.company.schoolsv.ui.VideoPlayActivity;
import com.company.schoolsv.utils.DateUtils;

import java.util.List;

public class CollectVideoAdapter extends RecyclerView.Adapter<CollectVideoAdapter.RecyclerHolder>{
    private Context context;
    /**
     * Not copied: the long-press path passes this same list and this adapter to deleteCollect, so
     * removals made there are what getItemCount reports.
     */
    private List<CollectVideoBean.RowsBean> collectVideoBeans;

    public CollectVideoAdapter(Context context, List<CollectVideoBean.RowsBean> collectVideoBeans) {
        this.context = context;
        this.collectVideoBeans = collectVideoBeans;
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_video_item, parent, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position) {
        CollectVideoBean.RowsBean collectVideoBean = collectVideoBeans.get(position);
        // TextUtils.isEmpty treats null and "" alike, so either case shows the error panel and
        // skips Glide.
        if(TextUtils.isEmpty(collectVideoBean.getCoverUrl())){
            holder.rl_error.setVisibility(View.VISIBLE);
        }else{
            holder.rl_error.setVisibility(View.GONE);
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.cache_image);
            // Transforms run in order: CenterCrop fills the view first, then RoundedCorners rounds
            // the cropped image with a 15-pixel radius.
            Glide.with(context).load(collectVideoBean.getCoverUrl()).apply(requestOptions).transform(new CenterCrop(), new RoundedCorners(15)).into(holder.iv_video);
        }
        holder.tv_video_title.setText(collectVideoBean.getContent());
        holder.tv_video_date.setText(DateUtils.convert_before(collectVideoBean.getPublishTime()));
        holder.rl_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes three extras: the play URL as path, the literal 4 as type and the whole
                // row as data.
                context.startActivity(new Intent(context, VideoPlayActivity.class).putExtra("path", collectVideoBean.getPlayUrl()).putExtra("type", 4).putExtra("data", collectVideoBean));
            }
        });
        holder.rl_video.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // getAdapterPosition is read at press time instead of the bound position, so the
                // index stays right after earlier rows were removed. Under any other host activity
                // the press does nothing, but it is still consumed.
                if (context instanceof CollectActivity) {
                    ((CollectActivity) context).deleteCollect(collectVideoBeans, collectVideoBean, CollectVideoAdapter.this, holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so releasing it does not also run the
                // click listener above.
                return true;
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
        return collectVideoBeans.size();
    }

    /**
     * Looks up the row's views once per inflated layout so that each bind only sets values on
     * them.
     */
    public class RecyclerHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_video;
        public RelativeLayout rl_error;
        public ImageView iv_video;
        public TextView tv_video_title;
        public TextView tv_video_date;
        public RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            rl_video = itemView.findViewById(R.id.rl_video);
            rl_error = itemView.findViewById(R.id.rl_error);
            iv_video = itemView.findViewById(R.id.iv_video);
            tv_video_title = itemView.findViewById(R.id.tv_video_title);
            tv_video_date = itemView.findViewById(R.id.tv_video_date);
        }
    }
}
