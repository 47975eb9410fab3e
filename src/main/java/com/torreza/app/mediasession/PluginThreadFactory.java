package com.torreza.app.mediasession;

import java.util.concurrent.ThreadFactory;

// Delega la creazione dei thread a MediasessionPlugin.
public final class PluginThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        // Holds no state; each requested thread comes from this one call.
        return MediasessionPlugin.c(runnable);
    }
}
