/*
 * The Airship push operations the engine calls: readiness, notification channels, tags, device
 * registration and push settings.
 */
package com.lorbeza.framework.notification.remote;

/**
 * What the engine asks of the Airship push service.
 */
public interface IUrbanAirship
{
    boolean isReady();
    /**
     * Creates or updates a channel; importance is passed on as a number.
     */
    void setupNotificationChannel(String channel, String notificationChannelName, String channelNotificationDescription, int importance);
    void deleteNotificationChannel(String channel);
    boolean hasNotificationChannel(String channel);
    void setTags(String[] tags);
    void addTags(String[] tags);
    void registerDevice(String playerId);
    String getChannelId();
    String getPushToken();
    void setPushEnabled(boolean enable);
    boolean getPushEnabled();
    void setSoundEnabled(boolean enable);
    void setVibrationEnabled(boolean enable);
}
