package com.zenvolix.maiyue.bus

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import org.greenrobot.eventbus.EventBus

/** Keeps [owner] subscribed to the EventBus from now until its lifecycle is destroyed. */
class LifecycleBus(owner: LifecycleOwner) {
    init {
        val bus = EventBus.getDefault()
        if (!bus.isRegistered(owner)) bus.register(owner)
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) bus.unregister(owner)
        })
    }
}
