/*
 * Base for the barcode detail views. A subclass supplies a layout id and binds its own widgets.
 * This class inflates the layout and keeps the hosting activity, the barcode being shown, the file
 * name, the scan flag and the list adapter. It also turns menu selections into action objects.
 * Callers must run onCreateView before edit, because subclasses fill the widgets found during
 * inflation and some of them read the activity. Every action goes to the host activity, which must
 * implement RequestPermissionsSource, and each action reads one typed field of the current
 * barcode.
 */
package com.zenvalin.barcode.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zenvalin.barcode.BarcodeUtil;
import com.zenvalin.barcode.RequestPermissionsSource;
import com.zenvalin.barcode.handler.AddContactInfoAction;
import com.zenvalin.barcode.handler.AddToBarcodebook;
import com.zenvalin.barcode.handler.CalendarEventManager;
import com.zenvalin.barcode.handler.ComposeSmsAction;
import com.zenvalin.barcode.handler.ConnectWifiAction;
import com.zenvalin.barcode.handler.DeleteFromBarcodebook;
import com.zenvalin.barcode.handler.GeopointManager;
import com.zenvalin.barcode.handler.OpenUrlAction;
import com.zenvalin.barcode.handler.PhoneCallManager;
import com.zenvalin.barcode.handler.SearchGoogleAction;
import com.zenvalin.barcode.handler.SendEmailAction;
import com.zenvalin.barcode.handler.ShareImageAction;
import com.zenvalin.barcode.handler.ShareTextAction;
import com.zenvalin.barcode.reader.BarcodeFolderItemAdapter;
import com.zenvalin.barcode.string.StringProvider;
import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public abstract class BasicEditor implements Editor<Barcode> {
	/**
	 * Set from the inflater's context in onCreateView and null until then, so getName,
	 * getStringForShare and every menu action depend on that call having run.
	 */
	protected Activity activity;
	protected Barcode barcode;
	/**
	 * Only deleteFromBarcodebook reads it, so setAdapter must be called before that menu item can
	 * be chosen.
	 */
	protected BarcodeFolderItemAdapter adapter;
	protected String filename;
	/**
	 * Subclasses read it in getMenu to choose their *_recent menu when true and their *_book menu
	 * when false.
	 */
	protected boolean showScanMode;

	public abstract int getEditorId();

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// With attachToRoot false the container only supplies layout parameters, and the caller
		// adds the returned view itself.
		View view = inflater.inflate(getEditorId(), container, false);
		// The cast throws ClassCastException if the inflater was built from a context that is not
		// an Activity. The activity is stored before initEditorSpecificFields so that binding code
		// can already use it.
		activity = (Activity) inflater.getContext();
		initEditorSpecificFields(view);
		return view;

	}

	@Override
	public final String getName() {
		// The name and the share text both come from the StringProvider that BarcodeUtil picks for
		// this barcode, so a barcode must have been passed to edit first.
		Barcode c = getBarcode();
		StringProvider sp = getStringProvider(c, activity);
		return sp.getName();
	}

	protected abstract void initEditorSpecificFields(View view);

	@Override
	public void edit(Barcode t) {
		this.barcode = t;
	}

	protected final BarcodeUtil getBarcodeUtil() {
		return new BarcodeUtil(activity);
	}

	@Override
	public final void setScanMode(boolean scanMode) {
		this.showScanMode = scanMode;
	}

	@Override
	public final String getFileName() {
		return filename;
	}

	@Override
	public final void setFileName(String filename) {
		this.filename = filename;
	}

	/**
	 * A web search uses exactly the text that would be shared.
	 */
	public final String getSearchString() {
		return getStringForShare();
	}

	@Override
	public final String getStringForShare() {
		Barcode c = getBarcode();
		StringProvider sp = getStringProvider(c, activity);
		return sp.getStringForShare();
	}

	protected final StringProvider getStringProvider(Barcode barcode,
			Activity activity) {
		return BarcodeUtil.getStringProvider(barcode, activity);
	}

	private RequestPermissionsSource requestPermissionsSource() {
		// Class.cast throws ClassCastException when the host activity does not implement
		// RequestPermissionsSource.
		return RequestPermissionsSource.class.cast(this.activity);
	}

	@Override
	public final void onMenu(MenuItem item) {
		// Ids that match none of the branches are ignored, so a menu may hold items that this
		// method does nothing for.
		int itemId = item.getItemId();
		if (itemId == R.id.action_add_to_barcodebook) {
			addToBarcodebook();
		} else if (itemId == R.id.action_delete_from_barcodebook) {
			deleteFromBarcodebook();
		} else if (itemId == R.id.action_share_text) {
			onShareTextEvent();
		} else if (itemId == R.id.action_share_image) {
			onShareImageEvent();
		} else if (itemId == R.id.action_search_on_internet) {
			onGoogleSearchEvent();
		} else if (itemId == R.id.action_open_link) {
			onOpenUrlAction();
		} else if (itemId == R.id.action_add_contact_info) {
			addContactInfo();
		} else if (itemId == R.id.action_add_calendar_event) {
			addCalendarEvent();
		} else if (itemId == R.id.action_compose_email) {
			composeEmail();
		} else if (itemId == R.id.action_open_map) {
			openMap();
		} else if (itemId == R.id.action_phone_call) {
			phoneCall();
		} else if (itemId == R.id.action_compose_sms) {
			composeSms();
		} else if (itemId == R.id.action_add_wifi) {
			addWifi();
		}
	}

	protected void viewImage() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The stored file name is parsed as a URI and typed image/png, and the read grant lets the
		// app that opens it read that URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(Uri.parse(getFileName()), "image/png");
		activity.startActivity(intent);
	}

	private void addToBarcodebook() {
		requestPermissionsSource().perform(new AddToBarcodebook(getFileName()));
	}

	protected final void deleteFromBarcodebook() {
		// The adapter entry is removed before the deletion action is performed, so the adapter
		// must already be set.
		adapter.deleteFile(getFileName());
		requestPermissionsSource().perform(
				new DeleteFromBarcodebook(getFileName()));
	}

	/**
	 * This and the builders below each pass one field of the current barcode, exactly as the
	 * barcode holds it, to the host's perform.
	 */
	private void onOpenUrlAction() {
		requestPermissionsSource().perform(
				new OpenUrlAction(getBarcode().url));
	}

	protected final void onGoogleSearchEvent() {
		requestPermissionsSource().perform(new SearchGoogleAction(getSearchString()));
	}

	public final void onShareTextEvent() {
		requestPermissionsSource().perform(
				new ShareTextAction(getStringForShare()));
	}

	public final void onShareImageEvent() {
		requestPermissionsSource().perform(new ShareImageAction(getFileName()));
	}

	private void addContactInfo() {
		requestPermissionsSource().perform(
				new AddContactInfoAction(getBarcode().contactInfo));
	}

	private void addCalendarEvent() {
		requestPermissionsSource().perform(
				new CalendarEventManager(getBarcode().calendarEvent));
	}

	private void openMap() {
		requestPermissionsSource().perform(
				new GeopointManager(getBarcode().geoPoint));
	}

	private void composeEmail() {
		requestPermissionsSource().perform(
				new SendEmailAction(getBarcode().email));
	}

	private void phoneCall() {
		requestPermissionsSource().perform(
				new PhoneCallManager(getBarcode().phone));
	}

	private void composeSms() {
		requestPermissionsSource().perform(
				new ComposeSmsAction(getBarcode().sms));
	}

	private void addWifi() {
		requestPermissionsSource().perform(
				new ConnectWifiAction(getBarcode().wifi));
	}

	@Override
	public void setAdapter(BarcodeFolderItemAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Null until edit is called.
	 */
	public Barcode getBarcode() {
		return barcode;
	}
}
