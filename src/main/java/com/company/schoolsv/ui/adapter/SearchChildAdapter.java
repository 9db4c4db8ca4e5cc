/*
 * Shows user search results with an avatar, nickname, fan count and follow button, and keeps that
 * button in step with each row's follow flag. Binding draws the button from isCurrentFollow.
 * Tapping the button hands the row to SearchActivity.follow, whose callback writes the new flag
 * back into the bean and restyles the same holder. Because the flag lives in the bean, a later
 * rebind of that row shows the state the last callback set. Tapping the rest of the row opens
 * UserDetailsActivity for that user instead.
 */
package com.company.schoolsv.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.company.schoolsv.R;
import com.company.schoolsv.bean.SearchUserBean;
import com.company.schoolsv.ui.SearchActivity;
import com.company.schoolsv.ui.UserDetailsActivity;
import com.company.schoolsv.utils.TextUtils;

import java.util.List;

public class SearchChildAdapter extends RecyclerView.Adapter<SearchChildAdapter.RecyclerHolder> {
    private Context context;
    private List<SearchUserBean.RowsBean> searchUserBeans;

    public SearchChildAdapter(Context context, List<SearchUserBean.RowsBean> searchUserBeans) {
        this.context = context;
        this.searchUserBeans = searchUserBeans;
    }

    public class RecyclerHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_search_user;
        public TextView tv_user_guanzhu;
        public ImageView iv_header;
        public TextView tv_search_user_name;
        public TextView tv_search_user_fensi;


        public RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            rl_search_user = itemView.findViewById(R.id.rl_search_user);
            tv_user_guanzhu = itemView.findViewById(R.id.tv_user_guanzhu);
            iv_header = itemView.findViewById(R.id.iv_header);
            tv_search_user_name = itemView.findViewById(R.id.tv_search_user_name);
            tv_search_user_fensi = itemView.findViewById(R.id.tv_search_user_fensi);


        }
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_user_item, parent, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerHolder holder, int position) {
        final SearchUserBean.RowsBean searchUserBean = searchUserBeans.get(position);
        // The same default_header image is used while loading, when the model is null (fallback)
        // and when the load fails (error).
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_header)
                .fallback(R.drawable.default_header)
                .error(R.drawable.default_header);

        // CircleCrop makes the avatar round, and it is applied on top of the options above.
        Glide.with(context).load(searchUserBean.getAvatar())
                .apply(options)
                .transform(new CircleCrop()).into(holder.iv_header);
        holder.tv_search_user_name.setText(searchUserBean.getNickName());
        // The fan count goes through the app's getNum formatter and is shown after the 粉丝： label.
        holder.tv_search_user_fensi.setText("粉丝：" + TextUtils.getNum(searchUserBean.getFansCount()));
        holder.rl_search_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFollow carries the flag as it stands at tap time, including any change made by
                // the follow callbacks below.
                context.startActivity(new Intent(context, UserDetailsActivity.class).putExtra("userId", searchUserBean.getUserId()).putExtra("isFollow", searchUserBean.isCurrentFollow()));
            }
        });
        // Both branches set the background, text colour and text, because a recycled holder may
        // still show the other state.
        if (searchUserBean.isCurrentFollow()) {
            holder.tv_user_guanzhu.setBackground(context.getResources().getDrawable(R.drawable.comment_bg));
            holder.tv_user_guanzhu.setTextColor(context.getResources().getColor(R.color.black));
            holder.tv_user_guanzhu.setText("已关注");
        } else {
            holder.tv_user_guanzhu.setBackground(context.getResources().getDrawable(R.drawable.ds_guanzhu));
            holder.tv_user_guanzhu.setTextColor(context.getResources().getColor(R.color.white));
            holder.tv_user_guanzhu.setText("关注");
        }
        holder.tv_user_guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a SearchActivity host can run the follow call, so under any other context
                // this button does nothing.
                if (context instanceof SearchActivity) {
                    ((SearchActivity) context).follow(searchUserBean, new SearchActivity.FollowCallBack() {
                        @Override
                        public void follow(SearchUserBean.RowsBean data) {
                            // Updating the bean first keeps later binds and the isFollow extra
                            // consistent with what the button now shows.
                            searchUserBean.setCurrentFollow(true);
                            holder.tv_user_guanzhu.setBackground(context.getResources().getDrawable(R.drawable.comment_bg));
                            holder.tv_user_guanzhu.setTextColor(context.getResources().getColor(R.color.black));
                            holder.tv_user_guanzhu.setText("已关注");
                        }

                        @Override
                        public void unfollow(SearchUserBean.RowsBean data) {
                            // This mirrors follow: it clears the flag, then restores the
                            // unfollowed look that the bind branch above uses.
                            searchUserBean.setCurrentFollow(false);
                            holder.tv_user_guanzhu.setBackground(context.getResources().getDrawable(R.drawable.ds_guanzhu));
                            holder.tv_user_guanzhu.setTextColor(context.getResources().getColor(R.color.white));
                            holder.tv_user_guanzhu.setText("关注");
                        }
                    });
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
        return searchUserBeans.size();
    }
}
