/*
 * Checks the two ways a scanned UPC gets a location: CheckLocation uses the device's last known
 * location, and GetLocation geocodes a place the user types. Each way answers the open CordovaApp
 * page with the UPC and coordinates. Robolectric shadows replace the device geocoder and Play
 * Services, and a URL handler factory for http replaces Google's geocoding web service. Tests
 * steer these replacements through static fields and a system property. All of that state outlives
 * a test, so @Before resets it and then opens the page that receives the answers.
 */
package com.telvavel;

import static com.telvavel.TestSupport.assertAnswered;
import static com.telvavel.TestSupport.await;
import static com.telvavel.TestSupport.context;
import static com.telvavel.TestSupport.mainLooper;
import static com.telvavel.TestSupport.openCordovaApp;
import static com.telvavel.TestSupport.openUpcPopup;
import static com.telvavel.TestSupport.pageAnswer;
import static com.telvavel.TestSupport.showingAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** The device's location, and a place the user enters. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.DeviceGeocoder.class)
public class LocationTest {

    /**
     * Twelve digits. It is passed as the UPC extra and must come back in every answer the page
     * gets.
     */
    private static final String UPC = "012345678905";
    /** The answer of Google's geocoding web service; none while unset. */
    private static final String WEB_ANSWER = "test.geocoding.answer";

    /** The device's geocoder: answers with the addresses set here, or fails while they are null. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static List<Address> addresses;
        static int calls;
        static boolean calledOnMainThread;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) throws IOException {
            calls++;
            // The flag is ORed, so a single lookup on the main thread keeps it true for the rest
            // of the test.
            calledOnMainThread |= Looper.myLooper() == Looper.getMainLooper();
            // A null list makes the lookup fail. webServiceAnswersPageWhenGeocoderFails relies on
            // this to reach the web service.
            if (addresses == null) {
                throw new IOException("geocoder unavailable");
            }
            return addresses;
        }
    }

    /** A device without Play Services. */
    @Implements(GooglePlayServicesUtil.class)
    public static class NoPlayServices {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return 1; // SERVICE_MISSING
        }
    }

    /** Google's geocoding web service, answered here from WEB_ANSWER; no test reaches the network. */
    private static class GeocodingWebService extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) {
            return new HttpURLConnection(url) {
                @Override
                public InputStream getInputStream() throws IOException {
                    String answer = System.getProperty(WEB_ANSWER);
                    // An unset property or any other host fails the read. The no-answer case of
                    // zeroResultsOrNoAnswerGivesAlert relies on this.
                    if (answer == null || !url.getHost().equals("maps.googleapis.com")) {
                        throw new IOException("no answer from " + url);
                    }
                    return new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8));
                }

                // Nothing is opened, so connect and disconnect have nothing to do. The answer
                // exists only when getInputStream is called.
                @Override
                public void connect() {
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean usingProxy() {
                    return false;
                }
            };
        }
    }

    static {
        try {
            // Only http goes through the fake service. Returning null for other protocols leaves
            // them on the JVM's default handlers. The JVM allows this factory to be set only once,
            // and setting it again throws an Error.
            URL.setURLStreamHandlerFactory(protocol -> protocol.equals("http") ? new GeocodingWebService() : null);
        } catch (Error alreadySet) {
            // Set by an earlier sandbox of this JVM; it reads the same property.
        }
    }

    private CordovaApp app;

    @Before
    public void pageAsksForUpc() throws Exception {
        DeviceGeocoder.addresses = null;
        DeviceGeocoder.calls = 0;
        DeviceGeocoder.calledOnMainThread = false;
        // A property left from an earlier test would otherwise answer this test's web lookups.
        System.clearProperty(WEB_ANSWER);
        app = openCordovaApp();
        // The popup is only opened and cancelled here. app stays open so that assertAnswered and
        // pageAnswer can read what its page was sent.
        openUpcPopup(app).cancel();
    }

    private static void setLastLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // The fix is stored for the GPS provider only, and with the current time.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private ActivityController<CheckLocation> checkLocation() {
        ActivityController<CheckLocation> check = Robolectric.buildActivity(CheckLocation.class,
                new Intent(context(), CheckLocation.class).putExtra("UPC", UPC)).setup();
        // Idling after setup runs the work posted while the activity started, such as its alert or
        // its answer, before any assertion.
        mainLooper().idle();
        return check;
    }

    private static AlertDialog locationAlert() {
        return showingAlert(R.string.location_services_alert);
    }

    @Test
    public void lastLocationAnswersPageOnceAndFinishes() {
        setLastLocation(40.75, -73.99);
        CheckLocation check = checkLocation().get();
        assertAnswered(app, UPC, "40.75", "-73.99");
        assertTrue(check.isFinishing());

        // CheckLocation must not send a second answer. If this script still shows as the latest
        // answer after idling, nothing followed it.
        app.appView.evaluateJavascript("nothing more", null);
        mainLooper().idle();
        assertEquals("nothing more", pageAnswer(app));
    }

    @Test
    public void noLocationOffersSettingsAndLooksAgainOnReturn() {
        ActivityController<CheckLocation> check = checkLocation();
        locationAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mainLooper().idle();
        // The positive button opens the system location settings and answers nothing yet.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(check.get()).getNextStartedActivity().getAction());
        assertNull(pageAnswer(app));

        setLastLocation(51.5, -0.12);
        // Walking the lifecycle through restart and resume stands for returning from settings. On
        // resume the activity looks again and now finds the new fix.
        check.pause().stop().restart().start().resume();
        mainLooper().idle();
        assertAnswered(app, UPC, "51.5", "-0.12");
    }

    @Test
    public void noLocationEnterLocationOpensGetLocationWithUpc() {
        CheckLocation check = checkLocation().get();
        // The negative button hands the UPC on to GetLocation and closes CheckLocation.
        locationAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        mainLooper().idle();
        Intent get = shadowOf(check).getNextStartedActivity();
        assertEquals(GetLocation.class.getName(), get.getComponent().getClassName());
        assertEquals(UPC, get.getStringExtra("UPC"));
        assertTrue(check.isFinishing());
    }

    @Test
    @Config(shadows = NoPlayServices.class)
    public void withoutPlayServicesEnterLocationIsOffered() {
        setLastLocation(40.75, -73.99);
        // Without Play Services, the alert shows even though a last location is set, and the page
        // gets no answer.
        checkLocation();
        locationAlert();
        assertNull(pageAnswer(app));
    }

    private static GetLocation enterPlace(String place) {
        GetLocation get = Robolectric.buildActivity(GetLocation.class,
                new Intent(context(), GetLocation.class).putExtra("UPC", UPC)).setup().get();
        EditText cityOrZip = get.findViewById(R.id.EditId);
        // The layout gives the field the focus; Robolectric's activity reports only the focus set here.
        shadowOf(get).setCurrentFocus(cityOrZip);
        cityOrZip.setText(place);
        // The button reads the focused field's text, which is why the focus is set above.
        get.findViewById(R.id.getLocationBtnId).performClick();
        return get;
    }

    @Test
    public void emptyOrShortPlaceGivesItsAlertWithoutLookup() {
        // Blank and whitespace-only input give city_or_zip_error, while the two-letter NY gives
        // min_length_error. All three are rejected before any geocoder call.
        String[] places = {"", "  ", "NY"};
        int[] messages = {R.string.city_or_zip_error, R.string.city_or_zip_error, R.string.min_length_error};
        for (int i = 0; i < places.length; i++) {
            Dialog before = ShadowAlertDialog.getLatestAlertDialog();
            enterPlace(places[i]);
            // Checking that this is a new dialog stops an alert from the previous input from
            // passing for the current one.
            assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
            showingAlert(messages[i]);
        }
        assertEquals(0, DeviceGeocoder.calls);
        assertNull(pageAnswer(app));
    }

    @Test
    public void deviceGeocoderAnswersPage() throws Exception {
        Address address = new Address(Locale.US);
        address.setLatitude(40.71);
        address.setLongitude(-74.0);
        DeviceGeocoder.addresses = Collections.singletonList(address);
        GetLocation get = enterPlace("New York");
        // The lookup runs off the main thread, so the answer is polled for rather than expected
        // right after the click.
        await(() -> pageAnswer(app) != null);
        assertFalse("geocoder blocked the main thread", DeviceGeocoder.calledOnMainThread);
        assertAnswered(app, UPC, "40.71", "-74.0");
        assertTrue(get.isFinishing());
    }

    @Test
    public void webServiceAnswersPageWhenGeocoderFails() throws Exception {
        // The same coordinates as the geocoder test, given only in the web service's JSON shape,
        // so both paths must give the same answer.
        System.setProperty(WEB_ANSWER, "{\"results\":[{\"geometry\":{\"location\":{\"lat\":40.71,\"lng\":-74.0}}}],\"status\":\"OK\"}");
        enterPlace("New York");
        await(() -> pageAnswer(app) != null);
        assertAnswered(app, UPC, "40.71", "-74.0");
    }

    @Test
    public void zeroResultsOrNoAnswerGivesAlert() throws Exception {
        // A ZERO_RESULTS reply and no reply at all each end in an alert. null in the array stands
        // for clearing the property.
        for (String answer : new String[] {"{\"results\":[],\"status\":\"ZERO_RESULTS\"}", null}) {
            if (answer != null) {
                System.setProperty(WEB_ANSWER, answer);
            } else {
                System.clearProperty(WEB_ANSWER);
            }
            Dialog before = ShadowAlertDialog.getLatestAlertDialog();
            enterPlace("Nowhere");
            // The alert comes from background work, so the test waits until a dialog other than
            // the previous one is both latest and showing.
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
        assertNull(pageAnswer(app));
    }
}
