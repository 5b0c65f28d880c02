package com.fenlenia.lsplat.bitdog.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.click;
import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.open;
import static com.fenlenia.lsplat.bitdog.AppStart.settle;
import static com.fenlenia.lsplat.bitdog.AppStart.signIn;
import static com.fenlenia.lsplat.bitdog.AppStart.startedActivities;
import static com.fenlenia.lsplat.bitdog.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Playback tab's timebar shows the recordings of the day searched in its date picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTimebarTest {
    private static final int RECORDING = 0xff4a90e2;
    private CloudServer cloud;

    @Before
    public void logIn() throws Exception {
        cloud = AppStart.startCloud();
        signIn("demo@example.com", "demo1234");
    }

    @After
    public void tearDown() throws Exception {
        closeAll();
        cloud.stop();
    }

    /** Lets the app's clock run (the players wait on delayed posts) until the condition holds. */
    private static boolean run(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }

    private static TabLayout tabs(View view) {
        if (view instanceof TabLayout)
            return (TabLayout) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TabLayout found = tabs(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    private static int recordedPixels(View timebar) {
        Bitmap bitmap = Bitmap.createBitmap(timebar.getWidth(), timebar.getHeight(), Bitmap.Config.ARGB_8888);
        timebar.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            if (bitmap.getPixel(x, bitmap.getHeight() * 3 / 4) == RECORDING)
                count++;
        return count;
    }

    @Test
    public void theTimebarShowsTheRecordingsOfTheSearchedDay() throws Exception {
        MainActivity main = open(MainActivity.class);
        TabLayout tabs = tabs(main.getWindow().getDecorView());
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (main.getString(R.string.playback).contentEquals(tabs.getTabAt(i).getText()))
                tabs.getTabAt(i).select();
        settle();
        startedActivities();
        View timebar = main.findViewById(R.id.scalePanel);
        View page = timebar;
        while (!(page.getParent() instanceof ViewPager))
            page = (View) page.getParent();
        page.findViewById(R.id.add_video_img).performClick();
        Intent pick = startedActivities();
        Activity picker = open(pick);
        RecyclerView list = picker.findViewById(R.id.device_manager_recy);
        assertTrue(AppStart.waitFor(() -> texts(list).contains("Front door")));
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains("Front door"))
                list.getChildAt(i).performClick();
        click(picker.findViewById(R.id.device_manager_title), main.getString(R.string.sure));
        View cells = page;
        assertTrue(run(() -> texts(cells).contains("Front door,P2P")));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // the title's date button, beside the right one (the one without an id)
        for (View button : main.findViewById(R.id.main_title).getTouchables())
            if (button.getId() == View.NO_ID)
                button.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the cell plays the searched day (a progress report of the day before may still arrive first)
        String day = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
        TextView time = main.findViewById(R.id.current_time_tv);
        assertTrue(run(() -> time.getText().toString().startsWith(day)));
        main.findViewById(R.id.timebar_zoom_out_btn).performClick();
        main.findViewById(R.id.timebar_zoom_out_btn).performClick();
        main.findViewById(R.id.timebar_zoom_out_btn).performClick();
        // zoomed out to a whole day: the day's half-hour recordings every two hours show as stripes
        assertTrue(run(() -> recordedPixels(timebar) > timebar.getWidth() / 10));

        // a small drag reports the time under the cursor: on the searched day
        long t = SystemClock.uptimeMillis();
        timebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        timebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 101, 10, 0));
        timebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 101, 10, 0));
        assertEquals(day, time.getText().toString().substring(0, 10));
    }
}
