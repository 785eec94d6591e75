package com.ellarex.tripexpmanager.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.constant.Constants;
import com.ellarex.tripexpmanager.listener.DataFetchListener;
import com.ellarex.tripexpmanager.listener.DialogListener;
import com.ellarex.tripexpmanager.model.ExpDetail;
import com.ellarex.tripexpmanager.model.Person;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * Dates are stored in this form (display format 3), with English month names.
     */
    private static final String DATE_PATTERN_DB = "dd-MMM-yyyy";
    private static final String KEY_RATE_IT_LATER = "rate_it_later";
    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";

    private static long lastUniqueId;

    /**
     * The person's share of the expenses. An expense shared by "all" is split evenly among every
     * person; one shared by a comma-joined list is split among the names in it. Names are compared
     * ignoring case and surrounding spaces. Example: 90 shared by "all" among 3 persons gives each
     * 30; 90 shared by "A,B" gives A and B 45 each and nothing to C.
     */
    public static float getAmount(String name, ArrayList<ExpDetail> expDetails, ArrayList<Person> persons) {
        float amount = 0;
        if (name == null || expDetails == null) {
            return amount;
        }
        for (ExpDetail expDetail : expDetails) {
            String shareBy = expDetail.getShareBy();
            if (shareBy == null) {
                continue;
            }
            if (shareBy.trim().equalsIgnoreCase("all")) {
                if (persons != null && persons.size() > 0) {
                    amount += expDetail.getAmount() / persons.size();
                }
            } else {
                int count = 0;
                boolean isShared = false;
                for (String s : shareBy.split(",")) {
                    if (!s.trim().isEmpty()) {
                        count++;
                        if (s.trim().equalsIgnoreCase(name.trim())) {
                            isShared = true;
                        }
                    }
                }
                if (isShared) {
                    amount += expDetail.getAmount() / count;
                }
            }
        }
        return amount;
    }

    /**
     * Sums deposits of non-admins only, because an admin's deposit is never counted.
     */
    public static float getAllDeposit(ArrayList<Person> persons) {
        float total = 0;
        for (Person person : persons) {
            if (person.getAdmin() == 0) {
                total += person.getDepositAmt();
            }
        }
        Log.d("TripExpManager", "deposit amt: " + total);
        return total;
    }

    /**
     * Up to two decimals without trailing zeros: 12.5 gives "12.5", 10 gives "10", 33.333 gives
     * "33.33".
     */
    public static String formatNumber(float value) {
        double rounded = Math.round(value * 100.0) / 100.0;
        // -0.004 rounds to -0.0, which is shown as "0"
        if (rounded == 0) {
            rounded = 0;
        }
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(rounded);
    }

    /**
     * Rounds half up to the given number of decimals, e.g. round(33.335f, 2) gives 33.34.
     */
    public static double round(float value, int places) {
        return new BigDecimal(Float.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Capitalises the first letter of each word; the other letters are kept as they are. Null
     * gives null.
     */
    public static String formatText(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean isWordStart = true;
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c)) {
                isWordStart = true;
                builder.append(c);
            } else if (isWordStart) {
                builder.append(Character.toUpperCase(c));
                isWordStart = false;
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Display patterns: 1 is dd/MM/yyyy, 2 is MMM dd, yyyy and 3 (also any other value) is the
     * stored dd-MMM-yyyy.
     */
    private static String getDatePattern(int format) {
        switch (format) {
            case Constants.DATE_FORMAT_1:
                return "dd/MM/yyyy";
            case Constants.DATE_FORMAT_2:
                return "MMM dd, yyyy";
            default:
                return DATE_PATTERN_DB;
        }
    }

    /**
     * Turns a stored date into the given display format. Text that does not parse is returned as
     * it is.
     */
    public static String formatDate(String date, int format) {
        return convertDate(date, DATE_PATTERN_DB, getDatePattern(format));
    }

    /**
     * Turns a date shown in the given display format back into the stored form. Text that does not
     * parse is returned as it is.
     */
    public static String formatDateForDataBase(String date, int format) {
        return convertDate(date, getDatePattern(format), DATE_PATTERN_DB);
    }

    private static String convertDate(String date, String fromPattern, String toPattern) {
        try {
            Date d = new SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(date);
            return new SimpleDateFormat(toPattern, Locale.ENGLISH).format(d);
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * Today in the stored form, e.g. "05-Mar-2024".
     */
    public static String getCurrDate() {
        return new SimpleDateFormat(DATE_PATTERN_DB, Locale.ENGLISH).format(new Date());
    }

    /**
     * The given day in the stored form. monthOfYear is zero-based, as DatePicker reports it.
     */
    public static String getCurrDate(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, monthOfYear, dayOfMonth);
        return new SimpleDateFormat(DATE_PATTERN_DB, Locale.ENGLISH).format(calendar.getTime());
    }

    /**
     * The prefix followed by the current time in milliseconds, raised by one when needed so that
     * no two ids of this process are equal and later ids sort after earlier ones.
     */
    public static synchronized String getUniqueId(String prefix) {
        long id = System.currentTimeMillis();
        if (id <= lastUniqueId) {
            id = lastUniqueId + 1;
        }
        lastUniqueId = id;
        return prefix + id;
    }

    public static boolean isPersonAlreadyExist(ArrayList<Person> persons, String name) {
        return isPersonAlreadyExist(persons, name, null);
    }

    /**
     * Names are compared ignoring case and surrounding spaces. The person named exceptName, the
     * one being edited, is left out.
     */
    public static boolean isPersonAlreadyExist(ArrayList<Person> persons, String name, String exceptName) {
        if (persons == null || name == null) {
            return false;
        }
        for (Person person : persons) {
            String personName = person.getName();
            if (personName == null || isSameName(personName, exceptName)) {
                continue;
            }
            if (isSameName(personName, name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCategoryAlreadyExist(ArrayList<String> list, String name) {
        return isCategoryAlreadyExist(list, name, null);
    }

    /**
     * Same rule as isPersonAlreadyExist, for plain names such as categories and places.
     */
    public static boolean isCategoryAlreadyExist(ArrayList<String> list, String name, String exceptName) {
        if (list == null || name == null) {
            return false;
        }
        for (String s : list) {
            if (s == null || isSameName(s, exceptName)) {
                continue;
            }
            if (isSameName(s, name)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSameName(String name1, String name2) {
        return name2 != null && name1.trim().equalsIgnoreCase(name2.trim());
    }

    /**
     * Runs fetchData off the main thread, then doAfterFetchData on the main thread.
     */
    public static void fetchData(Context context, final DataFetchListener dataFetchListener) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                dataFetchListener.fetchData();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                dataFetchListener.doAfterFetchData();
            }
        }.execute();
    }

    /**
     * msg may hold HTML such as <b> tags. A null listener only closes the dialog.
     */
    public static void showYesNoDialog(Context context, String title, String msg, final DialogListener yesListener, final DialogListener noListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(Html.fromHtml(msg));
        builder.setPositiveButton(context.getString(R.string.yes), (dialog, which) -> {
            dialog.dismiss();
            if (yesListener != null)
                yesListener.onButtonClick();
        });
        builder.setNegativeButton(context.getString(R.string.no), (dialog, which) -> {
            dialog.dismiss();
            if (noListener != null)
                noListener.onButtonClick();
        });
        builder.create().show();
    }

    public static void showOkayCancelDialog(Context context, String title, String msg, final DialogListener okListener, final DialogListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", (dialog, which) -> {
            dialog.dismiss();
            if (okListener != null)
                okListener.onButtonClick();
        });
        builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
            if (cancelListener != null)
                cancelListener.onButtonClick();
        });
        builder.create().show();
    }

    public static void showErrorMessage(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    /**
     * "Later" counts up rate_it_later in the settings file; the prompt is shown while that count
     * is below 5. "Rate it" opens the store and sets the count to 5, so it is not asked again.
     */
    public static void showRateItDialog(final Context context) {
        final SharedPreferences sp = context.getSharedPreferences(Constants.SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Rate " + context.getString(R.string.app_name));
        builder.setMessage("If you find this app useful, please take a moment to rate it. Thanks for your support!");
        builder.setPositiveButton("Rate it", (dialog, which) -> {
            sp.edit().putInt(KEY_RATE_IT_LATER, 5).apply();
            dialog.dismiss();
            rateIt(context);
        });
        builder.setNegativeButton("Later", (dialog, which) -> {
            sp.edit().putInt(KEY_RATE_IT_LATER, sp.getInt(KEY_RATE_IT_LATER, 0) + 1).apply();
            dialog.dismiss();
        });
        builder.create().show();
    }

    /**
     * The file of that name in the app's external files folder, or null when it does not exist.
     */
    public static File getImageFile(String name, Context context) {
        File file = new File(context.getExternalFilesDir(null), name);
        if (file.exists()) {
            return file;
        }
        return null;
    }

    /**
     * "file://" plus the path of the trip's image, or "" when the trip has none.
     */
    public static String getImageFileUrl(String tripId, Context context) {
        File file = getImageFile(tripId, context);
        if (file == null) {
            return "";
        }
        return "file://" + file.getAbsolutePath();
    }

    /**
     * Writes the bitmap as a JPEG into the app's external files folder, replacing a file of the
     * same name.
     */
    public static void saveImage(Context context, String name, Bitmap bitmap) {
        File file = new File(context.getExternalFilesDir(null), name);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } catch (IOException e) {
            Crashlytics.logException(e);
        } finally {
            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
            }
        }
    }

    public static void deleteImage(Context context, String name) {
        File file = new File(context.getExternalFilesDir(null), name);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The file system path of a "file" Uri or, for a content Uri, its _data column. Null when
     * neither gives one.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * The currency code of the device locale, e.g. "USD". A locale without a currency, or with
     * one missing from CurrencyID, gives the code at index 0.
     */
    public static String getLocale(Context context) {
        String code = null;
        try {
            code = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CurrencyID.getCurrencyCode(CurrencyID.getCurrencyIndex(code));
    }

    /**
     * A round image with the name's first letter, coloured from the name.
     */
    public static TextDrawable getTextImage(String name) {
        String letter = "";
        if (name != null && !name.trim().isEmpty()) {
            letter = name.trim().substring(0, 1).toUpperCase(Locale.ENGLISH);
        }
        return TextDrawable.builder().buildRound(letter, ColorGenerator.MATERIAL.getColor(name));
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The view's bounds on screen, or null for a null view.
     */
    public static Rect locateView(View view) {
        if (view == null) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
            return "";
        }
    }

    /**
     * Samsung devices on Android 5.0 and 5.1 crash in the material date picker dialog.
     */
    public static boolean isBrokenSamsungDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("samsung")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * An adaptive banner as wide as the ad's container, or as the screen while the container has
     * no width yet.
     */
    public static AdSize getAdSize(Activity activity, AdView adView) {
        DisplayMetrics outMetrics = activity.getResources().getDisplayMetrics();
        float widthPixels = 0;
        if (adView.getParent() instanceof View) {
            widthPixels = ((View) adView.getParent()).getWidth();
        }
        if (widthPixels == 0) {
            widthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public static void showFileChooser(Activity activity, int requestCode) {
        Intent target = new Intent(Intent.ACTION_GET_CONTENT);
        target.setType("*/*");
        target.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        Intent intent = Intent.createChooser(target, activity.getString(R.string.select_a_file_to_import));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Crashlytics.logException(e);
            Toast.makeText(activity, activity.getString(R.string.msg_install_file_manager), Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendFeedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " Feedback");
        context.startActivity(Intent.createChooser(intent, "Send feedback"));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "Manage your trip expenses with " + context.getString(R.string.app_name) + ": "
                + PLAY_STORE_URL + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Opens the store app on this app's page, or the store web page when no store app is there.
     */
    public static void rateIt(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_URL + context.getPackageName())));
        }
    }
}
