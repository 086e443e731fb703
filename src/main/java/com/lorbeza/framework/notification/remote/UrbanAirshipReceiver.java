/*
 * Airship notification provider that turns each push into a system notification. Airship first
 * asks for arguments, where the channel and notification id are chosen. It then asks for the
 * notification itself, which drops Helpshift-origin pushes, builds a tap intent to GameActivity
 * carrying the alert and UTM extras, resolves icons through string resources, and applies light,
 * sound and vibration defaults from NotificationSettings.
 */
package com.lorbeza.framework.notification.remote;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.framework.notification.local.NotificationSettings;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.NotificationArguments;
import com.urbanairship.push.notifications.NotificationProvider;
import com.urbanairship.push.notifications.NotificationResult;

public class UrbanAirshipReceiver implements NotificationProvider
{
	@Override
	public void onNotificationCreated(Context context, Notification n, NotificationArguments arg)
	{}

	private void prepareIntentFromNotification(Bundle msgBundle, Intent actionIntent)
	{
		// Marks the launch as coming from a push so GameActivity can tell it apart.
		actionIntent.putExtra("PushNotification", true);

		// Absent keys default to an empty string, and only non-empty values are copied, so
		// GameActivity sees no UTM key rather than an empty one.
		String utmSource = msgBundle.getString("utm_source", "");
		String utmParam = msgBundle.getString("utm_param", "");

		if( false == utmSource.isEmpty() )
			actionIntent.putExtra("utm_source", utmSource);

		if( false == utmParam.isEmpty() )
			actionIntent.putExtra("utm_param", utmParam);
	}

	@Override
	public NotificationArguments onCreateNotificationArguments(@NonNull Context context, @NonNull PushMessage message)
	{
		// Example: a push naming a channel that NotificationSettings already has keeps that
		// channel; a null or unregistered channel falls back to "default_channel", which
		// initPushService creates.
		String channelId = (message.getNotificationChannel() != null && NotificationSettings.hasNotificationChannel(context, message.getNotificationChannel())) ? message.getNotificationChannel() : "default_channel";
		// Every push uses the same numeric id together with its tag, so two pushes with the same
		// tag, or both without one, replace each other instead of stacking.
		return NotificationArguments.newBuilder(message).setNotificationChannelId(channelId).setNotificationId(message.getNotificationTag(), UrbanAirshipBase.NOTIFICATION_ID).build();
	}

	@Override
	public NotificationResult onCreateNotification(@NonNull Context context, @NonNull NotificationArguments arguments)
	{
		final PushMessage message = arguments.getMessage();

		String origin = message.getPushBundle().getString("origin");
		// Filter Helpshift notifications
		if (origin != null && origin.equals("helpshift")) {
			// Cancelling here makes Airship post nothing for these pushes.
			return NotificationResult.cancel();
		}

		//Setup Intent
		Intent actionIntent = new Intent(context, GameActivity.class);
		// CLEAR_TOP, with GameActivity's singleTop launch mode, reuses the running GameActivity
		// (onNewIntent) and drops the activities above it.
		actionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The alert text travels to GameActivity as the "content" extra.
		actionIntent.putExtra("content", message.getAlert());
		prepareIntentFromNotification(message.getPushBundle(), actionIntent);
		// The request code (the time the push is shown) gives every push its own PendingIntent,
		// with its own extras. FLAG_ONE_SHOT lets the intent be sent once. Newer Android versions
		// require a mutability flag, so IMMUTABLE is set.
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), actionIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		//Setup Bar Notification
		NotificationCompat.Builder buildNotif = new NotificationCompat.Builder(context, arguments.getNotificationChannelId())
				.setContentTitle((message.getTitle() != null && !message.getTitle().isEmpty()) ? message.getTitle() : context.getString(context.getApplicationInfo().labelRes))
				.setContentText(message.getAlert())
				.setContentIntent(contentIntent)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);

		try
		{
			Resources resource = context.getResources();
			String packageName = context.getPackageName();
			// Icon names are resolved indirectly: the string resources ic_type, ic_notif and
			// ic_notif_bar hold the resource type and the names of the large and bar icons, which
			// are then looked up by name.
			String typeString = resource.getString(resource.getIdentifier("ic_type", "string", packageName));
			String icNotificationString =  resource.getString(resource.getIdentifier("ic_notif", "string", packageName));
			String icNotificationBarString =  resource.getString(resource.getIdentifier("ic_notif_bar", "string", packageName));

			int idLargeIcon = resource.getIdentifier(icNotificationString, typeString, packageName);

			// getIdentifier returns 0 when nothing matches, so a missing large icon falls back to
			// the name held in the ic_launcher string.
			if( idLargeIcon == 0 )
			{
				icNotificationString =  resource.getString(resource.getIdentifier("ic_launcher", "string", packageName));
				idLargeIcon = resource.getIdentifier(icNotificationString, typeString, packageName);
			}

			int idSmallIcon = resource.getIdentifier(icNotificationBarString, typeString, packageName);
			// Without a bar icon, the large icon id is reused as the small icon.
			if( idSmallIcon == 0 )
			{
				idSmallIcon = idLargeIcon;
			}

			if( idLargeIcon != 0 )
			{
				Bitmap originalBitmap = BitmapFactory.decodeResource(resource, idLargeIcon);
				buildNotif.setLargeIcon(originalBitmap);
			}

			if( idSmallIcon != 0 )
			{
				buildNotif.setSmallIcon(idSmallIcon);
			}
		}
		catch( Resources.NotFoundException e )
		{
			// A missing string resource makes getString throw on id 0, which skips the rest of the
			// icon setup; the notification is still built and returned.
			Application.trace("Resource ID not found, check notification_icons.xml");
		}

		buildNotif.setStyle(new NotificationCompat.BigTextStyle().bigText(message.getAlert()));

		// Lights are always on, and sound and vibration are added according to the stored
		// settings; for example, sound on and vibration off gives DEFAULT_LIGHTS | DEFAULT_SOUND.
		int notificationFlags = Notification.DEFAULT_LIGHTS;

		if(NotificationSettings.isSoundEnabled(context))
		{
			notificationFlags |= Notification.DEFAULT_SOUND;
		}

		if(NotificationSettings.isVibrationEnabled(context))
		{
			notificationFlags |= Notification.DEFAULT_VIBRATE;
		}

		buildNotif.setDefaults(notificationFlags);
		return NotificationResult.notification(buildNotif.build());
	}
}
