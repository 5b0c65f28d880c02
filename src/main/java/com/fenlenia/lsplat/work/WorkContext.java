package com.fenlenia.lsplat.work;

/**
 * App-wide state shared by the workers and the player: the app flavour and the signed-in account.
 */
public class WorkContext {
    /** App flavour; 2 is the general video app that also plays NVR channels. */
    public static int CONTEXT_APP = 2;
    /** Account (email) of the signed-in user, "" when signed out. */
    public static String ACCOUNT = "";
}
