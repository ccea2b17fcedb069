package com.selrenix.goaexcisenic.goaexcise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class SignInTest extends AppTestBase {
    private static final String MOBILE = "9876543210";

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Launches a screen, verifies the given EIN and returns only once the dealer section is shown,
     * so callers can use the dealer fields without waiting themselves.
     */
    private static Activity verified(String ein) {
        Activity page = launch();
        type(page, R.id.ein, ein);
        click(page, R.id.verify);
        waitUntil(() -> shown(page, R.id.dealerData));
        return page;
    }

    /** Runs the action while catching what the stand-in prints, and returns the OTP it "sent". */
    private static String otpSentDuring(ThrowingRunnable action) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            action.run();
        } finally {
            System.setOut(console);
        }
        Matcher otp = Pattern.compile("OTP (\\d{6})").matcher(printed.toString());
        assertTrue("no OTP was sent", otp.find());
        return otp.group(1);
    }

    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void verifyingARetailersEinShowsAndSavesTheDealerAndOffersRegistration() {
        Activity page = verified(RETAILER);
        assertEquals("Sea Breeze Wines", text(page, R.id.dealerName));
        assertEquals("Retail Shop", text(page, R.id.category));
        assertEquals("Shop 4, Market Road, Panaji", text(page, R.id.address));
        assertTrue(shown(page, R.id.notRegisteredData));
        assertFalse(shown(page, R.id.registeredData));
        // The verified dealer is kept in preferences, except the category, which goes to the
        // static SplashScreen.einType.
        assertEquals(RETAILER, SplashScreen.prefs.getString("einString", null));
        assertEquals("Sea Breeze Wines", SplashScreen.prefs.getString("einTradeName", null));
        assertEquals("Retail Shop", SplashScreen.einType);
        assertEquals("Shop 4, Market Road, Panaji", SplashScreen.prefs.getString("einAddress", null));
    }

    @Test
    public void verifyRefusesShortUnknownAndUnauthorisedEins() {
        Activity page = launch();
        // Twelve digits, one short of the thirteen the check asks for.
        type(page, R.id.ein, "123456789012");
        click(page, R.id.verify);
        answerAlert("Please Enter 13 digit EIN Number to Verify");

        type(page, R.id.ein, "9999999999999");
        click(page, R.id.verify);
        answerAlert("Invalid EIN");
        assertFalse(shown(page, R.id.dealerData));

        // A known EIN that the app refuses: neither section opens and no EIN is saved to
        // preferences.
        type(page, R.id.ein, MANUFACTURER);
        click(page, R.id.verify);
        answerAlert(page.getString(R.string.loginAuthorised));
        assertFalse(shown(page, R.id.notRegisteredData));
        assertFalse(shown(page, R.id.registeredData));
        assertNotNull(SplashScreen.prefs);
        assertEquals(null, SplashScreen.prefs.getString("einString", null));
    }

    @Test
    public void registeringByOtpLogsInAndOpensTheDailyForm() throws Exception {
        Activity page = verified(BAR);
        type(page, R.id.mobno, MOBILE);
        // The click and the wait both sit inside the capture, so the OTP line is printed before
        // standard output is restored.
        String otp = otpSentDuring(() -> {
            click(page, R.id.getOTP);
            waitUntil(() -> shown(page, R.id.dataOTP));
        });
        // After sending, the button shows the receive label in red and the mobile field is locked.
        Button getOtp = page.findViewById(R.id.getOTP);
        assertEquals(page.getString(R.string.receiveOTP), getOtp.getText().toString());
        assertEquals(page.getResources().getColor(R.color.red), getOtp.getCurrentTextColor());
        assertFalse(page.findViewById(R.id.mobno).isEnabled());

        type(page, R.id.otp, otp);
        click(page, R.id.Submit_otp);
        answerAlert("You are Successfully Registered");
        assertTrue(SplashScreen.prefs.getBoolean("Islogin", false));
        assertStarted(page, ExciseForm.class);
        // Password answers "valid" only after update stored this mobile, and update stores only a
        // mobile that verify_otp accepted, so this confirms all three calls were made.
        assertEquals("valid", new org.json.JSONObject(call("/api/Dealers/password?ein_no=" + BAR + "&mobile_no=" + MOBILE))
                .getJSONArray("Details").getJSONObject(0).getString("validity"));
    }

    @Test
    public void otpRegistrationRefusesMissingOrWrongInput() throws Exception {
        Activity page = verified(RETAILER);
        click(page, R.id.getOTP);
        answerAlert("Please Enter Mobile Number for Registration");

        // Five digits, short of the ten a mobile number needs.
        type(page, R.id.mobno, "12345");
        click(page, R.id.getOTP);
        answerAlert("Check Your Number");
        assertFalse(shown(page, R.id.dataOTP));

        type(page, R.id.ein, "9999999999999");
        type(page, R.id.mobno, MOBILE);
        click(page, R.id.getOTP);
        answerAlert("Failed to get OTP");

        type(page, R.id.ein, RETAILER);
        String otp = otpSentDuring(() -> {
            click(page, R.id.getOTP);
            waitUntil(() -> shown(page, R.id.dataOTP));
        });
        // Submitting while the OTP field is still empty.
        click(page, R.id.Submit_otp);
        answerAlert("Please Enter OTP");

        // Picks a code that differs from the one sent: 222222 if the OTP was 111111, otherwise
        // 111111.
        type(page, R.id.otp, otp.equals("111111") ? "222222" : "111111");
        click(page, R.id.Submit_otp);
        answerAlert("Invalid OTP");
        assertFalse(SplashScreen.prefs.getBoolean("Islogin", false));
    }

    /** Registers the mobile for the retailer straight with the stand-in. */
    private static void registerRetailer() throws Exception {
        // verify_otp records the mobile only if it matches what get_otp stored for this EIN.
        // update stores it for password login only if verify_otp recorded that same mobile, so
        // this order is required. The IMEI is only printed.
        String otp = otpSentDuring(() -> call("/api/ElectionDemoAPI/get_otp?mob=" + MOBILE + "&ein=" + RETAILER));
        call("/api/ElectionDemoAPI/verify_otp?mob=" + MOBILE + "&otp=" + otp + "&ein=" + RETAILER);
        call("/api/Dealers/update?ein_no=" + RETAILER + "&mobile_no=" + MOBILE + "&IMEI=test");
    }

    @Test
    public void passwordLoginWithTheRegisteredMobileOpensTheDailyForm() throws Exception {
        registerRetailer();
        Activity page = launch();
        type(page, R.id.ein, RETAILER);
        type(page, R.id.password, MOBILE);
        click(page, R.id.Submit_pwd);
        // Waits until some activity has been started before checking which one.
        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertStarted(page, ExciseForm.class);
        assertTrue(SplashScreen.prefs.getBoolean("Islogin", false));
        assertEquals(RETAILER, SplashScreen.einString);
    }

    @Test
    public void passwordLoginRefusesAShortEinAndAWrongPassword() throws Exception {
        registerRetailer();
        Activity page = launch();
        // A five-digit EIN with the password field left empty; the expected alert asks for the
        // password.
        type(page, R.id.ein, "12345");
        click(page, R.id.Submit_pwd);
        answerAlert("Please Enter Password");

        type(page, R.id.ein, RETAILER);
        type(page, R.id.password, MOBILE + "#");
        click(page, R.id.Submit_pwd);
        answerAlert("Invalid EIN or Password");
        assertFalse(SplashScreen.prefs.getBoolean("Islogin", false));
    }

    @Test
    public void clearAndResetEmptyTheFormAndHideItsSections() {
        Activity page = verified(RETAILER);
        type(page, R.id.mobno, MOBILE);
        type(page, R.id.otp, "123456");
        click(page, R.id.clearEin);
        assertEquals("", text(page, R.id.ein));
        assertEquals("", text(page, R.id.mobno));
        assertEquals("", text(page, R.id.otp));
        assertFalse(shown(page, R.id.notRegisteredData));
        assertFalse(shown(page, R.id.dealerData));
        assertFalse(shown(page, R.id.registeredData));

        // Verifies again, so reset is checked on a freshly verified form as clearEin was.
        type(page, R.id.ein, RETAILER);
        click(page, R.id.verify);
        waitUntil(() -> shown(page, R.id.dealerData));
        type(page, R.id.mobno, MOBILE);
        click(page, R.id.reset);
        assertEquals("", text(page, R.id.ein));
        assertEquals("", text(page, R.id.mobno));
        assertFalse(shown(page, R.id.dealerData));
        assertFalse(shown(page, R.id.registeredData));
    }

    @Test
    public void confirmScreenShowsTheSavedDealerAndLeadsOn() {
        // With a login saved, the first screen is the confirmation screen showing that dealer.
        saveLoggedInDealer(RETAILER, "Sea Breeze Wines", "Retail Shop", "Shop 4, Market Road, Panaji");
        Activity confirm = launch();
        assertEquals("Sea Breeze Wines", text(confirm, R.id.dealerName));
        assertEquals("Retail Shop", text(confirm, R.id.category));
        click(confirm, R.id.proceed);
        assertStarted(confirm, ExciseForm.class);
        // Proceeding also finishes the confirmation screen.
        assertTrue(confirm.isFinishing());

        Activity again = launch();
        click(again, R.id.loginAnother);
        // The screen loginAnother started, expected to be the login page with an up button that
        // leads back to the confirmation screen.
        Activity page = follow(again);
        assertTrue(page instanceof LoginPage);
        ActionBar bar = ((AppCompatActivity) page).getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Simulates pressing the action bar's up arrow.
        page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertStarted(page, LoginConfim.class);
    }

    @Test
    public void aServerThatCannotBeReachedShowsTheErrorPopUp() throws Exception {
        server.stop();
        Activity page = launch();
        type(page, R.id.ein, RETAILER);
        click(page, R.id.verify);
        answerAlert("Cannot connect to the server. Please check your internet connection");
        assertFalse(shown(page, R.id.dealerData));
    }
}
