// Stand-in for Tauri's plug-in base class: called members only.
package app.tauri.plugin;

import android.app.Activity;

import app.tauri.annotation.Permission;
import app.tauri.annotation.TauriPlugin;

import java.lang.reflect.Method;
import java.util.function.BiConsumer;

public abstract class Plugin {
    private final Activity activity;

    public BiConsumer<String, JSObject> events = (event, data) -> {};

    public Plugin(Activity activity) {
        this.activity = activity;
    }

    public void trigger(String event, JSObject data) {
        events.accept(event, data);
    }

    public void requestPermissionForAlias(String alias, Invoke invoke, String callbackName) {
        for (Permission permission : getClass().getAnnotation(TauriPlugin.class).permissions()) {
            if (permission.alias().equals(alias)) {
                activity.requestPermissions(permission.strings(), 0);
            }
        }
        // The callback runs at once, whereas Tauri's runtime calls it only after the user answers
        // the permission request.
        try {
            Method callback = getClass().getDeclaredMethod(callbackName, Invoke.class);
            callback.setAccessible(true);
            callback.invoke(this, invoke);
        } catch (ReflectiveOperationException e) {
            invoke.b(e.toString());
        }
    }
}
