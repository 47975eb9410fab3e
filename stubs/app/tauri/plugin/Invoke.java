// Stand-in for Tauri's command call: called members only.
package app.tauri.plugin;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.function.BiConsumer;

public class Invoke {
    public final String c;
    public final Args d = new Args();
    private final BiConsumer<JSObject, String> answer;

    public Invoke(String c, BiConsumer<JSObject, String> answer) {
        this.c = c;
        this.answer = answer;
    }

    /**
     * Hands the data to the test's callback with a null message, whereas Tauri's runtime sends it
     * back to the webview.
     */
    public void d(JSObject data) {
        answer.accept(data, null);
    }

    public void b(String message) {
        answer.accept(null, message);
    }

    // JSON keys match the @InvokeArg class's field names.
    public static final class Args extends ObjectMapper {
        Args() {
            setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
        }

        public <T> T g(Class<T> type, String json) {
            try {
                return readValue(json, type);
            } catch (Exception e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
    }
}
