/*
 * Shows the followed users in a RecyclerView, one row per AttentionBean.RowsBean in the list
 * passed in. Each row is inflated from attention_item and gets a round avatar, the nickname and
 * the fan count on every bind. Tapping the row opens UserDetailsActivity for that user. Tapping
 * the cancel view hands the item and its current position to the hosting AttentionActivity, and
 * removing the row is left to that activity.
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
import com.company.schoolsv.bean.AttentionBean;
import com.company.schoolsv.ui.AttentionActivity;
import com.company.schoolsv.ui.UserDetailsActivity;
import com.company.schoolsv.utils.TextUtils;

import java.util.List;

public class AttentionAdapter extends RecyclerView.Adapter<AttentionAdapter.RecyclerHolder> {

    private Context context;
    /**
     * Backing list, read by both getItemCount and onBindViewHolder. Anyone who removes an entry
     * has to notify the adapter, or the positions go out of step with the rows.
     */
    private List<AttentionBean.RowsBean> attentionBeans;

    public AttentionAdapter(Context context, List<AttentionBean.RowsBean> attentionBeans) {
        this.context = context;
        this.attentionBeans = attentionBeans;
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.attention_item, parent, false);
        return new RecyclerHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AttentionAdapter.RecyclerHolder holder, int position) {
        AttentionBean.RowsBean attentionBean = attentionBeans.get(position);

        // One default_header image covers loading, a null getAvatar and a failed load. A recycled
        // holder therefore does not show the previous user's avatar while the new one loads.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_header)//占位图(加载中显示的图片)
                .fallback(R.drawable.default_header)//设置图片 url、model 为空的时候显示的图片
                .error(R.drawable.default_header);//加载异常报错时显示的图片
        Glide.with(context).load(attentionBean.getAvatar())
                .apply(options)
                .transform(new CircleCrop())
                .into(holder.iv_header);

        holder.tv_attention_user_name.setText(attentionBean.getNickName());
        // The fan count goes through the project's own TextUtils.getNum, not
        // android.text.TextUtils, and a fixed label is put in front of it.
        holder.tv_attention_user_fensi.setText("粉丝：" + TextUtils.getNum(attentionBean.getFansCount()));

        //跳转至用户详情界面
        holder.rl_attention_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes userId and the current follow flag, so the details screen opens with the
                // follow state this row shows.
                context.startActivity(new Intent(context, UserDetailsActivity.class)
                        .putExtra("userId", attentionBean.getUserId())
                        .putExtra("isFollow", attentionBean.isCurrentFollow()));
            }
        });

        //取消关注
        holder.tv_attention_quxiaoguanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an AttentionActivity host can cancel a follow; in any other host the tap
                // does nothing. getAdapterPosition is read at tap time instead of using the bound
                // position, so it still points at this row after earlier rows were removed.
                if (context instanceof AttentionActivity) {
                    ((AttentionActivity) context).attentionCancel(attentionBean, holder.getAdapterPosition());
                }
            }
        });

    }

    /**
     * The attach and detach overrides only call super, so they behave as the base adapter does.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull AttentionAdapter.RecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull AttentionAdapter.RecyclerHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        return attentionBeans.size();
    }

    /**
     * Looks up the five views of attention_item once, so a bind does no findViewById calls.
     */
    public class RecyclerHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rl_attention_user;
        public TextView tv_attention_quxiaoguanzhu;

        public ImageView iv_header;
        public TextView tv_attention_user_name;
        public TextView tv_attention_user_fensi;

        public RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            rl_attention_user = itemView.findViewById(R.id.rl_attention_user);
            tv_attention_quxiaoguanzhu = itemView.findViewById(R.id.tv_attention_quxiaoguanzhu);

            iv_header = itemView.findViewById(R.id.iv_header);
            tv_attention_user_name = itemView.findViewById(R.id.tv_attention_user_name);
            tv_attention_user_fensi = itemView.findViewById(R.id.tv_attention_user_fensi);

        }
    }
}
