package com.zenvalin.barcode;

import android.app.Activity;
import android.widget.Toast;

import com.zenvalin.barcodelib.R;

/**
 * An action on a barcode result. The hosting activity asks for the listed permissions first and
 * then calls action.
 */
public abstract class BarcodeAction {

    private final String[] permission;

    /**
     * A null array means the action needs no permission.
     */
    public BarcodeAction(String[] permission) {
        this.permission = permission;
    }

    public String[] getPermission() {
        return permission;
    }

    public abstract void action(Activity activity);

    /**
     * May be called from a worker thread; the toast is posted to the UI thread.
     */
    protected void showDone(Activity activity, int resId) {
        showInfo(activity, R.string.action_done, resId);
    }

    protected void showFailed(Activity activity, int resId) {
        showInfo(activity, R.string.action_failed, resId);
    }

    private static void showInfo(final Activity activity, final int formatId, final int resId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, activity.getString(formatId, activity.getString(resId)), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
