/*
 * Lists schools found by a search, with each school's name and formatted distance, and reports the
 * tapped school back to the hosting screen. The click starts nothing itself. Instead it calls
 * selectData on SchoolSearchActivity, leaving what to do with the choice to that screen.
 */
package com.company.schoolsv.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.bean.SchoolBean;
import com.company.schoolsv.ui.SchoolSearchActivity;
import com.company.schoolsv.utils.AddressUtils;

import java.util.List;

public class SearchSchoolAdapter extends RecyclerView.Adapter<SearchSchoolAdapter.RecyclerHolder> {
    private Context context;
    private List<SchoolBean.RowsBean> schoolBeans;

    public SearchSchoolAdapter(Context context, List<SchoolBean.RowsBean> schoolBeans) {
        this.context = context;
        this.schoolBeans = schoolBeans;
    }

    /**
     * Holds the four views of one row, which are looked up once when the holder is created.
     */
    public class RecyclerHolder extends RecyclerView.ViewHolder {
        public View v;
        public RelativeLayout rl_search_school;
        public TextView tv_school_name;
        public TextView tv_school_distance;

        public RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            v = itemView.findViewById(R.id.v);
            rl_search_school = itemView.findViewById(R.id.rl_search_school);
            tv_school_name = itemView.findViewById(R.id.tv_school_name);
            tv_school_distance = itemView.findViewById(R.id.tv_school_distance);

        }
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_school_item, parent, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, final int position) {
        // The bean is captured as final so the click listener reports the row bound here.
        final SchoolBean.RowsBean schoolBean = schoolBeans.get(position);
        // Only position 0 hides v; every other row shows it again, as holders are reused.
        if (position == 0)
            holder.v.setVisibility(View.GONE);
        else
            holder.v.setVisibility(View.VISIBLE);
        holder.tv_school_name.setText(schoolBean.getName());
        // The raw distance from the bean goes through AddressUtils.getDistance to produce the text
        // shown.
        holder.tv_school_distance.setText(AddressUtils.getDistance(schoolBean.getDistance()));
        holder.rl_search_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under any other host the tap is ignored, so selection works only when this
                // adapter is used inside SchoolSearchActivity.
                if (context instanceof SchoolSearchActivity) {
                    ((SchoolSearchActivity) context).selectData(schoolBean);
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
        return schoolBeans.size();
    }
}
