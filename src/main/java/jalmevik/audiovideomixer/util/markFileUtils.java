package jalmevik.audiovideomixer.util;

public class markFileUtils {
    /** The title font's path under the app's assets. */
    public static final String appFontTitle = "fonts/DejaVuSans.ttf";
}
