// The host example: plays Tauri's Android runtime under Robolectric (see README).
package com.torreza.app;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.session.MediaSession;
import android.os.Looper;

import app.tauri.plugin.Invoke;
import app.tauri.plugin.Plugin;

import com.android.providers.media.MediaProvider;
import com.torreza.app.mediasession.MediasessionPlugin;
import com.torreza.app.mediastore.MediastorePlugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs as a test of its own, using the storage and invokes system properties, or as the helper
 * that drives both plugins for PluginJobsTest. Each command and result is printed into out, and
 * run returns the last line.
 */
@RunWith(RobolectricTestRunner.class)
public class TauriHostExample {
    /**
     * Every printed line in order; run returns the last one, so a command's result must be printed
     * after its echo.
     */
    public final List<String> out = new ArrayList<>();
    public Activity activity;
    public MediastorePlugin mediastore;
    public MediasessionPlugin mediasession;
    public MediaSession session;

    /**
     * Scans the folder named by the storage property, then runs each non-blank line of the invokes
     * file; both properties must be set.
     */
    @Test
    public void start() throws Exception {
        start(new File(System.getProperty("storage")));
        for (String line : Files.readAllLines(Path.of(System.getProperty("invokes")))) {
            if (!line.isBlank()) {
                run(line);
            }
        }
    }

    public void start(File storage) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers the provider stub under authority media and indexes the storage folder with
        // the music flag set to 1.
        Robolectric.setupContentProvider(MediaProvider.class, "media").scan(storage, 1);
        mediastore = new MediastorePlugin(activity);
        mediasession = new MediasessionPlugin(activity);
        // The private session, read by reflection so that press and the tests can reach its
        // callback stub and state.
        session = ReflectionHelpers.getField(mediasession, "session");
        // Both plugins print events as "event <name> <json>", e.g. event action {"action":"play"}.
        mediastore.events = mediasession.events = (event, data) -> print("event " + event + " " + data);
    }

    public String run(String line) throws Exception {
        print("> " + line);
        // At most three parts, so the JSON keeps its spaces: "mediastore syncLibrary {...}" gives
        // plugin, command and JSON.
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "grant":
                shadowOf(activity.getApplication()).grantPermissions(words[1]);
                break;
            case "press":
                // "press play" becomes onPlay, called on the session's binder stub as if from
                // system UI, with pid and uid 0.
                String control = "on" + Character.toUpperCase(words[1].charAt(0)) + words[1].substring(1);
                ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(session, "mCbStub"), control,
                        from(String.class, "com.android.systemui"), from(int.class, 0), from(int.class, 0));
                break;
            case "record":
                AudioManager audio = activity.getSystemService(AudioManager.class);
                // One active mic recording by another package; true makes the shadow notify
                // registered callbacks.
                shadowOf(audio).setActiveRecordingConfigurations(List.of(shadowOf(audio)
                        .createActiveRecordingConfiguration(1, MediaRecorder.AudioSource.MIC, "com.other.recorder")), true);
                break;
            default:
                // Any first word other than mediastore goes to mediasession.
                Plugin plugin = words[0].equals("mediastore") ? mediastore : mediasession;
                print(call(plugin, words[1], words.length > 2 ? words[2] : "{}"));
                if (plugin == mediasession) {
                    ((ExecutorService) ReflectionHelpers.getField(plugin, "executor")).submit(() -> {}).get();
                    shadowOf(Looper.getMainLooper()).idle();
                    printNotification();
                }
        }
        // Runs posted main-thread work, such as events from the recording callback, before the
        // last line is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return out.get(out.size() - 1);
    }

    /**
     * Finds the command by name with an Invoke parameter and waits up to 30 s; a null message
     * means resolve, anything else means reject.
     */
    private String call(Plugin plugin, String command, String json) throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        try {
            plugin.getClass().getMethod(command, Invoke.class).invoke(plugin, new Invoke(json, (data, message) ->
                    answer.complete(message == null ? "resolve " + data : "reject " + message)));
        } catch (InvocationTargetException e) {
            // An exception thrown by the command becomes a reject carrying its cause's message.
            return "reject " + e.getCause().getMessage();
        }
        return answer.get(30, TimeUnit.SECONDS);
    }

    // The large icon is the framework's downscaled copy of the plug-in's cover.
    private void printNotification() {
        // Only the first notification is described; with none, "notification none" is printed.
        List<Notification> shown = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        if (shown.isEmpty()) {
            print("notification none");
            return;
        }
        Notification notification = shown.get(0);
        // The printed size is that of coverBitmap; getLargeIcon only decides between a size and
        // "none".
        Bitmap art = ReflectionHelpers.getField(mediasession, "coverBitmap");
        print("notification " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " | cover "
                + (notification.getLargeIcon() == null ? "none" : art.getWidth() + "x" + art.getHeight()));
    }

    private void print(String line) {
        out.add(line);
        System.out.println(line);
    }
}
