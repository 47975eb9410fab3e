/*
 * Copies device music from the MediaStore into a destination folder and answers permission
 * queries. The permission commands pick their permission by SDK level, and a request is routed
 * back through permissionCallback, which repeats the check so both commands answer with the same {
 * granted } shape. syncLibrary reads its arguments and starts a thread with an m_2 task; the
 * static b forwards to syncLibraryTask, which runs doSync and passes its result to invoke.d, or an
 * error message to invoke.b. doSync copies one row at a time, records every kept file name, then
 * deletes everything else in the folder.
 */
package com.torreza.app.mediastore;

import A.i;

import I1.f_2;

import T1.a_2;

import U.m_2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import app.tauri.annotation.Command;
import app.tauri.annotation.Permission;
import app.tauri.annotation.PermissionCallback;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.regex.Pattern;

import org.json.JSONArray;

// Plugin Tauri MediaStore. Il comando `syncLibrary(args)` copia i brani
// musicali del MediaStore in destDir via ContentResolver, salta quelli già
// presenti con la stessa dimensione, rimuove gli orfani e restituisce la
// lista { id, path, size, mtime }. Il permesso è gestito via alias
// ("audioModern" API33+ / "audioLegacy" API<33).
@TauriPlugin(
    permissions = {
        @Permission(
            alias = "audioModern",
            strings = {"android.permission.READ_MEDIA_AUDIO"}
        ),
        @Permission(
            alias = "audioLegacy",
            strings = {"android.permission.READ_EXTERNAL_STORAGE"}
        )
    }
)
public final class MediastorePlugin extends Plugin {
    // Held for the permission check and for getContentResolver in doSync.
    private final Activity activity;

    public MediastorePlugin(Activity activity) {
        super(activity);
        f_2.e("activity", activity);
        this.activity = activity;
        // Called during construction, after the activity field is assigned.
        nativeInitAudioContext(activity);
    }

    private final native void nativeInitAudioContext(Activity activity);

    // The alias and the permission string must stay in step: on API 33 (TIRAMISU) and above both
    // give the modern permission, below it both give the legacy one. The alias values must match
    // the @Permission aliases declared on the class.
    private final String audioAlias() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "audioModern" : "audioLegacy";
    }

    private final String audioPermissionString() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? "android.permission.READ_MEDIA_AUDIO"
            : "android.permission.READ_EXTERNAL_STORAGE";
    }

    // Controlla se il permesso audio è concesso e restituisce { granted }.
    @Command
    public final void checkPermission(Invoke invoke) {
        f_2.e("invoke", invoke);
        // Any result other than PERMISSION_GRANTED gives false.
        boolean granted =
            i.a(this.activity, audioPermissionString()) == PackageManager.PERMISSION_GRANTED;
        JSObject obj = new JSObject();
        obj.put("granted", granted);
        invoke.d(obj);
    }

    // Richiede il permesso audio; l'esito viene verificato da permissionCallback.
    @Command
    public final void requestPermission(Invoke invoke) {
        f_2.e("invoke", invoke);
        // The string must match the name of the @PermissionCallback method below; renaming that
        // method without changing this string breaks the link.
        requestPermissionForAlias(audioAlias(), invoke, "permissionCallback");
    }

    @PermissionCallback
    private final void permissionCallback(Invoke invoke) {
        checkPermission(invoke);
    }

    // Espone syncLibrary(destDir) -> { files: [{ id, path, size, mtime }] }.
    // Eseguito su un thread separato.
    @Command
    public final void syncLibrary(Invoke invoke) {
        f_2.e("invoke", invoke);
        // Arguments are read on the calling thread, before the background thread is started.
        SyncLibraryArgs args = invoke.d.g(SyncLibraryArgs.class, invoke.c);
        // Each call starts a new Thread, and this method returns as soon as it is started.
        new Thread(new m_2(this, args, invoke, 3)).start();
    }

    // Punto d'ingresso del task avviato da syncLibrary.
    public static void b(MediastorePlugin plugin, SyncLibraryArgs args, Invoke invoke) {
        syncLibraryTask(plugin, args, invoke);
    }

    private static final void syncLibraryTask(
        MediastorePlugin this$0,
        SyncLibraryArgs args,
        Invoke invoke
    ) {
        f_2.e("this$0", this$0);
        f_2.e("$args", args);
        f_2.e("$invoke", invoke);
        try {
            // getDestDir throws if destDir was never set, and that exception lands in the catch
            // below like any sync failure.
            invoke.d(this$0.doSync(args.getDestDir()));
        } catch (Exception e) {
            String message = e.getMessage();
            // Some exceptions carry no message, so a fixed text is sent instead of null.
            invoke.b(message != null ? message : "sync della libreria fallita");
        }
    }

    private final JSObject doSync(String destDir) throws IOException {
        File destDirFile = new File(destDir);
        // The result of mkdirs is not checked; if the folder is missing, each copy fails in the
        // per-file catch, and listFiles returns null, so cleanup is skipped.
        destDirFile.mkdirs();

        ContentResolver contentResolver = this.activity.getContentResolver();
        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DATE_MODIFIED
        };
        // Only rows the MediaStore marks as music are read.
        String selection = "is_music != 0";
        JSONArray files = new JSONArray();
        HashSet<String> keptFileNames = new HashSet<>();

        Cursor cursor = contentResolver.query(collection, projection, selection, null, null);
        if (cursor != null) {
            try {
                int idCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                int nameCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                int sizeCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
                int mtimeCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idCol);
                    String rawName = cursor.getString(nameCol);
                    // Example: id 42 with no display name gives rawName "42.mp3" and the file name
                    // "42_42.mp3".
                    if (rawName == null) rawName = id + ".mp3";
                    long size = cursor.getLong(sizeCol);
                    long mtime = cursor.getLong(mtimeCol);

                    String safeName = sanitizeFileName(rawName);
                    // The id prefix keeps names unique when two tracks share a display name: ids 5
                    // and 9 named "song.mp3" become "5_song.mp3" and "9_song.mp3".
                    String fileName = id + "_" + safeName;
                    File destFile = new File(destDirFile, fileName);
                    // The name is recorded before the copy so an existing file is kept; it is
                    // removed again only if the copy throws.
                    keptFileNames.add(fileName);

                    // Se esiste già un file con la stessa dimensione salta la ri-copia.
                    boolean needCopy = !destFile.exists() || destFile.length() != size;
                    if (needCopy) {
                        Uri fileUri = ContentUris.withAppendedId(collection, id);
                        try {
                            InputStream input = contentResolver.openInputStream(fileUri);
                            // If the resolver gives no stream, nothing is written, but the entry
                            // is still listed and its name kept.
                            if (input != null) {
                                try {
                                    FileOutputStream output = new FileOutputStream(destFile);
                                    try {
                                        a_2.g(input, output);
                                    } finally {
                                        output.close();
                                    }
                                } finally {
                                    input.close();
                                }
                            }
                        } catch (Exception e) {
                            // Un file illeggibile non blocca l'intera libreria:
                            // viene escluso e il suo file parziale rimosso come orfano.
                            keptFileNames.remove(fileName);
                            // Skipping here also leaves the track out of the returned list.
                            continue;
                        }
                    }

                    JSObject entry = new JSObject();
                    entry.put("id", String.valueOf(id));
                    entry.put("path", destFile.getAbsolutePath());
                    // The reported size is the MediaStore value, not the length of the copied
                    // file.
                    entry.put("size", size);
                    // DATE_MODIFIED is passed through as stored in the MediaStore, in seconds.
                    entry.put("mtime", mtime);
                    files.put(entry);
                }
            } finally {
                cursor.close();
            }
        } else {
            // When the query yields no cursor the method throws before the cleanup pass, so
            // nothing in destDir is deleted.
            throw new IOException("MediaStore non disponibile");
        }

        // Rimuove da destDir i file che non corrispondono a nessun brano mantenuto.
        File[] existing = destDirFile.listFiles();
        if (existing != null) {
            for (File file : existing) {
                if (!keptFileNames.contains(file.getName())) {
                    file.delete();
                }
            }
        }

        JSObject ret = new JSObject();
        ret.put("files", files);
        return ret;
    }

    /**
     * Sostituisce con '_' i caratteri non sicuri per un nome file, mantenendo
     * lettere, cifre, spazi, trattini, punti e underscore.
     */
    private final String sanitizeFileName(String input) {
        // Example: "Canción #1.mp3" becomes "Canci_n _1.mp3", because "ó" and "#" are outside the
        // allowed set.
        Pattern compile = Pattern.compile("[^A-Za-z0-9._\\- ]");
        f_2.d("compile(...)", compile);
        f_2.e("input", input);
        String replaceAll = compile.matcher(input).replaceAll("_");
        f_2.d("replaceAll(...)", replaceAll);
        return replaceAll;
    }

}
