/*
 * Runs a node-graph program on a Bluetooth car: each node's ProgramData becomes one or more byte
 * commands, and the graph's edges decide which node runs next. Commands go into a
 * first-in-first-out list. An AndEngine update handler sends one entry per tick while the link is
 * connected, and once a second it also queues distance, button and mode requests. Replies reach
 * checkDistanceStatus and checkButtonStatus through the read listener, which set the obstacle and
 * button flags that the edge logic reads. start begins at node 0, doPlay runs a node,
 * doProgramData queues its commands and waits with a DelayModifier, then doProgramDataFinish and
 * afterPlay pick the next node through playNext, until a leaf shows the finish dialog or finish
 * ends the run.
 */
package com.dallero.tankcar.manager;

import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.util.Log;

import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.core.Config;
import com.dallero.tankcar.dialog.RunSuccessDialog;
import com.dallero.tankcar.engine.rectangle.ActvionNodeEntity;
import com.dallero.tankcar.engine.rectangle.CurveEntity;
import com.dallero.tankcar.engine.rectangle.NodeEntity;
import com.dallero.tankcar.engine.scene.ConnectScene;
import com.dallero.tankcar.engine.scene.ProgramScene;
import com.dallero.tankcar.model.ActionData;
import com.dallero.tankcar.model.EyeData;
import com.dallero.tankcar.model.MoveData;
import com.dallero.tankcar.model.ProgramData;
import com.dallero.tankcar.model.SoundData;
import com.dallero.tankcar.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.modifier.IModifier;

/**
 * Holds run state shared by the pump handler, the delay and wait callbacks and the Bluetooth read
 * listener: the command queue, two timers, the obstacle and button flags, and the finish and
 * special-node flags.
 */
public class ProgramDataManager {
    
    private ProgramScene mScene;
    private GameActivity mActivity;
    /**
     * Never registered here; no queued command is written until the handler returned by
     * getIUpdateHandler is registered by the caller.
     */
    private IUpdateHandler mIUpdateHandler;
    /**
     * Producers append at the end, writeData sends and removes index 0, and stop clears it, so
     * commands leave strictly in queue order.
     */
    private List<byte[]> mDataList;
    private DataManager dataManager;
    /**
     * Seconds since the last queued write; reset to 0 on each write, so any excess over 0.07 s is
     * dropped rather than carried into the next interval.
     */
    private float timePass = 0;
    /**
     * Seconds since the last batch of periodic requests; same reset rule with a 1 s threshold.
     */
    private float timeReadPass = 0;
    /**
     * 2 after a touch-down reply, reset to 0 at the start of every doPlay, so only a press during
     * the current node counts.
     */
    private int mButtonStatus = 0;
    /**
     * 5 while the last distance reply read 20 or less, 0 after a farther one; it keeps its value
     * until the next matching distance reply.
     */
    private int mDistanceStatus = 0;
    /**
     * Set by finish and cleared by start; doPlay and the wait handlers in afterPlay stop advancing
     * once it is true.
     */
    private boolean isFinish;
    /**
     * Becomes true when playNext leaves a node of the special node's kind; doProgramDataFinish
     * then ends the run at a leaf, when a chapter is active, instead of replaying the special
     * node.
     */
    private boolean specialPalyed;
    
    /**
     * Needs a scene whose activity is already set, since the Bluetooth, scene and chapter managers
     * are all reached through it.
     */
    public ProgramDataManager(ProgramScene scene) {
        this.mScene = scene;
        mActivity = mScene.mActivity;
        dataManager = new DataManager();

        init();
    }

    private void init() {
        mDataList = new ArrayList<byte[]>();
        // One handler does both jobs: it writes at most one queued command per tick and, every
        // second, queues the three periodic requests behind whatever is already waiting.
        mIUpdateHandler = new IUpdateHandler(){

            @Override
            public void onUpdate(float pSecondsElapsed) {
                // Traffic flows only while Bluetooth is connected. Both timers freeze, without
                // resetting, in any other state.
                if(mActivity.getBlueToothManager().getStatus() == BluetoothGatt.STATE_CONNECTED){
                    timePass += pSecondsElapsed;
                    timeReadPass += pSecondsElapsed;
                    // Strictly greater than 0.07 s: at 60 frames a second each frame adds about
                    // 0.0167 s, so the fifth frame reaches about 0.083 s and a command is written
                    // roughly every 83 ms.
                    if(timePass > 0.07f){
                        timePass = 0;
                        writeData();
                    }
                    // Each second adds three entries, distance request, button request and mode,
                    // so with an otherwise empty queue they leave over the next three write ticks.
                    if(timeReadPass > 1.0f){
                        timeReadPass = 0;
                        readData();
                        // DataManager.mMode is read each time, so the current mode is resent every
                        // second.
                        setCarMode();
                    }
                }
            }

            @Override
            public void reset() {
                
            }};
    }
    
    /**
     * Queues the mode command behind any pending entries; it is sent only after everything already
     * queued.
     */
    public void setCarMode(){
       mDataList.add(dataManager.createModeData(DataManager.mMode));
    }
    

    /**
     * Sends the head and then removes it; an empty queue makes the tick a no-op.
     */
    private void writeData(){
        if(mDataList.size() != 0){
            byte[] blueToothData = mDataList.get(0);
            mActivity.getBlueToothManager().writeData(blueToothData);
            mDataList.remove(0);
        }
    }
    
    /**
     * Only queues the two requests; the flags change later, after the requests leave on coming
     * write ticks and the car's replies reach the listener set in initListener.
     */
    private void readData() {
        readDistance();
        readButton();
    }
    
    private void readDistance(){
        byte[] blueToothData = dataManager.createDistanceData();
        mDataList.add(blueToothData);
    }
    
    private void readButton(){
        byte[] blueToothData = dataManager.createButtonStatus();
        mDataList.add(blueToothData);
    }
    
    private void readSport(){
        byte[] blueToothData = dataManager.createSportStatus();
        mDataList.add(blueToothData);
    }
    
    /**
     * When Bluetooth is disconnected, the listener is failed and the connect scene
     * is loaded, and nothing is queued. Otherwise, character selects the command group, and most
     * branches call onFinish after a DelayModifier on the scene. An unknown character never calls
     * the listener.
     */
    public void doProgramData(ProgramData programData, final OnDoProgramListener listener){
        // Only the disconnected state is refused; in other states that are not connected, commands
        // are still queued and wait until the pump handler sees the link connected.
        if(mActivity.getBlueToothManager().getStatus() == BluetoothGatt.STATE_DISCONNECTED){
            if(listener != null){
                listener.onFail();
            }
            mActivity.getSceneManager().loadScene(mScene, new ConnectScene(mActivity), false, null);
        }else{
            // character picks the command group and type the variant; each branch's delay paces
            // the program, because the caller moves on only when onFinish fires.
            switch (programData.character) {
            // No command is sent; the node just takes one second, and with a null listener nothing
            // is scheduled at all.
            case -1:
                if (listener != null) {
                    DelayModifier delayModifier = new DelayModifier(1,
                            new IEntityModifier.IEntityModifierListener() {

                        @Override
                        public void onModifierStarted(
                                IModifier<IEntity> pModifier, IEntity pItem) {

                        }

                        @Override
                        public void onModifierFinished(
                                IModifier<IEntity> pModifier, IEntity pItem) {
                            listener.onFinish();
                        }
                    });

                    mScene.registerEntityModifier(delayModifier);
                }
                break;
            case 0:
                // Types 0 to 3 drive the car for a time derived from the MoveData; type 1 sends
                // the same distance as type 0 with the speed negated.
                if(programData.type == 0){
                    forward(programData, listener);
                }else if(programData.type == 1){
                    back(programData, listener);
                }else if(programData.type == 2){
                    rotate(programData, listener);
                }else if(programData.type == 3){
                    baseMove(programData, listener);
                }else{
                    // Any other movement type queues a zero move and still waits one second before
                    // onFinish.
                    stopMove();
                    
                    DelayModifier delayModifier = new DelayModifier(1,
                            new IEntityModifier.IEntityModifierListener() {
                        
                                @Override
                                public void onModifierStarted(
                                        IModifier<IEntity> pModifier, IEntity pItem) {
                        
                                }
                        
                                @Override
                                public void onModifierFinished(
                                        IModifier<IEntity> pModifier, IEntity pItem) {
                                    if(listener != null){
                                        listener.onFinish();
                                    }
                                }
                            });
                    mScene.registerEntityModifier(delayModifier);
                }
                break;
            case 1:
                // LED preset chosen by type; see changeColor.
                changeColor(programData, listener);
                break;
            case 2:
                // Type 0 sends a per-LED on/off pattern; every other type sends one of the fixed
                // modes in otherEyeCircle.
                if(programData.type == 0){
                    freeEyeCircle(programData, listener);
                }else{
                    otherEyeCircle(programData, listener);
                }
                break;
            case 3:
                // Group 3 sends nothing; the special node, character 3 type 1, lands here and
                // simply completes after one second.
                if (listener != null) {
                    DelayModifier delayModifier = new DelayModifier(1,
                            new IEntityModifier.IEntityModifierListener() {

                        @Override
                        public void onModifierStarted(
                                IModifier<IEntity> pModifier, IEntity pItem) {

                        }

                        @Override
                        public void onModifierFinished(
                                IModifier<IEntity> pModifier, IEntity pItem) {
                            listener.onFinish();
                        }
                    });

                    mScene.registerEntityModifier(delayModifier);
                }
                break;
            case 4:
                sound(programData, listener);
                break;
            default:
                break;
            }
        }
      
    }
    
    /**
     * Unlike the other commands, the sound command goes straight to the Bluetooth manager, ahead
     * of anything queued and without the pump's connection check; the wait is the note length for
     * the beat plus 0.2 s.
     */
    private void sound(ProgramData programData, final OnDoProgramListener listener){
        SoundData soundData = (SoundData) programData.object;
        int beat = soundData.beat;
        float time = 0;
        float addTime = 0.2f;
        // For example BEAT_2_1 gives 0.5 + 0.2 = 0.7 s before onFinish; a beat matching none of
        // the constants keeps time at 0 and waits only 0.2 s.
        if(beat == DataManager.BEAT_4_1){
            time = 0.25f;
        }else if(beat == DataManager.BEAT_2_1){
            time = 0.5f;
        }else if(beat == DataManager.BEAT_8_1){
            time = 0.125f;
        }else if(beat == DataManager.BEAT_1){
            time = 1f;
        }else if(beat == DataManager.BEAT_1_1){
            time = 2;
        }else if(beat == DataManager.BEAT_STOP){
            time = 0.25f;
        }
        
        time += addTime;
        
        mActivity.getBlueToothManager().writeData(dataManager.createSoundData(programData.type, beat));
        DelayModifier delayModifier = new DelayModifier(time,
                new IEntityModifier.IEntityModifierListener() {
            
                    @Override
                    public void onModifierStarted(
                            IModifier<IEntity> pModifier, IEntity pItem) {
            
                    }
            
                    @Override
                    public void onModifierFinished(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                        if(listener != null){
                            listener.onFinish();
                        }
                    }
                });
        mScene.registerEntityModifier(delayModifier);
    }
    
    /**
     * Queues a single forward command and waits distance / leftSpeed seconds plus 2 s; rightSpeed
     * is not read.
     */
    private void forward(ProgramData programData, final OnDoProgramListener listener){
        MoveData moveData = (MoveData) programData.object;
        // Both operands are cast to float, so the division is not truncated: distance 100 at
        // leftSpeed 40 gives 2.5 + 2 = 4.5 s.
        float time = (float)moveData.distance/((float)moveData.leftSpeed) + 2.0f;
        byte[] blueToothData = dataManager
                .createForwardOrBackData(moveData.leftSpeed,
                        moveData.distance);
        mDataList.add(blueToothData);
        
        if(time == 0){
            time = 0.5f;
        }
        
        DelayModifier delayModifier = new DelayModifier(time,
                new IEntityModifier.IEntityModifierListener() {
            
                    @Override
                    public void onModifierStarted(
                            IModifier<IEntity> pModifier, IEntity pItem) {
            
                    }
            
                    @Override
                    public void onModifierFinished(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                        if(listener != null){
                            listener.onFinish();
                        }
                    }
                });
        mScene.registerEntityModifier(delayModifier);
    }
    
    /**
     * Same timing as forward; the command carries -leftSpeed with the unchanged distance, so the
     * sign of the speed alone selects reverse.
     */
    private void back(ProgramData programData, final OnDoProgramListener listener){
        MoveData moveData = (MoveData) programData.object;
        float time = (float)moveData.distance/((float)moveData.leftSpeed) + 2.0f;
        if(time == 0){
            time = 0.5f;
        }
        byte[] blueToothData = dataManager.createForwardOrBackData(-moveData.leftSpeed,
                moveData.distance);
        mDataList.add(blueToothData);
        DelayModifier delayModifier = new DelayModifier(time,
                new IEntityModifier.IEntityModifierListener() {
            
                    @Override
                    public void onModifierStarted(
                            IModifier<IEntity> pModifier, IEntity pItem) {
            
                    }
            
                    @Override
                    public void onModifierFinished(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                        if(listener != null){
                            listener.onFinish();
                        }
                    }
                });
        mScene.registerEntityModifier(delayModifier);
    }
    
    /**
     * Turns at a fixed speed magnitude of 100, with the speed's sign following the rotation's
     * sign, and waits Config.ROTATION_TIME per unit of rotation plus 2 s.
     */
    private void rotate(ProgramData programData , final OnDoProgramListener listener){
        MoveData moveData = (MoveData) programData.object;
        int ratation = moveData.rotation;
        int speed = 100;
        // Math.abs gives left and right turns of the same size the same wait: rotation -90 and 90
        // both wait 90 * ROTATION_TIME + 2 s.
        float time = Config.ROTATION_TIME * Math.abs(ratation) + 2.0f;
        if(time == 0){
            time = 0.5f;
        }
        final DelayModifier delayModifier = new DelayModifier(time,
                new IEntityModifier.IEntityModifierListener() {
            
                    @Override
                    public void onModifierStarted(
                            IModifier<IEntity> pModifier, IEntity pItem) {
            
                    }
            
                    @Override
                    public void onModifierFinished(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                        if(listener != null){
                            listener.onFinish();
                        }
                    }
                });
        
        // Rotation 0 queues nothing and calls onFinish synchronously, before doProgramData
        // returns, with no delay registered.
        if(ratation > 0){
            mDataList.add(dataManager.createRotateData(speed, ratation));
            mScene.registerEntityModifier(delayModifier);
        }else if(ratation < 0){
            mDataList.add(dataManager.createRotateData(-speed, ratation));
            mScene.registerEntityModifier(delayModifier);
        }else{
            if(listener != null){
                listener.onFinish();
            }
        }
    }
    
    /**
     * Sets each wheel slot separately and always waits 2 s: the right-wheel slot gets leftSpeed
     * and the left-wheel slot gets rightSpeed negated, queued in that order.
     */
    private void baseMove(ProgramData programData, final OnDoProgramListener listener){
        MoveData moveData = (MoveData) programData.object;
        float time = 2;
        mDataList.add(dataManager.createMoveData(DataManager.SLOT_RIGHT_WHEEL,
                moveData.leftSpeed));
        mDataList.add(dataManager.createMoveData(DataManager.SLOT_LEFT_WHEEL,
                -moveData.rightSpeed));
        DelayModifier delayModifier = new DelayModifier(time,
                new IEntityModifier.IEntityModifierListener() {

            @Override
            public void onModifierStarted(
                    IModifier<IEntity> pModifier, IEntity pItem) {

            }

            @Override
            public void onModifierFinished(
                    IModifier<IEntity> pModifier, IEntity pItem) {
                if(listener != null){
                    listener.onFinish();
                }
            }
        });
        mScene.registerEntityModifier(delayModifier);
    }
    
    /**
     * Each type 0 to 8 maps to a fixed pair of arguments for createLedData, or createLedWhiteData
     * for type 1; the first argument is 1 for type 0 and 5 for all other types.
     */
    private void changeColor(ProgramData programData, final OnDoProgramListener listener){
        byte[] ledData = null;
        if (programData.type == 0) {
            ledData = dataManager.createLedData((byte) 1, (byte) 0);
        } else if (programData.type == 1) {
            ledData = dataManager.createLedWhiteData((byte) 5, (byte) 0);
        } else if (programData.type == 2) {
            ledData = dataManager.createLedData((byte) 5, (byte) 0);
        } else if (programData.type == 3) {
            ledData = dataManager.createLedData((byte) 5, (byte) 17);
        } else if (programData.type == 4) {
            ledData = dataManager.createLedData((byte) 5, (byte) 28);
        } else if (programData.type == 5) {
            ledData = dataManager.createLedData((byte) 5, (byte) 56);
        } else if (programData.type == 6) {
            ledData = dataManager.createLedData((byte) 5, (byte) 135);
        } else if (programData.type == 7) {
            ledData = dataManager.createLedData((byte) 5, (byte) 150);
        } else if (programData.type == 8) {
            ledData = dataManager.createLedData((byte) 5, (byte) 100);
        }
        mDataList.add(ledData);
        
        // The one-second wait is only registered when a listener exists, so a null listener leaves
        // nothing pending after the command is queued.
        if (listener != null) {
            DelayModifier delayModifier = new DelayModifier(1,
                    new IEntityModifier.IEntityModifierListener() {

                @Override
                public void onModifierStarted(
                        IModifier<IEntity> pModifier, IEntity pItem) {

                }

                @Override
                public void onModifierFinished(
                        IModifier<IEntity> pModifier, IEntity pItem) {
                    listener.onFinish();
                }
            });

            mScene.registerEntityModifier(delayModifier);
        }
    }
    
    /**
     * Turns the eyes array into a bit mask, queues a colour command from colorH and then a shape
     * command from the mask, and waits one second.
     */
    private void freeEyeCircle(ProgramData programData, final OnDoProgramListener listener){
        EyeData eyeData = (EyeData) programData.object;
        int value = 0;
        // Each step shifts left and appends one bit, so the first element ends up most
        // significant: eyes {1, 0, 1, 1} gives 0b1011 = 11. Only a value of exactly 1 sets a bit;
        // any other value counts as off.
        for(int i = 0; i < eyeData.eyes.length; i ++){
            value = value << 1;
            if (eyeData.eyes[i] == 1) {
                value = value | 0x01;
            } else {
                value = value | 0x00;
            }
        }
        // The colour command is queued before the shape command, so the car receives them in that
        // order on consecutive write ticks.
        byte[] ledData = dataManager.createLedData((byte) eyeData.colorH);
        mDataList.add(ledData);
        ledData = dataManager.createLedShape(value);
        mDataList.add(ledData);
        DelayModifier delayModifier = new DelayModifier(1,
                new IEntityModifier.IEntityModifierListener() {

            @Override
            public void onModifierStarted(
                    IModifier<IEntity> pModifier, IEntity pItem) {

            }

            @Override
            public void onModifierFinished(
                    IModifier<IEntity> pModifier, IEntity pItem) {
                if(listener != null){
                    listener.onFinish();
                }
            }
        });
        mScene.registerEntityModifier(delayModifier);
    }
    
    /**
     * Types 1, 2 and 3 pass 2, 3 and 4 as the first createLedData argument, each with colorH as
     * the second; one command, then a one-second wait.
     */
    private void otherEyeCircle(ProgramData programData, final OnDoProgramListener listener){
        EyeData eyeData = (EyeData) programData.object;
        byte[] ledData = null;
        if (programData.type == 1) {
            ledData = dataManager.createLedData((byte) 2, (byte) eyeData.colorH);
        } else if (programData.type == 2) {
            ledData = dataManager.createLedData((byte) 3, (byte) eyeData.colorH);
        } else if (programData.type == 3) {
            ledData = dataManager.createLedData((byte) 4, (byte) eyeData.colorH);
        }
        mDataList.add(ledData);
        DelayModifier delayModifier = new DelayModifier(1,
                new IEntityModifier.IEntityModifierListener() {

            @Override
            public void onModifierStarted(
                    IModifier<IEntity> pModifier, IEntity pItem) {

            }

            @Override
            public void onModifierFinished(
                    IModifier<IEntity> pModifier, IEntity pItem) {
                if(listener != null){
                    listener.onFinish();
                }
            }
        });
        mScene.registerEntityModifier(delayModifier);
    }
    
    private void move(int leftSpeed, int rightSpeed, float time,final OnDoProgramListener listener){
        int lr = (leftSpeed - rightSpeed) / 2;
        int fb = (leftSpeed + rightSpeed) / 2;
        mDataList.add(dataManager.createNewMoveData(lr, fb));
        if(time == 0){
            time = 0.5f;
        }
        DelayModifier delayModifier = new DelayModifier(time,
                new IEntityModifier.IEntityModifierListener() {
            
                    @Override
                    public void onModifierStarted(
                            IModifier<IEntity> pModifier, IEntity pItem) {
            
                    }
            
                    @Override
                    public void onModifierFinished(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                        if(listener != null){
                            listener.onFinish();
                        }
                    }
                });
        mScene.registerEntityModifier(delayModifier);
    }
    
    /**
     * A zero move command, queued like any other, so it goes out only after the commands ahead of
     * it.
     */
    private void stopMove(){
        mDataList.add(dataManager.createNewMoveData(0, 0));
    }
    
    /**
     * Clearing first makes the zero move the only pending entry, so it leaves on the next write
     * tick instead of after a backlog.
     */
    public void stop(){
        mDataList.clear();
        stopMove();
    }
    
    public IUpdateHandler getIUpdateHandler(){
        return mIUpdateHandler;
    }
    
    /**
     * When disconnected it only switches to the connect scene; it also returns silently when the
     * graph has a single node or the start node has no outgoing curve.
     */
    public void start(){
        if(mActivity.getBlueToothManager().getStatus() == BluetoothGatt.STATE_DISCONNECTED){
            mActivity.getSceneManager().loadScene(mScene, new ConnectScene(mActivity), false, null);
        }else{
            
            // Node id 0 is the entry point; the code assumes it exists, since its curves are read
            // straight away.
            final NodeEntity startNodeEntity = mScene.getProgramManager().getNodeEntityById(0);
            
            final ArrayList<NodeEntity> nodeEntities = mScene.getProgramManager().getNodeEntities();
            if(startNodeEntity.getCurveEntities().size() == 0 || nodeEntities.size() <= 1){
                return;
            }
            
            // Cleared before doPlay, because doPlay does nothing while isFinish is still true from
            // an earlier finish.
            isFinish = false;
            specialPalyed = false;
            // Installed before the first node runs, so replies during that node already update the
            // flags.
            initListener();
            
            doPlay(startNodeEntity);
        }
    }
    
    /**
     * True when the special node has an obstacle edge and an obstacle is within range, or a
     * touch-down edge and the button was pressed; callers check that the special node exists
     * first.
     */
    private boolean isPlaySpecial(){
        NodeEntity speicalEntity = getSpecialNodeEntity();
        ActvionNodeEntity obsActvionNodeEntity = speicalEntity.getActvionNodeEntityByType(ActionData.CON_OBS);
        ActvionNodeEntity touchDownActvionNodeEntity = speicalEntity.getActvionNodeEntityByType(ActionData.CON_DOWNBTN);
        return (obsActvionNodeEntity != null && mDistanceStatus == 5) ||
                (touchDownActvionNodeEntity != null && mButtonStatus == 2);
    }
    
    /**
     * Tests in the same order as isPlaySpecial, so the obstacle edge wins when both hold; the jump
     * starts from the special node, which makes playNext mark every node played.
     */
    private void playSpecial(){
        NodeEntity speicalEntity = getSpecialNodeEntity();
        ActvionNodeEntity obsActvionNodeEntity = speicalEntity.getActvionNodeEntityByType(ActionData.CON_OBS);
        ActvionNodeEntity touchDownActvionNodeEntity = speicalEntity.getActvionNodeEntityByType(ActionData.CON_DOWNBTN);
        if(obsActvionNodeEntity != null && mDistanceStatus == 5){
            playNext(speicalEntity, obsActvionNodeEntity.mCurveEntity.getLinkNodeEntity());
        }else if(touchDownActvionNodeEntity != null && mButtonStatus == 2){
            playNext(speicalEntity, touchDownActvionNodeEntity.mCurveEntity.getLinkNodeEntity());
        }
    }
    
    /**
     * Order matters: isFinish is set first so pending wait handlers and doPlay stop advancing,
     * then the queue is replaced by a single stop, then every node is set back to normal.
     */
    public void finish(){
        isFinish = true;
        stop();
        for(NodeEntity nodeEntity : mScene.getProgramManager().getNodeEntities()){
            nodeEntity.setStatus(NodeEntity.NodeStatus.normal);
        }
    }
    
    /**
     * Every reply is offered to both parsers; each ignores frames that do not match its own
     * header.
     */
    private void initListener(){
        mActivity.getBlueToothManager().setOnReadListener(new BlueToothManager.OnReadListener() {
            
            @Override
            public void onRead(byte[] data) {
                checkDistanceStatus(data);
                checkButtonStatus(data);
            }
        });
    }
    
    /**
     * Runs one node: marks it playing, re-arms its successors, queues its commands and arranges
     * how the graph continues, either at once through a CON_NOW edge or when the command's delay
     * ends.
     */
    private void doPlay(final NodeEntity nodeEntity){
        if(!isFinish){
            
            // Forget any touch from an earlier node, so a touch-down edge here needs a fresh
            // press.
            mButtonStatus = 0;
            // The special node, character 3 type 1, is never marked playing here.
            if(nodeEntity.getData().character != 3 || nodeEntity.getData().type != 1){
                nodeEntity.setStatus(NodeEntity.NodeStatus.playing);
            }
            
            // Successors go back to normal because afterPlay returns early for a node already
            // marked played; without this a loop back to an earlier node would stall.
            for(CurveEntity curveEntity : nodeEntity.getCurveEntities()){
                curveEntity.getLinkNodeEntity().setStatus(NodeEntity.NodeStatus.normal);
            }

            // With run false, checkNow only reports whether a CON_NOW edge will be taken, which is
            // when the node has one and its obstacle edge is not firing.
            boolean runNow = checkNow(nodeEntity, false);
            
            if(runNow){
                // With a CON_NOW edge the commands are queued without waiting for their delay; the
                // next node follows after checkNow's fixed 0.2 s.
                doProgramData(nodeEntity.getData(), null);
                checkNow(nodeEntity, true);
            }else{
                doProgramData(nodeEntity.getData(), new OnDoProgramListener() {
                    
                    @Override
                    public void onFinish() {
                        
                        ActvionNodeEntity nowActvionNodeEntity = nodeEntity.getActvionNodeEntityByType(ActionData.CON_NOW);
                        ActvionNodeEntity obsActvionNodeEntity = nodeEntity.getActvionNodeEntityByType(ActionData.CON_OBS);
                        // With CON_NOW or CON_OBS missing, the node finishes normally. With both,
                        // a close obstacle finishes it through afterPlay, which takes the obstacle
                        // edge, while a clear path takes the CON_NOW edge.
                        if(nowActvionNodeEntity == null | obsActvionNodeEntity == null){
                            doProgramDataFinish(nodeEntity);
                        }else{
                            if(mDistanceStatus == 5){
                                doProgramDataFinish(nodeEntity);
                            }else{
                                checkNow(nodeEntity, true);
                            }
                        }
                    }
                    
                    @Override
                    public void onFail() {
                    }
                });
                checkNow(nodeEntity, true);
            }
        }
    }
    
    /**
     * Runs after a node's delay: stops the wheels after movement nodes, follows outgoing edges via
     * afterPlay, and decides what happens at a leaf.
     */
    private void doProgramDataFinish(final NodeEntity nodeEntity){
        if (nodeEntity.getData().character == 0) {
            stopMove();
        }
        
        afterPlay(nodeEntity);
        
        // A leaf hands control to the special node, if there is one and this is not it, so the
        // special node's edges keep the program reacting after the main path ends.
        if(nodeEntity.getCurveEntities().size() == 0){
            NodeEntity spNodeEntity = getSpecialNodeEntity();
            
            if(spNodeEntity != null && nodeEntity != spNodeEntity){
                // Once the special node's branch has been taken and a chapter is active, reaching
                // a leaf ends the run with the dialog instead of re-arming the special node.
                if(specialPalyed && mScene.mActivity.getChapterManager().getChapter() != null){
                    showFinishDialog();
                }else{
                    spNodeEntity.setStatus(NodeEntity.NodeStatus.normal);
                    doPlay(spNodeEntity);
                }
            }else{
                // No special node, or the leaf is the special node itself: the run is over.
                showFinishDialog();
            }
        }
    }
    
    /**
     * Shown only when the bottom entity's mode is 1; in any other mode a finished run shows
     * nothing.
     */
    private void showFinishDialog(){
        if(mScene.getProgramBottomEntity().mode == 1){
            // The dialog is built on the Android UI thread, since this is reached from engine
            // callbacks; dismissing it calls OnFinish on the bottom entity.
            mActivity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    RunSuccessDialog dialog = new RunSuccessDialog(mActivity);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mScene.getProgramBottomEntity().OnFinish();
                        }
                    });
                    dialog.show();
                }
            });
        }
    }
    
    /**
     * Decides whether the CON_NOW edge is taken: an active obstacle edge blocks it, otherwise its
     * presence alone decides. With run true it also schedules the jump 0.2 s later, marking this
     * node played and playing the linked node.
     */
    private boolean checkNow(final NodeEntity nodeEntity, boolean run){
        final ActvionNodeEntity nowActvionNodeEntity = nodeEntity.getActvionNodeEntityByType(ActionData.CON_NOW);
        final ActvionNodeEntity obsActvionNodeEntity = nodeEntity.getActvionNodeEntityByType(ActionData.CON_OBS);
        Log.i("test", "mDistanceStatus" + mDistanceStatus);
        if(obsActvionNodeEntity != null && mDistanceStatus == 5){
          return false;  
        }else if(nowActvionNodeEntity != null){
            if(run){
                DelayModifier delayModifier = new DelayModifier(0.2f, new IEntityModifier.IEntityModifierListener() {
                    
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                        
                    }
                    
                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        nodeEntity.setStatus(NodeEntity.NodeStatus.played);
                        playNext(nodeEntity, nowActvionNodeEntity.mCurveEntity.getLinkNodeEntity());
                    }
                });
                nodeEntity.registerEntityModifier(delayModifier);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Chooses the next node after a node's commands finish. Wait and random-wait edges run in a
     * per-frame handler that also watches the obstacle, the button and the special node; random
     * and automatic edges are taken at once.
     */
    private void afterPlay(final NodeEntity nodeEntity){
        final ActvionNodeEntity obsActvionNodeEntity = nodeEntity.getActvionNodeEntityByType(ActionData.CON_OBS);
        final ActvionNodeEntity touchDownActvionNodeEntity = nodeEntity.getActvionNodeEntityByType(ActionData.CON_DOWNBTN);
        boolean isWait0 = false;
        ActvionNodeEntity nowActvionNodeEntity = nodeEntity.getActvionNodeEntityByType(ActionData.CON_NOW);
        // A node with CON_NOW and no CON_OBS is advanced only by checkNow, so nothing is left to
        // do.
        if(nowActvionNodeEntity != null && obsActvionNodeEntity == null){
            return;
        }
        
        // Another path already moved past this node, so its edges must not fire again.
        if(nodeEntity.mStatus == NodeEntity.NodeStatus.played){
            return;
        }
        
        // Each timer lives in a fresh ActionData so the anonymous handler can decrement it; a
        // missing edge leaves its timer unused.
        if(nodeEntity.getWaitingActions().size() > 0){
            final ActvionNodeEntity waitingActvionNodeEntity = nodeEntity.getActvionNodeEntityByType(ActionData.CON_WAIT);
            final ActionData watingData = new ActionData();
            if(waitingActvionNodeEntity != null){
                watingData.value = waitingActvionNodeEntity.getData().value;
            }
            final ActvionNodeEntity waitingRondomActvionNodeEntity = nodeEntity.getActvionNodeEntityByType(ActionData.CON_RANWAIT);
            final ActionData watingRondomData = new ActionData();
            if(waitingRondomActvionNodeEntity != null){
                // The random wait is drawn once, uniformly in [0, value): a value of 3 gives a
                // wait anywhere below 3 s.
                watingRondomData.value = new Random().nextFloat() * waitingRondomActvionNodeEntity.getData().value;
            }
            
            // A zero wait is remembered so the immediate random or automatic edge below is skipped
            // and the wait edge fires on the first frame instead.
            if((waitingActvionNodeEntity != null && watingData.value == 0) || ((waitingRondomActvionNodeEntity != null && watingRondomData.value == 0))){
                isWait0 = true;
            }
            IUpdateHandler handler = new IUpdateHandler(){

                @Override
                public void onUpdate(float pSecondsElapsed) {
                    // The handler removes itself when the node was left by another route or the
                    // run was finished.
                    if(nodeEntity.mStatus == NodeEntity.NodeStatus.played || isFinish){
                        mScene.unregisterUpdateHandler(this);
                        return;
                    }
                    
                    if(waitingActvionNodeEntity != null){
                        watingData.value -= pSecondsElapsed;
                    }
                    
                    if(waitingRondomActvionNodeEntity != null){
                        watingRondomData.value -= pSecondsElapsed;
                    }
                    // Priority each frame: obstacle edge, then touch-down edge, then the special
                    // node's events, and only then the timers.
                    if(obsActvionNodeEntity != null && mDistanceStatus == 5){
                        mScene.unregisterUpdateHandler(this);
                        playNext(nodeEntity, obsActvionNodeEntity.mCurveEntity.getLinkNodeEntity());
                        return;
                    }else if(touchDownActvionNodeEntity != null && mButtonStatus == 2){
                        mScene.unregisterUpdateHandler(this);
                        playNext(nodeEntity, touchDownActvionNodeEntity.mCurveEntity.getLinkNodeEntity());
                        return;
                    }else if(waitingActvionNodeEntity != null || waitingRondomActvionNodeEntity != null){
                        // While waiting, an event on the special node's edges interrupts this
                        // node.
                        NodeEntity speicalEntity = getSpecialNodeEntity();
                        if(speicalEntity != null && speicalEntity != nodeEntity && isPlaySpecial()){
                            mScene.unregisterUpdateHandler(this);
                            playSpecial();
                            return;
                        }
                        
                        // With both timers only the smaller one is tested; both fall at the same
                        // rate, so it expires first. For a 1.5 s wait and a drawn 2.7 s, the wait
                        // edge fires after about 1.5 s. On a tie the random edge is tested.
                        if(waitingActvionNodeEntity != null){
                            if(waitingRondomActvionNodeEntity != null){
                                if(watingData.value < watingRondomData.value){//先执行waiting
                                    if(watingData.value < 0){
                                        mScene.unregisterUpdateHandler(this);
                                        playNext(nodeEntity, waitingActvionNodeEntity.mCurveEntity.getLinkNodeEntity());
                                        // The expired timer is pushed to 100 so it no longer reads
                                        // as expired.
                                        watingData.value = 100;
                                    }
                                }else{//先执行watingRondom
                                    if(watingRondomData.value < 0){
                                        mScene.unregisterUpdateHandler(this);
                                        playNext(nodeEntity, waitingRondomActvionNodeEntity.mCurveEntity.getLinkNodeEntity());
                                        watingRondomData.value = 100;
                                    }
                                }
                            }else{
                                if(watingData.value < 0){
                                    mScene.unregisterUpdateHandler(this);
                                    playNext(nodeEntity, waitingActvionNodeEntity.mCurveEntity.getLinkNodeEntity());
                                    watingData.value = 100;
                                }
                            }
                        }else{
                            if(waitingRondomActvionNodeEntity != null){
                                if(watingRondomData.value < 0){
                                    mScene.unregisterUpdateHandler(this);
                                    playNext(nodeEntity, waitingRondomActvionNodeEntity.mCurveEntity.getLinkNodeEntity());
                                    watingRondomData.value = 100;
                                }
                            }
                        }
                    }
                    
                }

                @Override
                public void reset() {
                    
                }};
                mScene.registerUpdateHandler(handler);
        }
        
        // Immediate edges are only considered when neither the obstacle edge nor the touch-down
        // edge is firing at this moment.
        if((obsActvionNodeEntity == null || mDistanceStatus != 5) && 
                (touchDownActvionNodeEntity == null || mButtonStatus != 2)){
            if(nodeEntity.getInitiativeAction().size() > 0 && !isWait0){
                NodeEntity nextNodeEntity = null;
                // A random edge, chosen uniformly among the random action nodes, takes precedence
                // over CON_AUTO; with neither, nextNodeEntity stays null and nothing is played
                // here.
                if(nodeEntity.getRondomActionNodes().size() != 0){
                    int index = new Random().nextInt(nodeEntity.getRondomActionNodes().size());
                    ActvionNodeEntity actvionNodeEntity = nodeEntity.getRondomActionNodes().get(index);
                    nextNodeEntity = actvionNodeEntity.mCurveEntity.getLinkNodeEntity();
                }else if(nodeEntity.getActvionNodeEntityByType(ActionData.CON_AUTO) != null){
                    nextNodeEntity = nodeEntity.getActvionNodeEntityByType(ActionData.CON_AUTO).mCurveEntity.getLinkNodeEntity();
                }
                // A pending event on the special node still outranks the chosen edge.
                NodeEntity speicalEntity = getSpecialNodeEntity();
                if(speicalEntity != null && speicalEntity != nodeEntity && isPlaySpecial()){
                    playSpecial();
                }else{
                    if(nextNodeEntity != null){
                        playNext(nodeEntity, nextNodeEntity);
                    }
                }
             }
        }
    }
    
    /**
     * Leaving a node with the special node's character and type marks every node played, so wait
     * handlers on other nodes unregister themselves, then re-arms only the target; an interrupt
     * thus abandons the rest of the main path.
     */
    private void playNext(final NodeEntity currentNodeEntity, final NodeEntity nextNodeEntity){
        NodeEntity spNodeEntity = getSpecialNodeEntity();
        if(spNodeEntity != null && currentNodeEntity.getData().character == spNodeEntity.getData().character &&
                currentNodeEntity.getData().type == spNodeEntity.getData().type){
            for(NodeEntity nodeEntity : mScene.getProgramManager().getNodeEntities()){
                nodeEntity.setStatus(NodeEntity.NodeStatus.played);
            }
            nextNodeEntity.setStatus(NodeEntity.NodeStatus.normal);
            specialPalyed = true;
            doPlay(nextNodeEntity);
        }else{
            currentNodeEntity.setStatus(NodeEntity.NodeStatus.played);
            doPlay(nextNodeEntity);
        }
    }
    
    /**
     * The special node is the one with character 3 and type 1; null when the program has none,
     * which callers check before using it.
     */
    public NodeEntity getSpecialNodeEntity(){
        return mScene.getProgramManager().getNodeEntityByType(3, 1);
    }
    
    /**
     * Matches one fixed frame, header at bytes 0 to 3 and trailer at bytes 5 and 6; byte 4 equal
     * to 1 means touch-down. Nothing here clears the flag, only doPlay does.
     */
    private void checkButtonStatus(byte[] data){
        if(data[0] == (byte)0xff && data[1] == 0x55 && data[2] == 0x0a && data[3] == (byte)0x01 && data[5] == 0x0d && data[6] == 0x0a){
            if(data[4] == 1){//touchdown
               mButtonStatus = 2;
            }
        }
    }
    
    /**
     * Only 10-byte frames with 0x55 and 0x04 at bytes 1 and 2 count; the distance is a float read
     * from byte 4 onward by NumberUtil.byte2float.
     */
    private void checkDistanceStatus(byte[] data){
        if(data.length == 10){
            if(data[1] == 0x55 && data[2] == 0x04){
                float distance = NumberUtil.byte2float(data, 4);
                // 20 or less counts as an obstacle: a reading of 15.0 sets 5, a reading of 35.0
                // sets 0; frames that do not match leave the status unchanged.
                if(distance <= 20){
                    mDistanceStatus = 5;
                }else{
                    mDistanceStatus = 0;
                }
            }
        }
    }
    
    /**
     * Callback for one node's commands: onFinish after their delay, onFail when Bluetooth is
     * disconnected.
     */
    public interface OnDoProgramListener {
        public void onFail();
        public void onFinish();
    }
}
