// Stand-in for the device's media provider (authority "media"): one MediaStore.Audio.Media row per file of a folder.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaProvider extends ContentProvider {
    private final SQLiteDatabase db = SQLiteDatabase.create(null);
    private final List<File> tracks = new ArrayList<>();

    @Override
    public boolean onCreate() {
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _display_name TEXT, _size INTEGER,"
                + " date_modified INTEGER, is_music INTEGER)");
        return true;
    }

    public void scan(File dir, int music) {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, file.getName().matches("Ringtones|Notifications|Alarms") ? 0 : music);
                continue;
            }
            tracks.add(file);
            ContentValues row = new ContentValues();
            row.put("_id", tracks.size());
            row.put("_display_name", file.getName());
            row.put("_size", file.length());
            row.put("date_modified", file.lastModified() / 1000);
            row.put("is_music", music);
            db.insert("audio", null, row);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Every uri queries the one audio table, unlike Android's provider, which picks its table
        // from the uri.
        return db.query("audio", projection, selection, args, null, null, order);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File track = tracks.get((int) ContentUris.parseId(uri) - 1);
        return ParcelFileDescriptor.open(track, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public String getType(Uri uri) { return null; }
    /**
     * Inserts, deletes, updates and type lookups do nothing here and return null or 0, unlike
     * Android's provider.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
