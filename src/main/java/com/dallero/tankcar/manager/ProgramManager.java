/*
 * Turns touch input on the programming canvas into a graph of nodes joined by curves that carry
 * action nodes, and keeps that graph in step with the current chapter, level and step rules. Touch
 * events go through setOnSceneTouch, which moves whatever the scene status names and on release
 * hands off to node creation, moving, linking or action moving. Most methods act on the shared
 * current node in mNodeEntity and the list mNodeEntities, so callers must set the current node
 * before a gesture ends. The same list feeds the task keys checked by checkTask and the cloud
 * upload path (upload, doUpload, screenShot, doRequest, uploadNode). praseCouldData rebuilds a
 * graph from downloaded data.
 */
package com.dallero.tankcar.manager;

import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dallero.tankcar.R;
import com.dallero.tankcar.core.Config;
import com.dallero.tankcar.dialog.KeyDialog;
import com.dallero.tankcar.dialog.LoadingDialog;
import com.dallero.tankcar.dialog.RunFailDialog;
import com.dallero.tankcar.dialog.UploadDialog;
import com.dallero.tankcar.engine.rectangle.ActvionNodeEntity;
import com.dallero.tankcar.engine.rectangle.CurveEntity;
import com.dallero.tankcar.engine.rectangle.NodeEntity;
import com.dallero.tankcar.engine.rectangle.ProgramEntity;
import com.dallero.tankcar.engine.scene.ProgramScene;
import com.dallero.tankcar.engine.sprite.BaseClickSprite;
import com.dallero.tankcar.model.ActionData;
import com.dallero.tankcar.model.Chapter;
import com.dallero.tankcar.model.EyeData;
import com.dallero.tankcar.model.Level;
import com.dallero.tankcar.model.MoveData;
import com.dallero.tankcar.model.Node;
import com.dallero.tankcar.model.NodeData;
import com.dallero.tankcar.model.ProgramData;
import com.dallero.tankcar.model.ResponseBody;
import com.dallero.tankcar.model.SoundData;
import com.dallero.tankcar.model.Step;
import com.dallero.tankcar.util.NetUtil;
import com.dallero.tankcar.util.NumberUtil;
import com.dallero.tankcar.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.MultipartBody;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.util.ScreenCapture;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProgramManager {

    private Entity mContentEntity;
    private ProgramEntity mProgramEntity;
    private ProgramScene mScene;
    /**
     * Action node being dragged or last handed in by setActtionNode; checkActionMove and the
     * action_moving branch of the touch handler read it.
     */
    ActvionNodeEntity mActionNodeEntity;
    private NodeEntity mNodeEntity;
    /**
     * Every committed node, with the start node from the constructor at index 0; a node being
     * created joins the list only once addNode accepts it.
     */
    private ArrayList<NodeEntity> mNodeEntities = new ArrayList<NodeEntity>();

    /**
     * Screen point where the current drag began; 0,0 means no drag has started yet, and ACTION_UP
     * resets it to that value.
     */
    private float mStartX;
    private float mStartY;

    /**
     * Content-space center of the current node when the drag began; each move adds the scaled
     * finger offset to this, not to the live position.
     */
    private float mCenterX;

    private float mCenterY;

    /**
     * Position of the dragged action node when the drag began, used only while the scene status is
     * action_moving.
     */
    private float mCenterActionX;
    private float mCenterActionY;

    /**
     * Highest node id handed out so far; createNode raises it for local nodes and sets it to a
     * loaded node's id while loading.
     */
    private int id;
    /**
     * Counter for action ids, raised by getDefaultActionData and createActionData, so every action
     * made by this manager gets a new number.
     */
    private int actionId;
    /**
     * Capture target under the external storage root; screenShot writes to it.
     */
    private String filePath = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "odev_capture.png";

    private LoadingDialog loadingDialog;

    /**
     * The program entity and its content entity must be read before addStartNode, which attaches
     * the start node to that content entity.
     */
    public ProgramManager(ProgramScene scene) {
        super();
        this.mScene = scene;
        this.mProgramEntity = scene.getProgramEntity();
        this.mContentEntity = mProgramEntity.getContentEntity();
        addStartNode();
    }

    /**
     * Builds the fixed start node: id 0, character and type -1, placed 200 units along each axis
     * from the layout origin (x plus 200, y minus 200). It goes straight into mNodeEntities in
     * normal status and skips addNode, so it is never conflict-checked and always becomes index 0.
     */
    private void addStartNode() {
        ProgramData data = new ProgramData();
        data.id = 0;
        data.x = mProgramEntity.mOLayoutX + 200;
        data.y = mProgramEntity.mOLayoutY - 200;
        data.character = -1;
        data.type = -1;
        NodeEntity startNodeEntity = new NodeEntity(data, mScene);
        startNodeEntity.setStatus(NodeEntity.NodeStatus.normal);
        startNodeEntity.setCenterPosition(data.x, data.y);
        mContentEntity.attachChild(startNodeEntity);
        mNodeEntities.add(startNodeEntity);
    }

    /**
     * @param data
     * @param isCreat 是否为本地创造的节点
     */
    public NodeEntity createNode(ProgramData data, boolean isCreat) {
        // A local node takes the next id, so with id at 5 it gets 6. A loaded node keeps its own
        // id and moves the counter to it, so later local nodes go on from the last loaded id.
        if (isCreat) {
            id++;
            data.id = id;
        } else {
            id = data.id;
        }
        // The node stays in creating status and is not yet in mNodeEntities; the ACTION_UP that
        // follows calls addNode to commit it or throw it away.
        NodeEntity nodeEntity = new NodeEntity(data, mScene);
        // 设置data里的数据
        setObjectData(data);
        nodeEntity.setStatus(NodeEntity.NodeStatus.creating);
        mContentEntity.attachChild(nodeEntity);
        this.mNodeEntity = nodeEntity;
        return nodeEntity;
    }

    /**
     * Commits the current node that createNode made. A conflicting node is thrown away only when
     * it was created locally; loaded nodes (isCreat false) are kept wherever they land. After
     * either outcome the palette limits and the special-node state are checked again.
     */
    private void addNode(boolean isCreat) {
        boolean isConflict = checkConflict();
        if (isConflict && isCreat) {
            // if dalete the node;
            deleteNode(true);
        } else {
            mNodeEntity.setStatus(NodeEntity.NodeStatus.normal);
            // Writes the entity's on-screen position back into its data, so later conflict
            // rollbacks and uploads use this spot.
            mNodeEntity.updateDataPosition();
            if (isCreat) {
                mNodeEntity.onClick();
            }
            // The node is added before checkTaskMenu runs, so its own copy counts toward the usage
            // limit of its type.
            mNodeEntities.add(mNodeEntity);
        }
        checkTaskMenu();
        // 检查特殊模块
        checkSpecial();
    }

    /**
     * Removes the current node by first deleting its outgoing curves, then breaking links from
     * parent nodes, then the node itself. mark is false when the caller is looping over
     * mNodeEntities and removes entries afterwards, since removing during a for-each would throw
     * ConcurrentModificationException.
     */
    private void deleteNode(boolean mark) {
        if (mNodeEntity.getCurveEntities() != null) {
            mNodeEntity.deletAllNextNodeEntities();
        }
        if (mNodeEntity.hasParentEntities()) {
            mNodeEntity.breakAllPreNodeEntity();
        }
        mNodeEntity.deletNode();

        mScene.setStatus(ProgramScene.SceneStatus.normal);

        if (mark) {
            // Removing from the list before checkTaskMenu makes the freed slot show again in the
            // palette.
            mNodeEntities.remove(mNodeEntity);
        }

//      继续检测新的节点选择菜单
        checkTaskMenu();
        // 检查新的特殊模块
        checkSpecial();
    }

    /**
     * 检测移动，是否合法，是否删除该节点
     */
    public void moveNode() {
        // A drag dropped on the delete button removes the node unless it is the start node (id 0),
        // which cannot be deleted this way. A drop overlapping another node or a menu bar sends
        // the node back to where it was.
        if (mNodeEntity.hasMoved) {
            if (checkDelete() && mNodeEntity.getData().id != 0) {
                deleteNode(true);
            } else {// 冲突时回到原位置
                boolean isConflict = checkConflict();
                if (isConflict) {
                    mNodeEntity.setStatus(NodeEntity.NodeStatus.normal);
                    mNodeEntity.goBackToPrePosition();
                } else {
                    mNodeEntity.setStatus(NodeEntity.NodeStatus.normal);
                    mNodeEntity.updateDataPosition();
                }
            }
        } else {
            // The finger never passed the 10dp move threshold, so the gesture counts as a tap.
            mNodeEntity.setStatus(NodeEntity.NodeStatus.normal);
            mNodeEntity.onClick();
        }
    }

    /**
     * 检测线的链接
     */
    public NodeEntity checkLink() {
        // Marks each other node as a hit or a non-hit for the dragged link end and returns the
        // hit. When several overlap it, the last one in list order wins. The current node is
        // matched by id and left as it is.
        NodeEntity nodeEntity = null;
        for (NodeEntity entity : mNodeEntities) {
            if (entity.getData().id != this.mNodeEntity.getData().id) {
                if (entity.getBaseSprite().collidesWith(
                        this.mNodeEntity.getLinkingEntity().getSprite())) {
                    entity.setStatus(NodeEntity.NodeStatus.linking_check);
                    nodeEntity = entity;
                } else {
                    entity.setStatus(NodeEntity.NodeStatus.otherlinking);
                }
            }
        }
        return nodeEntity;
    }

    /**
     * 线的链接
     */
    public void link() {
        // Runs on release of a link drag. The target must have either no curve from the current
        // node yet or one with fewer than Config.MAX_ACTION action nodes. The target must not be
        // the special node (character 3, type 1), and it must pass the task rules. Every other
        // node is reset to normal status.
        NodeEntity targetNodeEntity = checkLink();
        boolean isLinked = false;
        for (NodeEntity entity : mNodeEntities) {
            if (targetNodeEntity != null && entity.getData().id == targetNodeEntity.getData().id && (this.mNodeEntity.getCurveEntityByLinkId(targetNodeEntity.getData().id) == null || this.mNodeEntity.getCurveEntityByLinkId(targetNodeEntity.getData().id).getActionNodes().size()
                    < Config.MAX_ACTION)) {
                // 特殊节点不能被连接
                if (entity.getData().character == 3 && entity.getData().type == 1) {
                    if (entity.getData().id != this.mNodeEntity.getData().id) {
                        entity.setStatus(NodeEntity.NodeStatus.normal);
                    }
                } else {
                    // 判断Task条件
                    if (canLickInTaskMode(this.mNodeEntity, targetNodeEntity)) {
                        ActionData actionData = getDefaultActionData(entity);
                        // Builds the curve from the current node with a fresh default action, then
                        // records the reverse link on the target so later deletes can break it
                        // from either end.
                        this.mNodeEntity.setNextNodeEntity(entity, actionData, true);
                        entity.addPreNodeEntity(this.mNodeEntity);
                        entity.setStatus(NodeEntity.NodeStatus.linked);
                        isLinked = true;
                    } else if (entity.getData().id != this.mNodeEntity.getData().id) {
                        entity.setStatus(NodeEntity.NodeStatus.normal);
                    }
                }
            } else {
                if (entity.getData().id != this.mNodeEntity.getData().id)
                    entity.setStatus(NodeEntity.NodeStatus.normal);
            }
        }

        // When nothing was linked, the dangling link plays its unlinked animation and the current
        // node keeps its status.
        if (!isLinked) {
            this.mNodeEntity.getLinkingEntity().unLinkedAnim();
        } else {
            this.mNodeEntity.setStatus(NodeEntity.NodeStatus.normal);
        }
    }

    /**
     * Reduces a node to the small value that goes into task keys. A move node (character 0, type
     * 2) gives the sign of its rotation: rotation -90 gives -1, 90 gives 1, 0 gives 0. A sound
     * node (character 4) gives its beat. Every other node gives 0.
     */
    private int getNodeValue(NodeEntity entity) {
        int sValue = 0;
        if (entity.getData().character == 0 && entity.getData().type == 2) {
            MoveData moveData = (MoveData) entity.getData().object;
            if (moveData != null) {
                if (moveData.rotation < 0) {
                    sValue = -1;
                } else if (moveData.rotation > 0) {
                    sValue = 1;
                } else {
                    sValue = 0;
                }
            }
        } else if (entity.getData().character == 4) {
            SoundData soundData = ((SoundData) entity.getData().object);
            sValue = soundData.beat;
        }
        return sValue;
    }

    public void clearNodeEntities(final BaseClickSprite.OnShapeClickListener onShapeClickListener) {
        // The work runs through runOnUpdateThread so the scene graph is changed on the engine's
        // update thread and not during a frame on another thread.
        mScene.mActivity.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                NodeEntity firstNodeEntity = mScene.getProgramManager().getNodeEntityById(0);
                // 清除
                ArrayList<NodeEntity> entityClears = new ArrayList<NodeEntity>();
                // Nodes matching the start node's character and type survive with their outgoing
                // links cleared. All others are deleted and collected, and they leave the list
                // only after the loop ends.
                for (NodeEntity entity : mNodeEntities) {
                    if (entity.getData().character == firstNodeEntity.getData().character && entity.getData().type == firstNodeEntity.getData().type) {
                        entity.deletAllNextNodeEntities();
                    } else {
                        mNodeEntity = entity;
                        deleteNode(false);
                        entityClears.add(entity);
                    }
                }
                mNodeEntities.removeAll(entityClears);
                if (onShapeClickListener != null) {
                    onShapeClickListener.onClick();
                }
            }
        });
    }

    /**
     * Decides whether a link from one node to another is allowed in the current task. With no
     * chapter loaded (free mode) every link is allowed. Otherwise the pair must be permitted by
     * the current step or an earlier one, and the curve count from the source must stay below
     * limitNum.
     */
    private boolean canLickInTaskMode(NodeEntity fromNodeEntity, NodeEntity toNodeEntity) {
        Chapter chapter = mScene.mActivity.getChapterManager().getChapter();
        Level level = mScene.mActivity.getChapterManager().getLevel();
        Step step = mScene.mActivity.getChapterManager().getStep();
        if (chapter != null) {
            Node node1 = new Node(fromNodeEntity.getData().character, fromNodeEntity.getData().type);
            node1.setValue(getNodeValue(fromNodeEntity));
            Node node2 = new Node(toNodeEntity.getData().character, toNodeEntity.getData().type);
            node2.setValue(getNodeValue(toNodeEntity));
            boolean isLinked = step.checkLinked(node1, node2);
            // Earlier steps are searched from the step just before the current one down to step 0,
            // so a pair allowed in an earlier step stays allowed.
            for (int i = step.getId() - 1; i >= 0; i--) {
                Step preStep = mScene.mActivity.getChapterManager().getStepById(level, i);
                if (preStep.checkLinked(node1, node2)) {
                    isLinked = true;
                    break;
                }
            }

            int limitNum = 0;
            // 动作节点的数量
            for (int i = step.getId(); i >= 0; i--) {
                Step preStep = mScene.mActivity.getChapterManager().getStepById(level, i);
                int num = preStep.checkConditionNum(node1, node2);
                if (num != 0) {
                    limitNum = num;
                }
            }

            // In chapter 1, level 2, step 2 a node of character 0 type 4 may fan out to several
            // character 0 type 2 nodes, up to limitNum curves. Every other pair needs a source
            // with no curves and a target with no parents, which keeps the program one straight
            // chain.
            if (chapter.getId() == 1 && level.getId() == 2 && step.getId() == 2) {
                if (fromNodeEntity.getData().character == 0 && fromNodeEntity.getData().type == 4 && toNodeEntity.getData().character == 0 && toNodeEntity.getData().type == 2) {
                    if (isLinked && fromNodeEntity.getCurveEntities().size() < limitNum) {
                        return true;
                    }
                } else {
                    if (isLinked
                            && fromNodeEntity.getCurveEntities().size() == 0
                            && !toNodeEntity.hasParentEntities()
                            && fromNodeEntity.getCurveEntities().size() < limitNum)
                        return true;
                }
            } else {
                if (isLinked
                        && fromNodeEntity.getCurveEntities().size() == 0
                        && !toNodeEntity.hasParentEntities()
                        // 队列限制
                        && fromNodeEntity.getCurveEntities().size() < limitNum)
                    return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks a single action node against the task. It is kept when its condition key is allowed
     * between its two end nodes in any step from the current one down to 0, and otherwise removed
     * on the update thread. Nothing happens in free mode or when the curve has no target node yet.
     */
    public void checkCondition(final ActvionNodeEntity actvionNodeEntity) {
        Chapter chapter = mScene.mActivity.getChapterManager().getChapter();
        Level level = mScene.mActivity.getChapterManager().getLevel();
        Step step = mScene.mActivity.getChapterManager().getStep();
        if (chapter != null) {
            final NodeEntity fromNodeEntity = actvionNodeEntity.mCurveEntity.getParentNodeEntity();
            final NodeEntity toNodeEntity = actvionNodeEntity.mCurveEntity.getLinkNodeEntity();
            Node node1 = new Node(fromNodeEntity.getData().character, fromNodeEntity.getData().type);
            node1.setValue(getNodeValue(fromNodeEntity));
            if (toNodeEntity != null) {
                Node node2 = new Node(toNodeEntity.getData().character, toNodeEntity.getData().type);
                node2.setValue(getNodeValue(toNodeEntity));

                int key = mScene.mActivity.getChapterManager().creatConditionKey(actvionNodeEntity.getData());
                boolean isContains = false;
                for (int i = step.getId(); i >= 0; i--) {
                    Step preStep = mScene.mActivity.getChapterManager().getStepById(level, i);
                    if (preStep.checkCondition(node1, node2, key)) {
                        isContains = true;
                        break;
                    }
                }
                if (!isContains) {
                    mScene.mActivity.runOnUpdateThread(new Runnable() {

                        @Override
                        public void run() {
                            fromNodeEntity.removeActionNode(actvionNodeEntity);
                        }
                    });
                }
            }
        }
    }

    /**
     * Flattens a chain into task keys by following only the first curve of each node. For every
     * node it adds the two ints from creatNoteKey, then the node value if it is not 0, then the
     * condition keys of that curve's action nodes in sorted order, so their drawing order does not
     * matter.
     */
    public ArrayList<Integer> getKeys(NodeEntity firstNodeEntity) {
        NodeEntity nextNode;
        NodeEntity nodeEntity = firstNodeEntity;
        // 状态
        ArrayList<NodeEntity> nodes = new ArrayList<NodeEntity>();
        ArrayList<Integer> keys = new ArrayList<Integer>();
        int[] nodeKey;
        // The walk stops at a node with no curves or at a node already met. The starting node is
        // not put in the visited list, so in a loop A to B to A the keys of A are written twice
        // before the walk stops at B.
        while (nodeEntity.getCurveEntities().size() != 0) {
            // 增加节点信息key
            nodeKey = mScene.mActivity.getChapterManager().creatNoteKey(nodeEntity.getData());
            keys.add(nodeKey[0]);
            keys.add(nodeKey[1]);
            int sValue = getNodeValue(nodeEntity);
            if (sValue != 0) {
                keys.add(sValue);
            }
            CurveEntity curveEntity = nodeEntity.getCurveEntities().get(0);
            ArrayList<Integer> tempKeys = new ArrayList<Integer>();
            // 排序 临时
            for (ActvionNodeEntity entity : curveEntity.getActionNodes()) {
                tempKeys.add(mScene.mActivity.getChapterManager().creatConditionKey(entity.getData()));
            }
            Collections.sort(tempKeys);
            for (int c : tempKeys) {
                keys.add(c);
            }

            nextNode = curveEntity.getLinkNodeEntity();
            nodeEntity = nextNode;
            if (nodes.contains(nextNode)) {
                break;
            }
            nodes.add(nextNode);
        }

        // last
        nodeKey = mScene.mActivity.getChapterManager().creatNoteKey(nodeEntity.getData());
        keys.add(nodeKey[0]);
        keys.add(nodeKey[1]);
        int sValue = getNodeValue(nodeEntity);
        if (sValue != 0) {
            keys.add(sValue);
        }
        nodes.clear();
        return keys;
    }

    /**
     * 解析当前选中的的任务是否成功
     */
    public boolean checkTask() {
        // Reports whether the built program meets the current step. In free mode (no chapter) it
        // is always a success.
        Chapter chapter = mScene.mActivity.getChapterManager().getChapter();
        Step step = mScene.mActivity.getChapterManager().getStep();
        // 自由模式
        boolean isSuccess = false;
        if (chapter == null) {
            return true;
        } else {
            // 第一个
            NodeEntity firstNodeEntity = mScene.getProgramManager().getNodeEntityById(0);
            ArrayList<Integer> allKeys = new ArrayList<Integer>();
            ArrayList<Integer> keys = getKeys(firstNodeEntity);
            if (keys.size() != 0) {
                allKeys.addAll(keys);
            }
            // 第二个
            NodeEntity spNodeEntity = mScene.getProgramDataManager().getSpecialNodeEntity();
            if (spNodeEntity != null) {
                keys = getKeys(spNodeEntity);
                allKeys.addAll(keys);
            }

            Log.i("test", "keys" + allKeys);
            isSuccess = step.checkSuccessed(allKeys);
            if (!isSuccess) {
                // 失败
                mScene.mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        RunFailDialog runFailDialog = new RunFailDialog(mScene.mActivity);
                        runFailDialog.show();
                    }
                });

            }
            return isSuccess;
        }
    }

    /**
     * 检测特殊模块
     */
    private void checkSpecial() {
        // 取出特殊节点
        NodeEntity nodeEntity = getNodeEntityByType(3, 1);
        if (nodeEntity != null) {
            mScene.getProgramBottomMenuEntity().checkSpecail(true);
        } else {
            mScene.getProgramBottomMenuEntity().checkSpecail(false);
        }
    }

    /**
     * 检测
     */
    public void checkTaskMenu() {
        // Updates the palette for the current node's menu so a type is offered only while it is
        // under its usage limit. The limit sums the counts of the current step and all earlier
        // steps; for example counts 1 and 2 give 3. Chapter 1, level 2, step 2 sets the limit for
        // move nodes (character 0, type 2) to 2.
        Chapter chapter = mScene.mActivity.getChapterManager().getChapter();
        Level level = mScene.mActivity.getChapterManager().getLevel();
        Step step = mScene.mActivity.getChapterManager().getStep();
        if (step != null) {
            Node node1 = new Node(mNodeEntity.getData().character, mNodeEntity.getData().type);
            // 个数
            int allCount = 0;
            for (int i = step.getId(); i >= 0; i--) {
                Step preStep = mScene.mActivity.getChapterManager().getStepById(level, i);
                int num = preStep.getNodeUsedTimes(node1);
                if (num != 0) {
                    allCount += num;
                }
            }

            if (chapter.getId() == 1 && level.getId() == 2 && step.getId() == 2
                    && mNodeEntity.getData().character == 0 && mNodeEntity.getData().type == 2) {
                allCount = 2;
            }

            // 现在节点的个数
            int nowCount = 0;
            for (NodeEntity entity : mNodeEntities) {
                if (entity.getData().character == mNodeEntity.getData().character && entity.getData().type == mNodeEntity.getData().type) {
                    nowCount++;
                }
            }
            int menu = mNodeEntity.getData().character;
            ArrayList<Integer> enableItems = new ArrayList<Integer>();

            // Types are kept as strings so that remove() drops the matching value; on a
            // List<Integer> an int argument would remove by index instead.
            ArrayList<String> typeLists = new ArrayList<String>();
            for (int type : mScene.getProgramBottomMenuEntity().mMenuMaps.get(menu)){
                typeLists.add(type+"");
            }
            // At or above the limit the current type is removed from the enabled set; below it the
            // type is added back if the menu map does not already list it.
            if (nowCount >= allCount) {
                typeLists.remove("" + mNodeEntity.getData().type);
            } else {
                if (!typeLists.contains("" + mNodeEntity.getData().type)) {
                    typeLists.add("" + mNodeEntity.getData().type);
                }
            }
            for (String type : typeLists) {
                enableItems.add(Integer.parseInt(type));
            }
            mScene.getProgramBottomMenuEntity().setEnableMenuItems(menu, enableItems,
                    step.getItems().get(menu));
        }
    }

    /**
     * Handles release of an action drag. A drop on the delete button removes the action from the
     * current node, a drag under the threshold counts as a tap, and anything else just ends the
     * drag.
     */
    private void checkActionMove() {
        // 如果碰到删除按钮
        if (mScene.getProgramBottomEntity().getDeleteButton().collidesWith(mActionNodeEntity.getSprite())) {
            mNodeEntity.removeActionNode(mActionNodeEntity);
        } else {
            // 如果没动过，视为点击
            if (!mActionNodeEntity.getMoved()) {
                mActionNodeEntity.onClick();
            }
            // 如果移动过，恢复正常状态
            else {
                mActionNodeEntity.setStatus(ActvionNodeEntity.ActionStatus.normal);
            }
        }
    }

    public void setActtionNode(ActvionNodeEntity actionNodeEntity) {
        this.mActionNodeEntity = actionNodeEntity;
    }

    /**
     * The new action links the current node to the target, gets the next action id and the default
     * wait time from Config. Its type stays at the ActionData default.
     */
    private ActionData getDefaultActionData(NodeEntity entity) {
        actionId++;
        ActionData actionData = new ActionData();
        actionData.id = actionId;
        actionData.fromNodeId = mNodeEntity.getData().id;
        actionData.toNodeId = entity.getData().id;
        actionData.value = Config.DEFAULT_WAITTIME;
        return actionData;
    }

    public void setOnSceneTouch(TouchEvent pSceneTouchEvent) {
        ProgramScene.SceneStatus status = mScene.getStatus();
        switch (pSceneTouchEvent.getAction()) {
            case TouchEvent.ACTION_DOWN:
                break;
            case TouchEvent.ACTION_MOVE:
                // The first MOVE of a gesture records where the finger and the selected objects
                // started, because ACTION_DOWN does nothing. With no current node the start stays
                // 0 and these fields stay 0.
                if (mStartX == 0 && mStartY == 0) {
                    // 如果当前选中有对象
                    if (mNodeEntity != null) {
                        mStartX = pSceneTouchEvent.getX();
                        mStartY = pSceneTouchEvent.getY();

                        mCenterX = mNodeEntity.getCenterX();
                        mCenterY = mNodeEntity.getCenterY();
                        // 移动
                        if (mActionNodeEntity != null) {
                            mCenterActionX = mActionNodeEntity.getX();
                            mCenterActionY = mActionNodeEntity.getY();
                        }
                    }
                }

                float movedX = pSceneTouchEvent.getX() - mStartX;
                float movedY = pSceneTouchEvent.getY() - mStartY;
                float toX;
                float toY;
                // Finger movement is on screen, so it is divided by the canvas scale to get
                // content movement. At scale 2 a 100 px swipe moves the node 50 units. The x scale
                // is used for both axes.
                toX = mCenterX + movedX / mProgramEntity.getScaleX();
                toY = mCenterY + movedY / mProgramEntity.getScaleX();
                if (status == ProgramScene.SceneStatus.creating) {
                    mNodeEntity.setCenterPosition(toX, toY);
                } else if (status == ProgramScene.SceneStatus.node_moving) {
                    // 移动超过10dp才算移动
                    double length = NumberUtil.getDistance(0, 0, movedX, movedY);
                    // The threshold is checked on the screen-space offset, so a small jitter on a
                    // press does not count as a move and moveNode later treats it as a tap.
                    if (length > ScreenUtils.dip2px(10)) {
                        mNodeEntity.setCenterPosition(toX, toY);
                        mNodeEntity.setMoved(true);
                    }
                } else if (status == ProgramScene.SceneStatus.linking) {
                    mNodeEntity.setLinkCenterPosition(toX, toY);
                    checkLink();
                } else if (status == ProgramScene.SceneStatus.action_moving) {
                    toX = mCenterActionX + movedX / mProgramEntity.getScaleX();
                    toY = mCenterActionY + movedY / mProgramEntity.getScaleX();
                    // For actions the threshold is measured in content units between the start and
                    // target positions, unlike the screen-space check for nodes.
                    double length = NumberUtil.getDistance(mCenterActionX, mCenterActionY, toX, toY);
                    if (length > ScreenUtils.dip2px(10)) {
                        mActionNodeEntity.setPosition(toX, toY);
                        mActionNodeEntity.setMoved(true);
                    }
                }

                break;
            case TouchEvent.ACTION_UP:
                // The drag fields go back to 0 before dispatch so the next gesture starts from a
                // fresh anchor even if a handler throws.
                mStartX = 0;
                mStartY = 0;
                mCenterX = 0;
                mCenterY = 0;
                mCenterActionX = 0;
                mCenterActionY = 0;
                if (status == ProgramScene.SceneStatus.creating) {
                    addNode(true);
                } else if (status == ProgramScene.SceneStatus.node_moving) {
                    // 移动
                    moveNode();
                } else if (status == ProgramScene.SceneStatus.linking) {
                    // 是否已经存在了链接
                    link();
                } else if (status == ProgramScene.SceneStatus.action_moving) {
                    // 移动条件
                    checkActionMove();
                }

                // In playing mode the scene keeps its status; otherwise every release ends in
                // normal status.
                if (!mScene.isPalyingMode) {
                    mScene.setStatus(ProgramScene.SceneStatus.normal);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检测是否删除
     */

    private boolean checkDelete() {
        // A node counts as over the delete button when its base sprite overlaps the button.
        return mScene.getProgramBottomEntity().getDeleteButton()
                .collidesWith(mNodeEntity.getBaseSprite());
    }

    /**
     * 检测是否冲突
     */

    private boolean checkConflict() {
        // The current node conflicts when its base sprite overlaps the scene's own areas, the
        // bottom menu, the bottom bar, the top bar or any other committed node. It is not compared
        // with entries that share its id.
        boolean isConflict = true;
        if (mScene.checkConflict(mNodeEntity.getBaseSprite()) || mScene.getProgramBottomMenuEntity().checkConflict(mNodeEntity.getBaseSprite()) || mScene.getProgramBottomEntity().checkConflict(mNodeEntity.getBaseSprite()) || mScene.getPromgramTopEntity().checkConflict(mNodeEntity.getBaseSprite())) {
            return true;
        } else {
            for (NodeEntity entity : mNodeEntities) {
                // 跳过自身
                if (entity.getData().id == mNodeEntity.getData().id) {
                    continue;
                }
                if (entity.checkConflict(mNodeEntity.getBaseSprite())) {
                    return true;
                }
            }
            isConflict = false;
        }
        return isConflict;
    }

    /**
     * Must be set before a move or link gesture ends, since moveNode, link and checkConflict all
     * act on this node.
     */
    public void setNodeEntity(NodeEntity entity) {
        this.mNodeEntity = entity;
    }

    public NodeEntity getNodeEntity() {
        return mNodeEntity;
    }

    public ActvionNodeEntity getActionNodeEntity() {
        return mActionNodeEntity;
    }

    /**
     * Returns the first node with this id, or null when there is none; praseCouldData and
     * createActionNode depend on ids being unique.
     */
    public NodeEntity getNodeEntityById(int id) {
        NodeEntity entity = null;
        for (NodeEntity nodeEntity : mNodeEntities) {
            if (nodeEntity.getData().id == id) {
                entity = nodeEntity;
                break;
            }
        }

        return entity;
    }

    /**
     * Returns the first node with this character and type, or null; checkSpecial uses it with 3
     * and 1.
     */
    public NodeEntity getNodeEntityByType(int character, int type) {
        NodeEntity entity = null;
        for (NodeEntity nodeEntity : mNodeEntities) {
            if (nodeEntity.getData().character == character && nodeEntity.getData().type == type) {
                entity = nodeEntity;
                break;
            }
        }
        return entity;
    }

    /**
     * Returns the live list, not a copy, so a caller changing it changes this manager's state.
     */
    public ArrayList<NodeEntity> getNodeEntities() {
        return mNodeEntities;
    }

    /**
     * Fills in default payloads only when the node has none, so loaded data is kept. Character 0
     * gets a MoveData with speeds 50, rotation 90 and distance 100. Character 2 type 0 gets twelve
     * eye slots with the even indices 0, 2 up to 10 set to 1. Other character 2 types get only
     * colorH 0. Character 4 gets an empty SoundData, and characters 1 and 3 get nothing.
     */
    public void setObjectData(ProgramData programData) {
        if (programData.object == null) {
            MoveData moveData = null;
            switch (programData.character) {
                case 0:
                    moveData = new MoveData();
                    moveData.leftSpeed = 50;
                    moveData.rightSpeed = 50;
                    moveData.rotation = 90;
                    moveData.distance = 100;
                    programData.object = moveData;
                    break;
                case 1:
                    break;
                case 2:
                    if (programData.type == 0) {
                        EyeData eyeData = new EyeData();
                        eyeData.eyes = new int[12];
                        for (int i = 0; i < 12; i++) {
                            if (i % 2 == 0) {
                                eyeData.eyes[i] = 1;
                            }
                        }
                        eyeData.colorH = 0;
                        programData.object = eyeData;
                    } else {
                        EyeData eyeData = new EyeData();
                        eyeData.colorH = 0;
                        programData.object = eyeData;
                    }
                    break;
                case 3:
                    break;
                case 4:
                    programData.object = new SoundData();
                    break;
            }
        }
    }

    /**
     * The upload starts only after the confirm dialog closes with its upload flag set; closing it
     * any other way ends the flow there.
     */
    public void upload(final String name, final String description) {
        // 确认上传后再执行上传
        mScene.mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final UploadDialog uploadDialog = new UploadDialog(mScene.mActivity);
                uploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (uploadDialog.isUpload()) {
                            doUpload(name, description);
                        }
                    }
                });
                uploadDialog.show();
            }
        });
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Proceeds only from normal status and switches to capture at once, so a second request during
     * capture or upload does nothing. The loading dialog made here is the one that uploadFailed
     * and uploadNode dismiss later.
     */
    private void doUpload(final String name, final String description) {
        if (mScene.getStatus() == ProgramScene.SceneStatus.normal) {
            mScene.setStatus(ProgramScene.SceneStatus.capture);
            mScene.mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    loadingDialog = new LoadingDialog(mScene.mActivity);
                    loadingDialog.show();
                    screenShot(name, description);
                }
            });
        }
    }

    /**
     * Frames every node for the shared image and restores the view once the capture has finished
     * or failed. The previous scale and content position are saved first because the canvas is
     * rescaled and moved to fit the nodes.
     */
    private void screenShot(final String name, final String description) {
        // 保存之前的
        final float preScale = mScene.getProgramEntity().getScaleX();
        final float preX = mScene.getProgramEntity().getContentEntity().getX();
        final float preY = mScene.getProgramEntity().getContentEntity().getY();
        // 找出矩形区域
        float[] bounds = getUpdateRectangle();
        float x1 = bounds[0];
        float y1 = bounds[1];
        float x2 = bounds[2];
        float y2 = bounds[3];
        float scaleX = preScale;
        float scaleY = preScale;
        // A spread wider than the screen gets a scale that fits it plus 150 units of margin. With
        // a width of 1500 on a 1000 px screen the scale is 1000 / 1650, about 0.61; otherwise the
        // current scale stays.
        if (x2 - x1 > mScene.mScreenWidth) {
            scaleX = (float) mScene.mScreenWidth / (x2 - x1 + 150);
        }
        if ((y2 - y1) > mScene.mScreenHeight) {
            scaleY = mScene.mScreenHeight / (y2 - y1 + 150);
        }
        // The initial scale is set before centering so that getLayerX and getLayerY convert screen
        // points at that scale and not at the user's zoom.
        mScene.getProgramEntity().setScale(mScene.getProgramEntity().mInitScale);
        // 找到中心
        if (true) {
            // The content is first shifted so the leftmost node x1 sits at the layout origin. The
            // gap between the screen's middle (as a layer coordinate) and half the box width is
            // then added, which puts the box center in the middle of the screen; y does the same
            // against mOZeroY.
            float scaleValueX = -x1 + mScene.getProgramEntity().mOLayoutX;
            mScene.getProgramEntity().getContentEntity().setPosition(scaleValueX, mScene.getProgramEntity().getContentEntity().getY());
            float dis = mScene.getProgramEntity().getLayerX(mScene.mScreenWidth / 2) - x1;
            float rx = dis - (x2 - x1) / 2;
            scaleValueX += rx;
            mScene.getProgramEntity().getContentEntity().setPosition(scaleValueX, mScene.getProgramEntity().getContentEntity().getY());

            float scaleValueY = -y1 + mScene.getProgramEntity().mOZeroY;
            mScene.getProgramEntity().getContentEntity().setPosition(mScene.getProgramEntity().getContentEntity().getX(), scaleValueY);
            dis = mScene.getProgramEntity().getLayerY(mScene.mScreenHeight / 2) - y1;
            float ry = dis - (y2 - y1) / 2;
            scaleValueY += ry;
            mScene.getProgramEntity().getContentEntity().setPosition(mScene.getProgramEntity().getContentEntity().getX(), scaleValueY);
        }

        // 取最小值
        float scale = Math.min(scaleX, scaleY);
        // 这里截图，截图后，还原回去
        mScene.getProgramEntity().setScale(scale);

        // The half-second delay lets the engine draw at least one frame with the new scale and
        // position before the capture reads the surface.
        mScene.registerEntityModifier(new DelayModifier(0.5f, new IEntityModifier.IEntityModifierListener() {

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                final ScreenCapture screenCapture = new ScreenCapture();
                int width = mScene.mActivity.mRenderSurfaceView.getWidth();
                int height = mScene.mActivity.mRenderSurfaceView.getHeight();
                // The capture covers the full render surface and writes to filePath, and each
                // callback puts the scale, position and status back.
                screenCapture.capture(width, height, filePath, new ScreenCapture.IScreenCaptureCallback() {
                    @Override
                    public void onScreenCaptured(String pFilePath) {
                        mScene.getProgramEntity().setScale(preScale);
                        mScene.getProgramEntity().getContentEntity().setPosition(preX, preY);
                        mScene.setStatus(ProgramScene.SceneStatus.normal);
                        screenCapture.detachSelf();
                        doRequest(name, description);
                    }

                    @Override
                    public void onScreenCaptureFailed(String pFilePath, Exception pException) {
                        mScene.getProgramEntity().setScale(preScale);
                        mScene.getProgramEntity().getContentEntity().setPosition(preX, preY);
                        mScene.setStatus(ProgramScene.SceneStatus.normal);
                        loadingDialog.dismiss();
                    }
                });
                // ScreenCapture works as an entity, so it has to be attached to the scene, and the
                // success callback detaches it again.
                mScene.attachChild(screenCapture);
            }
        }));

    }

    /**
     * Sends the image part that CloudManager gives. Only an HTTP success with status 1 continues
     * to the node upload, using the script id from the first script in the reply, and every other
     * outcome goes to uploadFailed.
     */
    private void doRequest(final String name, final String description) {
        MultipartBody.Part photo = CloudManager.getInstance().getPhoto();
        Call<ResponseBody> imageCall = CloudManager.getInstance().getCloudService().uploadImage(photo);
        imageCall.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody.getStatus() == 1) {
                        int scriptId = responseBody.getScripts().get(0).getScriptId();
                        uploadNode(scriptId, name, description);
                    } else {
                        uploadFailed();
                    }
                } else {
                    uploadFailed();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                uploadFailed();
            }
        });
    }

    /**
     * Closes the loading dialog and shows that the upload failed.
     */
    private void uploadFailed() {
        // loadingDialog is set in doUpload, so this needs the upload flow to have begun there.
        loadingDialog.dismiss();
        Toast.makeText(mScene.mActivity, mScene.mActivity.getResources().getString(R.string.string_71), Toast.LENGTH_SHORT).show();
    }

    /**
     * The second request sends the node graph as script content under the script id from the image
     * upload, with the device id as user id. On success the share id from the first returned
     * script appears in a dialog that closes on click.
     */
    private void uploadNode(int scriptId, String name, String description) {
        ArrayList<NodeData> nodeDatas = creatCouldDate();
        String userId = NetUtil.getDeviceId(mScene.mActivity);
        String content = CloudManager.getInstance().creatScriptContent(nodeDatas);
        Call<ResponseBody> nodeCall = CloudManager.getInstance().getCloudService().uploadNode(scriptId, name, description, userId, content);
        nodeCall.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    // On an unsuccessful HTTP response, or when the status is not 1, the loading
                    // dialog is dismissed and the upload failure is shown.
                    if (responseBody.getStatus() == 1) {
                        loadingDialog.dismiss();
                        final KeyDialog keyDialog = new KeyDialog(mScene.mActivity);
                        keyDialog.setKeyText(responseBody.getScripts().get(0).getShareId());
                        keyDialog.show();
                        keyDialog.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                keyDialog.dismiss();
                            }
                        });
                    } else {
                        uploadFailed();
                    }
                } else {
                    uploadFailed();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                uploadFailed();
            }
        });
    }

    /**
     * Returns the box around every node center as minX, minY, maxX, maxY, seeded with the first
     * node, which is why the list must not be empty. Centers (100, 300) and (400, 50) give 100,
     * 50, 400, 300.
     */
    private float[] getUpdateRectangle() {
        float[] value = new float[4];
        float x1 = mNodeEntities.get(0).getCenterX();
        float y1 = mNodeEntities.get(0).getCenterY();
        float x2 = mNodeEntities.get(0).getCenterX();
        float y2 = mNodeEntities.get(0).getCenterY();
        for (NodeEntity entity : mNodeEntities) {
            if (entity.getCenterX() < x1)
                x1 = entity.getCenterX();
            if (entity.getCenterY() < y1)
                y1 = entity.getCenterY();
            if (entity.getCenterX() > x2)
                x2 = entity.getCenterX();
            if (entity.getCenterY() > y2)
                y2 = entity.getCenterY();
        }
        value[0] = x1;
        value[1] = y1;
        value[2] = x2;
        value[3] = y2;
        return value;
    }

    /**
     * Converts every node into upload records. The layout is scaled down only when its box is
     * larger than Config.MAX_WIDTH or Config.MAX_HEIGHT, with the smaller factor used for both
     * axes, so shapes keep their proportions.
     */
    private ArrayList<NodeData> creatCouldDate() {
        ArrayList<NodeData> nodeDatas = new ArrayList<NodeData>();
        // 如果超出最大长度，则控制到最大
        float scaleX = 1f;
        float scaleY = 1f;
        float[] value = getUpdateRectangle();
        float x1 = value[0];
        float y1 = value[1];
        float x2 = value[2];
        float y2 = value[3];

        if (x2 - x1 > Config.MAX_WIDTH) {
            scaleX = Config.MAX_WIDTH / (x2 - x1);
        }

        if ((y2 - y1) > Config.MAX_HEIGHT) {
            scaleY = Config.MAX_HEIGHT / (y2 - y1);
        }
        // 调整到最小
        float scale = Math.min(scaleX, scaleY);

        // 确定主原点坐标
        float oPx = mScene.getProgramEntity().mOLayoutX;
        // The x origin is the layout origin unless the leftmost center is left of it or past the
        // screen width, and in those cases the leftmost center becomes the origin.
        if (x1 < mScene.getProgramEntity().mOLayoutX) {
            oPx = x1;
        }
        if (x1 > mScene.mScreenWidth) {
            oPx = x1;
        }

        // The y origin is the layout origin unless the largest center y is beyond it or lies more
        // than a screen height below it, and then that y becomes the origin.
        float oPy = mScene.getProgramEntity().mOLayoutY;
        if (y2 > oPy) {
            oPy = y2;
        }
        if (oPy - y2 > mScene.mScreenHeight) {
            oPy = y2;
        }

        for (NodeEntity entity : mNodeEntities) {
            NodeData nodeData = new NodeData();
            ProgramData data = entity.getData();
            // 转换坐标
            float px = (entity.getCenterX() + entity.getBaseSprite().getWidthScaled() / 2 - oPx) * scale;
            float py = (oPy - entity.getCenterY() + entity.getBaseSprite().getHeightScaled() / 2) * scale;

            nodeData.setS_px((int) px);
            nodeData.setS_py((int) py);

            Log.i("test", "update x,y" + px + "|" + py);

            nodeData.setS_name(entity.getData().id);
            nodeData.setS_stateType(data.character);
            nodeData.setS_flag(data.type);

            switch (nodeData.getS_stateType()) {
                case 0:
                    //MoveData
                    MoveData moveData = (MoveData) data.object;
                    nodeData.setValue1(moveData.leftSpeed);
                    nodeData.setValue2(moveData.rightSpeed);
                    nodeData.setValue3(moveData.rotation);
                    nodeData.setValue4(moveData.distance);
                    break;
                case 1:
                    break;
                case 2:
                    // EyeData
                    EyeData eyeData = (EyeData) data.object;
                    nodeData.setValue5(eyeData.colorH);
                    if (nodeData.getS_flag() == 0) {
                        // The twelve eye slots become one digit string, so 1,0,1,... becomes
                        // "101010101010"; only type 0 eye nodes send it.
                        String eyes = "";
                        for (int i : eyeData.eyes) {
                            eyes += "" + i;
                        }
                        Log.i("test", "?EyeData? creatCouldDate" + eyes);
                        nodeData.setValue6(eyes);
                    }
                    break;
                case 3:
                    break;
                case 4:
                    // SoundData
                    SoundData soundData = (SoundData) data.object;
                    nodeData.setValue7(soundData.beat);
                    break;
            }
            // 条件节点数组
            ArrayList<NodeData.SConditionArrayBean> sConditionArrayBeans = new ArrayList<NodeData.SConditionArrayBean>();
            ArrayList<CurveEntity> curveEntities = entity.getCurveEntities();
            for (CurveEntity curveEntity : curveEntities) {
                ArrayList<ActvionNodeEntity> actvionNodeEntities = curveEntity.getActionNodes();
                // 遍历动作节点
                for (int i = 0; i < actvionNodeEntities.size(); i++) {
                    NodeData.SConditionArrayBean conditionBean = new NodeData.SConditionArrayBean();
                    ActionData actionData = actvionNodeEntities.get(i).getData();
                    conditionBean.setC_startName(actionData.fromNodeId);
                    conditionBean.setC_nextName(actionData.toNodeId);
                    conditionBean.setC_type(actionData.type);
                    if (actionData.type == ActionData.CON_WAIT || actionData.type == ActionData.CON_RANWAIT) {
                        conditionBean.setValue(actionData.value);
                    }
                    conditionBean.setC_flay(i);
                    sConditionArrayBeans.add(conditionBean);
                }
            }
            nodeData.setS_conditionArray(sConditionArrayBeans);
            nodeDatas.add(nodeData);
        }
        return nodeDatas;
    }

    /**
     * 解析数据
     *
     * @param nodeDatas
     */
    public void praseCouldData(ArrayList<NodeData> nodeDatas) {
        // Rebuilds a program from cloud records: the first record is taken as the start node and
        // only moves the existing start node. The rest are created as loaded nodes, and their ids
        // move the id counter.
        NodeData startNodeData = nodeDatas.get(0);
        ProgramData startData = creatProgramData(startNodeData);
        mNodeEntities.get(0).setCenterPosition(startData.x, startData.y);

        for (int i = 1; i < nodeDatas.size(); i++) {
            NodeData nodeData = nodeDatas.get(i);
            // 解析出类容
            ProgramData programData = creatProgramData(nodeData);
            Log.i("test", "programData" + programData.id);
            createNode(programData, false);
            // addNode(false) keeps loaded nodes even when they overlap and does not open them as a
            // tap would.
            addNode(false);
        }

        // 接下来操作Action
        // 创建动作节点
        for (int i = 0; i < nodeDatas.size(); i++) {
            NodeData nodeData = nodeDatas.get(i);
            ArrayList<NodeData.SConditionArrayBean> actions = nodeData.getS_conditionArray();
            for (NodeData.SConditionArrayBean condition : actions) {
                createActionNode(condition);
            }
        }

    }

    /**
     * Both ids must match loaded nodes, since getNodeEntityById returns null for an unknown id.
     * The target passes through linked status and ends in normal.
     */
    private void createActionNode(NodeData.SConditionArrayBean condition) {
        ActionData actionData = createActionData(condition);
        NodeEntity fromNode = getNodeEntityById(condition.getC_startName());
        NodeEntity toNode = getNodeEntityById(condition.getC_nextName());
        fromNode.setNextNodeEntity(toNode, actionData, false);
        toNode.addPreNodeEntity(fromNode);
        toNode.setStatus(NodeEntity.NodeStatus.linked);
        toNode.setStatus(NodeEntity.NodeStatus.normal);
    }

    /**
     * Maps the stored offsets back onto the layout origin, with x added and y subtracted, so s_px
     * 240 with origin x 100 gives x 340. Stored values are cast to int, so fractions are dropped.
     */
    private ProgramData creatProgramData(NodeData nodeData) {
        ProgramData programData = new ProgramData();
        programData.id = nodeData.getS_name();
        programData.character = nodeData.getS_stateType();
        programData.type = nodeData.getS_flag();
        mNodeEntities.get(0).getData();
        programData.x = nodeData.getS_px() + mScene.getProgramEntity().mOLayoutX;
        programData.y = mScene.getProgramEntity().mOLayoutY - nodeData.getS_py();
        switch (nodeData.getS_stateType()) {
            case 0:
                //MoveData
                MoveData moveData = new MoveData();
                moveData.leftSpeed = (int) nodeData.getValue1();
                moveData.rightSpeed = (int) nodeData.getValue2();
                moveData.rotation = (int) nodeData.getValue3();
                moveData.distance = (int) nodeData.getValue4();
                programData.object = moveData;
                break;
            case 1:
                break;
            case 2:
                // EyeData
                EyeData eyeData = new EyeData();
                eyeData.colorH = (int) nodeData.getValue5();
                // Eye type 0 reads the first twelve characters of value6 as single digits; a
                // shorter string or a non-digit character makes charAt or parseInt throw.
                if (nodeData.getS_flag() == 0) {
                    eyeData.eyes = new int[12];
                    for (int i = 0; i < 12; i++) {
                        eyeData.eyes[i] = Integer.parseInt(String.valueOf(nodeData.getValue6().charAt(i)));
                    }
                }
                programData.object = eyeData;
                break;
            case 3:
                break;
            case 4:
                // SoundData
                SoundData soundData = new SoundData();
                soundData.beat = (int) nodeData.getValue7();
                programData.object = soundData;
                break;
        }
        return programData;
    }

    /**
     * A restored action gets a new id from this manager's counter and not the one it had before.
     * Type and value are copied as they are, even when the value is not used by that type.
     */
    private ActionData createActionData(NodeData.SConditionArrayBean condition) {
        actionId++;
        ActionData actionData = new ActionData();
        actionData.id = actionId;
        actionData.fromNodeId = condition.getC_startName();
        actionData.toNodeId = condition.getC_nextName();
        actionData.type = condition.getC_type();
        actionData.value = condition.getValue();
        return actionData;
    }
}
