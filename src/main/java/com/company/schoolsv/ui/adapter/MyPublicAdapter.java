/*
 * Binds each MarketBean.RowsBean to a goods card showing the first picture, name, publish time,
 * price and a button that depends on status. Status 2 makes that button a put-back action, and any
 * other status makes it a take-down action. Each action calls ControlCallBack with the bean and
 * the position read at tap time. The callback's owner does the work and any list update; the
 * adapter only reads the shared list and routes taps.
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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.company.schoolsv.R;
import com.company.schoolsv.bean.MarketBean;
import com.company.schoolsv.ui.MarketDetailsActivity;
import com.company.schoolsv.utils.DateUtils;
import com.company.schoolsv.utils.moneyutils.MoneyEdtUtils;

import java.util.List;

/**
 * Lists the user's own goods. Take-down, put-back, edit and long-press delete go through
 * ControlCallBack, and a tap opens the goods details.
 */
public class MyPublicAdapter extends RecyclerView.Adapter<MyPublicAdapter.RecyclerHolder> {


    private Context context;

    /**
     * The list is shared with the caller and read on every bind. After the callback changes an
     * item's status, the caller must notify the adapter for the button to switch.
     */
    private List<MarketBean.RowsBean> publicGoodsBeans;

    /**
     * Must not be null, because all four tap paths call it without a check.
     */
    private ControlCallBack callBack;

    public MyPublicAdapter(Context context, List<MarketBean.RowsBean> publicGoodsBeans, ControlCallBack callBack) {
        this.context = context;
        this.publicGoodsBeans = publicGoodsBeans;
        this.callBack = callBack;
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_goods_item, parent, false);
        return new RecyclerHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, final int position) {
        final MarketBean.RowsBean rowsBean = publicGoodsBeans.get(position);
        // Only the first attachment is used as the picture, and getSysAttachList() must not be
        // null. Without one, a recycled row's picture is cleared.
        if (rowsBean.getSysAttachList().size() > 0) {
            (Glide.with(context).load(rowsBean.getSysAttachList().get(0).getUrl()).transform(new RoundedCorners(15))).into(holder.iv_goods);
        } else {
            Glide.with(context).clear(holder.iv_goods);
        }
        holder.tv_goods_name.setText(rowsBean.getGoodsName());
        // The time text is what DateUtils.convert_before returns for the publish time.
        holder.tv_goods_date.setText(DateUtils.convert_before(rowsBean.getPublishTime()));

        holder.tv_price.setText("¥ " + MoneyEdtUtils.getPriceValue(rowsBean.getPrice()));

        // Both branches set the background, label and listener, so a recycled card never keeps the
        // other state's action. For example, a card first bound to a status-2 item and then to a
        // status-1 item has its put-back listener replaced by take-down.
        if (rowsBean.getStatus() == 2) {//已下架
            holder.tv_down.setBackground(context.getResources().getDrawable(R.drawable.public_goods_control_left_un));
            holder.tv_down.setText("已下架");
            holder.tv_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This uses the adapter position at tap time, not the bind-time one, so the
                    // index still matches after earlier rows are removed. It is -1 if this row is
                    // itself being removed.
                    callBack.up(rowsBean, holder.getAdapterPosition());
                }
            });
        } else {//已上架
            holder.tv_down.setBackground(context.getResources().getDrawable(R.drawable.public_goods_control_left));
            holder.tv_down.setText("下架");
            holder.tv_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.down(rowsBean, holder.getAdapterPosition());
                }
            });
        }
        // Edit is offered in either status and uses the same tap-time position.
        holder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.edit(rowsBean, holder.getAdapterPosition());
            }
        });

        holder.rl_public_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole bean is sent under the same data key that MarketAdapter uses, so both
                // lists open the details screen the same way.
                context.startActivity(new Intent(context, MarketDetailsActivity.class).putExtra("data", rowsBean));
            }
        });

        // The long press is consumed, so releasing the finger does not also open the details.
        holder.rl_public_goods.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                callBack.delete(rowsBean, holder.getAdapterPosition());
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
        return publicGoodsBeans.size();
    }

    public class RecyclerHolder extends RecyclerView.ViewHolder {
        public TextView tv_goods_name, tv_goods_date, tv_price;
        public TextView tv_down, tv_edit;
        public RelativeLayout rl_public_goods;
        public ImageView iv_goods;

        public RecyclerHolder(View itemView) {
            super(itemView);
            rl_public_goods = itemView.findViewById(R.id.rl_public_goods);
            iv_goods = itemView.findViewById(R.id.iv_goods);
            tv_goods_name = itemView.findViewById(R.id.tv_goods_name);
            tv_goods_date = itemView.findViewById(R.id.tv_goods_date);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_down = itemView.findViewById(R.id.tv_down);
            tv_edit = itemView.findViewById(R.id.tv_edit);
        }

    }

    /**
     * These are the host's actions for a goods card. Up or down is offered by status, edit always,
     * and delete on long press, each with the bean and its tap-time adapter position.
     */
    public interface ControlCallBack {
        void down(MarketBean.RowsBean bean, int position);

        void up(MarketBean.RowsBean bean, int position);

        void edit(MarketBean.RowsBean bean, int position);

        void delete(MarketBean.RowsBean bean, int position);
    }


}
