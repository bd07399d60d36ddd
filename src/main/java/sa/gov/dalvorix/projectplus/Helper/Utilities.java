package sa.gov.dalvorix.projectplus.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sa.gov.dalvorix.projectplus.BaseApplication;

/**
 * Dates, text, sizes and small UI helpers shared by the models and screens.
 */
public class Utilities {

    // The server's dates: "/Date(1704056400000)/" or "/Date(1704056400000+0300)/", milliseconds
    // since 1970 UTC; the offset only says where they were written.
    private static final Pattern JSON_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    public static boolean isArabic() {
        return Locale.getDefault().getLanguage().equals("ar");
    }

    /**
     * Epoch milliseconds of a server date, or 0 when there is none.
     */
    public static long convertJsonDate(String jsonDate) {
        if (jsonDate == null)
            return 0;
        Matcher matcher = JSON_DATE.matcher(jsonDate);
        return matcher.find() ? Long.parseLong(matcher.group(1)) : 0;
    }

    public static String getDate(long milliSeconds) {
        return getDate(milliSeconds, "dd/MM/yyyy");
    }

    public static String getDate(long milliSeconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(milliSeconds));
    }

    /**
     * The text before the last occurrence of the symbol, e.g. "1500.75" and "." give "1500"; the
     * whole text when the symbol is not in it.
     */
    public static String trimAfterLastOccurrenceOfSymbol(String text, String symbol) {
        int index = text.lastIndexOf(symbol);
        return index == -1 ? text : text.substring(0, index);
    }

    public static long getDateForDisplayAgo(String timeStamp) {
        return convertJsonDate(timeStamp);
    }

    /**
     * "5 minutes ago", "2 days ago" and so on, in the context's language.
     */
    public static String getTimeAgo(long time, Context context) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static Spanned fromHtml(String html) {
        if (html == null)
            html = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        return Html.fromHtml(html);
    }

    public static float convertDpToPixel(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return dp * metrics.density;
    }

    public static int getScreenWidthInDPs(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(metrics.widthPixels / metrics.density);
    }

    /**
     * The short name of a month numbered from 1 (January) to 12 (December); 0 is December.
     */
    public static String convertNumberToMonthText(int month) {
        return new DateFormatSymbols(Locale.getDefault()).getShortMonths()[(month + 11) % 12];
    }

    public static void showMessageLong(String message) {
        Toast.makeText(BaseApplication.getInstance(), message, Toast.LENGTH_LONG).show();
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The image as a JPEG, in Base64 without line breaks.
     */
    public static String convertImageToBase64(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Replaces Arabic-Indic digits (as an Arabic date shows them) with 0-9.
     */
    public static String arabicToDecimal(String number) {
        char[] chars = number.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '\u0660' && chars[i] <= '\u0669')
                chars[i] = (char) ('0' + chars[i] - '\u0660');
            else if (chars[i] >= '\u06f0' && chars[i] <= '\u06f9')
                chars[i] = (char) ('0' + chars[i] - '\u06f0');
        }
        return new String(chars);
    }

    public static Date getDateChat(long milliSeconds) {
        return new Date(milliSeconds);
    }
}
