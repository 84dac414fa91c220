/*
 * Shows the stored barcode image files as a list that can be filtered by search text and sorted by
 * a spinner, and adds new images through the in-app scanner, a file chooser or the system camera
 * app. Each listing runs on its own background thread, guarded by running and pending, and posts a
 * new BarcodeBookItemAdapter to the list on the UI thread. Permission requests carry a request
 * code that onRequestPermissionsResult uses to resume the step that asked for them. Imported files
 * are decoded and saved on a worker thread that drives a progress bar and then relists.
 */
package com.zenvalin.barcode.book;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zenvalin.barcode.BarcodeAction;
import com.zenvalin.barcode.BarcodeTestConfig;
import com.zenvalin.barcode.BarcodeUtil;
import com.zenvalin.barcode.MetaInfoService;
import com.zenvalin.barcode.PermissionRequestAcronyms;
import com.zenvalin.barcode.RequestPermissionsSource;
import com.zenvalin.barcode.reader.BarcodeCameraCaptureActivity;
import com.zenvalin.barcode.string.StringProvider;
import com.zenvalin.barcodelib.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BarcodeBookActivity extends Activity implements RequestPermissionsSource {

    /**
     * Set once in onCreate; each listing replaces its adapter rather than changing the old one.
     */
    private transient ListView listview;

    /**
     * True while a background listing runs. Calls to listFilesAsync during that time only set
     * pending, and the listing then runs once more for all of them.
     */
    private transient boolean running;
    /**
     * Read and written only while holding the activity's monitor: listFilesAsync is synchronized,
     * and RunnableWithStop locks the same object.
     */
    private boolean pending;

    /**
     * Size of the whole file list from the latest listing, before filtering; shown in the
     * empty-result message.
     */
    private transient int totalBarcodes = 0;

    /**
     * Count left after the search filter; updated only when the search text is non-empty, so
     * without a filter it keeps its last value.
     */
    private transient int filteredBarcodes = 0;

    private final boolean searchCase = false;

    /**
     * Action waiting for permissions; perform sets it, and onRequestPermissionsResult runs it once
     * and then clears it.
     */
    private transient BarcodeAction barcodeAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_book);
        listview = findViewById(R.id.listview);

        if (checkIfAlreadyhavePermission4readExternalStorage()) {
            listFilesAsync();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        // Posting to the list delays this setup until the view hierarchy is attached, so the first
        // listing can run before the spinner has its adapter.
        listview.post(new Runnable() {
            @Override
            public void run() {
                // post already runs on the UI thread, so runOnUiThread runs this block at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initSearchPanel();
                        initAddAction();
                        AdView adView = findViewById(R.id.adView);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                    }
                });
            }
        });
    }

    /**
     * Both a spinner choice and every edit of the search text lead to a new listing.
     */
    private void initSearchPanel() {
        Spinner sortOption = findViewById(R.id.sortOption);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.sort_option, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortOption.setAdapter(adapter);

        sortOption.setSelection(0);
        sortOption.setOnItemSelectedListener(new SpinnerSelectionListener());
        EditText searchInput = findViewById(R.id.search_input);
        searchInput.addTextChangedListener(new EditTextWatcher());
    }

    private boolean checkIfAlreadyhavePermission4readExternalStorage() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void perform(BarcodeAction barcodeAction) {
        this.barcodeAction = barcodeAction;
        boolean hasPermission = true;
        if (this.barcodeAction.getPermission() != null) {
            for (int i = 0; i < this.barcodeAction.getPermission().length; i++) {
                if (ContextCompat.checkSelfPermission(this, this.barcodeAction.getPermission()[i])
                        == PackageManager.PERMISSION_GRANTED) {
                    hasPermission = true;
                } else {
                    hasPermission = false;
                    break;
                }
            }
            if (!hasPermission) {
                ActivityCompat.requestPermissions(this, this.barcodeAction.getPermission(), PermissionRequestAcronyms.PERMISSIONS_FOR_ACTION);
                return;
            }
        }
        if (hasPermission) {
            this.barcodeAction.action(this);
        }
    }

    /**
     * Test and set happen under one lock, so overlapping calls never start two listings. Example:
     * three calls while one listing runs only set pending, and exactly one more listing follows.
     */
    private synchronized void listFilesAsync() {
        if (running) {
            pending = true;
            return;
        }
        running = true;
        Runnable runnable = new RunnableWithStop();
        new Thread(runnable).start();
    }

    /**
     * Runs on the worker thread; only the adapter swap and the message are posted to the UI
     * thread. The message is shown only when the result is empty.
     */
    private void listFilesSync() {
        List<String> result = getAllFiles();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BarcodeBookItemAdapter listViewAdapter = new BarcodeBookItemAdapter(BarcodeBookActivity.this,
                        R.layout.barcode_book_item,
                        result);
                listview.setAdapter(listViewAdapter);
                if (result.isEmpty()) {
                    showMessage();
                    setMessage("Search result: " + filteredBarcodes + " from total: " + totalBarcodes);
                } else {
                    setMessage("");
                    hideMessage();
                }
            }
        });
    }

    /**
     * Sorts the paths as strings ascending, then reverses for descending. Example: [b, a, c]
     * becomes [a, b, c], then [c, b, a]. Without search text the full sorted list is returned.
     */
    private List<String> getAllFiles() {
        List<String> fileList = BarcodeUtil.listFiles(this);
        totalBarcodes = fileList.size();
        Collections.sort(fileList);
        if (sortDesc()) {
            Collections.reverse(fileList);
        }
        if (getCurrentSortString() != null) {
            // Lowercased once here so isValid can compare without case on each file.
            String filter = getCurrentSortString().toLowerCase();
            List<String> filteredFileList = new ArrayList<>();
            for (String file : fileList) {
                if (isValid(file, filter)) {
                    filteredFileList.add(file);
                }
            }
            filteredBarcodes = filteredFileList.size();
            return filteredFileList;
        }
        return fileList;
    }

    // filter is expected to be lower case already
    private boolean isValid(String file, String filter) {
        String fileString = new File(file).getName().toLowerCase();

        boolean result = fileString.contains(filter);
        if (result) {
            return true;
        }
        if (MetaInfoService.contains(this.getBaseContext(), file)) {
            String fileMeta = MetaInfoService.getMeta(this.getBaseContext(), file);
            if (fileMeta.toLowerCase().contains(filter)) {
                return true;
            }
        }
        // Reached for every file whose name and meta text do not match, so this decoding is the
        // slow part of a search.
        List<Barcode> barcodes = BarcodeUtil.getBarcode(file);
        for (Barcode barcode : barcodes) {
            StringProvider stringProvider = BarcodeUtil.getStringProvider(barcode, this);
            if (stringProvider != null) {
                String barcodeText = stringProvider.getStringForShare();
                if (barcodeText.toLowerCase().contains(filter)) {
                    return true;
                }
                if (stringProvider.getStringForShare().toLowerCase().contains(filter)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears the running flag that listFilesAsync set, also when the listing throws. A request
     * that came while it ran is listed once more, so the newest search text wins.
     */
    class RunnableWithStop implements Runnable {
        /**
         * The monitor is reentrant, so the synchronized listFilesAsync can be called while this
         * lock is held and start the follow-up thread.
         */
        @Override
        public void run() {
            try {
                listFilesSync();
            } finally {
                synchronized (BarcodeBookActivity.this) {
                    running = false;
                    if (pending) {
                        pending = false;
                        listFilesAsync();
                    }
                }
            }
        }
    }

    /**
     * Position 0 of the sort spinner means descending. The spinner starts there, so descending is
     * the default, also for the first listing, made before the spinner has its options.
     */
    private boolean sortDesc() {
        Spinner sortOption = findViewById(R.id.sortOption);
        // With no adapter the position is -1, which also counts as descending.
        return sortOption.getSelectedItemPosition() <= 0;
    }

    /**
     * Returns the search box text, or null when it is empty; getAllFiles takes null to mean no
     * filter.
     */
    private String getCurrentSortString() {
        EditText searchInput = findViewById(R.id.search_input);
        if (searchInput.getText().length() > 0) {
            return searchInput.getText().toString();
        }
        return null;
    }

    /**
     * Any selection change, including a new choice of the same order, starts a listing.
     */
    public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapter, View view, int pos,
                                   long arg3) {
            listFilesAsync();
        }


        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Until the barcodes are loaded, a text change starts loading them and does not start a
     * listing itself.
     */
    public class EditTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
            if (!BarcodeUtil.barcodeLoaded) {
                BarcodeUtil.loadAllBarcodesAsync(BarcodeBookActivity.this);
            } else {
                listFilesAsync();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
    }


    private void hideMessage() {
        TextView messageTextView = findViewById(R.id.messageTextView);
        messageTextView.setVisibility(View.GONE);
    }

    private void showMessage() {
        TextView messageTextView = findViewById(R.id.messageTextView);
        messageTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Must run on the UI thread; listFilesSync calls it from inside runOnUiThread.
     */
    private void setMessage(String message) {
        ((TextView) findViewById(R.id.messageTextView)).setText(message);
    }

    /**
     * Add Action
     */

    private void initAddAction() {
        // The plus button opens the menu of ways to add a barcode image.
        findViewById(R.id.plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddMenu();
            }
        });
    }

    /**
     * Each menu entry dismisses the popup before it starts its action, so the popup never stays
     * over the next screen.
     */
    private void showAddMenu() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.pupup_add_menu_action, null, false);

        // Fills the screen and is focusable, so it takes key input such as back.
        final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.showAtLocation((View) findViewById(R.id.listview), Gravity.CENTER, 0, 0);

        pw.getContentView().findViewById(R.id.action_app_in_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                gotoDetectBarcodeAppInCamera();
            }
        });

        pw.getContentView().findViewById(R.id.action_open_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                onActionOpenFile();
            }
        });

        pw.getContentView().findViewById(R.id.action_native_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                onActionTakePictureExternal();
            }
        });

    }

    /**
     * Opens the in-app scanner with autofocus on and flash off, and sets the static WALLET_MODE
     * flag before starting it.
     */
    private void gotoDetectBarcodeAppInCamera() {
        Intent scanBarcodeActivity = new Intent(this, BarcodeCameraCaptureActivity.class);
        scanBarcodeActivity.putExtra(PermissionRequestAcronyms.AutoFocus, true);
        scanBarcodeActivity.putExtra(PermissionRequestAcronyms.UseFlash, false);
        BarcodeTestConfig.WALLET_MODE = true;

        startActivity(scanBarcodeActivity);
    }

    private void onActionOpenFile() {
        openFile();
    }

    /**
     * Opens the chooser directly when reading is allowed; otherwise it asks for read permission
     * first.
     */
    private void openFile() {
        if (checkIfAlreadyHavePermission4readExternalStorage()) {
            showFileChooser();
        } else {
            // REQUEST_READ_PERMISSION reopens the chooser once granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PermissionRequestAcronyms.REQUEST_READ_PERMISSION);
        }
    }

    /**
     * Accepts any type and several files at once; the result comes back under FILE_SELECT_CODE to
     * onActivityResult. If no app can handle the request, the exception is caught and nothing is
     * shown.
     */
    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            startActivityForResult(
                    Intent.createChooser(intent, getResources().getString(R.string.select_file)),
                    PermissionRequestAcronyms.FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {

        }
    }

    /**
     * Asks only for the missing permissions. Both or only the camera missing use
     * RC_HANDLE_CAMERA_PERM, and only storage missing uses REQUEST_WRITE_PERMISSION; both codes
     * lead to takePicture once everything is granted.
     */
    private void onActionTakePictureExternal() {
        boolean canShowCamera = checkIfAlreadyHavePermission4camera();
        boolean canSaveCameraResult = checkIfAlreadyHavePermission4writeExternalStorage();
        if (canShowCamera && canSaveCameraResult) {
            takePicture();
        } else if (!canShowCamera && !canSaveCameraResult) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PermissionRequestAcronyms.RC_HANDLE_CAMERA_PERM);
        } else if (!canShowCamera) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    PermissionRequestAcronyms.RC_HANDLE_CAMERA_PERM);
        } else if (!canSaveCameraResult) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PermissionRequestAcronyms.REQUEST_WRITE_PERMISSION);
        }
    }


    /**
     * The camera app writes the full image into a new file in the external cache, reached through
     * a FileProvider content Uri. The authority is the package name plus ".provider" and must
     * match a provider the app declares.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photo = new File(getExternalCacheDir(), BarcodeUtil.createNextImageName());
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photo));

        // PHOTO_REQUEST only triggers a relist in onActivityResult.
        startActivityForResult(intent, PermissionRequestAcronyms.PHOTO_REQUEST);
    }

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
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The stack trace is printed on the calling thread, which may be the import worker.
     */
    private void showMessage(final String message, final Exception e) {
        // The import worker reports here too, so the text is set on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.messageTextView)).setText(message + (e != null ? ": " + e.getMessage() : ""));
            }
        });
        if (e != null) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            showMessage("Permission Denied!", null);
        } else {
            for (int grantResult: grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    showMessage("Permission Denied!", null);
                    return;
                }
            }
            switch (requestCode) {
                case PermissionRequestAcronyms.RC_HANDLE_CAMERA_PERM: {
                    takePicture();
                    return;
                }
                case PermissionRequestAcronyms.REQUEST_WRITE_PERMISSION: {
                    takePicture();
                    return;
                }
                case 1: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        listFilesAsync();
                    } else {
                        Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case PermissionRequestAcronyms.REQUEST_READ_PERMISSION: {
                    showFileChooser();
                    return;
                }
                case PermissionRequestAcronyms.PERMISSIONS_FOR_ACTION: {
                    break;
                }
                default: {
                    return;
                }
            }
            // Cleared after one run so a later grant for another code does not repeat the action.
            if (this.barcodeAction != null) {
                this.barcodeAction.action(this);
                this.barcodeAction = null;
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        listFilesAsync();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PermissionRequestAcronyms.FILE_SELECT_CODE) {
                saveSelectedFiles(data);
            } else if (requestCode == PermissionRequestAcronyms.PHOTO_REQUEST) {
                onActionViaShowCurrent();
            }
        }
    }

    private void onActionViaShowCurrent() {
        listFilesAsync();
    }

    /**
     * Copies on a worker thread. ClipData is present when several files were picked; otherwise the
     * single Uri from getData is used.
     */
    private void saveSelectedFiles(final Intent data) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Each progress helper posts to the UI thread, so the updates apply in the
                    // order this worker makes them.
                    initProgressBar();
                    showProgressBar();
                    if (data.getClipData() != null) {
                        // The maximum is the item count, so each increment stands for one saved
                        // file.
                        setMaxProgress(data.getClipData().getItemCount());
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            Log.e("PBTEST", "saveSelectedFiles" + i);
                            ClipData.Item item = data.getClipData().getItemAt(i);
                            Uri fileUri = item.getUri();
                            Bitmap selectedImage = new BarcodeUtil(BarcodeBookActivity.this).decodeBitmapUri(fileUri);
                            new BarcodeUtil(BarcodeBookActivity.this).saveBitmap(selectedImage,
                                    BarcodeUtil.createNextImageName().replace(".jpg", "_" + i + ".jpg"));
                            incrementProgressBar();
                        }
                        hideProgressBar();
                        onActionViaShowCurrent();
                    } else {
                        Bitmap selectedImage = new BarcodeUtil(BarcodeBookActivity.this).decodeBitmapUri(data.getData());
                        new BarcodeUtil(BarcodeBookActivity.this).saveBitmap(selectedImage, BarcodeUtil.createNextImageName());
                        hideProgressBar();
                        onActionViaShowCurrent();
                    }
                } catch (Exception e) {
                    hideProgressBar();
                    showMessage("Scan Failed: Decode bitmap failed", e);
                }

            }
        };
        new Thread(runnable).start();
    }

    /**
     * The list is hidden while the progress bar is shown, and hideProgressBar swaps them back.
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListView listView = findViewById(R.id.listview);
                listView.setVisibility(View.GONE);
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
        });
    }


    private void hideProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.listview).setVisibility(View.VISIBLE);
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        });
    }

    private void initProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ProgressBar) findViewById(R.id.progressBar)).setProgress(0);
            }
        });
    }

    private void incrementProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ProgressBar) findViewById(R.id.progressBar)).incrementProgressBy(1);
            }
        });
    }

    private void setMaxProgress(final int max) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ProgressBar) findViewById(R.id.progressBar)).setMax(max);
            }
        });
    }
}
