/*
 * Runnable that holds a MediastorePlugin, its sync arguments and an Invoke, and on run switches on
 * kind: kind 3 passes all three to the static MediastorePlugin.b, and any other kind returns at
 * once.
 */
package U;

import app.tauri.plugin.Invoke;

import com.torreza.app.mediastore.MediastorePlugin;
import com.torreza.app.mediastore.SyncLibraryArgs;

// Task in background del plugin, scelto in base a kind.
public final class m_2 implements Runnable {
    public final int kind;
    public final MediastorePlugin plugin;
    public final SyncLibraryArgs args;
    public final Invoke invoke;

    public m_2(MediastorePlugin plugin, SyncLibraryArgs args, Invoke invoke, int kind) {
        this.kind = kind;
        this.plugin = plugin;
        this.args = args;
        this.invoke = invoke;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3: MediastorePlugin.b(this.plugin, this.args, this.invoke); return;
        }
    }
}
