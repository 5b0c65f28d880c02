package com.fenlenia.lsplat.bitdog.base;

/**
 * App-wide state flags shared by the screens.
 */
public class Constant {
    /**
     * Index of the tab shown in MainFragment (0 = live view).
     */
    public static int FRAGMENT_TAB = 0;
    /**
     * False once the whole app has gone to the background; the first resumed screen sets it again.
     */
    public static boolean isActive = true;
    /**
     * True while the system camera or gallery is open for the app, so leaving for it does not count
     * as going to the background.
     */
    public static boolean isPhotoOrCamera = false;
}
