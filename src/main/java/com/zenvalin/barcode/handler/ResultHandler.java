/*
 * Static helpers that the barcode actions use to start the intents they build. launchIntent flags
 * the intent to be cleared when its task is reset, starts it, and turns an
 * ActivityNotFoundException into an alert showing msg_intent_failed; a null intent does nothing.
 * putExtra adds a string extra only when it is non-null and non-empty.
 */
package com.zenvalin.barcode.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.zenvalin.barcodelib.R;

/**
 * Helper to launch the intents built for barcode results
 *
 */
class ResultHandler {

    /**
     * The private constructor keeps this helper class from being instantiated.
     */
    private ResultHandler() {
    }

    public static void launchIntent(Activity activity, Intent intent) {
        try {
            rawLaunchIntent(activity, intent);
        } catch (ActivityNotFoundException ignored) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Barcode Wallet");
            builder.setMessage(R.string.msg_intent_failed);
            builder.setPositiveButton("ok", null);
            builder.show();
        }
    }

    /**
     * Launch a specific intent
     *
     * @param intent Intent
     */
    private static void rawLaunchIntent(Activity activity, Intent intent) {
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            activity.startActivity(intent);
        }
    }

    public static void putExtra(Intent intent, String key, String value) {
        if (value != null && !value.isEmpty()) {
            intent.putExtra(key, value);
        }
    }

}
