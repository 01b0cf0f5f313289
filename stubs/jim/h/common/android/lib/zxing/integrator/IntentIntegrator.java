/*
 * Stand-in for the scanner library's IntentIntegrator (jim.h.common.android.lib.zxing, not served
 * by any registry). The camera scanner is a device: it answers the activity that started it with
 * RESULT_OK and the extra SCAN_RESULT, or with the boolean extra TIME_OUT.
 */
package jim.h.common.android.lib.zxing.integrator;

import android.app.Activity;
import android.content.Intent;

import jim.h.common.android.lib.zxing.config.ZXingLibConfig;

public final class IntentIntegrator {

    public static final int REQUEST_CODE = 0x0000c0de;

    private IntentIntegrator() {
    }

    /** Starts the scanner for a result on the activity. */
    public static void initiateScan(Activity activity, ZXingLibConfig config) {
        // The config is ignored, so none of its settings reach the scanner; the library's
        // integrator hands them on.
        activity.startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_CODE);
    }

    /** The scanner's answer, or null for a result of another request. */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        return new IntentResult(intent == null ? null : intent.getStringExtra("SCAN_RESULT"));
    }
}
