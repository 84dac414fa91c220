/*
 * Holds one menu button's action id, label and icon resource, and can be written to a Parcel and
 * rebuilt from one through CREATOR.
 */
package com.zenvalin.barcode.menu;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuActionType implements Parcelable {
    private final Integer id;
    private final String name;
    private final Integer iconId;

    public MenuActionType(Integer id, String name, Integer iconId) {
        this.id = id;
        this.name = name;
        this.iconId = iconId;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getIconId() {
        return iconId;
    }

    /**
     * Reads in the same order writeToParcel writes, int id, string name, int icon id; changing one
     * order without the other mixes up the fields.
     */
    private MenuActionType(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.iconId = in.readInt();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id and iconId are unboxed here, so a null in either throws NullPointerException.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(iconId);
    }

    public static final Creator<MenuActionType> CREATOR = new Creator<MenuActionType>() {
        @Override
        public MenuActionType createFromParcel(Parcel in) {
            return new MenuActionType(in);
        }

        @Override
        public MenuActionType[] newArray(int size) {
            return new MenuActionType[size];
        }
    };


}
