/*
 * Holds the destDir argument. getDestDir returns it when set; otherwise it calls f_2.g, and if
 * that returns, `throw null` raises a NullPointerException, so null is never returned.
 */
package com.torreza.app.mediastore;

import I1.f_2;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class SyncLibraryArgs {
    public String destDir;

    public final String getDestDir() {
        String str = this.destDir;
        if (str != null) {
            return str;
        }
        f_2.g("destDir");
        throw null;
    }

    public final void setDestDir(String str) {
        f_2.e("<set-?>", str);
        this.destDir = str;
    }
}
