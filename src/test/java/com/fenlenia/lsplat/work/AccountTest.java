/*
 * Drives the account screens under Robolectric against a local cloud service stub. The tests cover
 * refused and saved logins, the login history, log out, adding and switching saved accounts,
 * password reset, nickname edits and avatar upload. Each test starts from no open screens and its
 * own stub, from the @Before and @After pair. It uses the AppStart helpers to open activities,
 * type, click and settle queued work. It then checks toasts, started intents, popup rows, the
 * userInfo held by BitdogInterface and what the stub recorded.
 */
package com.fenlenia.lsplat.work;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.AccountSwitchActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.AddAccountActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.FindPswLastActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.ForgetPswActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.LoginActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.MainActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.UserMessageActivity;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.click;
import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.find;
import static com.fenlenia.lsplat.bitdog.AppStart.next;
import static com.fenlenia.lsplat.bitdog.AppStart.open;
import static com.fenlenia.lsplat.bitdog.AppStart.picture;
import static com.fenlenia.lsplat.bitdog.AppStart.popup;
import static com.fenlenia.lsplat.bitdog.AppStart.settle;
import static com.fenlenia.lsplat.bitdog.AppStart.signIn;
import static com.fenlenia.lsplat.bitdog.AppStart.startedActivities;
import static com.fenlenia.lsplat.bitdog.AppStart.text;
import static com.fenlenia.lsplat.bitdog.AppStart.texts;
import static com.fenlenia.lsplat.bitdog.AppStart.toasted;
import static com.fenlenia.lsplat.bitdog.AppStart.type;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs through the screens, against the cloud web service replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Set in startCloud and stopped in stop. Tests read it for the logins it received, reset codes
     * and its base URL.
     */
    private CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        // Closing everything first means a test never begins with screens left open by an earlier
        // one.
        closeAll();
        cloud = AppStart.startCloud();
    }

    @After
    public void stop() throws Exception {
        closeAll();
        // Runs after closeAll, so the screens are gone before the stub this test started is
        // released.
        cloud.stop();
    }

    /**
     * Opens the side drawer, lets pending work run, then returns every text in the menu. Tests use
     * it to see which user or sign-in prompt the drawer shows.
     */
    private static List<String> drawer(Activity home) throws Exception {
        DrawerLayout drawer = home.findViewById(R.id.drawerlayout);
        // false skips the animation, so a single settle is enough before the menu texts are read.
        drawer.openDrawer(Gravity.START, false);
        settle();
        return texts(home.findViewById(R.id.menu));
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStaysOnLogin() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.username, "demo@example.com");
        type(login, R.id.password, "demo9999");
        login.findViewById(R.id.login).performClick();
        // The stub's error code 2003 appears in the toast text. No next started activity means the
        // login screen stayed put.
        assertTrue(toasted("Wrong password,code:2003"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anEmptyPasswordIsRefusedBeforeAnythingIsSent() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.username, "demo@example.com");
        login.findViewById(R.id.login).performClick();
        // The refusal comes from the screen itself. After settling, the stub holds zero login
        // records, so nothing was sent.
        assertEquals("Account and password cannot be empty", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(0, cloud.loginRecords().length());
    }

    @Test
    public void loginHistoryListsTheAccountsAndDeletesOne() throws Exception {
        LoginActivity first = open(LoginActivity.class);
        // one tap on the unticked "Remember password" ticks it
        click(first, R.id.save_psw);
        // Only this sign-in goes through the screen with the box ticked. The second uses the
        // helper's own flow, and both accounts still land in the history.
        signIn(first, "demo@example.com", "demo1234");
        signIn("friend@example.com", "friend1234");
        LoginActivity login = open(LoginActivity.class);
        // The most recent login fills the account field when the screen opens.
        assertEquals("friend@example.com", ((EditText) login.findViewById(R.id.username)).getText().toString());
        login.findViewById(R.id.down_img).performClick();
        settle();
        List<String> history = texts(popup());
        // Newest first, so friend, who signed in last, tops the history popup.
        assertEquals(List.of("friend@example.com", "demo@example.com"), history);
        // findViewById returns the first match in the popup, the delete button of the top row, so
        // friend is removed and demo remains.
        popup().findViewById(R.id.del).performClick();
        settle();
        assertEquals(List.of("demo@example.com"), texts(popup()));

        LoginActivity again = open(LoginActivity.class);
        assertEquals("demo@example.com", ((EditText) again.findViewById(R.id.username)).getText().toString());
        // The remaining account returns with its password because Remember password was ticked
        // when it signed in.
        assertEquals("demo1234", ((EditText) again.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void logOutEndsTheSessionAndTheDrawerAsksToLogIn() throws Exception {
        Activity home = open(signIn("demo@example.com", "demo1234"));
        // The text click taps the menu entry labelled Log out. The popup's sure button confirms
        // it.
        click(home.findViewById(R.id.menu), "Log out");
        popup().findViewById(R.id.sure).performClick();
        settle();
        // Once signed out, the drawer falls back to the sign-in prompt.
        assertTrue(drawer(home).contains("Please log in"));
        // the cloud web service no longer knows the session: a group call asks to sign in again
        assertTrue(waitFor(() -> BitdogInterface.getInstance().exec(2019, "{\"cate_id\":\"2\"}", 2).getExecResult() == 15));
    }

    @Test
    public void savedAccountsAreAddedSwitchedAndRemoved() throws Exception {
        // Writing save_psw into the cache turns Remember password on, so both accounts keep their
        // passwords and can be switched to.
        StringCache.getInstance().addCache("save_psw", "1");
        signIn("demo@example.com", "demo1234");
        AccountSwitchActivity accounts = open(AccountSwitchActivity.class);
        click(accounts.findViewById(R.id.account_switch_recycle), "Add account");
        AddAccountActivity add = next(accounts);
        type(add, R.id.name_edit, "friend@example.com");
        type(add, R.id.psw_edit, "friend1234");
        add.findViewById(R.id.login_btn).performClick();
        // Adding an account signs it in and lands on home. The userInfo held by BitdogInterface
        // becomes the new account.
        assertEquals(MainActivity.class, next(add).getClass());
        assertEquals("friend@example.com", ((UserInfo) BitdogInterface.getInstance().getData("userInfo")).getEmail());

        accounts = open(AccountSwitchActivity.class);
        View list = accounts.findViewById(R.id.account_switch_recycle);
        // containsAll lets other rows, such as the Add account entry, sit in the same list.
        assertTrue(texts(list).containsAll(List.of("friend@example.com", "demo@example.com")));
        click(list, "demo@example.com");
        assertTrue(toasted("Account switched"));
        assertEquals("demo@example.com", ((UserInfo) BitdogInterface.getInstance().getData("userInfo")).getEmail());

        // the row of the other account: its delete button
        ((View) find(list, "friend@example.com").getParent()).findViewById(R.id.account_delete).performClick();
        // Removal finishes asynchronously, so waitFor polls until the row is gone.
        assertTrue(waitFor(() -> !texts(list).contains("friend@example.com")));
        assertTrue(texts(list).contains("demo@example.com"));
    }

    @Test
    public void aSecondSwitchOnTheSameScreenSaysSwitchedOnceAndSignsInTheSecondAccount() throws Exception {
        StringCache.getInstance().addCache("save_psw", "1");
        signIn("demo@example.com", "demo1234");
        signIn("friend@example.com", "friend1234");
        View list = open(AccountSwitchActivity.class).findViewById(R.id.account_switch_recycle);
        click(list, "demo@example.com");
        assertTrue(toasted("Account switched"));

        // Resetting the toast record makes the count below cover only the second switch. A
        // repeated Account switched would make it 2.
        ShadowToast.reset();
        click(list, "friend@example.com");
        assertTrue(toasted("Account switched"));
        settle();
        assertEquals(1, ShadowToast.shownToastCount());
        // The second tap must actually sign friend in, not just show the toast.
        assertEquals("friend@example.com", ((UserInfo) BitdogInterface.getInstance().getData("userInfo")).getEmail());
    }

    @Test
    public void aResetEmailGoesToAKnownAddressAndAnUnknownOneIsRefused() throws Exception {
        ForgetPswActivity forget = open(ForgetPswActivity.class);
        type(forget, R.id.email, "nobody@example.com");
        forget.findViewById(R.id.next).performClick();
        // The unknown address is refused with the stub's code 2022 in the toast, and the screen
        // stays.
        assertTrue(toasted("Unknown account,code:2022"));

        type(forget, R.id.email, "demo@example.com");
        forget.findViewById(R.id.next).performClick();
        Activity code = next(forget);
        assertEquals(FindPswLastActivity.class, code.getClass());
        // The stub holds a reset code for the known address, so the reset request reached it.
        assertTrue(cloud.resetCode("demo@example.com") != null);
    }

    @Test
    public void anotherCommandsAnswerLeavesTheResetScreenOpen() throws Exception {
        ForgetPswActivity forget = open(ForgetPswActivity.class);
        // A command unrelated to the reset screen is run directly and answers 0. The screen must
        // neither finish nor start the next step because of that answer.
        assertEquals(0, BitdogInterface.getInstance().exec(2072, "{\"agree_type\":2}", 1).getExecResult());
        settle();
        assertFalse(forget.isFinishing());
        // peek checks for a started activity without taking it from the queue.
        assertNull(shadowOf(forget).peekNextStartedActivity());
    }

    @Test
    public void signingInFromTheDrawerReturnsToTheOneHomeWhereTheNicknameChangesAndAnEmptyOneIsRefused() throws Exception {
        Activity home = open(MainActivity.class);
        // home asked for the permission to keep files: that request is taken, not signed in with
        startedActivities();
        assertTrue(drawer(home).contains("Please log in"));
        click(home, R.id.head_img);
        LoginActivity login = next(home, LoginActivity.class);
        // Opening the intent that signIn returns brings back the very same home instance, and the
        // login screen is destroyed, so there is only one home.
        assertSame(home, open(signIn(login, "demo@example.com", "demo1234")));
        assertTrue(login.isDestroyed());
        List<String> drawer = drawer(home);
        assertTrue(drawer.toString(), drawer.contains("Demo") && drawer.contains("demo@example.com"));
        // after Log out and signing in again, the same drawer shows the pencil again
        click(home, R.id.login_out);
        popup().findViewById(R.id.sure).performClick();
        // Signed out, the nickname pencil is hidden; signing back in shows it again.
        assertEquals(View.GONE, home.findViewById(R.id.user_name_edit_img).getVisibility());
        click(home, R.id.head_img);
        assertSame(home, open(signIn(next(home, LoginActivity.class), "demo@example.com", "demo1234")));
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_name_edit_img).getVisibility());

        home.findViewById(R.id.user_name_edit_img).performClick();
        EditText name = popup().findViewById(R.id.pop_edit);
        assertEquals("Demo", name.getText().toString());
        name.setText("");
        popup().findViewById(R.id.sure).performClick();
        // An empty name is refused with a toast and the popup stays, so the same field is reused
        // below.
        assertEquals("The name cannot be empty", ShadowToast.getTextOfLatestToast());

        name.setText("Dana");
        popup().findViewById(R.id.sure).performClick();
        // The rename reaches the screen after the service answers, so waitFor polls the username
        // text.
        assertTrue(waitFor(() -> text(home, R.id.username).equals("Dana")));
        // a new sign-in reads the name back from the cloud web service
        closeAll();
        // The new sign-in comes after closeAll, so the drawer can only show Dana if the name was
        // read back from the stub.
        assertTrue(drawer(open(signIn("demo@example.com", "demo1234"))).contains("Dana"));
    }

    @Test
    public void anAvatarPickedAndCroppedIsUploaded() throws Exception {
        signIn("demo@example.com", "demo1234");
        UserMessageActivity user = open(UserMessageActivity.class);
        user.findViewById(R.id.head_img).performClick();
        popup().findViewById(R.id.album_rel).performClick();
        settle();
        // the gallery gives a picture, then the crop screen writes the cropped one where it was told
        Intent pick = shadowOf(user).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A gallery result carrying a content URI makes the screen start the crop screen next.
        shadowOf(user).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(user).getNextStartedActivity();
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // picture writes an image file at the output path the crop intent named. The result handed
        // back then points at real bytes to upload.
        picture(new File(out.getPath()));
        shadowOf(user).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));

        // once uploaded, the cloud web service serves it as the account's avatar
        assertTrue(waitFor(() -> !((UserInfo) BitdogInterface.getInstance().getData("userInfo")).getUserIconPath().isEmpty()));
        // The stub must serve the uploaded avatar at this path under its base URL, answering HTTP
        // 200.
        HttpURLConnection avatar = (HttpURLConnection) new URL(cloud.baseUrl() + "file/avatar/10001.jpg").openConnection();
        assertEquals(200, avatar.getResponseCode());
    }

    @Test
    public void theCameraAllowedWhenAskedTakesTheAvatarPhoto() throws Exception {
        signIn("demo@example.com", "demo1234");
        UserMessageActivity user = open(UserMessageActivity.class);
        user.findViewById(R.id.head_img).performClick();
        popup().findViewById(R.id.photo_rel).performClick();
        settle();
        ShadowActivity.PermissionsRequest asked = shadowOf(user).getLastRequestedPermission();
        // Only the camera permission is requested.
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(asked.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted in the shadow application and the result replayed, the
        // screen goes on to start the image-capture intent.
        user.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(user).getNextStartedActivity().getAction());
    }
}
