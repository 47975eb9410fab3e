/*
 * Runnable whose kind, fixed at construction, picks the static hook to call with the stored
 * plugin: 0 calls MediasessionPlugin.d and 1 calls MediasessionPlugin.f.
 */
package com.torreza.app.mediasession;

// Esegue uno dei task del plugin, scelto in base a kind.
public final class PluginTask implements Runnable {
    public final int kind;
    public final MediasessionPlugin plugin;

    public PluginTask(MediasessionPlugin plugin, int kind) {
        this.kind = kind;
        this.plugin = plugin;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: MediasessionPlugin.d(this.plugin); return;
            case 1: MediasessionPlugin.f(this.plugin); return;
            // Every other kind, including negative values, ends up here.
            default: MediasessionPlugin$recordingCallback$2$1.a(this.plugin);
        }
    }
}
