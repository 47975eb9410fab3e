/*
 * Audio recording callback for MediasessionPlugin: on a change, it posts a PluginTask of kind 2 to
 * the plugin's main-thread handler, and the static a sends a "pause" action through the plugin.
 */
package com.torreza.app.mediasession;

import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;

import java.util.List;

// recordingCallback di MediasessionPlugin: una registrazione mette in pausa.
public final class MediasessionPlugin$recordingCallback$2$1 extends AudioManager.AudioRecordingCallback {
    private final MediasessionPlugin plugin;

    public MediasessionPlugin$recordingCallback$2$1(MediasessionPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
        // An empty list means no active recording, and a paused or track-less plugin is left
        // alone.
        if (!configs.isEmpty() && this.plugin.isPlaying()) {
            this.plugin.mainHandler.post(new PluginTask(this.plugin, 2));
        }
    }

    public static final void a(MediasessionPlugin plugin) {
        plugin.action("pause");
    }
}
