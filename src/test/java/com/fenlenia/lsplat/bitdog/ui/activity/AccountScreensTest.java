/*
 * Runs the account screens against a stub cloud started for each test, typing into fields and
 * reading toasts through AppStart helpers. Each flow moves from screen to screen with next, which
 * returns the activity the previous screen started. Passwords are checked afterwards by calling
 * BitdogInterface.exec with code 2003 and the account and password. The tests expect 0 for the
 * current password and 20001 for a replaced one.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.click;
import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.next;
import static com.fenlenia.lsplat.bitdog.AppStart.open;
import static com.fenlenia.lsplat.bitdog.AppStart.signIn;
import static com.fenlenia.lsplat.bitdog.AppStart.startedActivities;
import static com.fenlenia.lsplat.bitdog.AppStart.string;
import static com.fenlenia.lsplat.bitdog.AppStart.toasted;
import static com.fenlenia.lsplat.bitdog.AppStart.type;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Account screens: register, reset a forgotten password, change it, edit the profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = AppStart.startCloud();
    }

    @After
    public void stop() throws Exception {
        closeAll();
        cloud.stop();
    }

    @Test
    public void registerCreatesAnAccountTheLoginScreenOffersAndSignsIn() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        // A confirmation that does not match is refused with a toast. Once it matches,
        // registration succeeds and the login screen opens with the new account filled in; that
        // account then signs in with the new password.
        click(login, R.id.register);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.register_account, "new@example.com");
        type(register, R.id.register_psw, "secret1");
        type(register, R.id.register_confirm_psw, "secret2");
        click(register, R.id.register_btn);
        assertTrue(toasted(string(R.string.account_psw_not_same)));

        type(register, R.id.register_confirm_psw, "secret1");
        click(register, R.id.register_btn);
        assertTrue(toasted(string(R.string.account_register_success)));
        LoginActivity again = next(register, LoginActivity.class);
        assertEquals("new@example.com", ((EditText) again.findViewById(R.id.username)).getText().toString());
        signIn("new@example.com", "secret1");
    }

    @Test
    public void theMailedCodeSetsANewPasswordAndAWrongCodeIsRefused() throws Exception {
        ForgetPswActivity forget = open(ForgetPswActivity.class);
        type(forget, R.id.email, "demo@example.com");
        // Next finishes the request screen and opens the code entry screen.
        click(forget, R.id.next);
        assertTrue(waitFor(forget::isFinishing));
        FindPswLastActivity reset = next(forget, FindPswLastActivity.class);

        // A made-up code is refused with the cloud's error text. The code the stub cloud issued
        // for the account resets the password and finishes the screen, and sign-in then accepts
        // the new password.
        type(reset, R.id.reset_code, "999999");
        type(reset, R.id.reset_new_psw, "fresh5678");
        type(reset, R.id.reset_confirm_psw, "fresh5678");
        click(reset, R.id.reset_submit);
        assertTrue(toasted("Wrong verification code,code:2081"));

        type(reset, R.id.reset_code, cloud.resetCode("demo@example.com"));
        click(reset, R.id.reset_submit);
        assertTrue(toasted(string(R.string.account_psw_reset_success)));
        assertTrue(reset.isFinishing());
        assertEquals(0, BitdogInterface.getInstance().exec(2003,
                "{\"account\":\"demo@example.com\",\"password\":\"fresh5678\"}", 2).getExecResult());
    }

    @Test
    public void changePasswordRefusesAWrongOldOneAndSavesTheNewOne() throws Exception {
        // the drawer's row asks a signed-out user to sign in first
        MainActivity home = open(MainActivity.class);
        startedActivities();
        assertEquals(View.VISIBLE, home.findViewById(R.id.change_pwd).getVisibility());
        click(home, R.id.change_pwd);
        next(home, LoginActivity.class);
        signIn("demo@example.com", "demo1234");
        // Once signed in, the same row opens the change screen. The profile's row also leads
        // there, and that path is the one used for the change.
        click(home, R.id.change_pwd);
        next(home, ChangePswActivity.class);
        UserMessageActivity profile = open(UserMessageActivity.class);
        click(profile, R.id.changepsw_rel);
        ChangePswActivity change = next(profile, ChangePswActivity.class);
        // A wrong old password is refused with code 2082. With the right one the change succeeds:
        // the old password then gets 20001 and the new one 0.
        type(change, R.id.old_psw, "guess");
        type(change, R.id.new_psw, "next5678");
        type(change, R.id.confirm_new_psw, "next5678");
        click(change, R.id.change_psw_submit);
        assertTrue(toasted("Wrong old password,code:2082"));

        type(change, R.id.old_psw, "demo1234");
        click(change, R.id.change_psw_submit);
        assertTrue(toasted(string(R.string.account_psw_change_success)));
        assertEquals(20001, BitdogInterface.getInstance().exec(2003,
                "{\"account\":\"demo@example.com\",\"password\":\"demo1234\"}", 2).getExecResult());
        assertEquals(0, BitdogInterface.getInstance().exec(2003,
                "{\"account\":\"demo@example.com\",\"password\":\"next5678\"}", 2).getExecResult());
    }

    @Test
    public void nicknameAndRealNameAreSavedAndAnEmptyOneIsRefused() throws Exception {
        signIn("demo@example.com", "demo1234");
        UserMessageActivity profile = open(UserMessageActivity.class);
        click(profile, R.id.nickname_rel);
        UserMsg_SettingActivity nick = next(profile, UserMsg_SettingActivity.class);
        // The nickname editor opens filled with the current name. Two spaces count as empty and
        // are refused, while a real name is saved and closes the editor.
        assertEquals("Demo", ((EditText) nick.findViewById(R.id.user_msg_edit)).getText().toString());
        type(nick, R.id.user_msg_edit, "  ");
        click(nick, R.id.user_msg_save);
        assertTrue(toasted(string(R.string.user_null)));
        type(nick, R.id.user_msg_edit, "Dee");
        click(nick, R.id.user_msg_save);
        assertTrue(waitFor(nick::isFinishing));

        click(profile, R.id.realname_rel);
        UserMsg_SettingActivity real = next(profile, UserMsg_SettingActivity.class);
        type(real, R.id.user_msg_edit, "Dana Dee");
        click(real, R.id.user_msg_save);
        assertTrue(waitFor(real::isFinishing));

        // The profile shows the saved values, and the cloud gives them at the next sign-in.
        profile.onResume();
        // The onResume call above reloads the profile, so both text views show the values just
        // saved.
        assertEquals("Dee", ((TextView) profile.findViewById(R.id.name_nick)).getText().toString());
        assertEquals("Dana Dee", ((TextView) profile.findViewById(R.id.name_real)).getText().toString());
        // Closing every screen and signing in again fetches userInfo anew, showing that both names
        // reached the cloud.
        closeAll();
        signIn("demo@example.com", "demo1234");
        UserInfo info = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
        assertEquals("Dee", info.getSubName());
        assertEquals("Dana Dee", info.getRealName());
    }
}
