/*
 * Shows a list of date groups, each row a formatted date heading above a three-column grid of that
 * date's videos. Each bind takes one MyAllVideoBean and hands its child list to a new
 * ProductMoreAdapter set on the row's nested RecyclerView.
 */
package com.company.schoolsv.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.bean.MyAllVideoBean;
import com.company.schoolsv.utils.DateUtils;

import java.util.List;

/**
 * 按日期分组的视频列表adapter
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.RecyclerHolder> {


    private Context context;
    private List<MyAllVideoBean> videoMoreBeans;

    public VideoAdapter(Context context, List<MyAllVideoBean> videoMoreBeans) {
        this.context = context;
        this.videoMoreBeans = videoMoreBeans;
    }
	

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videop_more_item, parent, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerHolder holder, final int position) {
        MyAllVideoBean vm = videoMoreBeans.get(position);
        holder.tv_date.setText(DateUtils.convert_before2(vm.getDate()));
        // A new grid manager and child adapter are created on every bind, so a recycled row drops
        // the group it showed before.
        holder.rcv.setLayoutManager(new GridLayoutManager(context, 3));
        // The child adapter gets the row's position from the holder rather than the position
        // argument, along with that date's child list.
        ProductMoreAdapter productMoreAdapter=new ProductMoreAdapter(context,vm.getChildData(),holder.getAdapterPosition());
        holder.rcv.setAdapter(productMoreAdapter);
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
        return videoMoreBeans.size();
    }


    /**
     * The date text and nested grid are looked up once, when the row view is created.
     */
    public class RecyclerHolder extends RecyclerView.ViewHolder {

     public TextView tv_date;
     public RecyclerView rcv;

        public RecyclerHolder(View view) {
            super(view);

            tv_date = view.findViewById(R.id.tv_date);
            rcv = view.findViewById(R.id.rcv);

        }
    }

}
