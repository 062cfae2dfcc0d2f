/*
 * Fills a RecyclerView with cloud script cards. setScripts supplies the list and refreshes the
 * view, and each bind sizes the card from itemHeight, fills in name, download count and cover
 * image, and picks share or normal styling. The item height, share mode and click listener are
 * read during binding, while only setScripts triggers a refresh, so they take effect on rows bound
 * after they are set. Taps are reported as the bound position through OnItemClickListener, and one
 * looping rotation is started on each card's loading icon.
 */
package com.dallero.tankcar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallero.tankcar.R;
import com.dallero.tankcar.model.ScriptData;
import com.dallero.tankcar.util.ScreenUtils;

import java.util.List;

/**
 * 云剧本列表适配器
 */

public class CloudAdapter extends RecyclerView.Adapter<CloudAdapter.ViewHolder> {

    private Context mContext;
    private List<ScriptData> mScripts;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Card height in pixels; every size in adjustUI is derived from it, so a value of zero gives
     * zero-sized cards.
     */
    private int itemHeight;
    /**
     * A single instance is created here and started on every bound row's loading icon.
     */
    private RotateAnimation rotateAnimation;
    /**
     * When true, rows show the share id on the cloud_bg background. It is read only during
     * binding.
     */
    private boolean isShareMode = false;

    public CloudAdapter(Context context) {
        mContext = context;
        // Pivoting at half the view's own width and height turns the icon about its centre. With
        // infinite repeats, 2000 ms per turn and a linear interpolator, it spins at a constant 180
        // degrees per second.
        rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Replaces the list reference and redraws every row. getItemCount reads this list, so it must
     * be set before the RecyclerView asks for a count.
     */
    public void setScripts(List<ScriptData> scripts) {
        mScripts = scripts;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setIsShareMode(boolean isShareMode) {
        this.isShareMode = isShareMode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cloud, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //整体适配
        adjustUI(holder);
        ScriptData scriptData = mScripts.get(position);
        // INVISIBLE rather than GONE keeps the key's space in normal mode. Both branches set
        // visibility and background because a recycled holder keeps the previous row's state.
        if (isShareMode) {
            holder.mTv_key.setVisibility(View.VISIBLE);
            holder.mTv_key.setText(scriptData.getShareId());
            holder.mRl_cloudbg.setBackgroundResource(R.drawable.cloud_bg);
        } else {
            holder.mTv_key.setVisibility(View.INVISIBLE);
            holder.mRl_cloudbg.setBackgroundResource(R.drawable.cloud_bg2);
        }
        holder.mTv_downtimes.setText(String.valueOf(scriptData.getDownloadTimes()));
        holder.mTv_name.setText(scriptData.getName());
        // The cover URL is the base from the tankcar.cloud.img system property, or the built-in
        // default when that property is unset, with the script's img value appended directly and
        // no separator added.
        Glide.with(mContext).load(System.getProperty("tankcar.cloud.img", "http://203.0.113.10/cloud/imgRender/") + scriptData.getImg()).into(holder.mIv_cloudImg);
        // A new listener replaces the old one on every bind and captures that bind's position, so
        // a tap reports the position of the row's latest bind.
        holder.mFl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(position);
            }
        });
        //加载中图标旋转动画
        holder.mLoading.startAnimation(rotateAnimation);
    }

    private void adjustUI(ViewHolder holder) {
        //设置Item尺寸（按固定宽高比）
        RelativeLayout.LayoutParams item_layoutParams = (RelativeLayout.LayoutParams) holder.mFl_item.getLayoutParams();
        // Example with itemHeight 100: width is (int)152.11267 = 152. The name then gets a left
        // margin of (int)21.28 = 21 and a bottom margin of 14, and the text size is px2sp(8),
        // since 100 / 12 is integer division.
        item_layoutParams.width = (int) (itemHeight * 1.5211267f);
        item_layoutParams.height = itemHeight;
        holder.mFl_item.setLayoutParams(item_layoutParams);

        //设置文字尺寸
        RelativeLayout.LayoutParams name_layoutParams = (RelativeLayout.LayoutParams) holder.mTv_name.getLayoutParams();
        name_layoutParams.leftMargin = (int) (item_layoutParams.width * 0.14f);
        name_layoutParams.bottomMargin = (int) (item_layoutParams.height * 0.14f);
        holder.mTv_name.setLayoutParams(name_layoutParams);
        holder.mTv_name.setTextSize(ScreenUtils.px2sp(itemHeight / 12));

        //设置标号尺寸
        RelativeLayout.LayoutParams key_layoutParams = (RelativeLayout.LayoutParams) holder.mTv_key.getLayoutParams();
        key_layoutParams.leftMargin = (int) (item_layoutParams.width * 0.14f);
        key_layoutParams.topMargin = (int) (item_layoutParams.height * 0.13f);
        holder.mTv_key.setLayoutParams(key_layoutParams);
        holder.mTv_key.setTextSize(ScreenUtils.px2sp(itemHeight / 12));

        //设置下载尺寸
        RelativeLayout.LayoutParams downtimes_layoutParams = (RelativeLayout.LayoutParams) holder.mTv_downtimes.getLayoutParams();
        // The download-count box is 35.8% of card width and 48% of card height; for a 152×100 card
        // that gives (int)54.416 = 54 by 48 pixels.
        downtimes_layoutParams.width = (int) (item_layoutParams.width * 0.358f);
        downtimes_layoutParams.height = (int) (item_layoutParams.height * 0.48f);
        holder.mTv_downtimes.setLayoutParams(downtimes_layoutParams);
        holder.mTv_downtimes.setTextSize(ScreenUtils.px2sp(itemHeight / 12));

        //设置背景图尺寸
        FrameLayout.LayoutParams cloudImg_layoutParams = (FrameLayout.LayoutParams) holder.mIv_cloudImg.getLayoutParams();
        // The cover image is inset by 8% and 7% of the width at left and right, and by 12% and 20%
        // of the height at top and bottom. For a 152×100 card the margins are 12, 10, 12 and 20.
        cloudImg_layoutParams.leftMargin = (int) (item_layoutParams.width * 0.08f);
        cloudImg_layoutParams.topMargin = (int) (item_layoutParams.height * 0.12f);
        cloudImg_layoutParams.rightMargin = (int) (item_layoutParams.width * 0.07f);
        cloudImg_layoutParams.bottomMargin = (int) (item_layoutParams.height * 0.2f);
        holder.mIv_cloudImg.setLayoutParams(cloudImg_layoutParams);
    }

    @Override
    public int getItemCount() {
        return mScripts.size();
    }

    /**
     * Looks up the row's child views once per inflated view, so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout mFl_item;
        private RelativeLayout mRl_cloudbg;
        private ImageView mIv_cloudImg;
        private TextView mTv_key;
        private TextView mTv_name;
        private TextView mTv_downtimes;
        private ImageView mLoading;

        public ViewHolder(View itemView) {
            super(itemView);
            mFl_item = (FrameLayout) itemView.findViewById(R.id.fl_item);
            mRl_cloudbg = (RelativeLayout) itemView.findViewById(R.id.rl_cloudbg);
            mIv_cloudImg = (ImageView) itemView.findViewById(R.id.iv_cloudImg);
            mTv_key = (TextView) itemView.findViewById(R.id.tv_key);
            mTv_name = (TextView) itemView.findViewById(R.id.tv_name);
            mTv_downtimes = (TextView) itemView.findViewById(R.id.tv_downtimes);
            mLoading = (ImageView) itemView.findViewById(R.id.loading);
        }
    }

    /**
     * Receives the adapter position of a tapped card.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
