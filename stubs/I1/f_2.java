// Stand-in helper (null checks), handed on to kotlin-stdlib.
package I1;

import kotlin.jvm.internal.Intrinsics;

public final class f_2 {
    public static void e(String name, Object value) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void d(String name, Object value) {
        Intrinsics.checkNotNullExpressionValue(value, name);
    }

    public static void g(String name) {
        Intrinsics.throwUninitializedPropertyAccessException(name);
    }
}
