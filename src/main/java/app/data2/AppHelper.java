package app.data2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;

public class AppHelper {

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public static boolean isAndroid13OrLater() {
        // True on API 33 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    @RequiresApi(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public static boolean isAndroid14OrLater() {
        // True on API 34 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    /**
     * Stores -1 under RATE before leaving the app, then opens the store listing.
     */
    public static void rateApp(Activity activity) {
        //Setting the rate variable to -1
        AppPreferences.setRate(-1);

        //Getting the app package name to
        //redirect the user to google play
        String appPackageName = "com.example.photoeditor";

        //If the google play application is installed then
        //opening the application page from the app
        //otherwise we will open the application page from the browser
        String url = "market://details?id=" + appPackageName;
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // NO_HISTORY keeps the store page off the back stack. NEW_DOCUMENT together with
        // MULTIPLE_TASK opens it in a task of its own.
        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            // A market URI is handled only by a store app. Without one this throws
            // ActivityNotFoundException, and the web page is opened instead.
            activity.startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://play.google.com/store/apps/details?id="
                            + appPackageName)));
        }
    }
}
