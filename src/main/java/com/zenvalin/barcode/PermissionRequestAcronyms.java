/*
 * Request codes, intent extra keys and a file suffix shared across the activities; the codes tell
 * callbacks apart in onActivityResult and onRequestPermissionsResult.
 */
package com.zenvalin.barcode;

public class PermissionRequestAcronyms {
	
    public final static int FILE_SELECT_CODE = 0;
    public final static int REQUEST_WRITE_PERMISSION = 20;
    public final static int REQUEST_READ_PERMISSION = 25;
    
    // intent request code to handle updating play services if needed.
    public final static int RC_HANDLE_GMS = 9001;

    public final static int RC_HANDLE_CAMERA_PERM = 2;

	public static final int PERMISSIONS_FOR_ACTION = 40;

	public final static int PHOTO_REQUEST = 10;

	public static final String AutoFocus = "AutoFocus";
	public static final String UseFlash = "UseFlash";
	public static final String AutoEye = "AutoEye";
    
    
    /**
     * Matched with endsWith, so it acts as the suffix of every saved image name.
     */
    public final static String CURRENT_IMAGE_FILE_NAME = "current.jpg";

}
