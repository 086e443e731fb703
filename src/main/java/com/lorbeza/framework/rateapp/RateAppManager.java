/*
 * Decides when to show a rate-this-app dialog and remembers the answer in the "apprater"
 * preferences. tryToShowPopup first lets checkVersion reopen a rated state after a version
 * upgrade. It then shows the dialog on the first attempt, or once the reminder delay for the last
 * answer has passed. The dialog records the prompt time, and its buttons record rated, later or
 * canceled; rated also stores the version code and opens the store page. Every method reads the
 * activity from ActivityManager, so one must be current.
 */
package com.lorbeza.framework.rateapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RateAppManager
{
	/**
	 * Persisted answers; LATER is also the default when nothing is stored.
	 */
	private static final int STATE_LATER = 0;
	private static final int STATE_RATED = 1;
	private static final int STATE_CANCELED = 2;

	private static final String STATE_KEY = "rateState";
	private static final String LAST_PROMPT_KEY = "lastPrompt";
	private static final String RATED_VERSION_KEY = "ratedVersion";

	/**
	 * Reminder delays in days after a later or a cancel answer; init overrides both.
	 */
	private int mLaterReminderDelay = 7;
	private int mCancelReminderDelay = 30;

	public void init(int laterReminderDelay, int cancelReminderDelay)
	{
		Application.trace("Initialise RateAppManager. LaterReminderDelay: %d, CancelReminderDelay: %d", laterReminderDelay, cancelReminderDelay);

		mLaterReminderDelay = laterReminderDelay;
		mCancelReminderDelay = cancelReminderDelay;
	}

	public final void tryToShowPopup(String message, String positiveButton, String neutralButton, String negativeButton)
	{
		// Runs first so that a rated state from an older version is cleared before it is read
		// below.
		checkVersion();

		Application.trace("Trying to show rating popup...");

		SharedPreferences prefs = ActivityManager.getActivity().getSharedPreferences("apprater", Context.MODE_PRIVATE);

		int rateState = prefs.getInt(STATE_KEY, STATE_LATER);
		Application.trace("RateAppState: %d", rateState);
		if(rateState == STATE_RATED)
		{
			Application.trace("Application was already rated by player. Canceling.");
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		long lastPrompt = prefs.getLong(LAST_PROMPT_KEY, 0);

		if(lastPrompt != 0)
		{
			Application.trace("Last rating promt was: %s", getFormattedDate(lastPrompt));

			// Example: a later answer with the default 7 days adds 7*86,400,000 = 604,800,000 ms
			// to lastPrompt; the 24L keeps the product in long arithmetic.
			int reminderDelay = (rateState == STATE_CANCELED) ? mCancelReminderDelay : mLaterReminderDelay;
			long nextReminder = lastPrompt + (reminderDelay*24L*60*60*1000);
			Application.trace("Next rating prompt scheduled: %s", getFormattedDate(nextReminder));

			if(System.currentTimeMillis() >= nextReminder)
			{
				showRateDialog(editor, message, positiveButton, neutralButton, negativeButton);
			}
		}
		else
		{
			showRateDialog(editor, message, positiveButton, neutralButton, negativeButton);
		}
		// Commits the prompt time while the dialog is still open; the button handlers later commit
		// their answer through the same editor.
		editor.commit();
	}

	public final void showRateDialog(final SharedPreferences.Editor editor, String message, String positiveButton, String neutralButton, String negativeButton)
	{
		Application.trace("Showing rating popup.");

		// The prompt time is written when the dialog appears, so the next delay counts from then
		// rather than from the click.
		editor.putLong(LAST_PROMPT_KEY, System.currentTimeMillis());

		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityManager.getActivity());
		// The dialog is not cancelable, so the user must pick one of the shown buttons.
		builder.setMessage(message).setCancelable(false).
			setPositiveButton(positiveButton, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					if(editor != null)
					{
						editor.putInt(STATE_KEY, STATE_RATED);
						editor.putInt(RATED_VERSION_KEY, getCurrentVersion());
						editor.commit();
					}

					StorePageManager.openStorePage();
					dialog.dismiss();
				}
			});

			// An empty label leaves the button out, so empty neutral and negative labels leave
			// only the rate button.
			if(neutralButton.length() > 0)
			{
				builder.setNeutralButton(neutralButton, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						if(editor != null)
						{
							editor.putInt(STATE_KEY, STATE_LATER);
							editor.commit();
						}
						dialog.dismiss();
					}
				});
			}

			if(negativeButton.length() > 0)
			{
				builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						if(editor != null)
						{
							editor.putInt(STATE_KEY, STATE_CANCELED);
							editor.commit();
						}
						dialog.dismiss();
					}
				});
			}

		AlertDialog alert = builder.create();
		alert.show();
	}

	private final String getFormattedDate(long date)
	{
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS");
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTimeInMillis(date);

		return dateFormat.format(rightNow.getTime());
	}

	private final void checkVersion()
	{
		SharedPreferences prefs = ActivityManager.getActivity().getSharedPreferences("apprater", Context.MODE_PRIVATE);

		if(prefs.getInt(STATE_KEY, STATE_LATER) == STATE_RATED)
		{
			int previousVersion = prefs.getInt(RATED_VERSION_KEY, 0);
			int applicationVersion = getCurrentVersion();

			// Example: rated at version code 10 and now running 11, the state returns to later;
			// the stored prompt time remains, so the later delay still counts from the last
			// prompt.
			if(applicationVersion > previousVersion)
			{
				Application.trace("New version not already rated. Resetting rating history.");

				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(STATE_KEY, STATE_LATER); //Reset rating history if we have a new version.
				editor.commit();
			}
		}
	}

    private final int getCurrentVersion()
    {
		// Stays 0 when the package lookup fails; the long version code is cast to int, which drops
		// its high bits.
		int versionCode = 0;
		try
		{
			PackageInfo pInfo = ActivityManager.getActivity().getPackageManager().getPackageInfo(ActivityManager.getActivity().getPackageName(), 0);
			versionCode = (int) PackageInfoCompat.getLongVersionCode(pInfo);
		}
		catch(PackageManager.NameNotFoundException e)
		{
		}
		return versionCode;
    }
}
