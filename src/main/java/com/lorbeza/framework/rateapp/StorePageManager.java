/*
 * Opens the running app's store listing by appending the activity's package name to a market link
 * and starting a VIEW intent for it.
 */
package com.lorbeza.framework.rateapp;

import android.content.Intent;
import android.net.Uri;

import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;

public class StorePageManager
{
    private static String linkBase = "market://details?id=";
    
    public static final void openStorePage()
    {
        String packageName = ActivityManager.getActivity().getPackageName();
        String link=linkBase+packageName;
        Application.trace("Opening store page: %s", link);
        Intent i = new Intent("android.intent.action.VIEW",Uri.parse(link));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityManager.getActivity().startActivity(i);
    }
}
