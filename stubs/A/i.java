// Stand-in helper (permission check), handed on to Android.
package A;

import android.content.Context;
import android.os.Process;

public final class i {
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
