/*
 * Contract for turning one decoded barcode into a display name and shareable text.
 */
package com.zenvalin.barcode.string;

public interface StringProvider {

    String getName();

    String getStringForShare();

}
