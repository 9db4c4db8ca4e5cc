/*
 * Lists users, each with a round avatar, a nickname and a follow button, filled from a
 * StarUserBean.RowsBean. Tapping a row opens UserDetailsActivity with that user's id and follow
 * state. The follow button shows only when logged in, and never on the row whose id matches the
 * viewer's own id, which the constructor reads once from SPUtil. Tapping the button hands the bean
 * and row index to HomeMessageActivity.follow when that activity is the context, so the follow
 * work and any row refresh happen there.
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
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.bean.event.StarUserBean;
import com.company.schoolsv.ui.HomeMessageActivity;
import com.company.schoolsv.ui.UserDetailsActivity;
import com.company.schoolsv.utils.SPUtil;

import java.util.List;

public class LikeAdapter extends RecyclerView.Adapter<LikeAdapter.RecyclerHolder> {


    private Context context;

    private List<StarUserBean.RowsBean> starUserBeans;

    /**
     * This is the viewer's id, read once at construction with an empty default. Rows are compared
     * against it to hide the follow button on the viewer's own entry. A later change to the stored
     * id is not seen until a new adapter is built.
     */
    private String userId;

    public LikeAdapter(Context context, List<StarUserBean.RowsBean> starUserBeans) {
        this.context = context;
        this.starUserBeans = starUserBeans;
        userId= SPUtil.getString(context,"userId","");
    }


    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.like_item, parent, false);
        return new RecyclerHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, final int position) {
        final StarUserBean.RowsBean starUserBean = starUserBeans.get(position);

        holder.rl_search_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's current follow state is sent along with the id, so the details screen
                // receives both.
                context.startActivity(new Intent(context, UserDetailsActivity.class).putExtra("userId",starUserBean.getUserId()).putExtra("isFollow",starUserBean.isCurrentFollow()));
            }
        });
        // Using one drawable for all three states means a missing or broken avatar looks the same
        // as one that is still loading.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_header)//加载成功之前占位图
                .fallback(R.drawable.default_header)//url为空的时候,显示的图片
                .error(R.drawable.default_header);//加载错误之后的错误图

        (Glide.with(context).load(starUserBean.getAvatar()).apply(options).transform(new CircleCrop())).into(holder.iv_header);
        holder.tv_search_user_name.setText(starUserBean.getNickName());



        // When logged out, the button is simply hidden. When logged in, its visibility depends
        // only on whether the row is the viewer's own. Its style is set either way, so a recycled
        // row never keeps the previous user's look.
        if (BaseApplication.newIns.isLogin){
            if (TextUtils.equals(userId,starUserBean.getUserId())){
                holder.tv_user_guanzhu.setVisibility(View.GONE);
            }else {
                holder.tv_user_guanzhu.setVisibility(View.VISIBLE);
            }
            // Followed rows get the comment_bg background with black text and the followed label.
            // All other rows get ds_guanzhu with white text and the follow label.
            if (starUserBean.isCurrentFollow()){
                holder.tv_user_guanzhu.setBackground(context.getResources().getDrawable((R.drawable.comment_bg)));
                holder.tv_user_guanzhu.setTextColor(context.getResources().getColor((R.color.black)));
                holder.tv_user_guanzhu.setText("已关注");
            }else {
                holder.tv_user_guanzhu.setBackground(context.getResources().getDrawable((R.drawable.ds_guanzhu)));
                holder.tv_user_guanzhu.setTextColor(context.getResources().getColor((R.color.white)));
                holder.tv_user_guanzhu.setText("关注");
            }
        }else {
            holder.tv_user_guanzhu.setVisibility(View.GONE);
        }

        holder.tv_user_guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With any other host context, the tap does nothing. The position passed is the
                // index captured at bind time, not one read at tap time.
                if (context instanceof HomeMessageActivity){
                    ((HomeMessageActivity)context).follow(starUserBean,position);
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
        // The list must not be null, and its current size is returned as is.
        return starUserBeans.size();
    }

    public class RecyclerHolder extends RecyclerView.ViewHolder {
        public TextView tv_search_user_name,tv_user_guanzhu;
        public RelativeLayout rl_search_user;
        public ImageView iv_header;
        public RecyclerHolder(View itemView) {
            super(itemView);
            rl_search_user = itemView.findViewById(R.id.rl_search_user);
            tv_user_guanzhu = itemView.findViewById(R.id.tv_user_guanzhu);
            iv_header = itemView.findViewById(R.id.iv_header);
            tv_search_user_name = itemView.findViewById(R.id.tv_search_user_name);
        }

    }




}
