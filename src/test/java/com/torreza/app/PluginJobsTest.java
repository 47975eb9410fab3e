/*
 * Robolectric tests that drive both plugins through TauriHostExample's text commands and compare
 * the last line it printed. They check permission answers across SDK levels, library sync from the
 * stub provider into a destination folder, and playback shown in the session and the notification.
 * They also cover cover art from a file or a local HTTP server being scaled, and system buttons
 * and recordings reaching the frontend as action events.
 */
package com.torreza.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.session.PlaybackState;
import android.os.Build;

import com.sun.net.httpserver.HttpServer;
import com.torreza.app.mediasession.CoverLoader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {
    /**
     * New for each test; write and image put files below it and start scans it.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    final TauriHostExample host = new TauriHostExample();

    /**
     * Creates parent folders first so nested paths work, and returns the file for later reads or
     * deletion.
     */
    File write(String path, String text) throws Exception {
        File file = new File(dir.getRoot(), path);
        file.getParentFile().mkdirs();
        return Files.writeString(file.toPath(), text).toFile();
    }

    /**
     * Track T by A at 1.5 s; cover is put into the JSON unescaped, so it must hold no quotes.
     * Returns the notification summary line.
     */
    String play(boolean playing, String cover) throws Exception {
        return host.run("mediasession updatePlayback {\"hasTrack\":true,\"isPlaying\":" + playing
                + ",\"title\":\"T\",\"artist\":\"A\",\"positionSecs\":1.5,\"cover\":\"" + cover + "\"}");
    }

    /**
     * A blank PNG of the given size, whose path serves as a cover.
     */
    String image(int width, int height) throws Exception {
        File file = dir.newFile();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    @Test
    public void permissionOfTheSdkLevel() throws Exception {
        host.start(dir.getRoot());
        // Before any grant the check reports false.
        assertEquals("resolve {\"granted\":false}", host.run("mediastore checkPermission"));
        host.run("grant android.permission.READ_MEDIA_AUDIO");
        assertEquals("resolve {\"granted\":true}", host.run("mediastore requestPermission"));
        // At SDK 32 the request is for READ_EXTERNAL_STORAGE, which was never granted, so the
        // answer turns false although READ_MEDIA_AUDIO was granted.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        assertEquals("resolve {\"granted\":false}", host.run("mediastore requestPermission"));
        assertArrayEquals(new String[] {"android.permission.READ_EXTERNAL_STORAGE"},
                shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void syncCopiesTheMusic() throws Exception {
        // Becomes 1_a_b.mp3 at the destination: id prefix, with '?' replaced by '_'.
        write("storage/Music/a?b.mp3", "abc");
        write("storage/Music/b.mp3", "new");
        File unreadable = write("storage/Music/c.mp3", "c");
        // Under Ringtones the stub marks it as not music, and it is missing from the result.
        write("storage/Ringtones/ring.ogg", "r");
        // Same size as the new b.mp3 (3 bytes), so sync leaves its old content in place.
        File sameSize = write("dest/2_b.mp3", "old");
        // Not in the library, so it is gone from dest afterwards.
        write("dest/stale.mp3", "s");
        File dest = sameSize.getParentFile();
        String sync = "mediastore syncLibrary {\"destDir\":\"" + dest + "\"}";
        host.start(new File(dir.getRoot(), "storage"));
        // Deleted after the scan, so the provider still lists it but cannot open it, and the
        // result leaves it out.
        unreadable.delete();
        assertTrue(host.run(sync).matches("resolve \\{\"files\":"
                + "\\[\\{\"id\":\"1\",\"path\":\".*1_a_b.mp3\",\"size\":3,\"mtime\":\\d+},\\{\"id\":\"2\",[^{]*}]}"));
        assertEquals("abc", Files.readString(new File(dest, "1_a_b.mp3").toPath()));
        assertEquals("old", Files.readString(sameSize.toPath()));
        // Drops the registered provider, so the next sync is rejected.
        ShadowContentResolver.reset();
        assertEquals("reject MediaStore non disponibile", host.run(sync));
        // The rejected sync leaves the folder as the first sync left it.
        assertEquals(Set.of("1_a_b.mp3", "2_b.mp3"), Set.of(dest.list()));
        // Without destDir, the lateinit check throws, and its message becomes the rejection.
        assertEquals("reject lateinit property destDir has not been initialized", host.run("mediastore syncLibrary {}"));
    }

    @Test
    public void updatePlaybackShowsTheTrack() throws Exception {
        host.start(dir.getRoot());
        // An empty cover still differs from the initial null but loads nothing, so there is no
        // large icon.
        assertEquals("notification T | A | cover none", play(false, ""));
        PlaybackState state = ReflectionHelpers.getField(host.session, "mPlaybackState");
        assertEquals(PlaybackState.STATE_PAUSED, state.getState());
        // 1.5 s in the arguments becomes 1500 ms.
        assertEquals(1500, state.getPosition());
        assertEquals("notification none", host.run("mediasession updatePlayback {\"hasTrack\":false}"));
        assertTrue(!host.session.isActive());
    }

    @Test
    public void coverFromFileOrHttpIsScaled() throws Exception {
        // Port 0 lets the system choose a free port, read back below for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // 1100x600 comes out as 275x150 from both the file and the HTTP source, a quarter of each
        // side.
        String png = image(1100, 600);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            Files.copy(Path.of(png), exchange.getResponseBody());
            exchange.close();
        });
        server.start();
        host.start(dir.getRoot());
        assertEquals("notification T | A | cover 275x150", play(true, png));
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        assertEquals("notification T | A | cover 275x150", play(true, url));
        // Stopped here so the later direct load of the URL fails and gives null.
        server.stop(0);
        assertEquals("notification T | A | cover none", play(true, "/missing.png"));
        // A 512-wide image keeps its width of 512.
        assertEquals(512, CoverLoader.INSTANCE.load(image(512, 100)).getWidth());
        assertNull(CoverLoader.INSTANCE.load(url));
    }

    @Test
    public void systemControlsAndRecordingReachTheFrontend() throws Exception {
        host.start(dir.getRoot());
        for (String control : new String[] {"play", "pause", "next", "previous"}) {
            // Each press calls the session's callback stub as system UI would and yields an action
            // with the same name.
            assertEquals("event action {\"action\":\"" + control + "\"}", host.run("press " + control));
        }
        play(false, "");
        // While paused, the recording prints nothing after the command's echo.
        assertEquals("> record", host.run("record"));
        play(true, "");
        // While playing, the same recording yields a pause action.
        assertEquals("event action {\"action\":\"pause\"}", host.run("record"));
    }
}
