/*
 * Application subclass that, at process start, brings up optional SDKs purely by reflection, so
 * each one works only when its class is on the classpath and a missing one just logs a failure.
 * onCreate runs the initializers in a fixed order. Two of them may set bits in
 * mSetupFirebaseTokenFlag, and setupFirebase, which runs after them, registers the messaging token
 * only when at least one bit is set. Configuration values such as app IDs and sender IDs are read
 * from manifest meta-data through getMetadataFromAndroidManifest.
 */
package com.lorbeza.engine.application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** ****************************************************************************
 * Base class for Android application.
 *******************************************************************************
*/


public class GameEngineApplication extends GameEngineApplicationBase
{
	private static final String TAG = "LorbezaSDK/GameEngineApplication";

	// Services that require the Firebase token to be set up
	private static final int HELPSHIFT_FLAG = 1 << 0;
	/**
	 * Bit values OR-ed into mSetupFirebaseTokenFlag; each is a separate bit, so both services can
	 * request token setup together (value 3).
	 */
	private static final int AIRSHIP_FLAG = 1 << 1;
	
	private String HELPSHIFT_APP_ID;
	private String HELPSHIFT_DOMAIN_NAME;
	/**
	 * Zero means no service asked for the token, which makes setupFirebase do nothing.
	 */
	private int mSetupFirebaseTokenFlag;

	/**
	 * Method to retrieve meta data in AndroidManifest.xml from the given key.
	 */
	public String getMetadataFromAndroidManifest(String in_key) 
	{
	    // Passes GET_META_DATA to the overload below, because the metaData bundle is only filled
	    // when that flag is requested.
	    ApplicationInfo ai = getApplicationInfo(PackageManager.GET_META_DATA);
	    
	    // A missing meta-data block returns null here; a missing key inside an existing block also
	    // yields null from getString.
	    if (ai.metaData != null) 
	    {
	    	Log.d(TAG, String.format("meta-data %s %s found", in_key, ai.metaData.getString(in_key)));
	        return ai.metaData.getString(in_key);
	    }
	    
	    Log.d(TAG, String.format("meta-data %s can't be found in manifest", in_key));
	    
	    return null;
	}
	
	public ApplicationInfo getApplicationInfo(int flags) 
    {
        try 
        {
          PackageManager pm = getPackageManager();
          // Looks up this package's info with the requested flags; if the package manager can't
          // find it, falls back to the Context's own ApplicationInfo.
          return pm.getApplicationInfo(getPackageName(), flags);
        } 
        catch (PackageManager.NameNotFoundException e) {}
        return super.getApplicationInfo();
      }

	
	public void onCreate()
	{
		super.onCreate();
		
		Log.d(TAG, "GameEngineApplication.onCreate()");
		
		// Init helpshift
		mSetupFirebaseTokenFlag = 0;
		initHelpshift();
		initFacebookLogger();
		initUrbanAirship();
		// setupFirebase must stay after initHelpshift and initUrbanAirship, since it reads the
		// bits they set; moving it earlier would skip token setup.
		setupFirebase();
		initGoogleClient();
	}
	
	private void initHelpshift()
	{
		HELPSHIFT_APP_ID = getMetadataFromAndroidManifest("HelpshiftAppID");
		HELPSHIFT_DOMAIN_NAME = getMetadataFromAndroidManifest("HelpshiftDomainName");

        try 
        {
            Class<?> helpshift = Class.forName("com.helpshift.Helpshift");
            Method method = helpshift.getMethod("install", android.app.Application.class, String.class, String.class, Map.class);
            // install is static, so the receiver passed to invoke is ignored; an empty Map fills
            // the fourth parameter.
            method.invoke(helpshift, this, HELPSHIFT_APP_ID, HELPSHIFT_DOMAIN_NAME, new HashMap());
            
            Class<?> helpshiftManager = Class.forName("com.lorbeza.framework.helpshift.HelpShiftManager");

            // When the manager reports it uses the Firebase listener, token delivery is left to
            // setupFirebase through HELPSHIFT_FLAG. Otherwise registration goes through a service
            // started with the manifest sender ID, and nothing happens if that ID is absent.
            if ((boolean) helpshiftManager.getMethod("useFirebaseListener").invoke(helpshiftManager))
            {
                helpshiftManager.getMethod("addFirebaseListener").invoke(helpshiftManager);
                mSetupFirebaseTokenFlag |= HELPSHIFT_FLAG;
            }
            else
            {
                String senderId = getMetadataFromAndroidManifest("com.lorbeza.framework.notification.remote.GCM_SENDER");

                if (senderId != null)
                {
                    Class<?> cls = Class.forName("com.lorbeza.framework.helpshift.HelpshiftRegistrationIntentService");

                    Intent intent = new Intent(this, cls);
                    intent.putExtra("senderId", senderId);
                    intent.putExtra("tokenIntent", "register");
                    
                    // From API 26 the platform limits starting background services, so there the
                    // service class's static enqueueWork is called instead of startService.
                    if (Build.VERSION.SDK_INT >= 26)
                    	cls.getMethod("enqueueWork", Context.class, Intent.class).invoke(cls, this, intent);
                    else
                    	startService(intent);
                }
            }
            
			Log.d(TAG, "Helpshift initialization succeeded");
        } 
        catch (Exception e) 
        {
        	// Any failure, including a class missing from the build, is caught here so the later
        	// initializers in onCreate still run.
        	e.printStackTrace();
			Log.d(TAG, "Helpshift initialization failed");
        }
	}
	
	private void initFacebookLogger()
	{
        try 
        {
            Class<?> facebookLogger = Class.forName("com.facebook.appevents.AppEventsLogger");
            
            Method method = facebookLogger.getMethod("activateApp", android.app.Application.class);
            method.invoke(facebookLogger, this);
            
            Log.d(TAG, "Facebook - AppEventsLogger initialization succeeded");
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
			Log.d(TAG, "Facebook - AppEventsLogger initialization failed");
        }
	}

	private void initUrbanAirship()
	{
        try 
        {
            Class<?> classObj = Class.forName("com.lorbeza.framework.notification.remote.UrbanAirship");
            
            Method method = classObj.getMethod("initialize", android.app.Application.class); 
            method.invoke(classObj, this);
            
            // Only a true answer adds AIRSHIP_FLAG; if initialize throws, this check is skipped
            // and the flag stays clear.
            if ((boolean) classObj.getMethod("useFirebaseListener").invoke(classObj))
                mSetupFirebaseTokenFlag |= AIRSHIP_FLAG;

            Log.d(TAG, "UrbanAirship initialization succeeded");
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
			Log.d(TAG, "UrbanAirship initialization failed");
        }
	}
	
	private void setupFirebase()
	{
		 if (mSetupFirebaseTokenFlag != 0)
		 {
		    try
		    {
		        Class<?> classObj = Class.forName("com.lorbeza.framework.firebase.FirebaseMessagingManager");

		        // setupToken is called once even when both flags are set; the flag value only
		        // decides whether it is called.
		        Method method = classObj.getMethod("setupToken", Context.class);
		        method.invoke(classObj, this);

		        Log.d(TAG, "Firebase initialization succeeded");
		    }
		    catch (Exception e)
		    {
		    	e.printStackTrace();
			    Log.d(TAG, "Firebase initialization failed");
		    }
		 }
	}

	private void initGoogleClient()
	{
        try 
        {
            Class<?> classObj = Class.forName("com.lorbeza.framework.googleplayservices.GoogleClient");
            
            Method method = classObj.getMethod("initialize", Context.class); 
            method.invoke(classObj, this);
            // GC_VERSION is read after initialize, so if the field is missing the catch logs
            // failure even though initialize already ran.
            Field field = classObj.getField("GC_VERSION");
            Log.d(TAG, String.format("GoogleClient initialization succeeded (version %d)", field.getInt(classObj)));
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
			Log.d(TAG, "GoogleClient initialization failed");
        }
	}
}
