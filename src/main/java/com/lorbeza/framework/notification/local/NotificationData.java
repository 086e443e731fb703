package com.lorbeza.framework.notification.local;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * NotificationData
 * Stores data for the alarms received by this class.
 *
 */
public class NotificationData {

    /**
     * toJsonString uses the field names as JSON keys, and initializeWithJson reads the same names.
     * Renaming a field breaks reading existing backups, and a new field must also be read there.
     */
    public String ticker;
    public String title;
    public String subTitle;
    public long repeatInterval;
    public long fireTime;
    public int alarmId;
    public String soundfileName;
    public boolean soundEnabled;
    public String channelId;

    /**
     * Parses a string in JSON format and assigns the values to its proper attribute.
     * @return 'true' if parsing succeeded, else 'false'
     */
    public final boolean initializeWithJson(String jsonData) {
        boolean deserializeOK = false;
        try {
            JSONObject notifData = new JSONObject(jsonData);

            // optString returns "" for a missing key, never null.
            title               = notifData.optString("title");
            subTitle            = notifData.optString("subTitle");
            ticker              = notifData.optString("ticker");
            // Missing numeric keys read as 0, so an entry without repeatInterval is treated as
            // one-shot.
            alarmId             = notifData.optInt("alarmId");
            fireTime            = notifData.optLong("fireTime");
            repeatInterval      = notifData.optLong("repeatInterval");
            soundEnabled        = notifData.optBoolean("soundEnabled");
            // Keys are the field names written by toJsonString
            soundfileName       = notifData.optString("soundfileName");
            // Entries written without a channel id get the default channel.
            channelId           = notifData.optString("channelId", NotificationSettings.DEFAULT_CHANNEL_ID);

            deserializeOK = true;
        }
        catch(JSONException e2) {}

        return deserializeOK;
    }

    /**
     * Serializes all the objects attributes, creates an object with these attributes and their values and returns
     * its string representation in the JSON format.
     */
    public final String toJsonString() {
        JSONObject json = new JSONObject();
        Field[] fields = this.getClass().getDeclaredFields();

        try {
            // If a field cannot be read, the loop stops and the partial object is still returned.
            for(Field field : fields)
                json.put(field.getName(), field.get(this));
        } catch (Exception e) {
            System.out.println(e);
        }

        return json.toString();
    }

    /**
     * @return True if the notification's fireTime was Expired, which means the time specified by fireTime is in the past, else false.
     */
    public final boolean isExpired() {
        // Strictly earlier than now; a fireTime equal to the current millisecond is not expired.
        return fireTime < System.currentTimeMillis();
    }

    /**
     * @return True if the notification is repeating or false if not.
     */
    public final boolean isRepeating() {
    	return repeatInterval > 0;
    }

    /**
     * In case of a repeating notification increments its initial fireTime until it finds a time that is in the future.
     * It has to be called when the notification fires and is intended to be used for repeating notifications.
     */
    public final void updateFireTimeToNextRepeat() {
        if (isRepeating() && isExpired()) {
            long currentTime = System.currentTimeMillis();
            // Moves to the first slot strictly after now. With fireTime 1000, interval 300 and now
            // 1700: 700/300 = 2, +1 = 3, giving 1900. With now 1600 (exactly on a slot), 600/300 +
            // 1 = 3 also gives 1900.
            fireTime += repeatInterval * ((currentTime - fireTime) / repeatInterval + 1);
        }
    }
}
