// Stand-in helper (stream copy), handed on to kotlin-stdlib.
package T1;

import java.io.InputStream;
import java.io.OutputStream;

import kotlin.io.ByteStreamsKt;

public final class a_2 {
    public static long g(InputStream in, OutputStream out) {
        return ByteStreamsKt.copyTo(in, out, 8192);
    }
}
