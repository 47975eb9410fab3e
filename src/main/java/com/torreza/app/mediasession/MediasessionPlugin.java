/*
 * Mirrors the frontend's playback state into an Android MediaSession and a media-style
 * notification that always uses one fixed id. updatePlayback stores its arguments in args, and
 * cover art is loaded apart from that. A changed cover clears coverBitmap and queues a PluginTask
 * on the single-thread executor, and the track is shown at once without art. d later loads the
 * bitmap and posts a task to mainHandler, so that f can redraw. args, cover and coverBitmap are
 * shared by the thread calling updatePlayback, the executor thread and the main thread.
 */
package com.torreza.app.mediasession;

import I1.f_2;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Plugin Tauri MediaSession: `updatePlayback(args)` mostra il brano nella sessione
// e nella notifica; comandi di sistema e registrazioni arrivano come "action".
@TauriPlugin
public final class MediasessionPlugin extends Plugin {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "mediasession";

    private final Activity activity;
    /**
     * Main-looper handler: the recording callback is registered on it, and both that callback and
     * d post their follow-up work through it.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so tasks queued by updatePlayback run one after another, never two at
     * once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new PluginThreadFactory());
    private final MediaSession session;
    private final NotificationManager notificationManager;
    /**
     * Null until the first updatePlayback; isPlaying checks for that, but show and f read it
     * without a check and so need a prior update.
     */
    private PlaybackUpdateArgs args;
    /**
     * Cover string of the last requested load, compared on each update so the same cover is not
     * loaded twice; d reads it when it runs.
     */
    private String cover;
    /**
     * Null while a new cover is loading or when loading gives nothing; show then sets no art and
     * no large icon.
     */
    private Bitmap coverBitmap;

    public MediasessionPlugin(Activity activity) {
        super(activity);
        // Throws on a null activity before any system service is touched.
        f_2.e("activity", activity);
        this.activity = activity;
        this.session = new MediaSession(activity, "mediasession");
        this.session.setCallback(new MediaSession.Callback() {
            @Override public void onPlay() { action("play"); }
            @Override public void onPause() { action("pause"); }
            @Override public void onSkipToNext() { action("next"); }
            @Override public void onSkipToPrevious() { action("previous"); }
        });
        this.notificationManager = activity.getSystemService(NotificationManager.class);
        // Channels exist only from API 26; older versions post without one, matching the builder
        // choice in show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.notificationManager.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, "Riproduzione", NotificationManager.IMPORTANCE_LOW));
        }
        // Callbacks are delivered on mainHandler, so the isPlaying check in the callback reads
        // args on the main thread.
        activity.getSystemService(AudioManager.class)
                .registerAudioRecordingCallback(new MediasessionPlugin$recordingCallback$2$1(this), this.mainHandler);
    }

    @Command
    public final void updatePlayback(Invoke invoke) {
        f_2.e("invoke", invoke);
        PlaybackUpdateArgs args = invoke.d.g(PlaybackUpdateArgs.class, invoke.c);
        this.args = args;
        if (args.getHasTrack()) {
            // Objects.equals treats two nulls as equal. Sending cover "a" twice loads it once and
            // keeps its bitmap; switching to "b" clears the art, shows the track without it, and
            // redraws once the load ends.
            if (!Objects.equals(args.getCover(), this.cover)) {
                this.cover = args.getCover();
                // Cleared before show runs just below, so the previous track's art is never shown
                // with the new track.
                this.coverBitmap = null;
                this.executor.execute(new PluginTask(this, 0));
            }
            show();
        } else {
            // cover and coverBitmap are kept here, so a later track with the same cover needs no
            // reload.
            this.notificationManager.cancel(NOTIFICATION_ID);
            this.session.setActive(false);
        }
        // Resolves with an empty object in both branches without waiting for the cover load.
        invoke.d(new JSObject());
    }

    final boolean isPlaying() {
        // False before any update, with no track, or while paused; the recording callback only
        // pauses when this is true.
        return this.args != null && this.args.getHasTrack() && this.args.isPlaying();
    }

    final void action(String action) {
        JSObject data = new JSObject();
        data.put("action", action);
        // Reaches the frontend as an "action" event, e.g. {"action":"next"} from onSkipToNext.
        trigger("action", data);
    }

    private final void show() {
        PlaybackUpdateArgs args = this.args;
        // Duration in seconds times 1000 gives milliseconds, truncated by the long cast.
        MediaMetadata.Builder metadata = new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, args.getTitle())
                .putString(MediaMetadata.METADATA_KEY_ARTIST, args.getArtist())
                .putLong(MediaMetadata.METADATA_KEY_DURATION, (long) (args.getDurationSecs() * 1000))
                .putBitmap(MediaMetadata.METADATA_KEY_ART, this.coverBitmap);
        this.session.setMetadata(metadata.build());
        // Position 1.5 s becomes 1500 ms; speed is 1 when playing and 0 when paused, so the system
        // does not move a paused position forward.
        this.session.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                        | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS)
                .setState(args.isPlaying() ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED,
                        (long) (args.getPositionSecs() * 1000), args.isPlaying() ? 1f : 0f)
                .build());
        // Activated on each show; only the no-track branch of updatePlayback deactivates it.
        this.session.setActive(true);
        // From API 26 the builder needs the channel created in the constructor.
        Notification.Builder notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this.activity, CHANNEL_ID)
                : new Notification.Builder(this.activity);
        notification.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(args.getTitle())
                .setContentText(args.getArtist())
                .setLargeIcon(this.coverBitmap)
                .setStyle(new Notification.MediaStyle().setMediaSession(this.session.getSessionToken()));
        // The same id each time, so every show replaces the one notification instead of adding
        // another.
        this.notificationManager.notify(NOTIFICATION_ID, notification.build());
    }

    /**
     * Daemon threads named mediasession-cover do not keep the process alive while a load is
     * pending.
     */
    public static final Thread c(Runnable runnable) {
        Thread thread = new Thread(runnable, "mediasession-cover");
        thread.setDaemon(true);
        return thread;
    }

    /**
     * Reads cover when it runs, not when queued, so after two quick changes both loads fetch the
     * newest cover.
     */
    public static final void d(MediasessionPlugin plugin) {
        plugin.coverBitmap = CoverLoader.INSTANCE.load(plugin.cover);
        plugin.mainHandler.post(new PluginTask(plugin, 1));
    }

    /**
     * Redraws only while the latest update still has a track, so a load that finishes after
     * hasTrack:false does not bring the notification back.
     */
    public static final void f(MediasessionPlugin plugin) {
        if (plugin.args.getHasTrack()) {
            plugin.show();
        }
    }
}
