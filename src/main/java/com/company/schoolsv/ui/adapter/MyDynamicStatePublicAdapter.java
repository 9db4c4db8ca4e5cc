/*
 * Lists dynamic-state posts, each with a cover, content text, publish time, and take-down and edit
 * buttons. onBindViewHolder shows the first attachment as the cover and overlays the play marker
 * when any attachment is a video. The down and edit buttons pass the post and its adapter position
 * at tap time to the ControlCallBack given at construction, which does the actual work. Tapping
 * the row opens DynamicStateDetailsActivity with the post as the data extra.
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
import com.company.schoolsv.R;
import com.company.schoolsv.bean.DynamicStateBean;
import com.company.schoolsv.ui.DynamicStateDetailsActivity;
import com.company.schoolsv.utils.DateUtils;

import java.util.List;

public class MyDynamicStatePublicAdapter extends RecyclerView.Adapter<MyDynamicStatePublicAdapter.RecyclerHolder> {


    private Context context;

    /**
     * The post list is shared with the caller and read on every bind. Changes made through the
     * callback need a notify from the caller before the rows reflect them.
     */
    private List<DynamicStateBean.RowsBean> list;

    /**
     * This receives the down and edit taps. It must not be null, since the listeners call it
     * without a check.
     */
    private ControlCallBack callBack;

    public MyDynamicStatePublicAdapter(Context context, List<DynamicStateBean.RowsBean> list, ControlCallBack callBack) {
        this.context = context;
        this.list = list;
        this.callBack = callBack;
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_dynamicstate_item, parent, false);
        return new RecyclerHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, final int position) {
        final DynamicStateBean.RowsBean rowsBean = list.get(position);

        // The play marker starts hidden on each bind, so a recycled row that showed a video does
        // not keep it. The loop below turns it back on if needed.
        holder.rl_play.setVisibility(View.GONE);
        if (rowsBean.getSysAttachList().size()>0){
            holder.iv_ds.setVisibility(View.VISIBLE);
            (Glide.with(context).load(rowsBean.getSysAttachList().get(0).getUrl()).transform(new CenterCrop(),new RoundedCorners(15))).into(holder.iv_ds);
            // The scan stops at the first video. A post whose first attachment is an image and
            // second is a video still shows the image as the cover, with the play marker on top.
            for (DynamicStateBean.RowsBean.SysAttachListBean sysAttachListBean:rowsBean.getSysAttachList()){
                if (TextUtils.equals(sysAttachListBean.getType(),"video")){
                    holder.rl_play.setVisibility(View.VISIBLE);
                    break;
                }
            }

        }else {
            // With no attachments, the cover view is removed from the layout rather than left
            // blank.
            holder.iv_ds.setVisibility(View.GONE);
        }

        holder.tv_content.setText(rowsBean.getContent());

        // The time text comes from DateUtils.convert_before applied to the post's publish time.
        holder.tv_ds_date.setText(DateUtils.convert_before(rowsBean.getPublishTime()));

        holder.tv_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time instead of using the bind-time position,
                // so the index stays correct after rows above are inserted or removed. It is -1
                // (NO_POSITION) if this row is itself being removed.
                callBack.down(rowsBean,holder.getAdapterPosition());
            }
        });
        holder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               callBack.edit(rowsBean,holder.getAdapterPosition());
            }
        });
        holder.rl_public_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, DynamicStateDetailsActivity.class).putExtra("data",rowsBean));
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

    public class RecyclerHolder extends RecyclerView.ViewHolder {
        public TextView tv_content, tv_ds_date;
        public TextView tv_down, tv_edit;
        public RelativeLayout rl_public_goods,rl_play;
        public ImageView iv_ds;

        public RecyclerHolder(View itemView) {
            super(itemView);
            rl_public_goods = itemView.findViewById(R.id.rl_public_goods);
            rl_play = itemView.findViewById(R.id.rl_play);
            iv_ds = itemView.findViewById(R.id.iv_ds);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_ds_date = itemView.findViewById(R.id.tv_ds_date);
            tv_down = itemView.findViewById(R.id.tv_down);
            tv_edit = itemView.findViewById(R.id.tv_edit);
        }

    }

    /**
     * These are the host's actions on a post. Each receives the bean and the row's adapter
     * position read at tap time.
     */
    public interface ControlCallBack {
        void down(DynamicStateBean.RowsBean bean, int position);

        void edit(DynamicStateBean.RowsBean bean, int position);

    }


}
