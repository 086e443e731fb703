/*
 * Connects the game's achievement requests to the Google Play Games achievements client, using the
 * account of the GoogleClient that native code supplies. Update, load, show and reset each check
 * that client's connection first and, when it is down, only trace a message. load and reset report
 * back through the base class callbacks onAchievementLoaded and onAchievementUpdated.
 * isAPIAvailable, isConnectedToSystem and authenticatePlayer report unavailable whatever the
 * client's state. The constructor registers the result callback for the achievements screen that
 * showAchievements opens.
 */
package com.lorbeza.framework.achievement;

import android.content.Intent;
import android.util.JsonWriter;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.IActivityResultCallback;
import com.lorbeza.framework.googleplayservices.GoogleClient;
import com.lorbeza.framework.network.RestCallback;
import com.lorbeza.framework.network.RestRequest;
import com.lorbeza.framework.network.RestResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class Achievement extends AchievementBase 
{
	/**
	 * Request code linking the startActivityForResult call in showAchievements to the callback
	 * registered in the constructor.
	 */
	final static int GPACHIEVEMENT_ACTIVITY_INTENT_CODE = 9010;

	public Achievement()
	{
		ActivityManager.getActivity().addActivityResultCallback(GPACHIEVEMENT_ACTIVITY_INTENT_CODE, new IActivityResultCallback()
		{
			@Override
			public void onActivityResult(int request, int result, Intent data)
			{
				Application.trace("GoogleAchievement - intent onActivityResult. ResultCode : " + result);
				// Only a result code of 10001 acts, by disconnecting the Google client; other
				// results are only traced.
				if (result == 10001)
				{
					Application.trace("GoogleAchievement : has disconnected the Google client");
		        	getGoogleClient().disconnect();
				}
			}
		});
	}
	
	@Override
	public boolean isAPIAvailable()
	{
		Application.trace("GoogleAchievement : Google Client API is currently unavailable");
		// Returns false whatever the Google client's state.
		return false;
	}
	
	@Override
	public boolean isConnectedToSystem() 
	{
		Application.trace("GoogleAchievement : Google Client API is currently unavailable");
		return false;
	}

	@Override
	public void authenticatePlayer()
	{
		// Completes authentication at once as failed, passing the message to the base class
		// callback.
		onAuthentificationComplete(false, "GoogleAchievement : Google Client API is currently unavailable");
	}

	@Override
	public void updateAchievement(final String achievementKey, int achievementType, final int currentSteps, final int numSteps)
	{	
		if (getGoogleClient().isConnectedToSystem())
		{
			// Unlock is used only when currentSteps and numSteps are both 1; anything else sets
			// steps. Example: (1, 1) unlocks, (3, 5) sets 3 steps, and (5, 5) also sets 5 steps.
			if (currentSteps != numSteps || numSteps != 1)
			{
				// The outcome is only traced; no base class callback reports it.
				Games.getAchievementsClient(ActivityManager.getActivity(), getGoogleClient().getAccount())
					.setStepsImmediate(achievementKey, currentSteps)
		            .addOnCompleteListener(new OnCompleteListener<Boolean>()
		            	{
		                    @Override
		                    public void onComplete(Task<Boolean> task)
		                    {
		                    	boolean bIsSuccess = task.isSuccessful();
		                        Application.trace("GoogleAchievement - increment onAchievementUpdated : " + achievementKey + ", status : " + (bIsSuccess ? "success" : "failed"));
		                    }
		            	});	
			}
			else
			{
				Games.getAchievementsClient(ActivityManager.getActivity(), getGoogleClient().getAccount())
					.unlockImmediate(achievementKey)
					.addOnCompleteListener( new OnCompleteListener<Void>()
			            	{
			                    @Override
			                    public void onComplete(Task<Void> task)
			                    {
			                    	boolean bIsSuccess = task.isSuccessful();
			                        Application.trace("GoogleAchievement - unlock onAchievementUpdated : " + achievementKey + ", status : " + (bIsSuccess ? "success" : "failed"));
			                    }
			            	});
			}
		}
		else
		{
			Application.trace("GoogleAchievement - updateAchievement : not connected to system.");
		}
	}
 
    @Override
	public void loadAchievements()
	{
        if (getGoogleClient().isConnectedToSystem())
		{
            // load(false) leaves forceReload off; success converts the buffer to JSON, and failure
            // reports an empty string.
            Games.getAchievementsClient(ActivityManager.getActivity(), getGoogleClient().getAccount())
                    .load(false).addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
				@Override
				public void onSuccess(AnnotatedData<AchievementBuffer> result) {
		            String achievementsJson = writeJsonAchievements(result.get());
		            Application.trace("GoogleAchievement - loadAchievements : " + achievementsJson);
		            onAchievementLoaded(true, achievementsJson);
		
				}

            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                    String error = e.getMessage();
                    Application.trace("GoogleAchievement - loadAchievements. Error : " + error);
                    // Callers receive false with an empty payload; the exception message is only
                    // traced.
                    onAchievementLoaded(false, "");
                }
            });
		}
        else
		{
			Application.trace("GoogleAchievement - loadAchievements : not connected to system.");
		}		
	}

	@Override
	public void showAchievements()
	{
		if (getGoogleClient().isConnectedToSystem())
		{
			// Only success has a listener, so a failed intent request is neither shown nor
			// reported.
			Games.getAchievementsClient(ActivityManager.getActivity(), getGoogleClient().getAccount()).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
				@Override
				public void onSuccess(Intent intent) {
					Application.trace("GoogleAchievement - showAchievements");

					// The screen's result comes back through the callback registered in the
					// constructor.
					ActivityManager.getActivity().startActivityForResult(intent, GPACHIEVEMENT_ACTIVITY_INTENT_CODE);
				}
			});
		}
        else
		{
			Application.trace("GoogleAchievement - showAchievements : not connected to system.");
		}
	}
	
	@Override
	public void resetAchievements(String requestKey)
	{
		if (getGoogleClient().isConnectedToSystem())
		{
			ResetAchievementsRunnable r = new ResetAchievementsRunnable(requestKey);
			// Run on a new thread because fetching the OAuth token with GoogleAuthUtil blocks.
			new Thread(r).start();
		}
        else
		{
			Application.trace("GoogleAchievement - resetAchievements : not connected to system.");
		}
	}
	
    /**
     * Fetches an OAuth token for the games scope, posts a reset request to the Games management
     * service, and reports to onAchievementUpdated on the UI thread under the caller's request
     * key.
     */
    private class ResetAchievementsRunnable implements Runnable
    {
    	private String mRequestKey;
    	
    	public ResetAchievementsRunnable(String requestKey)
    	{
    		mRequestKey = requestKey;
    	}
    	
		@Override
		public void run()
	    {
			try
			{
				// The token is fetched for the Google client's account and appended to the request
				// as access_token.
				String httpResource = "https://www.googleapis.com/games/v1management/achievements/reset?access_token=" + GoogleAuthUtil.getToken(ActivityManager.getActivity(), getGoogleClient().getAccount().getAccount(), "oauth2:https://www.googleapis.com/auth/games");
				RestRequest.httpPost(httpResource, new RestCallback()
				{
					public void onFinished(final RestResult result)
					{
						Application.runInUiThread(new Runnable()
					    {
							@Override
							public void run()
							{
								Application.trace("GoogleAchievement - resetAchievements : success");
								// Success means HTTP status 200 exactly; any other status reports
								// false.
								onAchievementUpdated(mRequestKey, result.httpStatus == 200);
							} 
					    });
					}
				});

			}
			catch (Exception e)
			{
				// Any exception from the token fetch or the request setup reports false for the
				// request key.
				Application.trace("GoogleAchievement - resetAchievements : failed");
				// Delivered on the UI thread, like the result of the request.
				Application.runInUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						onAchievementUpdated(mRequestKey, false);
					}
				});
				e.printStackTrace();
				
			}			
	    }
    }
	
	/**
	 * Serialises the buffer as a JSON array of objects with id, title, description, isIncremental,
	 * currentSteps, totalSteps, isHidden and isUnlocked, then closes the buffer.
	 */
	private String writeJsonAchievements(AchievementBuffer buffer)
	{
		ByteArrayOutputStream fout = new ByteArrayOutputStream();

		try {
			
			JsonWriter writer = new JsonWriter(new OutputStreamWriter(fout, "UTF-8"));
			writer.beginArray();
			
			for (int i = 0; i < buffer.getCount(); i++)
			{
				com.google.android.gms.games.achievement.Achievement ac = buffer.get(i);
				
				writer.beginObject();
				
				writer.name("id").value(ac.getAchievementId());
				writer.name("title").value(ac.getName());
				writer.name("description").value(ac.getDescription()); 
				
				int achievementType = ac.getType();
				writer.name("isIncremental").value(achievementType == com.google.android.gms.games.achievement.Achievement.TYPE_INCREMENTAL);

				// Non-incremental achievements report 0 of 1; an incremental one at 3 of 10
				// reports currentSteps 3 and totalSteps 10.
				int curSteps = 0;
				int totalSteps = 1;
				if (achievementType == com.google.android.gms.games.achievement.Achievement.TYPE_INCREMENTAL) 
				{
					curSteps = ac.getCurrentSteps();
					totalSteps = ac.getTotalSteps();
				}
				
				writer.name("currentSteps").value(curSteps);
				writer.name("totalSteps").value(totalSteps);
				
				
				int state = ac.getState();
				// Hidden and unlocked come from one state value, so at most one of them is true.
				writer.name("isHidden").value(state == com.google.android.gms.games.achievement.Achievement.STATE_HIDDEN);
				writer.name("isUnlocked").value(state == com.google.android.gms.games.achievement.Achievement.STATE_UNLOCKED); 
				
				writer.endObject();
			}
			
			writer.endArray();
			// Closing flushes the writer into fout, which is read only after this.
			writer.close();
            buffer.close();
			
		}
		catch (UnsupportedEncodingException e) 
		{
			Application.trace("GoogleAchievement - writeJsonAchievements UnsupportedEncodingException. Error : " + e.getMessage());
		} 
		catch (IOException e) 
		{
			Application.trace("GoogleAchievement - writeJsonAchievements IOException. Error : " + e.getMessage());
		}
		
		// On an exception, whatever reached fout before the failure is returned, possibly nothing.
		return fout.toString();
	}

	/**
	 * Supplied by native code; every connection check and account lookup in this class goes
	 * through it.
	 */
	public native GoogleClient getGoogleClient();
}
