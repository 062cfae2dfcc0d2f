/*
 * Shows a list of conditions, each row with an icon, a label, a tick when selected and a marker
 * when disabled. Every row's root carries its position as a tag, and the adapter itself is the
 * single click listener that turns a tap into onItemClick(position). setConditionDates only swaps
 * the list reference and does not notify the RecyclerView.
 */
package com.dallero.tankcar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallero.tankcar.R;
import com.dallero.tankcar.model.ConditionDate;

import java.util.ArrayList;

public class ConditionAdapter extends RecyclerView.Adapter<ConditionAdapter.ViewHolder> implements View.OnClickListener{

    private Context mContext;
    private ArrayList<ConditionDate> mConditionDates;
    private OnItemClickListener mOnItemClickListener;

    public ConditionAdapter(Context context) {
        mContext = context;
    }

    public void setConditionDates(ArrayList<ConditionDate> conditionDates) {
        mConditionDates = conditionDates;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_condition,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ConditionDate conditionDate = mConditionDates.get(position);
        //根据条件数据设置Item
        holder.mRl_root.setTag(position);
        holder.mRl_root.setOnClickListener(this);
        // Both branches set every property because a recycled holder keeps the previous row's
        // colour and visibility.
        if (conditionDate.isSelect()) {
            holder.mRl_root.setBackgroundColor(mContext.getResources().getColor(R.color.color_yellow));
            holder.mIv_select.setVisibility(View.VISIBLE);
        } else {
            holder.mRl_root.setBackgroundColor(Color.TRANSPARENT);
            holder.mIv_select.setVisibility(View.INVISIBLE);
        }
        holder.mIv_condition.setImageResource(conditionDate.getDrawableId());
        holder.mTv_condition.setText(conditionDate.getCondition());
        if (conditionDate.isDisable()) {
            // setOnClickListener above makes the view clickable again, so disabling has to come
            // after it. A disabled row then ignores taps and shows grey text with the unavailable
            // marker.
            holder.mRl_root.setClickable(false);
            holder.mTv_condition.setTextColor(mContext.getResources().getColor(R.color.color_gray));
            holder.mIv_uncondition.setVisibility(View.VISIBLE);
        } else {
            holder.mRl_root.setClickable(true);
            holder.mTv_condition.setTextColor(mContext.getResources().getColor(R.color.color_dialog_text));
            holder.mIv_uncondition.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return mConditionDates.size();
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer stored in onBindViewHolder, unboxed here; it is the position from
        // the row's most recent bind.
        int position = (int) v.getTag();
        mOnItemClickListener.onItemClick(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mRl_root;
        private ImageView mIv_select;
        private ImageView mIv_condition;
        private ImageView mIv_uncondition;
        private TextView mTv_condition;
        public ViewHolder(View itemView) {
            super(itemView);
            mRl_root = (RelativeLayout) itemView.findViewById(R.id.rl_root);
            mIv_select = (ImageView) itemView.findViewById(R.id.iv_select);
            mIv_condition = (ImageView) itemView.findViewById(R.id.iv_condition);
            mIv_uncondition = (ImageView) itemView.findViewById(R.id.iv_uncondition);
            mTv_condition = (TextView) itemView.findViewById(R.id.tv_condition);

        }
    }

    /**
     * Receives the adapter position of a tapped, enabled condition row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
