package Utils;

import android.net.Uri;

/**
 * Link helpers: the link inside a shared or typed text, and a file extension from a link.
 */
public class webtools {

    /** The first http or https link in the text, or "" when there is none. */
    public static String builderURL(String text) {
        return allinone.getRegexBack(text, "(https?://[^\\s\"'<>]+)");
    }

    /** The extension of the link's path with its dot, such as ".jpg" or ".mp4", or "" when it has none. */
    public static String getExtensionFromUrl(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        if (path == null || path.lastIndexOf('.') < 0) {
            return "";
        }
        return path.substring(path.lastIndexOf('.')).toLowerCase();
    }
}
