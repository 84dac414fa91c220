/*
 * Carries two public boolean flags, highlight and stop, with no logic of their own.
 */
package com.zenvalin.barcode;

public class DetectResultAction {
    public boolean highlight;
    public boolean stop;
}
