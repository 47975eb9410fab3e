// Stand-in for a Tauri runtime annotation.
package app.tauri.annotation;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface TauriPlugin {
    Permission[] permissions() default {};
}
