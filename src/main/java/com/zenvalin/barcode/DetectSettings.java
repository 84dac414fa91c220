/*
 * Holds an example item and a stop flag; each setter returns this, so calls chain, e.g. new
 * DetectSettings<String>().setExampleItem(x).setStopOnFirstMatch(true).
 */
package com.zenvalin.barcode;

public class DetectSettings<T> {
    public T exampleItem;
    public boolean stopOnFirstMatch;

    public DetectSettings<T> setExampleItem(T exampleItem) {
        this.exampleItem = exampleItem;
        return this;
    }

    public DetectSettings<T> setStopOnFirstMatch(boolean stopOnFirstMatch) {
        this.stopOnFirstMatch = stopOnFirstMatch;
        return this;
    }
}
