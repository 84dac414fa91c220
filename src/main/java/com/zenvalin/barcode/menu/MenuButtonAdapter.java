/*
 * Turns a list of MenuActionType entries into button views that show each entry's name and icon;
 * the menu activity calls getCount, getView and getItem directly to fill its grid.
 */
package com.zenvalin.barcode.menu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvalin.barcodelib.R;

import java.util.List;

class MenuButtonAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<MenuActionType> menuActionTypes;
    private final Activity context;

    public MenuButtonAdapter(Activity context, List<MenuActionType> menuActionTypes) {
        this.inflater = LayoutInflater.from(context);
        this.menuActionTypes = menuActionTypes;
        this.context = context;
    }

    public Activity getContext() {
        return context;
    }

    public int getCount() {
        return menuActionTypes.size();
    }

    public MenuActionType getItem(int position) {
        return menuActionTypes.get(position);
    }

    /**
     * The list position doubles as the item id.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored; with no parent given,
        // the layout's root layout params are dropped, so the caller has to set the size.
        View view = inflater.inflate(R.layout.menubutton_layout, null);
        MenuActionType menuActionType = getItem(position);
        TextView textName = view.findViewById(R.id.trackName);
        ImageView imageIcon = view.findViewById(R.id.trackImage);

        textName.setText(menuActionType.getName());
        // The icon is set as the image view's background, not as its image source.
        imageIcon.setBackgroundResource(menuActionType.getIconId());

        return view;
    }
}
