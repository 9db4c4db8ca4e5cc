/*
 * Shows a list of fans, each with a round avatar, nickname, fan count and a follow button, reusing
 * the search_user_item layout. A row tap opens the user's details with the current follow flag. A
 * follow tap passes the item and its position to FansActivity, the only host it handles.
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
import com.company.schoolsv.bean.FansBean;
import com.company.schoolsv.ui.FansActivity;
import com.company.schoolsv.ui.UserDetailsActivity;
import com.company.schoolsv.utils.TextUtils;

import java.util.List;

public class FansAdapter extends RecyclerView.Adapter<FansAdapter.RecyclerHolder> {
    private Context context;
    /**
     * Held by reference, so when FansActivity changes an item's follow state it must notify this
     * adapter to restyle the row.
     */
    private List<FansBean.RowsBean> fansBeans;

    public FansAdapter(Context context, List<FansBean.RowsBean> fansBeans) {
        this.context = context;
        this.fansBeans = fansBeans;
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.search_user_item,parent,false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder recyclerHolder, int i) {
        FansBean.RowsBean fansBean = fansBeans.get(i);
        // default_header covers loading, a null URL and a failed load alike.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.default_header)//图片加载出来前，显示的图片
                .fallback(R.drawable.default_header) //url为空的时候,显示的图片
                .error(R.drawable.default_header);//图片加载失败后，显示的图片
        //头像
        Glide.with(context).load(fansBean.getAvatar()).apply(requestOptions).transform(new CircleCrop()).into(recyclerHolder.iv_header);
        //用户名
        recyclerHolder.tv_search_user_name.setText(fansBean.getNickName());
        //用户粉丝
        recyclerHolder.tv_search_user_fensi.setText("粉丝："+TextUtils.getNum(fansBean.getFansCount()));
        recyclerHolder.rl_search_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context,UserDetailsActivity.class).putExtra("userId",fansBean.getUserId()).putExtra("isFollow",fansBean.isCurrentFollow()));//isFollow 是否已关注
            }
        });
        // Followed rows use the comment_bg background with black "已关注". Others use ds_guanzhu with
        // white "关注", so background, color and text are all reset on each recycled bind.
        if (fansBean.isCurrentFollow()){
            recyclerHolder.tv_user_guanzhu.setBackground(context.getResources().getDrawable(R.drawable.comment_bg));
            recyclerHolder.tv_user_guanzhu.setTextColor(context.getResources().getColor(R.color.black));
            recyclerHolder.tv_user_guanzhu.setText("已关注");
        }else {
            recyclerHolder.tv_user_guanzhu.setBackground(context.getResources().getDrawable(R.drawable.ds_guanzhu));
            recyclerHolder.tv_user_guanzhu.setTextColor(context.getResources().getColor(R.color.white));
            recyclerHolder.tv_user_guanzhu.setText("关注");
        }
        //关注
        recyclerHolder.tv_user_guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bind-time index i with the item, which matches the list only while no
                // rows have shifted since this bind. Contexts other than FansActivity ignore the
                // tap.
                if (context instanceof FansActivity){
                    ((FansActivity)context).follow(fansBean,i);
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
        return fansBeans.size();
    }

    /**
     * Caches the five views once per holder so binds don't repeat findViewById.
     */
    public class RecyclerHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_search_user;
        public TextView tv_user_guanzhu;
        public ImageView iv_header;
        public TextView tv_search_user_name;
        public TextView tv_search_user_fensi;

        //构造方法，获取到部局文件中的id
        public RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            rl_search_user = itemView.findViewById(R.id.rl_search_user);
            tv_user_guanzhu = itemView.findViewById(R.id.tv_user_guanzhu);
            iv_header = itemView.findViewById(R.id.iv_header);
            tv_search_user_name = itemView.findViewById(R.id.tv_search_user_name);
            tv_search_user_fensi = itemView.findViewById(R.id.tv_search_user_fensi);
        }
    }
}
