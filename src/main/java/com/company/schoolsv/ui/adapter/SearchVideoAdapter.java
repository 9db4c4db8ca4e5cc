/*
 * Shows video search results with a cover, the content text as the title and a relative publish
 * date, and opens the player for the tapped result. Binding fills the holder from the
 * VideoBean.DataBean at the same position. The whole rl_video row is the click target, not just
 * the image.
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
import com.company.schoolsv.bean.VideoBean;
import com.company.schoolsv.ui.VideoPlayActivity;
import com.company.schoolsv.utils.DateUtils;

import java.util.List;

public class SearchVideoAdapter extends RecyclerView.Adapter<SearchVideoAdapter.RecyclerHolder> {
    private Context context;
    private List<VideoBean.DataBean> searchVideoBeans;

    public SearchVideoAdapter(Context context, List<VideoBean.DataBean> searchVideoBeans) {
        this.context = context;
        this.searchVideoBeans = searchVideoBeans;
    }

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

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_video_item, parent, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position) {
        final VideoBean.DataBean rowsBean = searchVideoBeans.get(position);
        // android.text.TextUtils.isEmpty treats null and "" alike, so either case shows rl_error
        // and makes no image request.
        if (TextUtils.isEmpty(rowsBean.getCoverUrl())) {
            holder.rl_error.setVisibility(View.VISIBLE);
        } else {
            holder.rl_error.setVisibility(View.GONE);
            // The placeholder shows in iv_video until Glide finishes loading the cover.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.cache_image);
            // The crop comes first, so the 15-pixel rounded corners land on the image as it fills
            // the view.
            Glide.with(context)
                    .load(rowsBean.getCoverUrl()).apply(options)
                    .transform(new CenterCrop(), new RoundedCorners(15))
                    .into(holder.iv_video);
        }
        holder.tv_video_title.setText(rowsBean.getContent());
        // DateUtils.convert_before turns publishTime into display text before it reaches the date
        // view.
        holder.tv_video_date.setText(DateUtils.convert_before(rowsBean.getPublishTime()));
        holder.rl_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 3 distinguishes this launch from the other adapters' player launches; path
                // holds the play URL and data holds the whole result.
                context.startActivity(new Intent(context, VideoPlayActivity.class).putExtra("path", rowsBean.getPlayUrl()).putExtra("type", 3).putExtra("data", rowsBean));
            }
        });

    }

    /**
     * Only the RecyclerView default runs on attach and detach, and no per-holder work is added
     * here.
     */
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
        return searchVideoBeans.size();
    }
}
