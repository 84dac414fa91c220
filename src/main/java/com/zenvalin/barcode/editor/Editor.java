/*
 * Contract for a view that shows one value of type B. The view is inflated, then the value is
 * passed to edit, and the view then reports a title, a menu id, share text and a file name, and
 * handles menu items.
 */
package com.zenvalin.barcode.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zenvalin.barcode.reader.BarcodeFolderItemAdapter;

public interface Editor<B> {
	View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	String getName();

	int getMenu();

	void edit(B t);

	void setAdapter(BarcodeFolderItemAdapter adapter);

	void setScanMode(boolean scanMode);

	String getFileName();

	void setFileName(String filename);

	void onMenu(MenuItem item);

	String getStringForShare();

}
