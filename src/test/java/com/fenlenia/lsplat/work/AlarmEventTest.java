/*
 * Drives the alarm-event screens of a signed-in account against a local cloud stub and checks what
 * they show and what the cloud then holds. Each test starts from signIn, which shifts the default
 * time zone so that "today" and "yesterday" split the seeded events the same way on every run,
 * then starts the cloud and signs in. Shared helpers open the device list and then the front
 * door's first page of today's events, which most tests build on. todaysEvents and push call the
 * core interface directly, so a test can check the cloud's own state or open an event from an
 * intent without going through the lists.
 */
package com.fenlenia.lsplat.work;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.EventDetailActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.EventDeviceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.EventGroupActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.LoginActivity;
import com.fenlenia.lsplat.work.mode.EventMsg;
import com.fenlenia.lsplat.work.mode.event.EventMsgEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.click;
import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.next;
import static com.fenlenia.lsplat.bitdog.AppStart.open;
import static com.fenlenia.lsplat.bitdog.AppStart.pull;
import static com.fenlenia.lsplat.bitdog.AppStart.texts;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alarm events of the seeded account: the devices with events, a day of one device's events page
 * by page, one event in full, deleting, and an event opened from a push by its am_id.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmEventTest {
    /**
     * Device id of the front door; the tests match it in the detail text and send it in direct
     * cloud calls.
     */
    private static final String FRONT_DOOR = "1000000101";
    private CloudServer cloud;
    private TimeZone zone;

    @Before
    public void signIn() throws Exception {
        // A zone where it is mid-afternoon now: the seeded events of the last five hours fall on
        // today, the one of 25 hours ago on yesterday.
        zone = TimeZone.getDefault();
        // Picks the offset that puts local time at 14:xx; at 03:xx UTC the offset is 14 - 3 = 11,
        // and at 20:xx UTC it is 14 - 20 = -6.
        int offset = 14 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The "%+d" format always writes a sign, so the id becomes "GMT+11" or "GMT-6". The zone
        // is set before the cloud starts and before sign-in, so everything after this line runs in
        // it.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset < -12 ? offset + 24 : offset)));
        cloud = AppStart.startCloud();
        AppStart.signIn("demo@example.com", "demo1234");
    }

    @After
    public void signOut() throws Exception {
        // Screens close before the cloud stops, and the zone saved in signIn is put back so later
        // tests see the machine's own zone.
        closeAll();
        cloud.stop();
        TimeZone.setDefault(zone);
    }

    private static RecyclerView list(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static int rows(Activity screen, int id) {
        return list(screen, id).getAdapter().getItemCount();
    }

    private Activity devices() throws Exception {
        Activity devices = open(EventDeviceActivity.class);
        // The seeded account has exactly two devices with events, and the list is only usable once
        // both rows are there.
        assertTrue(waitFor(() -> rows(devices, R.id.event_device_recycle) == 2));
        return devices;
    }

    /** The device list, then today's events of the front door, newest first. */
    private EventGroupActivity today() throws Exception {
        Activity devices = devices();
        click("Front door");
        EventGroupActivity day = next(devices);
        // The first page holds 10 rows; the day has 11 events, so one more comes only when the
        // list pages on.
        assertTrue(waitFor(() -> rows(day, R.id.event_recycle) == 10));
        return day;
    }

    private static View rowImage(Activity day, int position) {
        RecyclerView list = list(day, R.id.event_recycle);
        // A row that is off screen has no view holder, so the list is scrolled to it and laid out
        // again before findViewHolderForAdapterPosition can return one.
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, list.getWidth(), list.getHeight());
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.event_img);
    }

    @Test
    public void eachDeviceWithEventsIsListedAndOpensItsOwnEvents() throws Exception {
        Activity devices = devices();
        List<String> shown = texts(devices.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Front door") && shown.contains("Shop recorder"));
        click("Shop recorder");
        EventGroupActivity day = next(devices);
        assertTrue(waitFor(() -> rows(day, R.id.event_recycle) == 2));
        assertTrue(texts(day.getWindow().getDecorView()).contains("Shop recorder_Alarm"));
    }

    @Test
    public void aDayPagesOnToItsEndAndTheDayBeforeShowsItsOwn() throws Exception {
        EventGroupActivity day = today();
        // Paging on needs the last row in view and an upward pull on the refresh layout; the pull
        // adds the 11th event.
        list(day, R.id.event_recycle).scrollToPosition(9);
        pull(day.findViewById(R.id.event_refreshLayout), true);
        assertTrue(waitFor(() -> rows(day, R.id.event_recycle) == 11));
        list(day, R.id.event_recycle).scrollToPosition(10);
        pull(day.findViewById(R.id.event_refreshLayout), true);
        // A second pull at the end finds nothing more, shows "No more data" and leaves the count
        // at 11.
        assertTrue(waitFor(() -> texts(day.getWindow().getDecorView()).contains("No more data")));
        assertEquals(11, rows(day, R.id.event_recycle));

        // Yesterday holds only the event of 25 hours ago, so one row.
        click("Previous");
        assertTrue(waitFor(() -> rows(day, R.id.event_recycle) == 1));
        click("Next");
        // Going back to today reloads from the first page, so it is 10 rows again, not the 11
        // shown before.
        assertTrue(waitFor(() -> rows(day, R.id.event_recycle) == 10));
    }

    @Test
    public void anEventOpensWithItsPictureDeviceTimeAndType() throws Exception {
        EventGroupActivity day = today();
        click(rowImage(day, 1));
        EventDetailActivity detail = next(day);
        ImageView picture = detail.findViewById(R.id.event_img);
        // the event's own picture (320 x 180) replaces the placeholder
        assertTrue(waitFor(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 320));
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Front door") && shown.contains(FRONT_DOOR) && shown.contains("Infrared alarm"));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")));
    }

    @Test
    public void chosenEventsDelete() throws Exception {
        EventGroupActivity day = today();
        // In edit mode a click on a row's image selects that row instead of opening its detail.
        click("Edit");
        click(rowImage(day, 0));
        click(rowImage(day, 1));
        click("Delete");
        // today keeps 9 of its 11 events, and they all fit on the first page
        assertTrue(waitFor(() -> rows(day, R.id.event_recycle) == 9));
        assertEquals(9, todaysEvents().size());
    }

    @Test
    public void nothingChosenDeletesNothing() throws Exception {
        EventGroupActivity day = today();
        click("Edit");
        click("Delete");
        assertEquals("Please choose the messages to delete", ShadowToast.getTextOfLatestToast());
        assertEquals(11, todaysEvents().size());
    }

    /** The front door's events of the last day, as the cloud now holds them. */
    private static List<EventMsg> todaysEvents() {
        // Looks six hours back, which covers all of today's seeded events and leaves out
        // yesterday's one.
        long since = System.currentTimeMillis() / 1000 - 6 * 3600;
        EventMsgEvent page = (EventMsgEvent) BitdogInterface.getInstance().exec(3002,
                "{\"device_id\":\"" + FRONT_DOOR + "\",\"timeStamp\":\"" + since + "\",\"am_id\":\"0\"}", 2);
        List<EventMsg> all = new ArrayList<>(page.getEventMsgs());
        // A full page of 10 means more may follow, so the next request passes the last am_id as a
        // cursor. With 11 events this makes two requests, of 10 and 1, and the loop ends on the
        // short page.
        while (page.getEventMsgs().size() == 10) {
            page = (EventMsgEvent) BitdogInterface.getInstance().exec(3002, "{\"device_id\":\"" + FRONT_DOOR
                    + "\",\"timeStamp\":\"" + since + "\",\"am_id\":\"" + all.get(all.size() - 1).getAm_id() + "\"}", 2);
            all.addAll(page.getEventMsgs());
        }
        return all;
    }

    private static Intent push(String amId) {
        // The action is the package name plus ".EventDetailActivity", and the package manager
        // resolves it to the activity declared for it. The extras are the am_id and the push
        // marker that the detail screen reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication().getPackageName() + ".EventDetailActivity");
        intent.putExtra("am_id", amId).putExtra("bt_from_mob_push", "bt_from_mp");
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // The intent is made explicit with the resolved class so that open can start it directly.
        return intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    @Test
    public void aPushOpensTheEventByItsId() throws Exception {
        EventMsg event = todaysEvents().get(1);
        EventDetailActivity detail = open(push(event.getAm_id()));
        assertTrue(waitFor(() -> texts(detail.getWindow().getDecorView()).contains(FRONT_DOOR)));
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Front door") && shown.contains("Infrared alarm"));
    }

    @Test
    public void aPushForADeletedEventTellsItIsGone() throws Exception {
        String amId = todaysEvents().get(0).getAm_id();
        // Command 3008 with that am_id must return 0 before the push is opened, so the detail
        // screen asks for an event the cloud has already removed.
        assertEquals(0, BitdogInterface.getInstance().exec(3008, "{\"am_ids\":[" + amId + "],\"null_data\":\"0\"}", 2).getExecResult());
        EventDetailActivity detail = open(push(amId));
        assertTrue(waitFor(() -> "The event no longer exists,code:4005".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(texts(detail.getWindow().getDecorView()).contains(FRONT_DOOR));
    }

    @Test
    public void anExpiredSessionSendsTheUserToLogin() throws Exception {
        // the cloud forgot the session (it restarted): the list asks to sign in again
        cloud.stop();
        cloud = AppStart.startCloud();
        Activity devices = open(EventDeviceActivity.class);
        // A fresh cloud stub does not know the session from signIn, so the device request fails
        // and a LoginActivity is started; the device list stays empty.
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, rows(devices, R.id.event_device_recycle));
    }
}
