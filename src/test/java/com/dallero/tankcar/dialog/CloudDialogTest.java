/*
 * Runs the cloud dialogs end to end against a CloudServer in the same JVM. Before each test, the
 * app's cloud address is pointed at that server and CloudManager is rebuilt. The tests then drive
 * the game through Game taps and dialog clicks. Replies come back on other threads, so await and
 * settle alternate real sleeps with main-looper time. Scripts are placed with seed, which repeats
 * the app's two-step upload. Results are checked by asking the server directly through the same
 * CloudService, and listed names are compared with the server's own reply to the matching query,
 * so no sort rule is hard-coded here.
 */
package com.dallero.tankcar.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallero.tankcar.Game;
import com.dallero.tankcar.R;
import com.dallero.tankcar.cloudstub.CloudServer;
import com.dallero.tankcar.engine.rectangle.NodeEntity;
import com.dallero.tankcar.engine.rectangle.ProgramEntity;
import com.dallero.tankcar.engine.scene.CloudProgramScene;
import com.dallero.tankcar.engine.scene.CloudScene;
import com.dallero.tankcar.engine.scene.ProgramScene;
import com.dallero.tankcar.engine.sprite.BaseClickSprite;
import com.dallero.tankcar.manager.CloudManager;
import com.dallero.tankcar.model.ActionData;
import com.dallero.tankcar.model.MoveData;
import com.dallero.tankcar.model.NodeData;
import com.dallero.tankcar.model.ScriptData;
import com.dallero.tankcar.model.SoundData;
import com.dallero.tankcar.util.NetUtil;

import org.andengine.entity.text.Text;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** J18 upload, J19 browse, J20 open: the cloud jobs against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudDialogTest {
    /**
     * A fresh Game per test, built at the end of setup, after CloudManager has been recreated.
     */
    private Game game;
    /**
     * Static, so the server started for the first test keeps serving later tests in the JVM.
     */
    private static CloudServer server;

    /** One stand-in per JVM (CloudManager reads its address once); Retrofit posts callbacks to the main looper only on Android's VM. */
    @Before
    public void pointAppAtStandIn() throws Exception {
        // The property doubles as the sign that a server already runs; the img address is the base
        // URL with imgRender/ appended.
        if (System.getProperty("tankcar.cloud.url") == null) {
            server = CloudServer.start(0);
            String url = server.getBaseUrl();
            System.setProperty("tankcar.cloud.url", url);
            System.setProperty("tankcar.cloud.img", url + "imgRender/");
        }
        // The VM name reads Dalvik only while getInstance builds a new manager, after instance is
        // cleared to force that rebuild; the old name is put back at once so nothing else sees it.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        CloudManager.instance = null;
        CloudManager.getInstance();
        System.setProperty("java.vm.name", vm);
        // Built after the manager, so any getInstance call during the launch returns the one
        // created above.
        game = new Game();
    }

    /**
     * Polls up to 100 times, each time a 20 ms real sleep for the reply thread plus 50 ms of
     * main-looper time for the callback. That gives up after about 2 s of wall time and 5 s of
     * looper time, and the final assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            Game.idle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The newest dialog is the last entry; the get throws if none has been shown yet.
     */
    private static Dialog shown() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        return dialogs.get(dialogs.size() - 1);
    }

    /**
     * Calls through this go straight to the server and run synchronously with execute, outside any
     * dialog.
     */
    private static CloudManager.CloudService service() {
        return CloudManager.getInstance().getCloudService();
    }

    /** Puts a script on the stand-in as the app's upload does (img, then node) and returns it. */
    private ScriptData seed(String name, String userId, String content) throws Exception {
        // An asset PNG is written to odev_capture.png on external storage before the getPhoto
        // upload below.
        File photo = new File(Environment.getExternalStorageDirectory(), "odev_capture.png");
        Files.write(photo.toPath(), game.activity.getAssets().open("textures/program/k3.png").readAllBytes());
        // The image upload answers with the new script's id in its first script. The node upload
        // then attaches name, description, owner and content to that id.
        int id = service().uploadImage(CloudManager.getInstance().getPhoto()).execute().body().getScripts().get(0).getScriptId();
        return service().uploadNode(id, name, "about " + name, userId, content).execute().body().getScripts().get(0);
    }

    /**
     * Fails with an exception when no script carries that code, since get(0) needs at least one.
     */
    private static ScriptData byCode(String code) throws Exception {
        return service().getScriptByShareId(4, code).execute().body().getScripts().get(0);
    }

    private static List<String> names(List<ScriptData> scripts) {
        List<String> names = new ArrayList<>();
        for (ScriptData s : scripts) names.add(s.getName());
        return names;
    }

    /** J18: free ProgramScene, three nodes, key icon: an empty name opens the name editor; named, ✓ uploads and shows the code. */
    @Test
    public void uploadSendsCaptureAndNodesAndShowsShareCode() throws Exception {
        // Opens the free ProgramScene with no car. One node is already present, so the two dragged
        // nodes make three: i = 2 lands at x 800 and i = 3 at x 1000.
        game.open("mProgramSprite", false);
        ProgramScene scene = (ProgramScene) game.scene();
        for (int i = 2; i <= 3; i++) game.addNode(0, i, 400 + 200 * i, 480);
        // The manager's own list, kept so the uploaded content can be compared with it node by
        // node.
        List<NodeEntity> nodes = Game.get(scene.getProgramManager(), "mNodeEntities");
        assertEquals(3, nodes.size());

        BaseClickSprite key = Game.get(scene.getPromgramTopEntity(), "mStoreSprite");
        // The first tap, with no name set, opens EditNameDialog; the key is tapped a second time
        // to reach the upload confirmation.
        game.tap(key);
        Game.idle(200);
        Dialog edit = shown();
        assertTrue(edit instanceof EditNameDialog);
        ((EditText) edit.findViewById(R.id.name_edit)).setText("Zigzag");
        ((EditText) edit.findViewById(R.id.detail_edit)).setText("left then right");
        edit.findViewById(R.id.iv_sure).performClick();
        game.tap(key);
        Game.idle(200);
        shown().findViewById(R.id.iv_sure).performClick();
        // The upload goes over the network, so the test waits for the KeyDialog that shows the
        // share code.
        await(() -> shown() instanceof KeyDialog);

        String code = ((TextView) shown().findViewById(R.id.key)).getText().toString();
        // The code on screen is checked by fetching the script from the server with it.
        ScriptData held = byCode(code);
        assertEquals("Zigzag", held.getName());
        assertEquals("left then right", held.getDes());
        // praseScriptContent turns the stored JSON back into NodeData. Each node's id and type
        // must return as s_name and s_flag, in the same order.
        List<NodeData> sent = CloudManager.getInstance().praseScriptContent(held.getScriptContent());
        assertEquals(3, sent.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(nodes.get(i).getData().id, sent.get(i).getS_name());
            assertEquals(nodes.get(i).getData().type, sent.get(i).getS_flag());
        }
    }

    private Dialog openCloud() {
        game.tap(game.<BaseClickSprite>get("mCloudSprite"));
        Game.idle(300);
        assertTrue(game.scene() instanceof CloudScene);
        return shown();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** J19: the tabs and the order toggle list what the stand-in holds, in its order; the end of the list loads page two; thumbnails come from it. */
    @Test
    public void tabsAndOrderListStandInScriptsAndScrollLoadsNextPage() throws Exception {
        // Eleven scripts from another owner plus two of this device's make thirteen, more than one
        // page of ten, so a second page exists.
        for (int i = 0; i < 11; i++) seed("other" + i, "someone", "[]");
        // The id the app itself sends, so mine1 and mine2 count as this user's.
        String me = NetUtil.getDeviceId(game.activity);
        seed("mine1", me, "[]");
        seed("mine2", me, "[]");
        Dialog cloud = openCloud();
        assertTrue(cloud instanceof CloudDialog);
        // Held by reference, so the awaits below watch the dialog's list change in place.
        List<ScriptData> listed = Game.get(cloud, "mScripts");
        RecyclerView list = cloud.findViewById(R.id.recyclerview);
        await(() -> listed.size() == 10);
        // Page one must equal the server's own answer to the default query, arguments 3, 0, 10, 0.
        assertEquals(names(service().getScripts(3, 0, 10, 0).execute().body().getScripts()), names(listed));
        // Thumbnails load on their own, so the test waits until the first visible row's image view
        // holds a drawable.
        await(() -> list.getChildCount() > 0 && ((ImageView) list.getChildAt(0).findViewById(R.id.iv_cloudImg)).getDrawable() != null);

        // Reaching row 9, the last of page one, must load the next page; the combined list must
        // match the same query with 20 in place of 10.
        list.scrollToPosition(9);
        await(() -> listed.size() > 10);
        assertEquals(names(service().getScripts(3, 0, 20, 0).execute().body().getScripts()), names(listed));

        // tv_all switches tab and resets to ten rows, seen as the first argument becoming 5.
        // text_bg then flips the order, seen as the last argument going from 0 to 1.
        click(cloud, R.id.tv_all);
        await(() -> listed.size() == 10);
        assertEquals(names(service().getScripts(5, 0, 10, 0).execute().body().getScripts()), names(listed));
        click(cloud, R.id.text_bg);
        await(() -> listed.size() == 10);
        assertEquals(names(service().getScripts(5, 0, 10, 1).execute().body().getScripts()), names(listed));
        // Under tv_my only the two scripts seeded with this device id come back, in seed order.
        click(cloud, R.id.tv_my);
        await(() -> listed.size() == 2);
        assertEquals(Arrays.asList("mine1", "mine2"), names(listed));
    }

    /**
     * Three nodes as stored in the cloud. Node 0 links to 1 with type 3 and value 2.5. Node 1
     * holds four move values and links to 2 with type 0. Node 2 has value7 of 2. assertOpened
     * checks each of these after the rebuild.
     */
    private static final String CONTENT = "[{s_name:0,s_px:10,s_py:20,s_stateType:-1,s_flag:-1,"
            + "s_conditionArray:[{c_startName:0,c_nextName:1,c_type:3,value:2.5}]},"
            + "{s_name:1,s_px:300,s_py:40,s_stateType:0,s_flag:0,value1:60,value2:-60,value3:90,value4:120,"
            + "s_conditionArray:[{c_startName:1,c_nextName:2,c_type:0}]},"
            + "{s_name:2,s_px:600,s_py:-50,s_stateType:4,s_flag:3,value7:2,s_conditionArray:[]}]";

    /** The scene rebuilt from CONTENT: positions, parameters, links and the wait value, with the title. */
    private void assertOpened(String name) {
        assertTrue(game.scene() instanceof CloudProgramScene);
        ProgramScene scene = (ProgramScene) game.scene();
        assertEquals(name, Game.<Text>get(scene.getPromgramTopEntity(), "mSimpleText").getText().toString());
        assertEquals("about " + name, Game.get(scene, "mDetail"));
        List<NodeEntity> nodes = Game.get(scene.getProgramManager(), "mNodeEntities");
        assertEquals(3, nodes.size());
        // Stored positions are offsets from the layer origin, with y reversed: node 1 at (300, 40)
        // must sit at mOLayoutX + 300, mOLayoutY - 40.
        ProgramEntity layer = scene.getProgramEntity();
        float[][] at = {{10, 20}, {300, 40}, {600, -50}};
        for (int i = 0; i < 3; i++) {
            assertEquals(layer.mOLayoutX + at[i][0], nodes.get(i).getCenterX(), 0.01);
            assertEquals(layer.mOLayoutY - at[i][1], nodes.get(i).getCenterY(), 0.01);
        }
        // value1 to value4 of node 1 become left speed, right speed, rotation and distance; value7
        // of node 2 becomes SoundData.beat.
        MoveData move = (MoveData) nodes.get(1).getData().object;
        assertEquals("60 -60 90 120", move.leftSpeed + " " + move.rightSpeed + " " + move.rotation + " " + move.distance);
        assertEquals(2, ((SoundData) nodes.get(2).getData().object).beat);
        // Each link is read from the first curve of its start node; the type 3 link keeps its 2.5.
        ActionData wait = nodes.get(0).getCurveEntities().get(0).getActionNodes().get(0).getData();
        assertEquals("0>1 type 3 wait 2.5", wait.fromNodeId + ">" + wait.toNodeId + " type " + wait.type + " wait " + wait.value);
        ActionData auto = nodes.get(1).getCurveEntities().get(0).getActionNodes().get(0).getData();
        assertEquals("1>2 type 0", auto.fromNodeId + ">" + auto.toNodeId + " type " + auto.type);
    }

    /** J20: a card opens its script rebuilt in CloudProgramScene and the download is counted. */
    @Test
    public void cardOpensScriptRebuiltAndCountsDownload() throws Exception {
        // The script is seeded with CONTENT, and its share code is kept to read the download count
        // later.
        String code = seed("Patrol", "someone", CONTENT).getShareId();
        Dialog cloud = openCloud();
        click(cloud, R.id.tv_all);
        RecyclerView list = cloud.findViewById(R.id.recyclerview);
        await(() -> list.getChildCount() > 0 && list.getAdapter().getItemCount() > 0);
        // The click goes to fl_item inside the first row, not to the row view itself.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_item).performClick();
        await(() -> game.scene() instanceof CloudProgramScene);
        assertOpened("Patrol");
        // The count may change after the scene opens, so it is polled until exactly one download
        // is reported. Checked exceptions are rethrown as assertion errors, because a
        // BooleanSupplier cannot throw them.
        await(() -> {
            try {
                return byCode(code).getDownloadTimes() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** J20: a share code typed in InputKeyDialog opens that script; an unknown code shows string_83. */
    @Test
    public void shareCodeOpensScriptAndUnknownCodeToasts() throws Exception {
        String code = seed("Guard", "someone", CONTENT).getShareId();
        Dialog cloud = openCloud();
        click(cloud, R.id.iv_download_img);
        Dialog input = shown();
        assertTrue(input instanceof InputKeyDialog);
        ((EditText) input.findViewById(R.id.name_edit)).setText("999999");
        click(input, R.id.iv_sure);
        String unknown = game.activity.getString(R.string.string_83);
        await(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(game.scene() instanceof CloudScene);

        ((EditText) input.findViewById(R.id.name_edit)).setText(code);
        click(input, R.id.iv_sure);
        await(() -> game.scene() instanceof CloudProgramScene);
        assertOpened("Guard");
    }

    /** J18: the server failing the image upload, then the node upload: each time the loading dialog closes and string_71 shows. */
    @Test
    public void uploadRefusedByServerClosesLoadingAndToasts() throws Exception {
        // Names the program once through EditNameDialog, so each later key tap goes straight to
        // the upload confirmation.
        game.open("mProgramSprite", false);
        BaseClickSprite key = Game.get(((ProgramScene) game.scene()).getPromgramTopEntity(), "mStoreSprite");
        game.tap(key);
        Game.idle(200);
        ((EditText) shown().findViewById(R.id.name_edit)).setText("Loop");
        shown().findViewById(R.id.iv_sure).performClick();
        String failed = game.activity.getString(R.string.string_71);
        // Each round makes the server fail its next call on one endpoint, img first and then node,
        // and repeats the upload. The toast is reset so an earlier string_71 cannot satisfy the
        // wait.
        for (String endpoint : new String[]{"img", "node"}) {
            server.failNext(endpoint);
            ShadowToast.reset();
            game.tap(key);
            Game.idle(200);
            shown().findViewById(R.id.iv_sure).performClick();
            // The loading dialog is caught while shown, then checked closed once the failure toast
            // appears.
            await(() -> shown() instanceof LoadingDialog);
            Dialog loading = shown();
            await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(!loading.isShowing());
        }
    }

    /** Lets any reply still on its way arrive. */
    private static void settle() throws InterruptedException {
        // Ten rounds of a 30 ms sleep and 50 ms of looper time, about 0.3 s real and 0.5 s looper,
        // with no condition to stop early.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            Game.idle(50);
        }
    }

    private Dialog openCloudWithAPage(String seeds) throws Exception {
        // Eleven seeds ensure at least eleven scripts, one more than a page of ten, before the
        // dialog opens.
        for (int i = 0; i < 11; i++) seed(seeds + i, "someone", "[]");
        Dialog cloud = openCloud();
        await(() -> Game.<List<ScriptData>>get(cloud, "mScripts").size() == 10);
        return cloud;
    }

    @Test
    public void dialogShownAgainListsPageOneAfresh() throws Exception {
        // Dismissing and showing again must reload page one. settle lets late replies land, so a
        // doubled or stale page would show in the comparison.
        Dialog cloud = openCloudWithAPage("again");
        List<ScriptData> listed = Game.get(cloud, "mScripts");
        cloud.dismiss();
        cloud.show();
        await(() -> listed.size() >= 10);
        settle();
        assertEquals(names(service().getScripts(3, 0, 10, 0).execute().body().getScripts()), names(listed));
    }

    @Test
    public void tabAfterOrderFlipListsAndPagesInTheFlippedOrder() throws Exception {
        Dialog cloud = openCloudWithAPage("flip");
        List<ScriptData> listed = Game.get(cloud, "mScripts");
        // The order flips before the tab changes. The new tab must keep the flipped order, last
        // argument 1, on page one and on page two.
        click(cloud, R.id.text_bg);
        await(() -> listed.size() == 10);
        click(cloud, R.id.tv_all);
        await(() -> listed.size() == 10);
        assertEquals(names(service().getScripts(5, 0, 10, 1).execute().body().getScripts()), names(listed));
        ((RecyclerView) cloud.findViewById(R.id.recyclerview)).scrollToPosition(9);
        await(() -> listed.size() > 10);
        assertEquals(names(service().getScripts(5, 0, 20, 1).execute().body().getScripts()), names(listed));
    }

    @Test
    public void pageOfTheTabLeftWhileLoadingIsDropped() throws Exception {
        Dialog cloud = openCloudWithAPage("switch");
        List<ScriptData> listed = Game.get(cloud, "mScripts");
        // tv_all and tv_hot are clicked back to back, so the All page still in flight must be
        // dropped. After settle, only tv_hot's page, the same query as at opening, remains.
        click(cloud, R.id.tv_all);
        click(cloud, R.id.tv_hot);
        await(() -> listed.size() >= 10);
        settle();
        assertEquals(names(service().getScripts(3, 0, 10, 0).execute().body().getScripts()), names(listed));
    }
}
