/*
 * Stand-in for the scanner library's IntentResult (jim.h.common.android.lib.zxing, not served by
 * any registry): the scanned text.
 */
package jim.h.common.android.lib.zxing.integrator;

public final class IntentResult {

    private final String contents;

    IntentResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
