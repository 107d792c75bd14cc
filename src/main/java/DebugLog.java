/**
 * Prints exception messages and stack traces only while the static enabled flag is true.
 */
final class DebugLog {

    public static boolean enabled = false;

    public static void logException(String msg, Exception e) {
        if (enabled) {
            System.out.println(msg + ":" + e);
            e.printStackTrace();
        }
    }

}
