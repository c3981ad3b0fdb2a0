/*
 * Holds one process-wide debug flag that starts false and that any code may set.
 */
package us.renbenix.april.appbase;

public class AppConfig {
    public static boolean debugMode = false;
}
