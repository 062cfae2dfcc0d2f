/*
 * Lets the user pick one of six sound beats for a node. A RecyclerView lists six ConditionDate
 * rows, and three parallel string lists give the tip, time and staff text for each row.
 * mSelectPosition is the one shared index: show() loads it from the node's SoundData, item clicks
 * change it, and refreshContent() redraws the list and the three texts from it. dosure() writes
 * the index back into the node's SoundData.
 */
package com.dallero.tankcar.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dallero.tankcar.R;
import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.adapter.ConditionAdapter;
import com.dallero.tankcar.engine.rectangle.NodeEntity;
import com.dallero.tankcar.model.ConditionDate;
import com.dallero.tankcar.model.ProgramData;
import com.dallero.tankcar.model.SoundData;

import java.util.ArrayList;

public class SoundDialog extends BaseDialog implements ConditionAdapter.OnItemClickListener {

    private ConditionAdapter mConditionAdapter;
    private ArrayList<ConditionDate> mConditionDates;

    private RecyclerView mRecyclerview;

    private TextView mTv_condition_tip;

    /**
     * Parallel to mConditionDates: entry i of each list belongs to row i, so all four lists must
     * keep the same length and order.
     */
    private ArrayList<String> mTips, mTimes, mStaffs;

    private TextView m_time, m_staff;

    /**
     * Index into all four lists; nothing bounds it, so a beat outside 0 to 5 makes
     * refreshContent() throw IndexOutOfBoundsException.
     */
    private int mSelectPosition;
    /**
     * The node's own ProgramData, set in show(); show() must run before dosure(), which reads it.
     */
    private ProgramData programData;

    public SoundDialog(Context context, int themeResId, int type) {
        super(context, themeResId, type);
    }

    @Override
    protected View generateView() {
        return LayoutInflater.from(mContext).inflate(
                R.layout.dialog_sound, null);
    }

    @Override
    protected void initSelfView() {
        mRecyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                mContext);
        mRecyclerview.setLayoutManager(layoutManager);
        mRecyclerview.setHasFixedSize(true);

        mConditionAdapter = new ConditionAdapter(mContext);

        mTv_condition_tip = (TextView) mView
                .findViewById(R.id.tv_condition_tip);

        m_time = (TextView) mView.findViewById(R.id.m_time);
        m_staff = (TextView) mView.findViewById(R.id.m_staff);
    }

    @Override
    protected void initSeleListener() {
        mConditionAdapter.setOnItemClickListener(this);
    }

    @Override
    protected void initdata() {
        mConditionDates = new ArrayList<ConditionDate>();
        mConditionDates.add(new ConditionDate(R.drawable.note_1,
                mContext.getResources().getString(R.string.string_84)));

        mConditionDates.add(new ConditionDate(R.drawable.note_2,
                mContext.getResources().getString(R.string.string_85)));

        mConditionDates.add(new ConditionDate(R.drawable.note_3,
                mContext.getResources().getString(R.string.string_86)));

        mConditionDates.add(new ConditionDate(R.drawable.note_4,
                mContext.getResources().getString(R.string.string_87)));

        mConditionDates.add(new ConditionDate(R.drawable.note_5,
                mContext.getResources().getString(R.string.string_88)));

        mConditionDates.add(new ConditionDate(R.drawable.note_6,
                mContext.getResources().getString(R.string.string_89)));

        // The adapter gets the list here, but it is attached to the RecyclerView only in show().
        mConditionAdapter.setConditionDates(mConditionDates);

        mTips = new ArrayList<String>();
        mTips.add(mContext.getResources().getString(R.string.string_90));
        mTips.add(mContext.getResources().getString(R.string.string_91));
        mTips.add(mContext.getResources().getString(R.string.string_92));
        mTips.add(mContext.getResources().getString(R.string.string_93));
        mTips.add(mContext.getResources().getString(R.string.string_94));
        mTips.add(mContext.getResources().getString(R.string.string_95));

        mTimes = new ArrayList<String>();
        mTimes.add(mContext.getResources().getString(R.string.string_96));
        mTimes.add(mContext.getResources().getString(R.string.string_97));
        mTimes.add(mContext.getResources().getString(R.string.string_98));
        mTimes.add(mContext.getResources().getString(R.string.string_99));
        mTimes.add(mContext.getResources().getString(R.string.string_201));
        mTimes.add(mContext.getResources().getString(R.string.string_202));

        mStaffs = new ArrayList<String>();
        mStaffs.add(mContext.getResources().getString(R.string.string_203));
        mStaffs.add(mContext.getResources().getString(R.string.string_204));
        mStaffs.add(mContext.getResources().getString(R.string.string_205));
        mStaffs.add(mContext.getResources().getString(R.string.string_206));
        mStaffs.add(mContext.getResources().getString(R.string.string_207));
        mStaffs.add(mContext.getResources().getString(R.string.string_208));
    }

    @Override
    public void onItemClick(int position) {
        ((GameActivity) mContext).getSoundPlayManager().playAndroidClickSound();
        // A click only moves the selection; the node keeps its old beat until dosure().
        mSelectPosition = position;
        refreshContent();
    }

    @Override
    protected void doPlay() {

    }

    @Override
    protected void dosure() {
        ((GameActivity) mContext).getSoundPlayManager().playAndroidClickSound();
        SoundData soundData = (SoundData) programData.object;
        // Writes straight into the node's SoundData object, so the confirmed beat takes effect on
        // the node with no copy in between.
        soundData.beat = mSelectPosition;
        Log.i("test", "mSelectPosition" + mSelectPosition);
    }

    @Override
    public void show() {
        super.show();
        NodeEntity nodeEntity = (NodeEntity) mEntity;
        programData = nodeEntity.getData();

        SoundData data = (SoundData) programData.object;
        mSelectPosition = data.beat;

        mRecyclerview.setAdapter(mConditionAdapter);

        refreshContent();
    }

    private void refreshContent() {
        // Exactly one row ends up selected, the one at mSelectPosition; for example, position 3
        // clears rows 0 to 2 and 4 to 5.
        for (int i = 0; i < mConditionDates.size(); i++) {
            if (i == mSelectPosition) {
                mConditionDates.get(i).setSelect(true);
            } else {
                mConditionDates.get(i).setSelect(false);
            }
        }
        mConditionAdapter.notifyDataSetChanged();

        mTv_condition_tip.setText(mTips.get(mSelectPosition));
        m_time.setText(mTimes.get(mSelectPosition));
        m_staff.setText(mStaffs.get(mSelectPosition));

        // setFlags replaces every paint flag, so anti-aliasing is set again after it; row 2 ends
        // with underline plus anti-alias, and every other row ends with anti-alias only.
        if (mSelectPosition == 2) {
            m_staff.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            m_staff.getPaint().setAntiAlias(true);
        } else {
            m_staff.getPaint().setFlags(0);
            m_staff.getPaint().setAntiAlias(true);
        }

    }
}
