// Stand-in helper (file read), handed on to kotlin-stdlib.
package w0;

import java.io.File;

import kotlin.io.FilesKt;

public final class V_2 {
    public static byte[] r(File file) {
        return FilesKt.readBytes(file);
    }
}
