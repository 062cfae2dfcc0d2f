/*
 * Shows a full-screen dialog that lists cloud scripts in a two-row, sideways-scrolling grid,
 * fetched a page at a time through CloudManager's Retrofit service. show() and the category and
 * order buttons reset mPageIndex and mScripts and then call initData. Its callback appends the
 * page, moves mPageIndex on by PAGE_NUM and records mTotalSize, and the scroll listener asks for
 * the next page once the last item is visible. mCall lets only the latest request change the list.
 * Tapping an item or entering a share code parses that script into a new CloudProgramScene through
 * the SceneManager, and the dialog closes once the scene has loaded.
 */
package com.dallero.tankcar.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallero.tankcar.R;
import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.adapter.CloudAdapter;
import com.dallero.tankcar.engine.scene.BaseScene;
import com.dallero.tankcar.engine.scene.CloudProgramScene;
import com.dallero.tankcar.manager.CloudManager;
import com.dallero.tankcar.manager.SceneManager;
import com.dallero.tankcar.model.NodeData;
import com.dallero.tankcar.model.ResponseBody;
import com.dallero.tankcar.model.ScriptData;
import com.dallero.tankcar.util.NetUtil;
import com.dallero.tankcar.util.ScreenUtils;
import com.dallero.tankcar.view.EditNameView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 云端列表
 *
 */

public class CloudDialog extends Dialog implements View.OnClickListener, CloudAdapter.OnItemClickListener {
    /**
     * Must be a GameActivity, because the Bluetooth, sound and scene managers are reached by
     * casting it.
     */
    private final Context mContext;
    private View mView;
    private RecyclerView mRecyclerView;
    private ImageView mIv_back;
    private ImageView mIv_link;
    private ImageView mIv_order;//排序
    private TextView mTv_hot;//类别热门
    private TextView mTv_all;//类别全部
    private TextView mTv_my;//类别我的
    private TextView mTv_class;//内容的显示头
    private ImageView iv_download_img;//分享码下载
    private InputKeyDialog inputKeyDialog;//输入分享码
    private RelativeLayout text_bg; //排序按钮
    /**
     * Set in setWindowParam and read by initView to size the views, so setWindowParam has to run
     * first.
     */
    private int mScreenW;
    private int mScreenH;
    /**
     * True sends order 0 to the server and false sends 1; the sort button flips it.
     */
    private boolean isDown = true;
    /**
     * Offset of the next page to request; it starts at 0 and grows by PAGE_NUM after each accepted
     * page, so it is 20 after two pages.
     */
    private int mPageIndex;
    private static final int PAGE_NUM = 10;
    private CloudAdapter mCloudAdapter;
    private List<ScriptData> mScripts;
    private TextView empty;
    /**
     * Taken from body.getSize() on each accepted page and compared with the item count to decide
     * whether more pages exist.
     */
    private int mTotalSize;//云端总大小
    /**
     * Set by the scroll listener after it asks for a page and cleared by either callback, so only
     * one scroll load runs at a time.
     */
    private boolean mIsLoading;//是否正在加载中(刷新)
    /**
     * Written by initData, so scroll loading and the sort toggle reload the category last
     * requested.
     */
    private int mOption;//记录选中的项
    /**
     * The latest page request; a reply to an earlier one, left by a category or order change, is
     * dropped.
     */
    private Call<ResponseBody> mCall;
    private ImageView mIv_loading;// 加载动画
    private Animation mAnimation;//动画
    private LoadingDialog loadingDialog;//加载
    /**
     * Passed to SceneManager.loadScene as the scene being left when a script is opened.
     */
    private BaseScene mFromScene;
    /**
     * Both listeners are called with a null view after the dialog is dismissed.
     */
    View.OnClickListener mBackListener;//返回事件
    View.OnClickListener mLinkListener;//蓝牙连接事件

    /**
     * Order matters: setWindowParam fills the screen size that initView uses, and initListener
     * needs the views that initView finds.
     */
    public CloudDialog(Context context, BaseScene scene) {
        super(context, R.style.Dialog);
        this.mFromScene = scene;
        this.mContext = context;
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_cloud, null);
        setContentView(mView);
        setWindowParam();
        initView();
        initListener();
    }

    @Override
    public void cancel() {
        // Cancelling, as the back key does, also notifies the back listener, so it ends up the
        // same as tapping the back icon.
        super.cancel();
        if (mBackListener != null)
            mBackListener.onClick(null);
    }

    /**
     * 设置dialog参数
     */
    private void setWindowParam() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        mScreenW = ScreenUtils.getScreenW();
        mScreenH = ScreenUtils.getScreenH();
        // Both sizes are in pixels, so the dialog covers the whole screen.
        params.width = mScreenW;
        params.height = mScreenH;
        window.setAttributes(params);
    }

    private void initView() {
        mIv_back = (ImageView) mView.findViewById(R.id.iv_back);
        RelativeLayout.LayoutParams back_params = (RelativeLayout.LayoutParams) mIv_back.getLayoutParams();
        // Width is 8% of the screen height and height keeps a 54:66 ratio; with mScreenH 1080 that
        // gives 86.4 → 86 wide and 70.69 → 70 high.
        back_params.width =(int)( 0.08f * mScreenH);
        back_params.height =(int)( 0.08f * mScreenH * 54.0f / 66.0f);
        mIv_back.setLayoutParams(back_params);

        mIv_link = (ImageView) mView.findViewById(R.id.iv_link);
        RelativeLayout.LayoutParams link_params = (RelativeLayout.LayoutParams) mIv_link.getLayoutParams();
        // Square icon of 10% of screen height but never smaller than 40dp.
        int linkWH = (int) Math.max(0.1f*mScreenH, ScreenUtils.dip2px(40));
        link_params.width = linkWH;
        link_params.height = linkWH;
        mIv_link.setLayoutParams(link_params);

        // Chooses the icon from the Bluetooth state once, when the dialog is built.
        if(((GameActivity)mContext).getBlueToothManager().getStatus() == BluetoothGatt.STATE_CONNECTED){
            mIv_link.setImageResource(R.drawable.link);
        }else{
            mIv_link.setImageResource(R.drawable.unlink);
        }


        iv_download_img = (ImageView) mView.findViewById(R.id.iv_download_img);
        RelativeLayout.LayoutParams down_params = (RelativeLayout.LayoutParams) iv_download_img.getLayoutParams();
        // Square icon of 8% of screen height, at least 35dp.
        int rectW = (int) Math.max(0.08f*mScreenH, ScreenUtils.dip2px(35));
        down_params.width = rectW;
        down_params.height = rectW;
        iv_download_img.setLayoutParams(down_params);

        mIv_order = (ImageView) mView.findViewById(R.id.iv_order);
        RelativeLayout.LayoutParams order_params = (RelativeLayout.LayoutParams) mIv_order.getLayoutParams();
        // Keeps a 27:39 ratio; with mScreenH 1080 that gives 43.2·27/39 ≈ 29.9 → 29 wide and 43
        // high.
        order_params.width = (int)(0.04f * mScreenH * 27/39);
        order_params.height = (int)(0.040f * mScreenH);
        mIv_order.setLayoutParams(order_params);

        text_bg = (RelativeLayout) mView.findViewById(R.id.text_bg);

        mTv_hot = (TextView) mView.findViewById(R.id.tv_hot);
        RelativeLayout.LayoutParams hot_params = (RelativeLayout.LayoutParams) mTv_hot.getLayoutParams();
        // Each category tab is a square 20 px larger than the link icon.
        hot_params.width = linkWH + 20;
        hot_params.height = linkWH + 20;
        mTv_hot.setLayoutParams(hot_params);
        // Text height is a thirtieth of the screen height in pixels (integer division, 36 px for
        // 1080), converted to sp.
        mTv_hot.setTextSize(ScreenUtils.px2sp(mScreenH/30));

        mTv_all = (TextView) mView.findViewById(R.id.tv_all);
        RelativeLayout.LayoutParams all_params = (RelativeLayout.LayoutParams) mTv_all.getLayoutParams();
        all_params.width = linkWH + 20;
        all_params.height = linkWH + 20;
        mTv_all.setLayoutParams(all_params);
        mTv_all.setTextSize(ScreenUtils.px2sp(mScreenH/30));

        mTv_my = (TextView) mView.findViewById(R.id.tv_my);
        RelativeLayout.LayoutParams my_params = (RelativeLayout.LayoutParams) mTv_my.getLayoutParams();
        my_params.width = linkWH + 20;
        my_params.height = linkWH + 20;
        mTv_my.setLayoutParams(my_params);
        mTv_my.setTextSize(ScreenUtils.px2sp(mScreenH/30));

        mTv_class = (TextView) mView.findViewById(R.id.tv_class);
        mTv_class.setTextSize(ScreenUtils.px2sp(mScreenH/30));

        empty = (TextView) mView.findViewById(R.id.empty);
        empty.setVisibility(View.GONE);
        mIv_loading = (ImageView) mView.findViewById(R.id.iv_loading);
        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate);

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview);
        // Two spans laid out horizontally: items fill two rows and the list scrolls sideways.
        RecyclerView.LayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setHasFixedSize(true);
        mCloudAdapter = new CloudAdapter(mContext);
        mCloudAdapter.setOnItemClickListener(this);
        mScripts = new ArrayList<>();
        // The adapter is given mScripts, the list that pages are appended to and that category or
        // order changes clear.
        mCloudAdapter.setScripts(mScripts);
        mRecyclerView.setAdapter(mCloudAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                int totalitemCount = staggeredGridLayoutManager.getItemCount();
                // Sized to the span count of 2; index 1 holds the last visible position in the
                // second span.
                int[] lastItems = new int[2];
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastItems);
                // Loads the next page only when items remain on the server, no load is running,
                // the second span shows the last item, and at least one full page is already shown.
                if (totalitemCount < mTotalSize && !mIsLoading && totalitemCount - 1 == lastItems[1] && totalitemCount >= PAGE_NUM) {
                    // Example: with 20 items shown and mTotalSize 35, once position 19 shows in
                    // the second span, the page from offset 20 is requested for the current
                    // category and order.
                    initData(mOption, isDown);
                    startLoadingAnim();
                    mIsLoading = true;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Category tabs ignore taps while the list is moving and take them again when
                // scrolling stops.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    mTv_hot.setEnabled(false);
                    mTv_all.setEnabled(false);
                    mTv_my.setEnabled(false);
                } else {
                    mTv_hot.setEnabled(true);
                    mTv_all.setEnabled(true);
                    mTv_my.setEnabled(true);
                }
            }
        });

        // Created once and shared by the share-code download and loadToScene.
        loadingDialog = new LoadingDialog(mContext);
    }
    /**
     * 开启加载动画
     */
    private void startLoadingAnim() {
        mIv_loading.setVisibility(View.VISIBLE);
        mIv_loading.startAnimation(mAnimation);
    }

    /**
     * 关闭加载动画
     */
    private void stopLoadingAnim() {
        mIv_loading.setVisibility(View.GONE);
        mIv_loading.clearAnimation();
    }


    /**
     * 初始化监听
     */
    private void initListener() {
        mIv_back.setOnClickListener(this);
        mIv_link.setOnClickListener(this);
        mTv_hot.setOnClickListener(this);
        mTv_all.setOnClickListener(this);
        mTv_my.setOnClickListener(this);
        iv_download_img.setOnClickListener(this);
        text_bg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ((GameActivity)mContext).getSoundPlayManager().playAndroidClickSound();
        switch (v.getId()) {
            case R.id.iv_back:
                // dismiss() does not go through cancel(), so the back listener is called only
                // once, here.
                dismiss();
                if (mBackListener != null)
                    mBackListener.onClick(null);
                break;
            case R.id.iv_link:
                dismiss();
                if (mLinkListener != null)
                    mLinkListener.onClick(null);
                break;
            case R.id.iv_download_img:
            // The key dialog is built on first use and reused, and its listener is set again on
            // each tap.
            if(inputKeyDialog == null){
                inputKeyDialog = new InputKeyDialog(mContext);
            }
            inputKeyDialog.setOnEditListener(new EditNameView.OnEditListener() {
                @Override
                public void onFinish(String key, String detail) {
                    downLoadByKey(key);
                }
            });
            inputKeyDialog.show();
            break;
            case R.id.tv_hot:
                updateClass(mTv_hot);
                mTv_class.setText(mContext.getString(R.string.string_78));
                // Only the "my" tab turns on the adapter's share mode.
                mCloudAdapter.setIsShareMode(false);
                // The offset and list are reset before the request, so the new category starts
                // from page one in an empty list.
                mPageIndex = 0;
                mScripts.clear();
                initData(CloudManager.OPTION_HOT, isDown);//热门
                break;
            case R.id.tv_all:
                updateClass(mTv_all);
                mTv_class.setText(mContext.getString(R.string.string_77));
                mCloudAdapter.setIsShareMode(false);
                mPageIndex = 0;
                mScripts.clear();
                initData(CloudManager.OPTION_ALL, isDown);//全部
                break;
            case R.id.tv_my:
                updateClass(mTv_my);
                mTv_class.setText(mContext.getString(R.string.string_77));
                mCloudAdapter.setIsShareMode(true);
                mPageIndex = 0;
                mScripts.clear();
                initData(CloudManager.OPTION_USER, isDown);//我的
                break;
            case R.id.text_bg:
                // Flips the order and reloads the current category from page one, with the icon
                // showing the new direction.
                isDown = !isDown;
                mPageIndex = 0;
                mScripts.clear();
                mIv_order.setImageResource(isDown ? R.drawable.cloud_pos : R.drawable.cloud_rev);
                initData(mOption, isDown);
                break;
            default:
                break;
        }
    }

    /**
     *分享码下载
     * @param key
     */
    private void downLoadByKey(String key) {
        // A key made only of spaces, or an empty one, closes the key dialog without sending a
        // request; only space characters are removed.
        if(key.replaceAll(" ","").equals("")){//判断是否为空
            inputKeyDialog.dismiss();//隐藏对话框
        }else {
            // The loading dialog stays up on success and is closed by loadToScene when the scene
            // finishes loading.
            if(!loadingDialog.isShowing())
                loadingDialog.show();//显示对话框
            // Only the first returned script is used.
            Call<ResponseBody> call = CloudManager.getInstance().getCloudService().getScriptByShareId(CloudManager.OPTION_KEY,key);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    ResponseBody responseBody = response.body();
                    // A missing body is handled the same way as an empty script list.
                    List<ScriptData> list = responseBody != null ? responseBody.getScripts() : null;//程序脚本的数据列表
                    if(list != null && list.size() > 0) {
                        ScriptData data = list.get(0);
                        inputKeyDialog.dismiss();
                        loadToScene(data);//载入到场景里
                    }else{
                        // No matching script: close the loading dialog and show string_83; a
                        // network failure shows string_79 instead.
                        loadingDialog.dismiss();
                        Toast.makeText(mContext,mContext.getResources().getString(R.string.string_83),Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    loadingDialog.dismiss();
                    Toast.makeText(mContext,mContext.getResources().getString(R.string.string_79),Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * 更新类别
     *
     * @param tv
     */
    private void updateClass(TextView tv) {
        // Resets all three tabs to enabled, transparent and yellow3, then marks the chosen one
        // disabled (so tapping it again does nothing) with the cloud_btn background and yellow2
        // text.
        mTv_hot.setEnabled(true);
        mTv_all.setEnabled(true);
        mTv_my.setEnabled(true);

        mTv_hot.setBackgroundResource(R.color.color_transparent);
        mTv_all.setBackgroundResource(R.color.color_transparent);
        mTv_my.setBackgroundResource(R.color.color_transparent);

        mTv_hot.setTextColor(mContext.getResources().getColor(R.color.color_yellow3));
        mTv_all.setTextColor(mContext.getResources().getColor(R.color.color_yellow3));
        mTv_my.setTextColor(mContext.getResources().getColor(R.color.color_yellow3));

        tv.setEnabled(false);
        tv.setBackgroundResource(R.drawable.cloud_btn);
        tv.setTextColor(mContext.getResources().getColor(R.color.color_yellow2));
    }

    /**
     * 加载脚本数据
     */
    private void initData(int option, boolean isDown) {
        this.mOption = option;
        Call<ResponseBody> call;
        // Example: isDown true sends 0, false sends 1.
        int order = isDown ? 0 : 1;//正序为0 逆序为1
        CloudManager.CloudService cloudService = CloudManager.getInstance().getCloudService();
        if (option == CloudManager.OPTION_HOT) {// 热门
            call = cloudService.getScripts(CloudManager.OPTION_HOT, mPageIndex, PAGE_NUM, order);
        } else if (option == CloudManager.OPTION_ALL) {// 全部
            call = cloudService.getScripts(CloudManager.OPTION_ALL, mPageIndex, PAGE_NUM, order);
        } else {// 我的
            String deviceId = NetUtil.getDeviceId(mContext);
            // This call takes a start and an end instead of a page size; the second page sends 10
            // and 20.
            call = cloudService.getScriptByUserId(CloudManager.OPTION_USER, deviceId, mPageIndex, mPageIndex + PAGE_NUM, order);
        }
        // The empty label is hidden while the request runs and shown again by the callback if the
        // list is still empty.
        empty.setVisibility(View.GONE);
        mCall = call;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A stale reply also leaves mIsLoading and the animation alone; the newer call's
                // reply resets them.
                if (call != mCall)
                    return;
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    // Status 1 accepts the page: item height is set to half the list height so two
                    // rows fill it, the scripts are appended, the offset moves on and the total is
                    // updated. Any other status leaves the list as it was.
                    if (body.getStatus() == 1) {
                        mCloudAdapter.setItemHeight(mRecyclerView.getHeight() / 2);
                        mScripts.addAll(body.getScripts());
                        mCloudAdapter.setScripts(mScripts);
                        mPageIndex += PAGE_NUM;
                        mTotalSize = body.getSize();
                    } else {
                        mCloudAdapter.setScripts(mScripts);
                    }
                }
                // An empty list after any reply, including an HTTP error, shows the empty label.
                if (mScripts == null || mScripts.size() == 0)
                    empty.setVisibility(View.VISIBLE);
                mIsLoading = false;
                stopLoadingAnim();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (call != mCall)
                    return;
                // Any failure shows the empty label and string_79, whatever the list already
                // holds.
                empty.setVisibility(View.VISIBLE);
                Toast.makeText(mContext,mContext.getResources().getString(R.string.string_79),Toast.LENGTH_SHORT).show();
                mIsLoading = false;
                stopLoadingAnim();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Each show loads page one of "hot" with the current order into a cleared list.
        mPageIndex = 0;
        mScripts.clear();
        initData(CloudManager.OPTION_HOT, isDown);//默认为热门
    }

    /**
     * 把脚本从一个场景传入到另一个场景
     * @param data
     */
    private void loadToScene(final ScriptData data) {
        // Shows the loading dialog on the item-tap path; the share-code path has it showing
        // already.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        //解析脚本数据的数据
        // Parsing runs before the scene switch, so nodeDatas is ready when onLoadComplete fires.
        final ArrayList<NodeData> nodeDatas = CloudManager.getInstance().praseScriptContent(data.getScriptContent());

        // The scene is created empty here and filled in only after SceneManager reports the load
        // complete.
        final CloudProgramScene cloudScene = new CloudProgramScene((GameActivity) mContext);
        ((GameActivity) mContext).getSceneManager().loadScene(mFromScene, cloudScene, false, new SceneManager.OnLoadSceneListener() {
            @Override
            public void onLoadComplete() {
                //调用通知场景解析的方法
                cloudScene.setData(nodeDatas,data.getName(),data.getDes());

                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();

                // The dialog closes only after the new scene is in place; dismiss() does not
                // notify the back listener.
                dismiss();
            }
        });
    }

    @Override
    public void onItemClick(int postion) {
        ((GameActivity) mContext).getSoundPlayManager().playAndroidClickSound();
        //列表项被点击
        ScriptData data = mScripts.get(postion);
        loadToScene(data);

        //发送到的服务器的数量加1
        CloudManager.CloudService cloudService = CloudManager.getInstance().getCloudService();
        // Reports the download to the server after the load has started; both outcomes are
        // ignored.
        Call<ResponseBody> call = cloudService.sendDownTimes(CloudManager.OPTION_TIMES,data.getScriptId());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * 设置回退事件
     * @param l
     */
    public void setOnBackListener(View.OnClickListener l){
        // Called from cancel() and from the back icon.
        mBackListener = l;
    }


    /**
     * 设置蓝牙连接点击事件
     * @param l
     */
    public void setOnLinkListener(View.OnClickListener l){
        // Called after the dialog is dismissed by the link icon.
        mLinkListener = l;
    }

}
