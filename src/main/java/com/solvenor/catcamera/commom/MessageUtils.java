/*
 * Shows a short Toast with the given text, using the given context.
 */
package com.solvenor.catcamera.commom;

import android.content.Context;
import android.widget.Toast;

public class MessageUtils {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
