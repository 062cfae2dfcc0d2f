/*
 * Lets the player pick which condition an action node waits on, from a fixed list of seven entries
 * shown in a RecyclerView, and for the two wait conditions also pick a delay with a whole-number
 * picker and a tenths picker. show() reads the node from mEntity, marks its current type as
 * selected, sets the picker values and applies disabled flags. onItemClick moves the selection,
 * and dosure writes the chosen type, plus the delay for wait conditions, back into the node's
 * ActionData before asking the scene's program manager to check the node. A list position is used
 * directly as a condition type, so the list order has to match the ActionData constants.
 */
package com.dallero.tankcar.dialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallero.tankcar.R;
import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.adapter.ConditionAdapter;
import com.dallero.tankcar.engine.rectangle.ActvionNodeEntity;
import com.dallero.tankcar.model.ActionData;
import com.dallero.tankcar.model.ConditionDate;
import com.dallero.tankcar.model.Level;
import com.dallero.tankcar.model.Step;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;

public class ConditionDialog extends BaseDialog implements ConditionAdapter.OnItemClickListener {
    private RecyclerView mRecyclerview;
    private ConditionAdapter mConditionAdapter;
    private TextView mTv_condition_tip;

    /**
     * Seven condition rows in display order; row i stands for condition type i, and mTips holds
     * the tip for the same index.
     */
    private ArrayList<ConditionDate> mConditionDates;
    private ArrayList<String> mTips;

    private RelativeLayout mRl_time_picker;
    private NumberPicker mNp_time1;
    private NumberPicker mNp_time2;

    /**
     * Index of the selected row, which dosure stores as the node's ActionData.type.
     */
    private int mSelectPosition;
    private ActvionNodeEntity mActvionNodeEntity;
    /**
     * Indices of rows to show disabled. The list object given to setDisableItems is kept as is,
     * and checkTask clears and refills that same object, so the caller's list changes too.
     */
    private ArrayList<Integer> mDisableItems;

    public void setDisableItems(ArrayList<Integer> list) {
        this.mDisableItems = list;
    }

    public ConditionDialog(Context context, int themeResId, int type) {
        super(context, themeResId, type);
    }


    @Override
    protected View generateView() {
        return LayoutInflater.from(mContext).inflate(R.layout.dialog_condition, null);
    }

    @Override
    protected void initSelfView() {
        mRecyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        //设置布局管理器
        mRecyclerview.setLayoutManager(layoutManager);
        //设置固定大小
        mRecyclerview.setHasFixedSize(true);
        //创建适配器
        mConditionAdapter = new ConditionAdapter(mContext);

        mTv_condition_tip = (TextView) mView.findViewById(R.id.tv_condition_tip);
        mRl_time_picker = (RelativeLayout) findViewById(R.id.rl_time_picker);

        // The delay is split across two pickers: np_time1 holds the whole part and np_time2 the
        // tenths digit.
        mNp_time1 = (NumberPicker) findViewById(R.id.np_time1);
        mNp_time2 = (NumberPicker) findViewById(R.id.np_time2);

    }

    @Override
    protected void initSeleListener() {
        // Uses the adapter built in initSelfView, so that method must have run first.
        mConditionAdapter.setOnItemClickListener(this);
    }

    @Override
    protected void initdata() {
        // Row order must stay aligned with mTips and with the ActionData condition types, because
        // a tapped position is saved as the node's type.
        mConditionDates = new ArrayList<>();
        mConditionDates.add(new ConditionDate(R.drawable.condit_1auto, mContext.getResources().getString(R.string.string_30)));//auto
        mConditionDates.add(new ConditionDate(R.drawable.condit_2now, mContext.getResources().getString(R.string.string_31)));//now
        mConditionDates.add(new ConditionDate(R.drawable.condit_3downbtn, mContext.getResources().getString(R.string.string_32)));//down
        mConditionDates.add(new ConditionDate(R.drawable.condit_5weit, mContext.getResources().getString(R.string.string_33)));//weit
        mConditionDates.add(new ConditionDate(R.drawable.condit_6weitrandom, mContext.getResources().getString(R.string.string_36)));//weit random

        mConditionDates.add(new ConditionDate(R.drawable.condit_7obs, mContext.getResources().getString(R.string.string_34)));//obs
        mConditionDates.add(new ConditionDate(R.drawable.condit_8link, mContext.getResources().getString(R.string.string_35)));//link


        mConditionAdapter.setConditionDates(mConditionDates);

        mTips = new ArrayList<>();
        mTips.add(mContext.getResources().getString(R.string.string_41));//auto
        mTips.add(mContext.getResources().getString(R.string.string_42));//now
        mTips.add(mContext.getResources().getString(R.string.string_43));//down
        mTips.add(mContext.getResources().getString(R.string.string_44));//weit
        mTips.add(mContext.getResources().getString(R.string.string_47));//weit random

        mTips.add(mContext.getResources().getString(R.string.string_45));//obs
        mTips.add(mContext.getResources().getString(R.string.string_46));//link

    }

    @Override
    public void onItemClick(int position) {
        ((GameActivity) mContext).getSoundPlayManager().playAndroidClickSound();
        // Keeps exactly one row selected: the tapped one is set true and every other row false,
        // and then the whole list is redrawn.
        for (int i = 0; i < mConditionDates.size(); i++) {
            if (i == position) {
                mConditionDates.get(i).setSelect(true);
            } else
                mConditionDates.get(i).setSelect(false);
        }
        mTv_condition_tip.setText(mTips.get(position));
        mConditionAdapter.notifyDataSetChanged();
        // Only recorded here; nothing is written to the node until dosure runs.
        mSelectPosition = position;

        // Only the two wait conditions take a delay; for any other choice the picker row is
        // hidden.
        if (mSelectPosition == ActionData.CON_WAIT || mSelectPosition == ActionData.CON_RANWAIT) {
            mRl_time_picker.setVisibility(View.VISIBLE);
            // Seeds the whole-number and tenths pickers from the stored value, truncated toward
            // zero.
            mNp_time1.setValue((int) mActvionNodeEntity.getData().value);
            mNp_time2.setValue((int) (mActvionNodeEntity.getData().value * 10) % 10);
        } else {
            mRl_time_picker.setVisibility(View.GONE);
        }
    }


    @Override
    protected void doPlay() {
    }

    @Override
    protected void dosure() {
        ((GameActivity) mContext).getSoundPlayManager().playAndroidClickSound();

        ActionData actionData = mActvionNodeEntity.getData();
        // The type is written for every choice, but value only for wait conditions, so other types
        // keep whatever value the node already had.
        actionData.type = mSelectPosition;

        if (actionData.type == ActionData.CON_WAIT || actionData.type == ActionData.CON_RANWAIT) {
            int whole = mNp_time1.getValue();
            int tenths = mNp_time2.getValue();
            // Float division turns the tenths digit into a fraction: 2 and 7 give 2 + 0.7 = 2.7,
            // whereas integer division would drop it to 2.
            actionData.value = whole + tenths / 10f;
        }

        // Runs after the node's data has been updated, so the program manager sees the new type
        // and delay.
        mActvionNodeEntity.mScene.getProgramManager().checkCondition(mActvionNodeEntity);
    }

    @Override
    public void show() {
        super.show();
        // mEntity must hold an ActvionNodeEntity by now, or the cast throws.
        mActvionNodeEntity = ((ActvionNodeEntity) mEntity);

        //设置适配器
        mRecyclerview.setAdapter(mConditionAdapter);
        // The node's stored type picks the starting row, so it must be a valid index into the
        // seven rows.
        mSelectPosition = mActvionNodeEntity.getData().type;
        mRecyclerview.scrollToPosition(mSelectPosition);

        if (mSelectPosition == ActionData.CON_WAIT || mSelectPosition == ActionData.CON_RANWAIT) {
            mRl_time_picker.setVisibility(View.VISIBLE);
            // Example: a stored value of 2.7 sets 2 on the first picker and (int)(27.0) % 10 = 7
            // on the second.
            mNp_time1.setValue((int) mActvionNodeEntity.getData().value);
            mNp_time2.setValue((int) (mActvionNodeEntity.getData().value * 10) % 10);
        } else {
            mRl_time_picker.setVisibility(View.GONE);
        }

        // Earlier selections are cleared first, so only the node's condition is marked.
        for (ConditionDate date : mConditionDates) {
            date.setSelect(false);
        }
        mConditionDates.get(mSelectPosition).setSelect(true);

        mTv_condition_tip.setText(mTips.get(mSelectPosition));

        for (int i = 0; i < mConditionDates.size(); i++) {
            // Needs setDisableItems to have been called first; a null list throws here and in
            // checkTask. Items no longer in the list are enabled again.
            mConditionDates.get(i).setDisable(mDisableItems.contains(i));
        }

        // Runs after the flags from mDisableItems are applied, so the current step can disable
        // further rows.
        checkTask();
    }

    /**
     * When a level is loaded, rebuilds mDisableItems as every row index missing from the current
     * step's conditions and marks those rows disabled; it only ever sets flags to true. With
     * conditions {0, 1, 3} the list becomes [2, 4, 5, 6]. With no level, the list and flags are
     * left as they were.
     */
    private void checkTask() {
        Level level = ((GameActivity) mContext).getChapterManager().getLevel();
        Step step = ((GameActivity) mContext).getChapterManager().getStep();
        if (level != null) {
            int size = mConditionDates.size();
            mDisableItems.clear();
            for (int i = 0; i < size; i++) {
                if (!step.getConditions().contains(i)) {
                    mDisableItems.add(i);
                }
            }

            for (int i = 0; i < mConditionDates.size(); i++) {
                if (mDisableItems.contains(i)) {
                    mConditionDates.get(i).setDisable(true);
                }
            }
        }
    }
}
