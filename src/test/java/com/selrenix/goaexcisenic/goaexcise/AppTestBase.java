package com.selrenix.goaexcisenic.goaexcise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubs.ExciseServer;

/** Starts the server stand-in for each test and drives the app's screens as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String RETAILER = "1000000000006";
    static final String BAR = "1000000000007";
    static final String MANUFACTURER = "1000000000003";
    ExciseServer server;

    @Before
    public void startServer() throws Exception {
        server = ExciseServer.start(ExciseServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    /** Saves a logged-in dealer as LoginPage does, so that SplashScreen opens LoginConfim. */
    static void saveLoggedInDealer(String ein, String tradeName, String type, String address) {
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit()
                .putBoolean("Islogin", true).putString("einString", ein).putString("einTradeName", tradeName)
                .putString("einType", type).putString("einAddress", address).commit();
    }

    /** Launches the app from SplashScreen and returns the screen that it opens. */
    static Activity launch() {
        return follow(Robolectric.buildActivity(SplashScreen.class).setup().get());
    }

    /** Opens the daily form as a logged-in dealer does: SplashScreen, LoginConfim, proceed. */
    static ExciseForm openForm() {
        saveLoggedInDealer(RETAILER, "Sea Breeze Wines", "Retail Shop", "Shop 4, Market Road, Panaji");
        LoginConfim confirm = (LoginConfim) launch();
        click(confirm, R.id.proceed);
        ExciseForm form = (ExciseForm) follow(confirm);
        waitUntil(() -> shown(form, R.id.exciseFormData));
        return form;
    }

    /** Opens the activity that the given one started last, as the system would. */
    static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void assertStarted(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    /** The screen's back button, its up arrow and the Back key each open the target and finish it. */
    static void assertBackUpArrowAndBackKeyOpen(Supplier<Activity> open, Class<? extends Activity> target) {
        Activity screen = open.get();
        click(screen, R.id.back);
        assertStarted(screen, target);
        assertTrue(screen.isFinishing());

        screen = open.get();
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertStarted(screen, target);

        screen = open.get();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertStarted(screen, target);
        assertTrue(screen.isFinishing());
    }

    /** Runs the main looper, where Volley delivers replies, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets requests in flight finish, for checks that nothing changes. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /** The newest message alert still showing, not counting progress dialogs. */
    static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    static String alertMessage() {
        AlertDialog dialog = alert();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits for an alert with this message, then presses its positive button. */
    static void answerAlert(String message) {
        waitUntil(() -> message.equals(alertMessage()));
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Calls the stand-in directly, as the app would. */
    static String call(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ExciseServer.DEFAULT_PORT + pathAndQuery).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** Files one day's ty figures (opening, purchase, sale) for all three liquors, as ExciseForm sends them. */
    static void fileDay(String ein, String date, double os, double purchase, double sale) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (int type = 1; type <= 3; type++) {
            json.append(type > 1 ? "," : "").append("{\"EIN_NO\":\"").append(ein).append("\",\"REPORT_DATE\":\"").append(date)
                    .append("\",\"LIQUOR_TYPE\":\"").append(type)
                    .append("\",\"OPENING_STOCK_WITH_R_TY\":\"").append(os).append("\",\"OPENING_STOCK_WITH_R_LY\":\"0")
                    .append("\",\"PURCHASE_BY_R_TY\":\"").append(purchase).append("\",\"PURCHASE_BY_R_LY\":\"0")
                    .append("\",\"SALES_BY_R_TY\":\"").append(sale).append("\",\"SALES_BY_R_LY\":\"0")
                    .append("\",\"CLOSING_STOCK_WITH_R_TY\":\"").append(os + purchase - sale)
                    .append("\",\"CLOSING_STOCK_WITH_R_LY\":\"0\"}");
        }
        call("/api/RetailEntry/dataentry?jstring=" + json.append(']'));
    }
}
