/*
 * Shows a tabbed grid of menu buttons and sends each button to a camera, file-picking, bookmark or
 * recent-results screen. createListView rebuilds the grid from the selected tab, each button click
 * goes through onMenuActionTypeClick, and actions that need permissions check them first and, if
 * any are missing, request them and resume in onRequestPermissionsResult. Results from the
 * external camera and the file chooser come back through onActivityResult. Chosen files are
 * decoded and saved on a worker thread, which drives the progress bar and message text through
 * runOnUiThread. The pending BarcodeAction handed to perform is the state shared between a
 * permission request and its result.
 */
package com.zenvalin.barcode.menu;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zenvalin.barcode.BarcodeAction;
import com.zenvalin.barcode.BarcodeTestConfig;
import com.zenvalin.barcode.BarcodeUtil;
import com.zenvalin.barcode.PermissionRequestAcronyms;
import com.zenvalin.barcode.RequestPermissionsSource;
import com.zenvalin.barcode.book.BarcodeBookActivity;
import com.zenvalin.barcode.reader.BarcodeCameraCaptureActivity;
import com.zenvalin.barcode.reader.BarcodeViewActivity;
import com.zenvalin.barcodelib.R;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BarcodeMenuActivity extends Activity implements RequestPermissionsSource {

    /**
     * Action waiting for its permission result; set by perform and cleared after it runs under
     * PERMISSIONS_FOR_ACTION.
     */
    private transient BarcodeAction barcodeAction;
    private transient GridLayout listView;
    /**
     * Replaced each time the grid is rebuilt, so it holds the buttons of the tab last built.
     */
    private transient MenuButtonAdapter listViewAdapter;
    private transient TabLayout tabSelector;
    /**
     * Bundle key for the selected tab index, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String TAB_POSITION = "TabPosition" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_menu);

        listView = findViewById(R.id.listview);
        tabSelector = findViewById(R.id.tabSelector);

        // The saved tab is selected before createListView runs and before the listener is
        // attached, so the grid is built once, for the restored tab, instead of first for tab 0
        // and again on the selection callback.
        if (savedInstanceState != null) {
            TabLayout.Tab tab = tabSelector.getTabAt(savedInstanceState.getInt(TAB_POSITION, 0));
            tab.select();
        }

        createListView();

        // Every tab change rebuilds the grid from scratch; reselecting the current tab does
        // nothing.
        tabSelector.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                createListView();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated activity, for example after rotation, reopens the same tab.
        outState.putInt(TAB_POSITION, tabSelector.getSelectedTabPosition());
    }

    private void createListView() {
        // Old buttons are removed and the message line is cleared first, so nothing from the
        // previous tab stays visible; any position other than 1 or 2, including -1 when no tab is
        // selected, gets the barcode menu.
        listView.removeAllViews();
        showMessage("", null);
        switch (tabSelector.getSelectedTabPosition()) {
            case 0:
                createMenu4barcode();
                break;
            case 1:
                createMenu4ocr();
                break;
            case 2:
                createMenu4face();
                break;
            default:
                createMenu4barcode();
                break;
        }
    }

    private void createMenu4barcode() {
        // Five actions, in the order they appear in the grid.
        List<MenuActionType> actionTypeList = new ArrayList<>();
        actionTypeList.add(new MenuActionType(R.id.action_app_in_camera, getResources().getString(R.string.read_barcode),
                R.drawable.ic_phone_android_black_24dp)
        );
        actionTypeList.add(new MenuActionType(R.id.action_open_file, getResources().getString(R.string.open_file),
                R.drawable.ic_folder_open_black_24dp)
        );

        actionTypeList.add(new MenuActionType(R.id.action_native_camera, getResources().getString(R.string.action_take_picture_external),
                R.drawable.ic_add_a_photo_black_24dp)
        );


        actionTypeList.add(new MenuActionType(R.id.action_show_barcode_book, getResources().getString(R.string.action_show_bookmarks),
                R.drawable.ic_business_center_black_24dp)
        );

        actionTypeList.add(new MenuActionType(R.id.action_show_recent, getResources().getString(R.string.action_show_recent),
                R.drawable.ic_refresh_black_24dp)
        );


        listViewAdapter = new MenuButtonAdapter(this, actionTypeList);

        // Each button gets half the display width, e.g. a 1080 px wide display gives 540 px
        // buttons, so two of them span the full display width.
        for (int index = 0; index < listViewAdapter.getCount(); index++) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x / 2;

            // The adapter inflates without a parent, so the layout params set below are what size
            // the button.
            View buttonView = listViewAdapter.getView(index, null, listView);
            // Held per iteration as a final local so each anonymous click listener dispatches its
            // own entry.
            final MenuActionType menuActionType = listViewAdapter.getItem(index);
            buttonView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            listView.addView(buttonView);
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuActionTypeClick(menuActionType);
                }
            });
        }
    }

    /**
     * Offers the same five buttons as the barcode tab; in portrait it also puts the use_landscape
     * hint on the message line, which createListView has just cleared.
     */
    private void createMenu4ocr() {
        List<MenuActionType> actionTypeList = new ArrayList<>();
        actionTypeList.add(new MenuActionType(R.id.action_app_in_camera, getResources().getString(R.string.read_barcode),
                R.drawable.ic_phone_android_black_24dp)
        );
        actionTypeList.add(new MenuActionType(R.id.action_open_file, getResources().getString(R.string.open_file),
                R.drawable.ic_folder_open_black_24dp)
        );

        actionTypeList.add(new MenuActionType(R.id.action_native_camera, getResources().getString(R.string.action_take_picture_external),
                R.drawable.ic_add_a_photo_black_24dp)
        );


        actionTypeList.add(new MenuActionType(R.id.action_show_barcode_book, getResources().getString(R.string.action_show_bookmarks),
                R.drawable.ic_business_center_black_24dp)
        );

        actionTypeList.add(new MenuActionType(R.id.action_show_recent, getResources().getString(R.string.action_show_recent),
                R.drawable.ic_refresh_black_24dp)
        );


        listViewAdapter = new MenuButtonAdapter(this, actionTypeList);

        for (int index = 0; index < listViewAdapter.getCount(); index++) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x / 2;

            View buttonView = listViewAdapter.getView(index, null, listView);
            final MenuActionType menuActionType = listViewAdapter.getItem(index);
            buttonView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            listView.addView(buttonView);
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuActionTypeClick(menuActionType);
                }
            });
        }
        int orientation = getResources().getConfiguration().orientation;
        if(orientation==Configuration.ORIENTATION_PORTRAIT){
            showMessage(getResources().getString(R.string.use_landscape), null);
        }

    }

    /**
     * The face tab offers only the in-app camera and bookmarks buttons.
     */
    private void createMenu4face() {
        List<MenuActionType> actionTypeList = new ArrayList<>();
        actionTypeList.add(new MenuActionType(R.id.action_app_in_camera, getResources().getString(R.string.read_barcode),
                R.drawable.ic_phone_android_black_24dp)
        );

        actionTypeList.add(new MenuActionType(R.id.action_show_barcode_book, getResources().getString(R.string.action_show_bookmarks),
                R.drawable.ic_business_center_black_24dp)
        );

        listViewAdapter = new MenuButtonAdapter(this, actionTypeList);

        for (int index = 0; index < listViewAdapter.getCount(); index++) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x / 2;

            View buttonView = listViewAdapter.getView(index, null, listView);
            final MenuActionType menuActionType = listViewAdapter.getItem(index);
            buttonView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            listView.addView(buttonView);
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuActionTypeClick(menuActionType);
                }
            });
        }

    }

    /**
     * Given an exception, the text becomes the message plus ": " plus the exception's own message,
     * e.g. "Scan Failed: Decode bitmap failed: ..." from saveSelectedFiles, and the stack trace is
     * printed.
     */
    private void showMessage(final String message, final Exception e) {
        // The import worker reports here too, so the text is set on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                TextView textView = findViewById(R.id.messageTextView);
                if (e != null) {
                    textView.setText(message + ": " + e.getMessage());
                    e.printStackTrace();
                } else {
                    textView.setText(message);
                }
            }
        });
    }

    /**
     * The selected tab index is converted by ReaderMode.fromInt, so the mode follows whichever tab
     * is selected.
     */
    private ReaderMode getReaderMode() {
        int selectedNavigationIndex = tabSelector.getSelectedTabPosition();
        return ReaderMode.fromInt(selectedNavigationIndex);
    }


    /**
     * Dispatches on the resource id stored in the button's MenuActionType; an id matching none of
     * the five branches does nothing.
     */
    private void onMenuActionTypeClick(MenuActionType actionType) {
        if (actionType.getId() == R.id.action_app_in_camera) {
            onActionAppInCamera();
        } else if (actionType.getId() == R.id.action_open_file) {
            onActionOpenFile();
        } else if (actionType.getId() == R.id.action_native_camera) {
            onActionTakePictureExternal();
        } else if (actionType.getId() == R.id.action_show_barcode_book) {
            gotoBarcodeBookActivity();
        } else if (actionType.getId() == R.id.action_show_recent) {
            onActionViaShowCurrent();
        }
    }

    /**
     * Only DETECT_BARCODE starts the in-app camera; any other mode leaves the click without
     * effect.
     */
    private void onActionAppInCamera() {
        ReaderMode mode = getReaderMode();
        switch (mode) {
            case DETECT_BARCODE:
                gotoDetectBarcodeAppInCamera();
                break;
            default:
                break;
        }

    }


    /**
     * Opens the in-app capture screen with auto focus on and flash off, and sets the static
     * BarcodeTestConfig.WALLET_MODE flag to false before starting it.
     */
    private void gotoDetectBarcodeAppInCamera() {
        Intent intent = new Intent(this, BarcodeCameraCaptureActivity.class);
        intent.putExtra(PermissionRequestAcronyms.AutoFocus, true);
        intent.putExtra(PermissionRequestAcronyms.UseFlash, false);
        BarcodeTestConfig.WALLET_MODE = false;
        startActivity(intent);
    }

    private void gotoBarcodeBookActivity() {
        Intent intent = new Intent(this, BarcodeBookActivity.class);
        startActivity(intent);
    }

    private void gotoBarcodeViewActivity() {
        Intent intent = new Intent(this, BarcodeViewActivity.class);
        startActivity(intent);
    }

    /**
     * Shared by the recent button, the camera result and the file import; it opens the result view
     * only in DETECT_BARCODE mode.
     */
    private void onActionViaShowCurrent() {
        ReaderMode mode = getReaderMode();
        switch (mode) {
            case DETECT_BARCODE:
                gotoBarcodeViewActivity();
                break;
            default:
                break;
        }
    }

    private void onActionOpenFile() {
        openFile();
    }

    /**
     * Only missing permissions are requested; RC_HANDLE_CAMERA_PERM and REQUEST_WRITE_PERMISSION
     * both go on to takePicture in onRequestPermissionsResult once everything is granted.
     */
    private void onActionTakePictureExternal() {
        boolean hasCamera = checkIfAlreadyHavePermission4camera();
        boolean hasWriteExternalStorage = checkIfAlreadyHavePermission4writeExternalStorage();
        if (hasCamera && hasWriteExternalStorage) {
            takePicture();
        } else if (!hasCamera && !hasWriteExternalStorage){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionRequestAcronyms.RC_HANDLE_CAMERA_PERM);
        } else if (!hasCamera){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PermissionRequestAcronyms.RC_HANDLE_CAMERA_PERM);
        } else if (!hasWriteExternalStorage) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionRequestAcronyms.REQUEST_WRITE_PERMISSION);
        }
    }

    /**
     * The camera app writes its picture to one fixed file in the external cache, so each capture
     * replaces the previous one; the FileProvider authority, package name plus ".provider", has to
     * match the provider declared for the app, or getUriForFile throws.
     */
    private void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(getExternalCacheDir(), PermissionRequestAcronyms.CURRENT_IMAGE_FILE_NAME);
        Uri photoUri = FileProvider.getUriForFile(this,  getApplicationContext().getPackageName()+ ".provider"
                , file);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // PHOTO_REQUEST leads to the recent view in onActivityResult, only on RESULT_OK.
        startActivityForResult(takePictureIntent, PermissionRequestAcronyms.PHOTO_REQUEST);
    }

    /**
     * Without READ_EXTERNAL_STORAGE the chooser waits for onRequestPermissionsResult under
     * REQUEST_READ_PERMISSION.
     */
    private void openFile() {
        if (checkIfAlreadyHavePermission4readExternalStorage()) {
            showFileChooser();
        } else ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PermissionRequestAcronyms.REQUEST_READ_PERMISSION);
    }

    private void showFileChooser() {
        // Older cached images matching the current image name are deleted on a background thread
        // while the chooser opens.
        deleteCurrentFilesAsync();
        // Any MIME type is accepted and several files may be picked, which is why
        // saveSelectedFiles handles both a ClipData list and a single data URI.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            // FILE_SELECT_CODE is handled by saveSelectedFiles.
            startActivityForResult(
                    Intent.createChooser(intent, getResources().getString(R.string.select_file)),
                    PermissionRequestAcronyms.FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            // ActivityNotFoundException means no app can show the chooser; the hint goes to the
            // message line.
            showMessage("Please install a File Manager.", null);
        }
    }

    /**
     * Each of these three helpers returns true only when checkSelfPermission reports
     * PERMISSION_GRANTED for its one permission.
     */
    private boolean checkIfAlreadyHavePermission4readExternalStorage() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private boolean checkIfAlreadyHavePermission4writeExternalStorage() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private boolean checkIfAlreadyHavePermission4camera() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void perform(BarcodeAction barcodeAction) {
        // Kept so the action can run after the permission dialog, under PERMISSIONS_FOR_ACTION.
        this.barcodeAction = barcodeAction;
        // A null permission array means the action needs nothing and runs at once.
        boolean permissionGranted = true;
        if (barcodeAction.getPermission() != null) {
            // every requested permission must already be granted
            for (int index = 0; index < barcodeAction.getPermission().length; index++) {
                int result = ContextCompat.checkSelfPermission(this, barcodeAction.getPermission()[index]);
                // The loop does not stop at the first missing permission; if any is missing, the
                // whole array is requested, including those already granted.
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                }
            }
            if(permissionGranted == false) {
                ActivityCompat.requestPermissions(this, barcodeAction.getPermission(), PermissionRequestAcronyms.PERMISSIONS_FOR_ACTION);
                return;
            }
        }
        if (permissionGranted) {
            barcodeAction.action(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, which Android reports when the request is interrupted, counts as
        // a denial.
        if (grantResults.length == 0) {
            showMessage("Permission Denied!", null);
        } else {
            // One denied entry, e.g. results {GRANTED, DENIED}, shows the denial message and skips
            // the follow-up step; only a full grant reaches the switch.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    showMessage("Permission Denied!", null);
                    return;
                }
            }
            //all permission granted
            switch (requestCode) {
                case PermissionRequestAcronyms.RC_HANDLE_CAMERA_PERM:
                    takePicture();
                    break;
                case PermissionRequestAcronyms.REQUEST_WRITE_PERMISSION:
                    takePicture();
                    break;
                case PermissionRequestAcronyms.REQUEST_READ_PERMISSION:
                    showFileChooser();
                    break;
                case PermissionRequestAcronyms.PERMISSIONS_FOR_ACTION:
                    if (barcodeAction != null) {
                        barcodeAction.action(this);
                        // Cleared so a later result for PERMISSIONS_FOR_ACTION does not run the
                        // same action again.
                        barcodeAction = null;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows a short toast; posting through runOnUiThread lets the deletion worker call it.
     */
    public void showInfo(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(BarcodeMenuActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Listing and deleting files runs on its own thread so the UI thread does not wait on storage.
     */
    private void deleteCurrentFilesAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteCurrentFilesImpl();
            }
        }).start();
    }

    private void deleteCurrentFilesImpl() {
        File[] files = null;
        // getExternalCacheDir can return null when shared storage is unavailable; the resulting
        // exception is caught and shown as a toast, and nothing is deleted.
        try {
            files = getExternalCacheDir().listFiles();
        } catch (Exception e) {
            showInfo("deleteCurrentFilesImpl failed" + e);
        }
        if (files != null) {
            for (File file : files) {
                // Only files whose path ends with CURRENT_IMAGE_FILE_NAME are removed; other cache
                // files stay.
                if (file.getPath().endsWith(PermissionRequestAcronyms.CURRENT_IMAGE_FILE_NAME)) {
                    file.delete();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Canceled or failed results are ignored, as are request codes other than the two handled
        // here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PermissionRequestAcronyms.FILE_SELECT_CODE:
                    saveSelectedFiles(data);
                    break;
                case PermissionRequestAcronyms.PHOTO_REQUEST:
                    onActionViaShowCurrent();
                    break;
            }

        }
    }

    /**
     * Decoding and saving run on a new thread; every UI change goes through runOnUiThread helpers,
     * posted in call order, so the bar is reset, shown, given its maximum, stepped and hidden in
     * that sequence.
     */
    private void saveSelectedFiles(final Intent data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    initProgressBar();
                    showProgressBar();
                    // When ClipData is present, each item is saved under its index: three picks
                    // set the maximum to 3, save item_0_current.jpg, item_1_current.jpg and
                    // item_2_current.jpg, and step the bar to 3 before the recent view opens.
                    if (data.getClipData() != null) {
                        setMaxProgress(data.getClipData().getItemCount());
                        for (int index = 0; index < data.getClipData().getItemCount(); index++) {
                            Log.e("PBTEST", "saveSelectedFiles" + index);
                            ClipData.Item item = data.getClipData().getItemAt(index);
                            Bitmap bitmap = new BarcodeUtil(BarcodeMenuActivity.this).decodeBitmapUri(item.getUri());
                            new BarcodeUtil(BarcodeMenuActivity.this).saveBitmap(bitmap, "item_" + index + "_current.jpg");
                            incrementProgressBar();
                        }
                        hideProgressBar();
                        onActionViaShowCurrent();
                    } else {
                        // Without ClipData the single URI from data.getData() is decoded and
                        // stored through the one-argument saveBitmap overload.
                        Bitmap bitmap = new BarcodeUtil(BarcodeMenuActivity.this).decodeBitmapUri(data.getData());
                        new BarcodeUtil(BarcodeMenuActivity.this).saveBitmap(bitmap);
                        hideProgressBar();
                        onActionViaShowCurrent();
                    }
                } catch (Exception e) {
                    // Any failure while decoding or saving brings back the button grid and puts
                    // the exception text on the message line; files saved before the failure are
                    // not removed here.
                    hideProgressBar();
                    showMessage("Scan Failed: Decode bitmap failed", e);
                }
            }
        }).start();

    }

    /**
     * Swaps the button grid for the progress bar; hideProgressBar does the reverse.
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                findViewById(R.id.listview).setVisibility(View.GONE);
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                findViewById(R.id.listview).setVisibility(View.VISIBLE);
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        });
    }

    private void initProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                ((ProgressBar) findViewById(R.id.progressBar)).setProgress(0);
            }
        });
    }

    private void incrementProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                ((ProgressBar) findViewById(R.id.progressBar)).incrementProgressBy(1);
            }
        });
    }

    private void setMaxProgress(final int maxProgress) {
        runOnUiThread(new Runnable() {
            public void run() {
                ((ProgressBar) findViewById(R.id.progressBar)).setMax(maxProgress);
            }
        });
    }
}
