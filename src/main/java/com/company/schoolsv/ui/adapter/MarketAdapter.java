/*
 * Renders market goods as cards with a rounded cover image, name, delivery note, price, and the
 * seller's trimmed nickname and round avatar. onBindViewHolder reads everything from a
 * MarketBean.RowsBean, including its attachment list and seller object. It resets each of these
 * views on every bind, so a recycled card shows nothing left over from the previous item. Tapping
 * a card opens MarketDetailsActivity with the whole bean as the data extra.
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
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.company.schoolsv.R;
import com.company.schoolsv.bean.MarketBean;
import com.company.schoolsv.ui.MarketDetailsActivity;
import com.company.schoolsv.utils.moneyutils.MoneyEdtUtils;

import java.util.List;

public class MarketAdapter extends RecyclerView.Adapter<MarketAdapter.RecyclerHolder> {


    private Context context;

    /**
     * The goods list is owned by the caller. getItemCount and each bind read it directly, so the
     * caller must notify the adapter after changing it.
     */
    private List<MarketBean.RowsBean> marketBeans;

    public MarketAdapter(Context context, List<MarketBean.RowsBean> marketBeans) {
        this.context = context;
        this.marketBeans = marketBeans;
    }


    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate( R.layout.market_item, parent, false);
        return new RecyclerHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, final int position) {
        final MarketBean.RowsBean rowsBean = marketBeans.get(position);

        // getSysAttachList() must not be null here. Only the first attachment is used as the
        // cover, and an empty list clears a recycled row's cover.
        if (rowsBean.getSysAttachList().size()>0){
            (Glide.with(context).load(rowsBean.getSysAttachList().get(0).getUrl())
                    .transform(new CenterCrop(), new RoundedCorners(24))).into(holder.ds_iv_header);
        } else {
            // Clearing cancels any load still running for this view and removes the old cover, so
            // a late response for the previous item cannot land on this card.
            Glide.with(context).clear(holder.ds_iv_header);
        }

        holder.tv_market_name.setText(rowsBean.getGoodsName());
        // Only deliverFlag 1 gets the dorm-delivery text. A value of 0, or any other value, falls
        // back to the self-pickup text.
        if (rowsBean.getDeliverFlag()==1){
            holder.tv_market_songhuo.setText("本校可送货至宿舍");
        }else {
            holder.tv_market_songhuo.setText("本校自取");
        }
        // The price is formatted by MoneyEdtUtils.getPriceValue and prefixed with the yuan sign
        // and a space, for example "¥ " followed by that result.
        holder.price.setText("¥ "+ MoneyEdtUtils.getPriceValue(rowsBean.getPrice()));

        // getSysUser() must not be null, since it is also used for the avatar below. A nickname
        // longer than four chars keeps its first four plus "...", e.g. "abcdefg" becomes
        // "abcd...". "abcd" is shown unchanged, and an empty one clears a recycled row's name.
        if (!TextUtils.isEmpty(rowsBean.getSysUser().getNickName())) {
            final String nickName = rowsBean.getSysUser().getNickName();
            if (nickName.length()>4){
                String cutString = nickName.substring(0, 4)+"...";
                holder.tv_market_username.setText(cutString);
            }else {
                holder.tv_market_username.setText(nickName);
            }

        } else {
            holder.tv_market_username.setText("");
        }
        // One drawable covers loading, a null url and a failed load, so a missing or broken avatar
        // looks the same as one still loading.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_header)//加载成功之前占位图
                .fallback(R.drawable.default_header)//url为空的时候,显示的图片
                .error(R.drawable.default_header);//加载错误之后的错误图

        (Glide.with(context).load(rowsBean.getSysUser().getAvatar()).apply(options).transform(new CircleCrop())).into(holder.iv_header);


        holder.rl_market.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean goes into the intent as a whole, so MarketBean.RowsBean must be
                // Serializable or Parcelable for putExtra to accept it. The details screen
                // receives a marshalled copy, not this row's object.
                context.startActivity(new Intent(context, MarketDetailsActivity.class).putExtra("data",rowsBean));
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
        return marketBeans.size();
    }

    /**
     * Holds the card's views, looked up once per inflated layout so that binding does no repeated
     * findViewById calls.
     */
    public class RecyclerHolder extends RecyclerView.ViewHolder {
        public TextView tv_market_name,tv_market_songhuo,price,tv_market_username;
        public RelativeLayout rl_market;
        public ImageView ds_iv_header,iv_header;
        public RecyclerHolder(View itemView) {
            super(itemView);
            rl_market = itemView.findViewById(R.id.rl_market);
            ds_iv_header = itemView.findViewById(R.id.ds_iv_header);
            rl_market = itemView.findViewById(R.id.rl_market);
            tv_market_name = itemView.findViewById(R.id.tv_market_name);
            tv_market_songhuo = itemView.findViewById(R.id.tv_market_songhuo);
            price = itemView.findViewById(R.id.price);
            iv_header = itemView.findViewById(R.id.iv_header);
            tv_market_username=itemView.findViewById(R.id.tv_market_username);
        }

    }




}
