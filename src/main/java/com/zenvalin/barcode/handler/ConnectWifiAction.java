/*
 * Joins the Wi-Fi network described by a scanned barcode. The WifiManager is fetched from the
 * application context, and if the device has none, a warning is logged and nothing else happens.
 * Otherwise a toast is posted to the UI thread, and the WiFi data is handed to a WifiConfigManager
 * task.
 */
package com.zenvalin.barcode.handler;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zenvalin.barcode.BarcodeAction;
import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public class ConnectWifiAction extends BarcodeAction {

    private final Barcode.WiFi wifi;

    public ConnectWifiAction(Barcode.WiFi wifi) {
        super(null);
        this.wifi = wifi;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void action(final Activity activity) {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            Log.w("tag", "No WifiManager available from device");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), R.string.wifi_changing_network, Toast.LENGTH_SHORT).show();
            }
        });
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new WifiConfigManager(wifiManager).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wifi);
    }
}
