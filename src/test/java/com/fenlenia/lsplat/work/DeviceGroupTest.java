/*
 * Robolectric UI tests drive the device list, the group editor and a device's detail screen
 * against a local cloud stub, and check what the user sees after each change. Every test starts
 * from a fresh sign-in with the device list open and "Front door" already loaded. Teardown closes
 * the activities and stops the stub. The tests step through screens with next(...), which returns
 * the activity the last click started. They fill and confirm popups with enter(...) and call
 * reload() to reopen the list and see server-side changes. Assertions go through waitFor because
 * results show only after the stub has answered.
 */
package com.fenlenia.lsplat.work;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.DeviceGroupEditActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DeviceManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.click;
import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.find;
import static com.fenlenia.lsplat.bitdog.AppStart.next;
import static com.fenlenia.lsplat.bitdog.AppStart.open;
import static com.fenlenia.lsplat.bitdog.AppStart.popup;
import static com.fenlenia.lsplat.bitdog.AppStart.signIn;
import static com.fenlenia.lsplat.bitdog.AppStart.texts;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups and the cloud side of a device (rename, move, unbind), from the device list. */
@RunWith(RobolectricTestRunner.class)
public class DeviceGroupTest {
    /**
     * Started fresh for each test and stopped in stop(), so no test sees another's server-side
     * changes.
     */
    private CloudServer cloud;
    /**
     * The list activity currently under test; reload() replaces it, and list() always reads from
     * the latest one.
     */
    private DeviceManagerActivity devices;

    @Before
    public void signInAndOpenTheDeviceList() throws Exception {
        // Clears any activities a previous test left open before signing in again.
        closeAll();
        cloud = AppStart.startCloud();
        signIn("demo@example.com", "demo1234");
        devices = open(DeviceManagerActivity.class);
        // Every test relies on the account's devices being shown before it starts clicking.
        assertTrue(waitFor(() -> texts(list()).contains("Front door")));
    }

    @After
    public void stop() throws Exception {
        closeAll();
        cloud.stop();
    }

    private View list() {
        // Looked up on every call rather than cached, so it follows devices after reload() swaps
        // the activity.
        return devices.findViewById(R.id.device_manager_recy);
    }

    /** Types into the popup's field and confirms. */
    private static void enter(String text) {
        ((EditText) popup().findViewById(R.id.pop_edit)).setText(text);
        // popup() is asked again here because the field was set on whatever popup is current; the
        // same popup must still be showing.
        popup().findViewById(R.id.sure).performClick();
    }

    /** Reopens the device list, as returning to it does. */
    private void reload() throws Exception {
        devices = open(DeviceManagerActivity.class);
        // Matches on a prefix because group rows carry text after the name, such as the count in
        // "Default group (0)".
        assertTrue(waitFor(() -> texts(list()).stream().anyMatch(t -> t.startsWith("Home"))));
    }

    @Test
    public void aGroupIsCreatedRenamedAndDeleted() throws Exception {
        // The edit-group button starts DeviceGroupEditActivity; next(devices) picks up that
        // started activity.
        devices.findViewById(R.id.device_manager_edit_group).performClick();
        DeviceGroupEditActivity groups = next(devices);
        View rows = groups.findViewById(R.id.edit_device_group_recy);
        // "Shop" is an existing group, so its row showing means the editor has loaded the groups.
        assertTrue(waitFor(() -> texts(rows).contains("Shop")));

        click(groups.findViewById(R.id.edit_device_group_title), "Create");
        // An empty name is refused with a toast and no group is created, so the same popup is
        // still there for the next enter.
        enter("");
        assertEquals("Please enter a group name", ShadowToast.getTextOfLatestToast());
        enter("Attic");
        assertTrue(waitFor(() -> texts(rows).contains("Attic")));

        ((View) find(rows, "Attic").getParent()).findViewById(R.id.edit_device_group_img).performClick();
        enter("Loft");
        // Renaming replaces the row in place, so "Loft" must appear and "Attic" must be gone; the
        // pencil icon clicked above sits in the title's parent row.
        assertTrue(waitFor(() -> texts(rows).contains("Loft") && !texts(rows).contains("Attic")));

        // Deletion acts on the selected row, so "Loft" is selected before the delete button and
        // its confirm popup.
        click(rows, "Loft");
        groups.findViewById(R.id.delete_group_rel).performClick();
        popup().findViewById(R.id.sure).performClick();
        assertTrue(waitFor(() -> !texts(rows).contains("Loft")));
        // Only the selected group goes; the other groups stay.
        assertTrue(texts(rows).contains("Shop"));
    }

    @Test
    public void theDefaultGroupCannotBeDeleted() throws Exception {
        devices.findViewById(R.id.device_manager_edit_group).performClick();
        DeviceGroupEditActivity groups = next(devices);
        View rows = groups.findViewById(R.id.edit_device_group_recy);
        assertTrue(waitFor(() -> texts(rows).contains("Default group")));
        // Selecting the default group is refused with a toast, so nothing is selected.
        click(rows, "Default group");
        assertEquals("The default group cannot be edited", ShadowToast.getTextOfLatestToast());
        groups.findViewById(R.id.delete_group_rel).performClick();
        // With nothing selected, delete only asks the user to pick a group first.
        assertEquals(groups.getString(R.string.select_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeviceOfTheDefaultGroupIsRenamedAndMovedToAnotherGroup() throws Exception {
        // The device starts out in the default group, as the test name says.
        click(list(), "Garden fisheye");
        Activity detail = next(devices);
        detail.findViewById(R.id.device_name_relay).performClick();
        enter("Lawn");
        // The rename shows on the detail screen's own name label once the change has gone through.
        assertTrue(waitFor(() -> "Lawn".equals(((TextView) detail.findViewById(R.id.device_name)).getText().toString())));

        detail.findViewById(R.id.group_relay).performClick();
        // The group row starts the editor for a result; the test takes the Intent and opens it
        // itself, because Robolectric does not launch started activities.
        Intent change = shadowOf(detail).getNextStartedActivity();
        DeviceGroupEditActivity groups = open(change);
        View rows = groups.findViewById(R.id.edit_device_group_recy);
        assertTrue(waitFor(() -> texts(rows).contains("Shop")));
        click(rows, "Shop");
        click(groups.findViewById(R.id.edit_device_group_title), "OK");
        // "OK" in the editor's title bar confirms the picked group and finishes the editor.
        assertTrue(waitFor(groups::isFinishing));
        // Robolectric does not deliver results between activities, so the editor's result code and
        // data are handed to the detail screen by hand.
        shadowOf(detail).receiveResult(change, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        assertEquals("Shop", ((TextView) detail.findViewById(R.id.device_group)).getText().toString());

        reload();
        // Shop now holds the camera under its new name and the recorder
        String shown = String.join("|", texts(list()));
        // The rows are joined with "|" so adjacency can be checked: "Shop (2)|Lawn" means the
        // renamed camera is listed right under the Shop header, and "(0)" shows the default group
        // has been emptied.
        assertTrue(shown, shown.contains("Default group (0)") && shown.contains("Shop (2)|Lawn"));
        assertFalse(shown.contains("Garden fisheye"));
    }

    @Test
    public void aDeviceSharedWithTheUserKeepsItsGroup() throws Exception {
        // This signs in again as a second account, on top of the sign-in from setup.
        signIn("friend@example.com", "friend1234");
        devices = open(DeviceManagerActivity.class);
        // The joined text checks that the shared device is listed directly under the "Shared with
        // me (1)" header.
        assertTrue(waitFor(() -> String.join("|", texts(list())).contains("Shared with me (1)|Front door")));
        click(list(), "Front door");
        Activity detail = next(devices);
        detail.findViewById(R.id.group_relay).performClick();
        // No activity was started, so the group of a device shared with this user cannot be
        // changed from its detail screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aRecorderIsUnboundAndLeavesTheList() throws Exception {
        click(list(), "Shop recorder");
        Activity detail = next(devices);
        // Delete in the detail title bar, once confirmed, unbinds the device, and the detail
        // screen finishes itself.
        click(detail.findViewById(R.id.device_detail_title), "Delete");
        popup().findViewById(R.id.sure).performClick();
        assertTrue(waitFor(detail::isFinishing));
        // After unbinding, the list is reopened to read the server's state again.
        reload();
        assertFalse(texts(list()).contains("Shop recorder"));
        // Only the unbound device leaves the list.
        assertTrue(texts(list()).contains("Front door"));
    }
}
