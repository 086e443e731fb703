/*
 * Receives a broadcast and hands the same Context and Intent to two third-party install-referrer
 * receivers, each created and called by reflection. Each forwarding sits in its own try block. A
 * receiver class absent from the build only logs an error and does not stop the other one from
 * running.
 */
package com.lorbeza.engine.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Method;

/** ****************************************************************************
 * Install trackers broadcast receiver.
 *******************************************************************************
 */


public class InstallTrackersReceiver extends BroadcastReceiver
{
    private static final String TAG = "LorbezaSDK/InstallTrackersReceiver";

    @Override
    public void onReceive(Context iContext, Intent iIntent)
    {
        try
        {
            // Forward the broadcast to Tapjoy's install referrer receiver, if present.

            Class<?>[] signature = new Class<?>[2];
            signature[0] = Context.class;
            signature[1] = Intent.class;

            Class<?> tapjoyReceiverClass = Class.forName("com.tapjoy.InstallReferrerReceiver");
            // Needs an accessible no-argument constructor; a fresh receiver instance is made for
            // every broadcast.
            Object tapjoyReceiver = tapjoyReceiverClass.getDeclaredConstructor().newInstance();

            // getDeclaredMethod finds only a method declared on this exact class, so an onReceive
            // inherited from a superclass gives NoSuchMethodException and the error log.
            Method m = tapjoyReceiverClass.getDeclaredMethod ("onReceive", signature);
            m.invoke(tapjoyReceiver, iContext, iIntent);

            Log.d(TAG, "TapjoyTracker.onReceive called");
        }
        catch (ReflectiveOperationException e)
        {
            // Exceptions thrown inside the forwarded onReceive arrive as
            // InvocationTargetException, a ReflectiveOperationException, and are logged here too,
            // without their cause.
            Log.d(TAG, "TapjoyTracker.onReceive error");
        }
        try
        {
            // This code is for adjust.

            Class<?>[] signature = new Class<?>[2];
            signature[0] = Context.class;
            signature[1] = Intent.class;

            Class<?> adjustReceiverClass = Class.forName("com.adjust.sdk.AdjustReferrerReceiver");
            Object adjustReceiver = adjustReceiverClass.getDeclaredConstructor().newInstance();

            Method m = adjustReceiverClass.getDeclaredMethod ("onReceive", signature);
            m.invoke(adjustReceiver, iContext, iIntent);

            Log.d(TAG, "AdjustReferrerReceiver.onReceive called");
        }
        catch (ReflectiveOperationException e)
        {
            Log.d(TAG, "AdjustReferrerReceiver.onReceive error");
        }
    }


}
