/*
 * Exercises the daily return screen, ExciseForm, against the local ExciseServer that AppTestBase
 * starts before each test. Most tests enter through openForm as the logged-in retailer, fill
 * fields with set or typeKeys, and wait on the main looper for replies with waitUntil or
 * answerAlert. Some tests file days first with fileDay, or stop the server or take over its port,
 * to shape what the form receives. Results are checked on screen and through the server's retrieve
 * API via get.
 */
package com.selrenix.goaexcisenic.goaexcise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.ExciseServer;

public class DailyFormTest extends AppTestBase {

    /**
     * setText skips DecimalDigitsInputFilter, so values here are not cut to the field's digit
     * limits; typeKeys is used where that limit is under test.
     */
    private static void set(TextView field, String text) {
        field.setText(text);
    }

    /** Types the text key by key into the field, through its input filters. */
    private static void typeKeys(TextView field, String keys) {
        // Each later append is one filtered edit, so a key that would break the limit is dropped
        // on its own: in "12.255" the last 5 would make three decimals and is refused, leaving
        // "12.25".
        field.setText("");
        for (char key : keys.toCharArray()) {
            field.getEditableText().append(key);
        }
    }

    /** Fills a first entry: ty opening, purchase and sale of each liquor, and the ly figures. */
    private static void fillFirstEntry(ExciseForm form) {
        set(form.osIMFLty, "100");
        set(form.purchaseIMFLty, "10.5");
        set(form.saleIMFLty, "20");
        set(form.osBeerty, "50");
        set(form.saleBeerty, "5");
        set(form.osCLty, "30");
        set(form.osIMFLly, "80");
        set(form.osBeerly, "0");
        set(form.osCLly, "0");
    }

    /**
     * Returns the server's Details array as text, which is "[]" when nothing is stored for the
     * query.
     */
    private static String get(String pathAndQuery) throws Exception {
        return new JSONObject(call(pathAndQuery)).getJSONArray("Details").toString();
    }

    @Test
    public void aFirstEntryIsSubmittedAndTheNextDateOpensWithTheLastClosingStockLocked() throws Exception {
        ExciseForm form = openForm();
        assertEquals("28-11-2026", form.todaysDate.getText().toString());
        assertTrue(shown(form, R.id.insert));
        assertFalse(shown(form, R.id.submit));
        assertFalse(shown(form, R.id.osIMFLty));

        click(form, R.id.insert);
        assertTrue(shown(form, R.id.osIMFLty));
        assertTrue(shown(form, R.id.csCLly));
        assertTrue(shown(form, R.id.submit));
        assertFalse(shown(form, R.id.insert));
        // The figures give a closing stock of 100 + 10.5 − 20 = 90.5 for IMFL this year, 50 − 5 =
        // 45 for beer and 80 for IMFL last year; fields it leaves alone keep what insert put in
        // them, and submit accepts that.
        fillFirstEntry(form);
        assertEquals("90.5", form.csIMFLty.getText().toString());
        assertEquals("45", form.csBeerty.getText().toString());
        assertEquals("80", form.csIMFLly.getText().toString());

        click(form, R.id.submit);
        answerAlert("The return for 28-11-2026 is saved");
        // The next day loads with each opening stock taken from the closing stock just filed and
        // locked, while purchase and sale stay editable.
        waitUntil(() -> "29-11-2026".equals(form.todaysDate.getText().toString()) && !form.osIMFLty.isEnabled()
                && shown(form, R.id.exciseFormData));
        assertEquals("90.5", form.osIMFLty.getText().toString());
        assertEquals("45", form.osBeerty.getText().toString());
        assertEquals("80", form.osIMFLly.getText().toString());
        assertFalse(form.osCLly.isEnabled());
        assertTrue(shown(form, R.id.submit));
        assertTrue(form.purchaseIMFLty.isEnabled());
    }

    @Test
    public void closingStockFollowsEachTypedFigure() {
        ExciseForm form = openForm();
        click(form, R.id.insert);
        typeKeys(form.osCLty, "40");
        typeKeys(form.purchaseCLty, "12.255");
        assertEquals("12.25", form.purchaseCLty.getText().toString());
        assertEquals("52.25", form.csCLty.getText().toString());
        typeKeys(form.saleCLty, "60");
        assertEquals("-7.75", form.csCLty.getText().toString());
        typeKeys(form.osBeerly, "123456789");
        assertEquals("12345678", form.osBeerly.getText().toString());
        typeKeys(form.saleBeerly, "8");
        assertEquals("12345670", form.csBeerly.getText().toString());
    }

    @Test
    public void aFiledDateChosenWithThePickerIsShownReadOnly() throws Exception {
        // Filing the first day straight to the server makes the form open on the day after it.
        fileDay(RETAILER, "28-11-2026", 100, 10, 20);
        ExciseForm form = openForm();
        assertEquals("29-11-2026", form.todaysDate.getText().toString());
        assertFalse(shown(form, R.id.appMsg));

        click(form, R.id.dateButton);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 10 here is the eleventh month.
        picker.updateDate(2026, 10, 28);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shown(form, R.id.appMsg) && shown(form, R.id.exciseFormData));
        assertEquals("28-11-2026", form.todaysDate.getText().toString());
        assertEquals("100", form.osIMFLty.getText().toString());
        // Closing stock is 100 + 10 − 20 = 90 from the filed figures.
        assertEquals("90", form.csIMFLty.getText().toString());
        // Nothing on a filed day can be resubmitted or changed: submit is hidden and the fields,
        // ty and ly alike, are disabled.
        assertFalse(shown(form, R.id.submit));
        assertFalse(form.purchaseIMFLty.isEnabled());
        assertFalse(form.osCLly.isEnabled());
    }

    @Test
    public void submitStopsAtTheFirstFailedCheckAndSendsNothing() throws Exception {
        ExciseForm form = openForm();
        click(form, R.id.insert);
        // Submitting the untouched entry stops at the first check, this year's IMFL opening stock.
        click(form, R.id.submit);
        answerAlert(" Please Enter This Year IMFL Opening Stock");

        fillFirstEntry(form);
        set(form.saleIMFLty, "200");
        click(form, R.id.submit);
        answerAlert("This year IMFL Closing Stock cannot be negative");

        set(form.saleIMFLty, "20");
        set(form.osBeerly, "");
        click(form, R.id.submit);
        answerAlert("Last Year Opening Stock for Beer cannot be empty");

        set(form.osBeerly, "0");
        set(form.purchaseBeerly, "");
        click(form, R.id.submit);
        answerAlert("Last Year Purchase for Beer cannot be empty");

        set(form.purchaseBeerly, "0");
        set(form.saleCLty, "");
        click(form, R.id.submit);
        answerAlert("Please Enter Sale Country Liquor value in BL");
        // settle lets any request still in flight reach the server before it is asked; retrieve
        // takes the date as year-month-day, while the form shows day-month-year.
        settle();
        assertEquals("[]", get("/api/RetailEntry/retrieve?EIN_No=" + RETAILER + "&REPORT_DATE=2026-11-28"));
    }

    @Test
    public void thePayloadKeepsDecimalsAndCountsAZeroLastYearAsZeroPercent() throws Exception {
        ExciseForm form = openForm();
        click(form, R.id.insert);
        fillFirstEntry(form);
        set(form.purchaseIMFLly, "12");
        click(form, R.id.submit);
        answerAlert("The return for 28-11-2026 is saved");

        // One object per liquor, in LIQUOR_TYPE order 1, 2, 3.
        assertEquals(3, form.jsonArray.length());
        JSONObject imfl = form.jsonArray.getJSONObject(0);
        assertEquals(RETAILER, imfl.getString("EIN_NO"));
        assertEquals("28-11-2026", imfl.getString("REPORT_DATE"));
        assertEquals("1", imfl.getString("LIQUOR_TYPE"));
        assertEquals("10.5", imfl.getString("PURCHASE_BY_R_TY"));
        assertEquals("90.5", imfl.getString("CLOSING_STOCK_WITH_R_TY"));
        // Both percentages match (ty − ly) / ly × 100: opening (100 − 80) / 80 = 25 and purchase
        // (10.5 − 12) / 12 = −12.5.
        assertEquals("25", imfl.getString("OPENING_STOCK_WITH_R_PERCENTAGE"));
        assertEquals("-12.5", imfl.getString("PURCHASE_BY_R_PERCENTAGE"));
        assertEquals(12.5, imfl.getDouble("CLOSING_STOCK_WITH_R_PERCENTAGE"), 0);
        String ip = imfl.optString("ENT_IP", null);
        // ENT_IP may be missing; when it is sent it must be an address of one of this machine's
        // interfaces.
        assertTrue(ip == null || NetworkInterface.getByInetAddress(InetAddress.getByName(ip)) != null);
        JSONObject beer = form.jsonArray.getJSONObject(1);
        assertEquals("2", beer.getString("LIQUOR_TYPE"));
        // Beer's last-year opening and sale are 0, and the percentage is sent as 0 instead of a
        // division by zero.
        assertEquals("0", beer.getString("OPENING_STOCK_WITH_R_PERCENTAGE"));
        assertEquals("0", beer.getString("SALES_BY_R_PERCENTAGE"));
        assertEquals("3", form.jsonArray.getJSONObject(2).getString("LIQUOR_TYPE"));

        // checkIsNan turns NaN into "0" and cuts other values to three decimals without rounding:
        // −16.6667 gives −16.666, not −16.667.
        assertEquals("0", form.checkIsNan(Double.NaN));
        assertEquals("-16.666", form.checkIsNan(-16.6667));
        assertTrue(get("/api/RetailEntry/retrieve?EIN_No=" + RETAILER + "&REPORT_DATE=2026-11-28")
                .contains("\"PURCHASE_BY_R_TY\":10.5,"));
    }

    @Test
    public void aNetworkErrorShowsReloadWhichBringsTheFormBack() throws Exception {
        // With the server down, the form's first request cannot connect, and the alert expected
        // below is the NoConnectionError text of SplashScreen.volleyErrorPopUp.
        server.stop();
        saveLoggedInDealer(RETAILER, "Sea Breeze Wines", "Retail Shop", "Shop 4, Market Road, Panaji");
        LoginConfim confirm = (LoginConfim) launch();
        click(confirm, R.id.proceed);
        ExciseForm form = (ExciseForm) follow(confirm);
        answerAlert("Cannot connect to the server. Please check your internet connection");
        assertTrue(shown(form, R.id.reloadData));
        assertFalse(shown(form, R.id.exciseFormData));

        // Restarting on the same port lets the form's unchanged server address work again when
        // reload is pressed.
        server = ExciseServer.start(ExciseServer.DEFAULT_PORT);
        click(form, R.id.reloadData);
        waitUntil(() -> shown(form, R.id.exciseFormData));
        assertFalse(shown(form, R.id.reloadData));
        assertEquals("28-11-2026", form.todaysDate.getText().toString());
    }

    @Test
    public void aSubmitAnswerWithoutDetailsLeavesTheFormOpen() throws Exception {
        ExciseForm form = openForm();
        click(form, R.id.insert);
        fillFirstEntry(form);
        server.stop();
        // Clearing the field stops stopServer in @After from stopping it a second time.
        server = null;
        // Binding the same loopback port puts this socket where the form's submit request goes.
        try (ServerSocket other = new ServerSocket(ExciseServer.DEFAULT_PORT, 50, InetAddress.getByName("127.0.0.1"))) {
            Thread answer = new Thread(() -> {
                try (Socket c = other.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
                    // Reads header lines up to the blank line that ends them, so the reply goes
                    // out only after the request head has arrived.
                    while (!in.readLine().isEmpty()) {
                        // The request itself is not needed.
                    }
                    // A valid HTTP reply whose body, {}, has no Details array.
                    c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}".getBytes());
                } catch (IOException ignored) {
                    // The test fails below if no answer came.
                }
            });
            answer.start();
            click(form, R.id.submit);
            answer.join(20_000);
            settle();
        }
        assertEquals(null, alert());
        assertTrue(shown(form, R.id.exciseFormData));
    }

    @Test
    public void backUpArrowAndBackKeyOpenLoginConfim() {
        assertBackUpArrowAndBackKeyOpen(AppTestBase::openForm, LoginConfim.class);
    }
}
