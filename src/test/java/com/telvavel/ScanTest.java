/*
 * Checks the UPC popup's length rule and its submit, scan and cancel buttons, and the error
 * ScanPlugin returns for an unknown action. Also checks what CordovaApp does with each scanner
 * result: a timeout flag opens ScanTimeoutActivity, a scanned code goes to CheckLocation with its
 * UPC, and a cancel starts nothing. Finally it checks the timeout screen's font and its scan again
 * button. scannerStarted is the shared proof that the zxing SCAN action was started for a result.
 */
package com.telvavel;

import static com.telvavel.TestSupport.awaitStarted;
import static com.telvavel.TestSupport.exec;
import static com.telvavel.TestSupport.openCordovaApp;
import static com.telvavel.TestSupport.openUpcPopup;
import static com.telvavel.TestSupport.pageAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvavel.utils.Fonts;

import jim.h.common.android.lib.zxing.integrator.IntentIntegrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** UPC entry, the scanner's answers and the timeout screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private static final String SCAN = "com.google.zxing.client.android.SCAN";

    /** Asserts that the activity started the scanner for a result. */
    private static Intent scannerStarted(Activity activity) {
        // The scanner must be started for a result, and the same Intent must also be the next
        // started activity. This confirms that only the scan, and nothing else, was started.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SCAN, scan.getAction());
        assertSame(scan, shadowOf(activity).getNextStartedActivity());
        return scan;
    }

    private static int background(Button button) {
        // The drawable resource id the button's background was made from, used to tell the
        // highlighted state from the grey one.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    @Test
    public void upcEntryHighlightsAtTwelveAndSubmitsTwelveOrMore() throws Exception {
        CordovaApp app = openCordovaApp();
        Dialog popup = openUpcPopup(app);
        EditText upc = popup.findViewById(R.id.upcEditId);
        Button submit = popup.findViewById(R.id.submitBtnId);

        // Eleven digits leave the button grey, and submit keeps the popup open without starting
        // anything.
        upc.setText("01234567890");
        assertEquals(R.drawable.buttongrey_rounded_corner, background(submit));
        submit.performClick();
        assertTrue(popup.isShowing());
        assertNull(shadowOf(app).peekNextStartedActivity());

        upc.setText("012345678905");
        // Exactly twelve digits switch the button to the highlighted drawable, and a thirteenth
        // turns it grey again.
        assertEquals(R.drawable.buttonperry_rounded_corner, background(submit));
        upc.setText("0123456789051");
        assertEquals(R.drawable.buttongrey_rounded_corner, background(submit));
        // Even with the grey button, thirteen digits are accepted, so submit needs at least twelve
        // and passes the text unchanged.
        submit.performClick();
        assertFalse(popup.isShowing());
        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(CheckLocation.class.getName(), check.getComponent().getClassName());
        assertEquals("0123456789051", check.getStringExtra("UPC"));
    }

    @Test
    public void popupScanStartsScannerCancelClosesUnknownActionFails() throws Exception {
        CordovaApp app = openCordovaApp();
        Dialog popup = openUpcPopup(app);
        popup.findViewById(R.id.scanBtnId).performClick();
        assertFalse(popup.isShowing());
        scannerStarted(app);

        popup = openUpcPopup(app);
        popup.findViewById(R.id.cancelBtnId).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(app).peekNextStartedActivity());

        // An unknown action fails through callback cb1.
        exec(app, "ScanPlugin", "lookup", "[]");
        assertTrue(pageAnswer(app).startsWith("cordova.callbackFromNative(\"cb1\",false,"));
    }

    /** The scanner, a device, answers the scan that CordovaApp started. */
    private static void scannerAnswers(CordovaApp app, int resultCode, Intent data) {
        // The scan has to be started from CordovaApp first, so that receiveResult answers that
        // very request.
        IntentIntegrator.initiateScan(app, null);
        shadowOf(app).receiveResult(scannerStarted(app), resultCode, data);
    }

    @Test
    public void scannerAnswersOpenTimeoutScreenOrCheckLocation() throws Exception {
        CordovaApp app = openCordovaApp();
        scannerAnswers(app, Activity.RESULT_OK, new Intent().putExtra("TIME_OUT", true));
        assertEquals(ScanTimeoutActivity.class.getName(), awaitStarted(app).getComponent().getClassName());

        scannerAnswers(app, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "012345678905"));
        Intent check = awaitStarted(app);
        assertEquals(CheckLocation.class.getName(), check.getComponent().getClassName());
        assertEquals("012345678905", check.getStringExtra("UPC"));

        scannerAnswers(app, Activity.RESULT_CANCELED, null);
        // The wait gives any handling of the cancel time to start something before the test
        // asserts that nothing started.
        Thread.sleep(100);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void timeoutScreenShowsTradeGothicAndScansAgainFromCordovaApp() {
        CordovaApp app = openCordovaApp();
        ScanTimeoutActivity timeout = Robolectric.setupActivity(ScanTimeoutActivity.class);
        // The font must be loaded before the screen can show it.
        assertNotNull(Fonts.TRADE_GOTHIC);
        assertSame(Fonts.TRADE_GOTHIC, ((TextView) timeout.findViewById(R.id.oopsTxtId)).getTypeface());

        // The scan is started from CordovaApp, not from the timeout screen, and the timeout screen
        // closes.
        timeout.findViewById(R.id.scanAgainBtnId).performClick();
        scannerStarted(app);
        assertTrue("timeout screen left open", timeout.isFinishing());
    }
}
