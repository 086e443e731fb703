// Stand-in for Airship's AirshipChannel (the SDK is not served here): the device's channel, with
// the id it was registered under at takeOff and its tags.
package com.urbanairship.channel;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AirshipChannel {

    private final String id = UUID.randomUUID().toString();
    private final Set<String> tags = new HashSet<>();

    public AirshipChannel() {
    }

    public String getId() {
        return id;
    }

    /** A copy of the channel's tags. */
    public synchronized Set<String> getTags() {
        return new HashSet<>(tags);
    }

    /** Replaces all the channel's tags. */
    public synchronized void setTags(Set<String> newTags) {
        tags.clear();
        tags.addAll(newTags);
    }
}
