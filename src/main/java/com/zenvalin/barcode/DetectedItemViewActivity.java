/*
 * Shows the images saved in the app's external cache and starts new barcode captures, while the
 * subclass supplies the list adapter and the camera activity. onCreate either requests read
 * permission or lists the files straight away, then wires the run button to one of three paths:
 * the in-app camera, a multi-select file chooser, or the system camera writing into the cache.
 * Results come back through onActivityResult. Saved files are re-listed on a worker thread, and
 * the result is posted to the UI thread. Actions passed to perform wait in a field until their
 * permissions are granted.
 */
package com.zenvalin.barcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zenvalin.barcode.menu.MenuActionType;
import com.zenvalin.barcodelib.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class DetectedItemViewActivity extends Activity implements RequestPermissionsSource {

    /**
     * List of saved image paths; its adapter is replaced on every refresh.
     */
    private ListView listview;

    /**
     * Action waiting for a permission result; set by perform and cleared only after it runs from
     * the permission callback.
     */
    private BarcodeAction barcodeAction;

    /**
     * Selects which capture path the run button takes.
     */
    private MenuActionType menuActionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_barcode_current);
        listview = findViewById(R.id.listview);

        
        // Check for the external storage permission
	    if (!checkIfAlreadyHavePermission4readExternalStorage()) {
	        // The listing then waits for onRequestPermissionsResult with REQUEST_READ_PERMISSION.
	        ActivityCompat.requestPermissions(this,
	                new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE }, PermissionRequestAcronyms.REQUEST_READ_PERMISSION);
	    } else {
	        listFilesAsync();
	    }
	    
	    AdView mAdView = findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    
	    // No earlier step in onCreate sets the field, so this in-app camera default applies.
	    if (menuActionType == null) {
	    	// Default is app in camera
	    	menuActionType = new MenuActionType(R.id.action_app_in_camera, getResources().getString(R.string.read_barcode), R.drawable.ic_phone_android_black_24dp);
	    }

	    Button runDetection = findViewById(R.id.runDetection);
	    runDetection.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	onRunDetection();
	        	
	        }
	    });

	    // The label comes from the chosen menu action, here the read-barcode string.
	    runDetection.setText(menuActionType.getName());
    }

    /**
     * Dispatches on the menu action id; an id matching none of the three branches does nothing.
     */
    private void onRunDetection() {
    	if (menuActionType.getId() == R.id.action_app_in_camera) {
    		gotoDetectBarcodeAppInCamera();
    	} else if (menuActionType.getId() == R.id.action_open_file) {
    		gotoFileChooser();

    	} else if (menuActionType.getId() == R.id.action_native_camera) {
    		gotoTakePictureExternal();
    		
    	}
		
	}

	/**
	 * True only when READ_EXTERNAL_STORAGE is currently granted.
	 */
	private boolean checkIfAlreadyHavePermission4readExternalStorage() {
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    
    
	@Override
	public void perform(BarcodeAction barcodeAction) {
		this.barcodeAction = barcodeAction;

        // Starts true so an action with a null permission array runs at once.
        boolean permitted = true;
        if (barcodeAction.getPermission() != null) {
        	int size = barcodeAction.getPermission().length;
        	for (int i = 0; i < size; i++) {
        		// Once one permission is missing, && short-circuits and the remaining checks are
        		// skipped; the request below still lists every permission of the action.
        		permitted = permitted && ContextCompat.checkSelfPermission(this, barcodeAction.getPermission()[i]) == PackageManager.PERMISSION_GRANTED;
        	}
        	if (!permitted) {
        		ActivityCompat.requestPermissions(this, barcodeAction.getPermission(), PermissionRequestAcronyms.PERMISSIONS_FOR_ACTION);
        		    			
        	}
        }
        
        // When a request was made, the action instead runs later from onRequestPermissionsResult
        // using the stored field.
        if (permitted) {
        	barcodeAction.action(this);
        	
        }

	}

	/**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionRequestAcronyms.REQUEST_READ_PERMISSION:
                // An empty result array, as when the request is interrupted, counts as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    listFilesAsync();
                } else {
                    showMessage("Permission Denied!", null);
                }
                return;
            // The stored action runs only when every requested permission was granted.
            case PermissionRequestAcronyms.PERMISSIONS_FOR_ACTION:
                // Starting from length > 0 makes an empty result array count as not granted.
                boolean granted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    granted = granted && grantResult == PackageManager.PERMISSION_GRANTED;
                }
        		// On denial the field stays set; it is cleared only after a successful run.
        		if (barcodeAction != null && granted) {
        			barcodeAction.action(this);
        			barcodeAction = null;
        		}
        }
    }
    
    /**
     * Cleans the current stored files.
     */
    private void deleteCurrentFilesAsync() {
        new Thread(new Runnable() {
            public void run() {
            	deleteCurrentFilesImpl();
            }
        }).start();
    }

	/**
	 * Runs off the UI thread; if listing the cache dir throws, a toast reports it and nothing is
	 * deleted.
	 */
	private void deleteCurrentFilesImpl() {
		File[] content = null;
		try {
			content = getExternalCacheDir().listFiles();
		} catch (Exception e) {
			showInfo("deleteCurrentFilesImpl failed" + e);
		}
		if (content != null) {
			for (File f : content) {
			    // Matches by suffix, so both "current.jpg" from the camera and names like
			    // "item_2_current.jpg" from the chooser are removed.
			    if (f.getPath().endsWith(PermissionRequestAcronyms.CURRENT_IMAGE_FILE_NAME)) {
			        f.delete();
			    }
			}
		}
	}


    /**
     * Fills the file list async.
     */
    protected void listFilesAsync() {
        new Thread(new Runnable() {
            public void run() {
            	// The directory scan runs on the worker thread; only the adapter swap is posted to
            	// the UI thread.
            	redrawFileList(getAllCurrentFiles());
            }
        }).start();
    }

    /**
     * Fills the listview.
     */
    private void redrawFileList(final List<String> files) {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The subclass builds the adapter from the path list; an empty list gives an empty
				// view.
				listview.setAdapter(getFolderItemAdapter(files));
		        listview.invalidate();
			}
    	});
	}

	/**
     * List all current files in the external cache dir.
     *
     * @return the list
     */
    private List<String> getAllCurrentFiles() {
        // Returns an empty list, not null, when the cache dir can't be listed or holds no matching
        // file.
        List<String> files = new ArrayList<String>();
        File[] content = null;
		try {
			content = getExternalCacheDir().listFiles();
		} catch (Exception e) {
			showMessage("listFilesAsync failed", null);
		}
        if (content != null) {
            for (File f : content) {
                // Uses the same suffix rule as deletion, so what is listed is exactly what the
                // chooser path clears.
                if (f.getPath().endsWith(PermissionRequestAcronyms.CURRENT_IMAGE_FILE_NAME)) {
                    files.add(f.getPath());
                }
            }
        }
        return files;
    }

    /**
     * Subclasses decide how each saved path is shown as a row.
     */
    protected abstract ArrayAdapter<String> getFolderItemAdapter(List<String> files);

    /**
     * A non-null error has its message appended, e.g. "Scan Failed: Decode bitmap failed" followed
     * by ": " and the exception text.
     */
    public void showMessage(final String msg, final Exception error) {
        // Worker threads report here too, so the text is set on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView textView = findViewById(R.id.messageTextView);
                if (error != null) {
                	textView.setText(msg + ": " + error.getMessage());
                
                } else {
                	textView.setText(msg);
                }
            }
        });
    }
    
    /**
     * Short toast, posted to the UI thread so worker threads can call it.
     */
    public void showInfo(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DetectedItemViewActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
        
    private void gotoDetectBarcodeAppInCamera() {
    	// Launch Camera Activity to detect barcodes.
        Intent intent = new Intent(this, getCameraCaptureActivity());
        
        // These extras tell the capture activity to use autofocus and keep the flash off.
        intent.putExtra(PermissionRequestAcronyms.AutoFocus, true);
        intent.putExtra(PermissionRequestAcronyms.UseFlash, false);
        
        startActivity(intent);

        // finish removes this activity from the back stack, so leaving the camera does not return
        // here.
        finish();

    }

	/**
     * File Chooser to load a image for barcode detection
     */
    private void gotoFileChooser() {
    	// Clearing runs on its own thread, in parallel with opening the chooser.
    	deleteCurrentFilesAsync();

    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is offered; each pick is later decoded as a bitmap, and one failure aborts
        // the rest of the batch.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // With several picks the result arrives as ClipData, otherwise as a single data URI;
        // saveSelectedFiles handles both.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            startActivityForResult(
                    Intent.createChooser(intent, getResources().getString(R.string.select_file) ),
                    PermissionRequestAcronyms.FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            showMessage("Please install a File Manager.", null);
        }
    }

    /**
     * Takes a picture for barcode detection
     */
    private void gotoTakePictureExternal() {
    	Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes straight to this cache file through a FileProvider URI whose
        // authority is the package name plus ".provider"; on return the photo is only re-listed,
        // not read here.
        File photo = new File(getExternalCacheDir(), PermissionRequestAcronyms.CURRENT_IMAGE_FILE_NAME);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this /* Context */,
				getApplicationContext().getPackageName() + ".provider" /* Authority */, photo));
        startActivityForResult(cameraIntent, PermissionRequestAcronyms.PHOTO_REQUEST);
    }
    
    /**
     * Receives the result of the file chooser or the camera.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PermissionRequestAcronyms.FILE_SELECT_CODE) {
                saveSelectedFiles(data);

            } else if (requestCode == PermissionRequestAcronyms.PHOTO_REQUEST) {
                listFilesAsync();
            }
        }
        
    
    }

	/**
	 * Decoding and saving run on a worker thread; each progress and message update is posted to
	 * the UI thread.
	 */
	private void saveSelectedFiles(final Intent data) {
		new Thread(new Runnable() {
		   public void run() {
	        	try {
		        	initProgressBar();
	       		   	showProgressBar();
	        	
		            if (data.getClipData() != null) {
		            	// Progress counts saved items: with three picks the max is 3 and each save
		            	// adds 1.
		            	setMaxProgress(data.getClipData().getItemCount());
		            	for (int i = 0; i < data.getClipData().getItemCount(); i++) {
		            		ClipData.Item fi = data.getClipData().getItemAt(i);
		            		
		                    Bitmap bm = new BarcodeUtil(DetectedItemViewActivity.this).decodeBitmapUri(fi.getUri());
		                    // Index-based names stop picks overwriting each other: picks 0, 1 and
		                    // 2 become item_0_current.jpg, item_1_current.jpg and
		                    // item_2_current.jpg.
		                    new BarcodeUtil(DetectedItemViewActivity.this).saveBitmap(bm, "item_" + i + "_current.jpg");
		                    incrementProgressBar();
		                 
		            	}
	                    hideProgressBar();
		            	onActionViaShowCurrent();
	
		            } else {
	                    Bitmap bm = new BarcodeUtil(DetectedItemViewActivity.this).decodeBitmapUri(data.getData());
	                    // A single pick is saved under BarcodeUtil's default file name.
	                    new BarcodeUtil(DetectedItemViewActivity.this).saveBitmap(bm);
		                hideProgressBar();
		            	onActionViaShowCurrent();
		            }

		        } catch (Exception e) {
		            // Items saved before the failure stay in the cache, but the list is not
		            // refreshed on this path.
		            hideProgressBar();
	        		showMessage("Scan Failed: Decode bitmap failed", e);
		        }    
			 }
		}).start();
	}
	
	/**
	 * Refreshing the file list is all this does.
	 */
	private void onActionViaShowCurrent() {
        listFilesAsync();
	}
	



	/**
	 * The list and bar swap visibility, so only the bar shows while saving.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				findViewById(R.id.listview).setVisibility(View.GONE);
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
				((ProgressBar)findViewById(R.id.progressBar)).setProgress(0);
			}
		});
	}

	private void incrementProgressBar() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				((ProgressBar)findViewById(R.id.progressBar)).incrementProgressBy(1);
			}
		});
	}
	
	private void setMaxProgress(final int maxProgress) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				((ProgressBar)findViewById(R.id.progressBar)).setMax(maxProgress);
			}
		});
	}
	
	/**
	 * Activity class that gotoDetectBarcodeAppInCamera launches.
	 */
	protected abstract Class getCameraCaptureActivity();

}
