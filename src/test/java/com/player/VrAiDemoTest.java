package com.player;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.bean.DeviceListEvent;
import com.fenlenia.lsplat.bitdog.ui.activity.AiFaceAttrToDeviceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.AiFaceGalleryActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.AiPlayerActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DemoPlayActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DeviceScreensTest;
import com.fenlenia.lsplat.bitdog.ui.activity.ImageActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.MainActivity;
import com.fenlenia.lsplat.bitdog.ui.fragment.AiFaceImageFragment;
import com.fenlenia.lsplat.bitdog.ui.fragment.VRFragment;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.google.android.material.tabs.TabLayout;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.DemoPlayView;
import com.player.view.PlayerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.settle;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static com.fenlenia.lsplat.bitdog.AppStart.click;
import static com.fenlenia.lsplat.bitdog.AppStart.next;
import static com.fenlenia.lsplat.bitdog.AppStart.row;
import static com.fenlenia.lsplat.bitdog.AppStart.string;
import static com.fenlenia.lsplat.bitdog.AppStart.text;
import static com.fenlenia.lsplat.bitdog.AppStart.texts;
import static com.fenlenia.lsplat.bitdog.AppStart.toasted;
import static com.fenlenia.lsplat.bitdog.AppStart.type;
import static com.fenlenia.lsplat.bitdog.AppStart.showsPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VR tab's view modes, the AI view's face boxes, captures and matches, and a demo camera, each played from the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VrAiDemoTest {
    private CloudServer cloud;

    @Before
    public void signedIn() throws Exception {
        cloud = AppStart.startCloud();
        StringCache.getInstance().addCache("key_agree_start_app", "agree_start_sure");
        StringCache.getInstance().addCache("key_other_agree_start_app1", "agree_start_sure");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        AppStart.signIn("demo@example.com", "demo1234");
    }

    @After
    public void stop() throws Exception {
        AppStart.closeAll();
        cloud.stop();
    }

    private static View cell(PlayerView player) {
        return ((RecyclerView) player.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void aiViewDrawsTheFacesTheCameraReports() throws Exception {
        AiPlayerActivity ai = AppStart.open(AiPlayerActivity.class);
        PlayerView player = ai.findViewById(R.id.play_view_page);
        click(cell(player).findViewById(R.id.add_video_img));
        AppStart.pick(ai, "Front door");
        View faces = ai.findViewById(R.id.camera_overlay);
        assertTrue(waitFor(() -> faces.getVisibility() == View.VISIBLE && drawn(faces)));
    }

    @Test
    public void aSerialNumberCameraTakesTheRightPasswordAndTheAiViewSaysSo() throws Exception {
        AppStart.open(AiPlayerActivity.class);
        EqupInfo livingRoom = (EqupInfo) BitdogInterface.getInstance().exec(2054,
                "{\"device_id\":\"1000000401\",\"account\":\"admin\",\"password\":\"admin\",\"save\":0}", 2).getObj();
        livingRoom.setLocalPwd("stale");
        EventBus.getDefault().post(new DeviceListEvent(99, 0, List.of(livingRoom)));
        assertTrue(waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.password) != null;
        }));
        View asked = AppStart.popup();
        type(asked.findViewById(R.id.password), "admin");
        click(asked.findViewById(R.id.sure));
        assertTrue(toasted(string(R.string.action_success)));
    }

    @Test
    public void aCameraDetectingFacesSendsCapturesKeptInThePhotosAndNamesAFaceRegisteredFromThem() throws Exception {
        MainActivity main = AppStart.open(MainActivity.class);
        BaseActivity details = DeviceScreensTest.detail("Front door");
        faceMode(details, R.string.capture);
        AiPlayerActivity ai = watchFrontDoor(main);
        RecyclerView cards = ai.findViewById(R.id.compare_recycle_view);
        assertTrue(waitFor(() -> texts(cards).containsAll(List.of("Gender: Male", "Glasses: No", "Hat: No"))));
        assertTrue(texts(cards).stream().anyMatch(t -> t.matches("Age: \\d+")));
        click(ai, R.id.vr_close_prew);

        click(details, R.id.ai_face_attr_to_device_ll);
        AiFaceAttrToDeviceActivity face = next(details, AiFaceAttrToDeviceActivity.class);
        type(face, R.id.face_username, "Eve");
        click(face, R.id.face_img_add);
        click(string(R.string.popups_choose_ai_face));
        GridView gallery = next(face, AiFaceGalleryActivity.class).findViewById(R.id.ai_face_gallery_grid);
        assertTrue(waitFor(() -> gallery.getAdapter().getCount() > 0));
        gallery.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> face.findViewById(R.id.face_img_add).getVisibility() == View.GONE));
        click(face.getWindow().getDecorView(), string(R.string.submit));
        assertTrue(toasted(string(R.string.action_success)));

        click(main, R.id.photo_manage);
        ImageActivity photos = next(main, ImageActivity.class);
        click(photos, R.id.ai_face_tx);
        View tab = photos.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AiFaceImageFragment).findFirst().get().getView();
        RecyclerView list = tab.findViewById(R.id.image_recycle);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 0));
        int captures = list.getAdapter().getItemCount();
        assertTrue(texts(row(list, 0)).contains("Gender: Male"));
        click(photos.getWindow().getDecorView(), string(R.string.edit));
        click(row(list, 0).findViewById(R.id.image_ll));
        click(tab.findViewById(R.id.delete_btn));
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == captures - 1));

        faceMode(details, R.string.compared);
        RecyclerView compared = watchFrontDoor(main).findViewById(R.id.compare_recycle_view);
        assertTrue(waitFor(() -> texts(compared).contains("Name: Eve")));
        assertTrue(texts(compared).stream().anyMatch(t -> t.matches("Similarity: (9\\d|100)%")));
    }

    /** Sets the face mode with that label in the device's details. */
    private static void faceMode(BaseActivity details, int label) throws Exception {
        assertTrue(waitFor(() -> details.findViewById(R.id.ai_face_ll).isShown()));
        click(details, R.id.ai_face_ll);
        click(string(label));
        assertTrue(waitFor(() -> text(details, R.id.current_mode_tx).equals(string(label))));
    }

    /** Drawer -> AI: the AI view playing Front door. */
    private static AiPlayerActivity watchFrontDoor(MainActivity main) throws Exception {
        click(main, R.id.ai_manage);
        AiPlayerActivity ai = next(main, AiPlayerActivity.class);
        click(cell(ai.findViewById(R.id.play_view_page)).findViewById(R.id.add_video_img));
        AppStart.pick(ai, "Front door");
        return ai;
    }

    private static boolean drawn(View view) {
        if (view.getWidth() == 0)
            return false;
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        for (int x = 0; x < shot.getWidth(); x += 2) {
            for (int y = 0; y < shot.getHeight(); y += 2) {
                if (shot.getPixel(x, y) != 0)
                    return true;
            }
        }
        return false;
    }

    @Test
    public void demoCameraPlays() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemoPlayActivity.class)
                .putExtra("deviceString", "Demo street").putExtra("isVR", false);
        FragmentActivity demo = AppStart.open(intent);
        DemoPlayView view = demo.findViewById(R.id.surfaceParent);
        assertTrue(waitFor(view::isPlayer));
        settle();
        assertEquals("Demo street", AppStart.texts(demo.findViewById(R.id.demo_device_title)).get(0));
        assertTrue(showsPicture(demo, view, "demo"));
    }

    @Test
    public void vrTabShowsTheFisheyeInTheViewModePressed() throws Exception {
        MainActivity main = AppStart.open(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.main_tab)).getTabAt(3).select();
        settle();
        VRFragment tab = null;
        for (Fragment host : main.getSupportFragmentManager().getFragments())
            for (Fragment f : host.getChildFragmentManager().getFragments())
                tab = f instanceof VRFragment ? (VRFragment) f : tab;
        click(cell(tab.getScrollPagePlayView()).findViewById(R.id.add_video_img));
        AppStart.pick(main, "Garden fisheye");
        ViewGroup video = cell(tab.getScrollPagePlayView()).findViewById(R.id.video_layout);
        assertTrue(waitFor(() -> video.getChildAt(0) instanceof GLFrameSurface && coloured(video, video.getWidth() / 2, video.getHeight() / 2)));
        assertFalse(coloured(video, 8, 8));
        click(tab.getView().findViewById(R.id.status1));
        click(tab.getView().findViewById(R.id.thang3));
        assertEquals(3, GLFrameRenderer.displayMode);
        assertTrue(waitFor(() -> coloured(video, 8, 8)));
        click(tab.getView().findViewById(R.id.thang2));
        assertEquals(0, GLFrameRenderer.displayMode);
        assertTrue(waitFor(() -> !coloured(video, 8, 8)));
    }

    /** Whether the view shows a colour of the picture at x, y (not black or grey). */
    private static boolean coloured(View view, int x, int y) {
        if (view.getWidth() <= x || view.getHeight() <= y)
            return false;
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        float[] hsv = new float[3];
        android.graphics.Color.colorToHSV(shot.getPixel(x, y), hsv);
        return hsv[1] > 0.3f && hsv[2] > 0.3f;
    }
}
