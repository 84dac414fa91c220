/*
 * Fills a list of saved image paths, one row per file. Each row shows its position, a display name
 * and a tab strip with one tab per decoded barcode plus an image tab. getView builds a new row and
 * holder, then decodeAsync loads the bitmap and runs a shared barcode detector on a background
 * thread. displayResult adds the tabs on the UI thread. Selecting a tab swaps the row's content
 * area to the matching editor or to the image view, and binds that editor's popup menu. Names come
 * from MetaInfoService when one is stored, and rows can be renamed or deleted.
 */
package com.zenvalin.barcode.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zenvalin.barcode.BarcodeUtil;
import com.zenvalin.barcode.MetaInfoService;
import com.zenvalin.barcode.editor.Editor;
import com.zenvalin.barcode.editor.EditorImage;
import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BarcodeFolderItemAdapter extends ArrayAdapter<String> {
    /**
     * Passed to every editor and image view this adapter creates.
     */
    private final boolean scanMode;
    private final LayoutInflater inflater;
    /**
     * Detector used to decode barcodes from the saved images.
     */
    private BarcodeDetector detector;

    public BarcodeFolderItemAdapter(Activity context, int resource, List<String> objects, boolean scanMode) {
        super(context, resource, objects);
        this.scanMode = scanMode;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The adapter needs an Activity for runOnUiThread and findViewById. The constructor only
     * accepts an Activity, so this cast holds.
     */
    @Override
    public Activity getContext() {
        return (Activity) super.getContext();
    }

    /**
     * Inflates a fresh row on every call and ignores convertView. Each row therefore gets its own
     * holder and starts its own decode thread.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.barcode_book_item, null);
        final ViewHolder holder = new ViewHolder();
        holder.messagePosition = convertView.findViewById(R.id.messagePosition);
        holder.messageTextView = convertView.findViewById(R.id.messageTextView);
        holder.messageEditTextView = convertView.findViewById(R.id.messageEditTextView);
        holder.tabSelector = convertView.findViewById(R.id.tabSelector);
        holder.fragment_result = convertView.findViewById(R.id.fragment_result);
        holder.mMenu = convertView.findViewById(R.id.menu);
        holder.mPopupMenu = new PopupMenu(getContext(), holder.mMenu);
        // Tabs tagged IMAGE show the bitmap. Any other tab's position is used as the index into
        // detectedBarcodes, because the barcode tabs are added first, in list order.
        holder.tabSelector.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if ("IMAGE".equals(tab.getTag())) {
                    showImage(holder);
                } else {
                    showEditor(holder.tabSelector.getSelectedTabPosition(), holder);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        convertView.setTag(holder);
        holder.fileName = getItem(position);
        // getPosition returns the first index of the path, so index 2 in a list of 5 shows "3/5".
        int p = 1 + getPosition(holder.fileName);
        holder.messagePosition.setText(p + "/" + getCount());
        holder.messageTextView.setText(getItemName(holder.fileName));
        holder.mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.mPopupMenu.show();
            }
        });
        // Runs in the background so that loading and decoding the bitmap does not block list
        // scrolling.
        decodeAsync(holder);

        return convertView;
    }

    /**
     * The menu is cleared before inflating, so reselecting tabs does not pile up items from
     * earlier editors. Only the edit action is handled here, and every other item goes to the
     * current editor.
     */
    private void bindMenu(final ViewHolder holder, int idMenu) {
        holder.mPopupMenu.getMenu().clear();
        holder.mPopupMenu.getMenuInflater().inflate(idMenu, holder.mPopupMenu.getMenu());
        holder.mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_edit) {
                    onActionEdit(holder);
                } else {
                    holder.editor.onMenu(item);
                }
                return false;
            }
        });
    }

    /**
     * Opens a rename popup prefilled with the current display name. Saving stores it in
     * MetaInfoService, and the label is then reread from there.
     */
    private void onActionEdit(final ViewHolder holder) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.pupup_edit_action, null, false);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        // The popup is focusable (last constructor argument) so the name field can take keyboard
        // input. It is centred on the activity's list view.
        popupWindow.showAtLocation((View) getContext().findViewById(R.id.listview), Gravity.CENTER, 0, 0);

        final EditText newNameField = popupWindow.getContentView().findViewById(R.id.newNameField);
        newNameField.setText(holder.messageTextView.getText());
        popupWindow.getContentView().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.getContentView().findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MetaInfoService.addMeta(getContext().getBaseContext(), holder.fileName,
                        newNameField.getText().toString());
                holder.messageTextView.setText(MetaInfoService.getMeta(getContext().getBaseContext(), holder.fileName));
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Uses a stored meta name when one exists. Otherwise it cuts the file name at its last
     * underscore, so "/data/Coffee_42.png" yields "Coffee", and a name without an underscore
     * yields "".
     */
    protected String getItemName(String fileName) {
        if (MetaInfoService.contains(getContext().getBaseContext(), fileName)) {
            return MetaInfoService.getMeta(getContext().getBaseContext(), fileName);
        } else {
            String name = fileName.substring(fileName.lastIndexOf('/') + 1);
            int surnameIndex = name.lastIndexOf("_");
            if (surnameIndex != -1) {
                return name.substring(0, surnameIndex);
            } else {
                return "";
            }

        }
    }

    /**
     * The holder fields are written on this worker thread and read later on the UI thread through
     * displayResult.
     */
    private void decodeAsync(final ViewHolder holder) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SparseArray<Barcode> barcodes = new SparseArray<Barcode>();
                try {
                    holder.bitmap = BarcodeUtil.decodeBitmapUri(getContext(), holder.fileName);
                    holder.barcodeFolderItemAdapter = BarcodeFolderItemAdapter.this;
                    initDetector();
                    // Detection runs only when the bitmap loaded and the detector is ready.
                    // Otherwise the empty array from above is kept.
                    if (detector != null && detector.isOperational() && holder.bitmap != null) {
                        Frame frameBaseBitmap = new Frame.Builder().setBitmap(holder.bitmap).build();
                        barcodes = detector.detect(frameBaseBitmap);
                    }
                } catch (Exception e) {
                    Log.e("PBTEST", "PBTEST decodeAsync failed", e);
                }

                Log.e("PBTEST", "PBTEST decodeAsync success: " + barcodes.size());
                // A placeholder barcode is added whenever nothing was found or decoding failed, so
                // every row still gets a barcode tab and an editor.
                if (barcodes.size() == 0) {
                    barcodes.append(0, BarcodeUtil.createUnknownBarcode());
                }
                holder.detectedBarcodes = BarcodeUtil.asList(barcodes);
                displayResult(holder);
            }
        }).start();
    }

    /**
     * Tab views may only be touched on the UI thread, so the results are posted to the activity.
     */
    private void displayResult(final ViewHolder holder) {
        getContext().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < holder.detectedBarcodes.size(); i++) {
                    Barcode barcode = holder.detectedBarcodes.get(i);
                    if (barcode != null) {
                        // Adding a tab to an empty TabLayout selects it. The first barcode tab
                        // therefore fires onTabSelected and opens its editor straight away.
                        holder.tabSelector.addTab(holder.tabSelector.newTab().setText(getName(barcode)));
                    }
                }
                // The IMAGE tag is the value the tab listener checks, and this tab always comes
                // after all the barcode tabs.
                holder.tabSelector.addTab(holder.tabSelector.newTab().setText(getContext().getResources().getString(R.string.image)).setTag("IMAGE"));
            }
        });
    }

    /**
     * Maps known structured value formats to localized labels. Any other format falls back to
     * BarcodeUtil.getRawValueType.
     */
    private String getName(Barcode barcode) {
        String name;
        switch (barcode.valueFormat) {
            case Barcode.CONTACT_INFO:
                name = getContext().getString(R.string.contactInfo);
                break;
            case Barcode.DRIVER_LICENSE:
                name = getContext().getString(R.string.driverLicense);
                break;
            case Barcode.EMAIL:
                name = getContext().getString(R.string.email);
                break;
            case Barcode.PHONE:
                name = getContext().getString(R.string.phone);
                break;
            case Barcode.SMS:
                name = getContext().getString(R.string.sms);
                break;
            case Barcode.URL:
                name = getContext().getString(R.string.url);
                break;
            case Barcode.WIFI:
                name = getContext().getString(R.string.wifi);
                break;
            case Barcode.GEO:
                name = getContext().getString(R.string.geopoint);
                break;
            case Barcode.CALENDAR_EVENT:
                name = getContext().getString(R.string.calendarInfo);
                break;
            default:
                name = BarcodeUtil.getRawValueType(barcode);
                break;
        }
        return name;
    }

    /**
     * Several decode threads can reach this at once. The lock ensures a single detector is created
     * and shared, and it is set to decode all formats.
     */
    private synchronized void initDetector() {
        if (detector == null) {
            detector = new BarcodeDetector.Builder(getContext().getApplicationContext())
                    .setBarcodeFormats(Barcode.ALL_FORMATS)
                    .build();
        }
    }

    /**
     * Replaces the content area with an image editor holding the decoded bitmap.
     */
    private void showImage(ViewHolder holder) {
        holder.fragment_result.removeAllViews();
        EditorImage editor = new EditorImage();
        View view = editor.onCreateView(inflater, holder.fragment_result, null);
        holder.fragment_result.addView(view);
        editor.setScanMode(scanMode);
        File file = new File(holder.fileName);
        // FileProvider needs the authority to match a provider declared for the app and the path
        // to be covered by its configuration, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", file);
        editor.setFileName(uri.toString());
        editor.setImage(holder.bitmap);
    }

    /**
     * Builds the editor that BarcodeUtil picks for the barcode at tab index i. The editor gets its
     * settings and data before its menu is bound, because the menu resource comes from the editor.
     */
    private void showEditor(int i, ViewHolder holder) {
        holder.fragment_result.removeAllViews();
        Barcode barcode = holder.detectedBarcodes.get(i);
        holder.editor = BarcodeUtil.getEditor(barcode);
        holder.editor.setAdapter(this);
        View view = holder.editor.onCreateView(inflater, holder.fragment_result, null);
        holder.fragment_result.addView(view);
        holder.editor.setScanMode(scanMode);
        holder.editor.setFileName(holder.fileName);
        holder.editor.edit(barcode);
        bindMenu(holder, holder.editor.getMenu());
    }

    /**
     * Filled partly in getView and partly on the decode thread. detectedBarcodes starts empty so
     * it can be read before decoding finishes.
     */
    public static class ViewHolder {
        BarcodeFolderItemAdapter barcodeFolderItemAdapter;
        Bitmap bitmap;
        List<Barcode> detectedBarcodes = new ArrayList<>();
        TabLayout tabSelector;
        FrameLayout fragment_result;
        String fileName;
        Editor editor;
        public ImageView mMenu;
        public PopupMenu mPopupMenu;
        TextView messagePosition;
        public TextView messageTextView;
        public EditText messageEditTextView;
    }
    /**
     * Shows the toast and removes the path from the adapter on the caller's thread. The file
     * itself is deleted on a separate thread.
     */
    public void deleteFile(final String fileName) {
        try {
            Toast.makeText(getContext().getApplicationContext(), R.string.delete, Toast.LENGTH_SHORT).show();
            remove(fileName);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new File(fileName).delete();
                }
            }).start();
        } catch (Exception e) {
        }
    }
}
