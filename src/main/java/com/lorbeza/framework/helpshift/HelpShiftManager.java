package com.lorbeza.framework.helpshift;

/**
 * Helpshift over Firebase messaging: GameEngineApplication asks useFirebaseListener, then
 * addFirebaseListener, so that Helpshift receives the push token and its pushes.
 */
public class HelpShiftManager extends HelpShiftManagerBase {

    private static HelpshiftFirebaseListener s_firebaseListener;

    public static boolean useFirebaseListener() {
        return true;
    }

    public static void addFirebaseListener() {
        if (s_firebaseListener == null) {
            s_firebaseListener = new HelpshiftFirebaseListener();
        }
    }
}
