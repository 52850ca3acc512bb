/*
 * Returns EventBus's process-wide default bus, so every poster and subscriber shares one instance.
 */
package com.teldelix.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's EventBus: the player posts the song it plays, the lists and the panel follow it.
 */
public class EventBusManager {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
