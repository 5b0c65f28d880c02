package com.player;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.AiPlayerActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DemoPlayActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.MainActivity;
import com.fenlenia.lsplat.bitdog.ui.fragment.VRFragment;
import com.google.android.material.tabs.TabLayout;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.DemoPlayView;
import com.player.view.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.settle;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static com.fenlenia.lsplat.bitdog.AppStart.click;
import static com.fenlenia.lsplat.bitdog.AppStart.showsPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VR tab's view modes, the AI view's face boxes and a demo camera, each played from the device stand-in. */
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
        AppStart.screenshot(ai, "ai-faces");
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
        AppStart.screenshot(main, "vr-fisheye");
        click(tab.getView().findViewById(R.id.status1));
        click(tab.getView().findViewById(R.id.thang3));
        assertEquals(3, GLFrameRenderer.displayMode);
        assertTrue(waitFor(() -> coloured(video, 8, 8)));
        AppStart.screenshot(main, "vr-unrolled");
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
