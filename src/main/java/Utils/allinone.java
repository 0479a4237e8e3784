package Utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.apache.commons.lang3.StringEscapeUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: clipboard, regex, app launch and file type checks.
 */
public class allinone {

    public static float convertPixelsToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** A file name that does not repeat: the time in milliseconds and a random number. */
    public static String getRandomName() {
        return System.currentTimeMillis() + "_" + new Random().nextInt(100000);
    }

    /** The clipboard's text, or "" when it holds none. */
    public static String pasteText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
        return text == null ? "" : text.toString();
    }

    public static void CopyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** Group 1 of the first match, or "" when nothing matches. */
    public static String getRegexBack(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() && matcher.group(1) != null ? matcher.group(1) : "";
    }

    /** Group 1 of every match. */
    public static ArrayList<String> getRegexBackArray(String text, String regex) {
        ArrayList<String> list = new ArrayList<String>();
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            list.add(matcher.group(1));
        }
        return list;
    }

    /** Opens the package's app, or its store page when it is not installed. */
    public static void runApp(String packageName, Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isImage(String path) {
        return path.toLowerCase(Locale.US).matches(".+\\.(jpe?g|png|gif|webp|bmp)$");
    }

    public static boolean isVideo(String path) {
        return path.toLowerCase(Locale.US).matches(".+\\.(mp4|3gp|webm|mkv|mov)$");
    }

    /** HTML and XML character entities (&amp;amp;, &amp;#39;, &amp;#x2F; ...) to their characters. */
    public static String xmlCharacterConverter(String text) {
        return StringEscapeUtils.unescapeHtml4(text);
    }
}
