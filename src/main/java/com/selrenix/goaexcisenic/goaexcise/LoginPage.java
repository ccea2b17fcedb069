/*
 * Drives the EIN login and registration screen: the user verifies an EIN, then either signs in
 * with a password or registers a mobile number through an OTP round trip. Each button handler
 * checks its fields, shows a progress dialog and sends a GET request through Volley to a path
 * under SplashScreen.server. Every response, error and parse-failure branch of those callbacks
 * dismisses the dialog. An EIN in category 6 or 7 is written both to SplashScreen's static fields
 * and to SplashScreen.prefs, which the Islogin flag and the up button also read. Successful
 * registration or password login sets Islogin, opens ExciseForm and finishes this activity.
 */
package com.selrenix.goaexcisenic.goaexcise;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares no fields of its own; the state the handlers share lives in the final local views that
 * the anonymous listeners capture, or in SplashScreen's static members.
 */
public class LoginPage extends AppCompatActivity {

    // Installs an SSL socket factory backed by the platform's default trust store
    public static void handleSSLHandshake() {
        // Any failure to create or initialise the context is swallowed, which leaves the
        // previously installed default factory in place.
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            // The factory is set statically on HttpsURLConnection, so it applies process-wide to
            // every later HttpsURLConnection, not only to this activity.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }
    /**
     * Builds the screen and wires six buttons; nothing is sent to the server here, and every
     * network call starts from one of the click handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Handling ssl certificates
        handleSSLHandshake();
        // The socket factory is installed before the superclass setup and the layout inflate, so
        // it is already in place when any handler below fires.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);


        // The whole setup sits in one try: a SecurityException shows a long toast and any other
        // exception is printed; in either case the buttons after the failing step are left without
        // listeners.
        try {
            final Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // Islogin reads as false when the key was never written; in this class it is set to
            // true by the registration and password handlers below.
            boolean Islogin = SplashScreen.prefs.getBoolean("Islogin", false);
            if (Islogin) {
                // The up arrow appears only for a user who has logged in before and whose EIN,
                // trade name and type are all non-null in SplashScreen; taps on it are handled in
                // onOptionsItemSelected.
                if (SplashScreen.einString != null && SplashScreen.einTradeName != null && SplashScreen.einType != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            }


            // The views are final locals so that the anonymous listeners below can capture them.
            final EditText ein, password, otp, mobno;
            Button Submit_pwd, Submit_otp, verify, clearEin, getOTP, reset;
            final LinearLayout notRegisteredData, registeredData, dealerData, dataOTP;
            ein = findViewById(R.id.ein);
            mobno = findViewById(R.id.mobno);
            otp = findViewById(R.id.otp);
            Submit_pwd = findViewById(R.id.Submit_pwd);
            Submit_otp = findViewById(R.id.Submit_otp);
            password = findViewById(R.id.password);
            notRegisteredData = findViewById(R.id.notRegisteredData);
            registeredData = findViewById(R.id.registeredData);
            dealerData = findViewById(R.id.dealerData);
            dataOTP = findViewById(R.id.dataOTP);
            verify = findViewById(R.id.verify);
            clearEin = findViewById(R.id.clearEin);
            getOTP = findViewById(R.id.getOTP);
            reset = findViewById(R.id.reset);
            // Reset clears the four text fields and hides the dealer and registered sections, but
            // leaves notRegisteredData, dataOTP, the mobile field's enabled state and the OTP
            // button's label as they are.
            reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ein.setText("");
                        password.setText("");
                        otp.setText("");
                        mobno.setText("");
                        dealerData.setVisibility(View.GONE);
                        registeredData.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Differs from reset only in also hiding notRegisteredData; neither handler touches
            // the EIN values already stored in SplashScreen's statics or its prefs.
            clearEin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ein.setText("");
                        password.setText("");
                        otp.setText("");
                        mobno.setText("");
                        notRegisteredData.setVisibility(View.GONE);
                        dealerData.setVisibility(View.GONE);
                        registeredData.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Looks up the typed EIN on the server and, depending on the category it returns,
            // either opens registration for it or refuses it.
            verify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Hiding the keyboard has its own try, so a failure here, such as
                        // getCurrentFocus returning null, is printed and the lookup still runs.
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        // isAcceptingText is checked first, so hiding is attempted only while a
                        // text field holds the input connection.
                        if (inputManager != null) {
                            if (inputManager.isAcceptingText())
                                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        // Only a lower bound is checked after trimming: 12 characters fail with
                        // the alert below, while 13 or more, digits or not, go to the server.
                        if (ein.getText().toString().trim().length() < 13) {
                            try {
                                // Hiding the dealer details and the registration section keeps a
                                // short entry from showing data left by an earlier lookup.
                                dealerData.setVisibility(View.GONE);
                                notRegisteredData.setVisibility(View.GONE);
                                // Validation alerts come from a fresh builder each time and no
                                // request is sent, so the progress dialog never appears for them.
                                final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(LoginPage.this);
                                dlgAlert.setMessage("Please Enter 13 digit EIN Number to Verify");
                                dlgAlert.setTitle(R.string.app_name);
                                dlgAlert.setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                dlgAlert.setCancelable(true);
                                            }
                                        });
                                dlgAlert.create().show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            try {
                                // The progress dialog opens before the request is queued and is
                                // closed by whichever callback branch finishes, including the
                                // catch.
                                final ProgressDialog dialog = new ProgressDialog(LoginPage.this);
                                dialog.setMessage("Loading... Please Wait");
                                dialog.show();
                                String urlos = SplashScreen.server + "/api/ElectionDemoAPI/info?ein_no="+ein.getText().toString().trim();

                                // Volley delivers StringRequest results to the main thread, which
                                // lets these callbacks touch views directly.
                                StringRequest request = new StringRequest(Request.Method.GET, urlos, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String string) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(string);
                                            // optJSONArray returns null rather than throwing when
                                            // Details is missing or not an array, so such a body
                                            // takes the Invalid EIN branch instead of the catch.
                                            JSONArray jsonArray = jsonObject.optJSONArray("Details");
                                            // Null and an empty array both count as an unknown
                                            // EIN; a non-empty array closes the progress dialog
                                            // before the views are filled.
                                            if( jsonArray != null && jsonArray.length()>0) {
                                                dialog.dismiss();
                                                // Only the first element of Details is read; any
                                                // further entries are ignored.
                                                JSONObject object = jsonArray.getJSONObject(0);
                                                TextView dealerName = findViewById(R.id.dealerName);
                                                TextView category = findViewById(R.id.category);
                                                TextView address = findViewById(R.id.address);
                                                // optString yields an empty string for a missing
                                                // key, so absent fields show as blank text instead
                                                // of failing.
                                                category.setText(object.optString("category_name").trim());
                                                address.setText(object.optString("address").trim());
                                                dealerName.setText(object.optString("Trade_name").trim());
                                                dealerData.setVisibility(View.VISIBLE);
                                                // CATEGORY_ID is compared as trimmed text, so 6 and
                                                // " 7 " both qualify; any other value, including a
                                                // missing one that optString turns into an empty
                                                // string, takes the refusal branch.
                                                if (object.optString("CATEGORY_ID").trim().equalsIgnoreCase("6") || object.optString("CATEGORY_ID").trim().equalsIgnoreCase("7")) {
                                                    //READY TO LOGIN
                                                    SplashScreen.einType = object.optString("category_name").trim();
                                                    // These statics are the values the up-button check
                                                    // in onCreate reads; einAddress is set here as well,
                                                    // though that check does not use it.
                                                    SplashScreen.einString = ein.getText().toString().trim();
                                                    SplashScreen.einTradeName = object.optString("Trade_name").trim();
                                                    SplashScreen.einAddress = object.optString("address").trim();
                                                    // Each value is written in its own edit and apply,
                                                    // which updates memory at once and disk in the
                                                    // background; the address is read again from the
                                                    // object rather than from einAddress, giving the
                                                    // same trimmed string.
                                                    SplashScreen.prefs.edit().putString("einString", SplashScreen.einString).apply();
                                                    SplashScreen.prefs.edit().putString("einTradeName", SplashScreen.einTradeName).apply();
                                                    SplashScreen.prefs.edit().putString("einType", SplashScreen.einType).apply();
                                                    SplashScreen.prefs.edit().putString("einAddress", object.optString("address").trim()).apply();
                                                    // This is the only branch in the class that makes
                                                    // notRegisteredData visible, so that section appears
                                                    // only after a category 6 or 7 EIN has been
                                                    // verified.
                                                    notRegisteredData.setVisibility(View.VISIBLE);
                                                    registeredData.setVisibility(View.GONE);
                                                } else {
                                                    //UNABLE TO LOGIN
                                                    notRegisteredData.setVisibility(View.GONE);
                                                    // A refused category leaves the dealer details on
                                                    // screen, hides both action sections and stores
                                                    // nothing in SplashScreen.
                                                    registeredData.setVisibility(View.GONE);
                                                    final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(LoginPage.this);
                                                    dlgAlert.setMessage(R.string.loginAuthorised);
                                                    dlgAlert.setTitle(R.string.app_name);
                                                    dlgAlert.setPositiveButton("Ok",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                    dlgAlert.setCancelable(true);
                                                                }
                                                            });
                                                    dlgAlert.create().show();
                                                }
                                            }else{
                                                // An empty or missing Details array hides all three
                                                // sections and reports Invalid EIN; the dialog is
                                                // dismissed here because only the success path
                                                // dismissed it earlier.
                                                dealerData.setVisibility(View.GONE);
                                                notRegisteredData.setVisibility(View.GONE);
                                                registeredData.setVisibility(View.GONE);
                                                dialog.dismiss();
                                                final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(LoginPage.this);
                                                dlgAlert.setMessage("Invalid EIN");
                                                dlgAlert.setTitle(R.string.app_name);
                                                dlgAlert.setPositiveButton("Ok",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                dlgAlert.setCancelable(true);
                                                            }
                                                        });
                                                dlgAlert.create().show();
                                            }
                                        } catch (Exception ex) {
                                            // A body that is not JSON lands here: the dialog
                                            // closes and the trace is printed, with no alert
                                            // shown.
                                            dialog.dismiss();
                                            ex.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        dialog.dismiss();
                                        // Network failures, timeouts and error status codes are
                                        // handed to SplashScreen.volleyErrorPopUp after the dialog
                                        // closes.
                                        SplashScreen.volleyErrorPopUp(LoginPage.this, volleyError);
                                    }
                                });
                                // Volley's DefaultRetryPolicy adds timeout times the backoff
                                // multiplier on each retry; with 15000 ms, one retry and the
                                // default multiplier of 1, the retry waits 30000 ms, so the lookup
                                // can take about 45 seconds before the error listener fires.
                                RetryPolicy policy = new DefaultRetryPolicy(15000,
                                        1,
                                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                                request.setRetryPolicy(policy);
                                // The request runs asynchronously: onClick returns at once and the
                                // callbacks above fire later.
                                RequestQueue rQueue = Volley.newRequestQueue(LoginPage.this);
                                rQueue.add(request);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Requests an OTP for the typed mobile number, sending the current EIN along with it.
            getOTP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (inputManager != null) {
                            if (inputManager.isAcceptingText())
                                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        // Only emptiness is checked locally; the number's length and format are
                        // left to the server, whose answer decides the next step.
                        if (mobno.getText().toString().trim().length() == 0) {
                            // An empty number also hides dataOTP in case it is still visible.
                            dataOTP.setVisibility(View.GONE);
                            final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(LoginPage.this);
                            dlgAlert.setMessage("Please Enter Mobile Number for Registration");
                            dlgAlert.setTitle(R.string.app_name);
                            dlgAlert.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            dlgAlert.setCancelable(true);
                                        }
                                    });
                            dlgAlert.create().show();
                        } else {
                            try {
                                // Follows the same show, request and dismiss pattern as the EIN
                                // lookup: each branch of the two callbacks closes this dialog.
                                final ProgressDialog dialog = new ProgressDialog(LoginPage.this);
                                dialog.setMessage("Loading... Please Wait");
                                dialog.show();
                                // The mobile number goes through Uri.encode, so characters such as
                                // + or spaces arrive intact in the query.
                                String urlos = SplashScreen.server + "/api/ElectionDemoAPI/get_otp?mob=" + Uri.encode(mobno.getText().toString().trim()) + "&ein=" + ein.getText().toString().trim();
                                StringRequest request = new StringRequest(Request.Method.GET, urlos, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String string) {
                                        try {
                                            // A literal {} body, compared ignoring case and
                                            // without trimming, is treated as a refusal before any
                                            // parsing.
                                            if (string.equalsIgnoreCase("{}")) {
                                                dialog.dismiss();
                                                dataOTP.setVisibility(View.GONE);
                                                final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(LoginPage.this);
                                                dlgAlert.setMessage("Failed to get OTP");
                                                dlgAlert.setTitle(R.string.app_name);
                                                dlgAlert.setPositiveButton("Ok",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                dlgAlert.setCancelable(true);
                                                            }
                                                        });
                                                dlgAlert.create().show();
                                            } else {
                                                // Any other body is parsed and its first Details
                                                // entry read with getJSONObject; a missing or empty
                                                // array throws, which the catch below turns into a
                                                // closed dialog with no alert.
                                                JSONObject jsonObject = new JSONObject(string);
                                                JSONArray jsonArray = jsonObject.optJSONArray("Details");
                                                JSONObject object = jsonArray.getJSONObject(0);
                                                // Status OK reveals dataOTP and disables the mobile
                                                // field, so the number used by the later verify and
                                                // update calls stays the one sent to get_otp.
                                                if (object.optString("status").trim().equalsIgnoreCase("OK")) {
                                                    dataOTP.setVisibility(View.VISIBLE);
                                                    mobno.setEnabled(false);
                                                    // The new label and red colour mark that an OTP was
                                                    // requested; reset and clear do not revert them.
                                                    getOTP.setText(R.string.receiveOTP);
                                                    getOTP.setTextColor(getResources().getColor(R.color.red));
                                                    dialog.dismiss();
                                                } else {
                                                    // Any status other than OK, compared trimmed and
                                                    // ignoring case, hides dataOTP and asks the user to
                                                    // check the number.
                                                    dialog.dismiss();
                                                    dataOTP.setVisibility(View.GONE);
                                                    final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(LoginPage.this);
                                                    dlgAlert.setMessage("Check Your Number");
                                                    dlgAlert.setTitle(R.string.app_name);
                                                    dlgAlert.setPositiveButton("Ok",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                    dlgAlert.setCancelable(true);
                                                                }
                                                            });
                                                    dlgAlert.create().show();
                                                }
                                            }
                                        } catch (Exception ex) {
                                            // Reached when the body is not JSON or has no usable
                                            // Details entry; the user only sees the dialog close.
                                            dialog.dismiss();
                                            ex.printStackTrace();
                                        }
                                    }

                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        dialog.dismiss();
                                        SplashScreen.volleyErrorPopUp(LoginPage.this, volleyError);
                                    }
                                });
                                // With 30000 ms and one retry at multiplier 1, the second attempt
                                // allows 60000 ms, so about 90 seconds can pass before the error
                                // listener runs; the OTP, verify, update and password requests all
                                // use this policy.
                                RetryPolicy policy = new DefaultRetryPolicy(30000,
                                        1,
                                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                                request.setRetryPolicy(policy);
                                RequestQueue rQueue = Volley.newRequestQueue(LoginPage.this);
                                rQueue.add(request);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Submits the typed OTP and, on a valid answer, chains a second request that records
            // the registration; the one progress dialog covers both requests.
            Submit_otp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (inputManager != null) {
                            if (inputManager.isAcceptingText())
                                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        // Only an empty OTP is rejected locally; any other text is sent after
                        // trimming.
                        if (otp.getText().toString().trim().length() == 0) {
                            final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(LoginPage.this);
                            dlgAlert.setMessage("Please Enter OTP");
                            dlgAlert.setTitle(R.string.app_name);
                            dlgAlert.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            dlgAlert.setCancelable(true);
                                        }
                                    });
                            dlgAlert.create().show();
                        } else {
                            try {
                                final ProgressDialog dialog = new ProgressDialog(LoginPage.this);
                                dialog.setMessage("Loading... Please Wait");
                                dialog.show();
                                String urlos = SplashScreen.server + "/api/ElectionDemoAPI/verify_otp?mob=" + Uri.encode(mobno.getText().toString().trim()) + "&otp=" + otp.getText().toString().trim() + "&ein=" + ein.getText().toString().trim();
                                StringRequest request = new StringRequest(Request.Method.GET, urlos, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String string) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(string);
                                            JSONArray jsonArray = jsonObject.optJSONArray("Details");
                                            // Details must hold at least one entry: a missing or
                                            // empty array throws and is caught below, closing the
                                            // dialog without a message.
                                            JSONObject object = jsonArray.getJSONObject(0);
                                            // Validity is compared trimmed and ignoring case to
                                            // valid; only then does the flow go on to the update
                                            // request, and the progress dialog stays open
                                            // meanwhile.
                                            if (object.optString("Validity").trim().equalsIgnoreCase("valid")) {
                                                // The device identifier is optional here: if the
                                                // service is absent or getDeviceId throws, the
                                                // failure is printed and IMEI_Number_Holder stays
                                                // null.
                                                TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                                                String IMEI_Number_Holder = null;
                                                if (telephonyManager != null) {
                                                    try {
                                                        IMEI_Number_Holder = telephonyManager.getDeviceId();
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                                // The update URL carries the EIN, the encoded mobile
                                                // number and the device identifier obtained above.
                                                String urlos = SplashScreen.server + "/api/Dealers/update?ein_no=" + ein.getText().toString().trim() + "&mobile_no=" + Uri.encode(mobno.getText().toString().trim()) + "&IMEI=" + IMEI_Number_Holder;
                                                // This request is built inside the first callback,
                                                // so it starts only after the OTP was accepted; its
                                                // callbacks close the same dialog the click opened.
                                                StringRequest request = new StringRequest(Request.Method.GET, urlos, new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String string) {
                                                        try {
                                                            JSONObject jsonObject = new JSONObject(string);
                                                            JSONArray jsonArray = jsonObject.optJSONArray("Details");
                                                            JSONObject object = jsonArray.getJSONObject(0);
                                                            // The key is read exactly as Success :, with its
                                                            // space and colon, and its value must equal True
                                                            // ignoring case; anything else reports Registration
                                                            // Failed.
                                                            if (object.optString("Success :").trim().equalsIgnoreCase("True")) {
                                                                dialog.dismiss();
                                                                final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(LoginPage.this);
                                                                dlgAlert.setMessage("You are Successfully Registered");
                                                                dlgAlert.setTitle(R.string.app_name);
                                                                dlgAlert.setPositiveButton("Ok",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int which) {

                                                                                // Islogin is written when the user taps Ok on the
                                                                                // success alert, together with the move to
                                                                                // ExciseForm; this handler stores no EIN details
                                                                                // itself, so SplashScreen keeps whatever the last
                                                                                // accepted verification stored.
                                                                                SplashScreen.prefs.edit().putBoolean("Islogin", true).apply();
                                                                                dlgAlert.setCancelable(true);
                                                                                Intent intent = new Intent(LoginPage.this, ExciseForm.class);
                                                                                startActivity(intent);
                                                                                // Finishing removes this screen from the back stack,
                                                                                // so going back from ExciseForm does not return
                                                                                // here.
                                                                                finish();
                                                                            }
                                                                        });
                                                                dlgAlert.create().show();
                                                            } else {
                                                                dialog.dismiss();
                                                                final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(LoginPage.this);
                                                                dlgAlert.setMessage("Registration Failed");
                                                                dlgAlert.setTitle(R.string.app_name);
                                                                dlgAlert.setPositiveButton("Ok",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int which) {

                                                                                dlgAlert.setCancelable(true);
                                                                            }
                                                                        });
                                                                dlgAlert.create().show();
                                                            }
                                                        } catch (Exception ex) {
                                                            // An update reply that is not JSON or lacks Details
                                                            // closes the dialog without an alert and leaves
                                                            // Islogin unchanged.
                                                            dialog.dismiss();
                                                            ex.printStackTrace();
                                                        }
                                                    }

                                                }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError volleyError) {
                                                        // Errors from the update call reach the same popup
                                                        // as the other requests, after the shared dialog
                                                        // closes.
                                                        dialog.dismiss();
                                                        SplashScreen.volleyErrorPopUp(LoginPage.this, volleyError);
                                                    }
                                                });
                                                RetryPolicy policy = new DefaultRetryPolicy(30000,
                                                        1,
                                                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                                                request.setRetryPolicy(policy);
                                                RequestQueue rQueue = Volley.newRequestQueue(LoginPage.this);
                                                rQueue.add(request);

                                            } else {
                                                // An OTP answer other than valid closes the dialog,
                                                // and the update URL is never requested.
                                                dialog.dismiss();
                                                final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(LoginPage.this);
                                                dlgAlert.setMessage("Invalid OTP");
                                                dlgAlert.setTitle(R.string.app_name);
                                                dlgAlert.setPositiveButton("Ok",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                dlgAlert.setCancelable(true);
                                                            }
                                                        });
                                                dlgAlert.create().show();
                                            }
                                        } catch (Exception ex) {
                                            // Catches parse failures of the verify reply; the
                                            // update request has not been sent at that point.
                                            dialog.dismiss();
                                            ex.printStackTrace();
                                        }
                                    }

                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        // Verify errors close the shared dialog, and no update
                                        // request follows.
                                        dialog.dismiss();
                                        SplashScreen.volleyErrorPopUp(LoginPage.this, volleyError);
                                    }
                                });
                                RetryPolicy policy = new DefaultRetryPolicy(30000,
                                        1,
                                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                                request.setRetryPolicy(policy);
                                RequestQueue rQueue = Volley.newRequestQueue(LoginPage.this);
                                rQueue.add(request);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Logs in with the EIN and password directly, with no lookup or OTP step beforehand.
            Submit_pwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (inputManager != null) {
                            if (inputManager.isAcceptingText())
                                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        // Both conditions share one alert, so a trimmed EIN shorter than 13
                        // characters also shows Please Enter Password.
                        if (ein.getText().toString().trim().length() < 13 || password.getText().toString().trim().isEmpty()) {
                            final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(LoginPage.this);
                            dlgAlert.setMessage("Please Enter Password");
                            dlgAlert.setTitle(R.string.app_name);
                            dlgAlert.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            dlgAlert.setCancelable(true);
                                        }
                                    });
                            dlgAlert.create().show();
                        } else {
                            // The dialog opens before queuing, and each callback branch below
                            // closes it.
                            final ProgressDialog dialog = new ProgressDialog(LoginPage.this);
                            dialog.setMessage("Loading... Please Wait");
                            dialog.show();
                            // The trimmed password goes through Uri.encode, so characters such as
                            // & or = inside it stay within one query value.
                            String urlos = SplashScreen.server + "/api/Dealers/password?ein_no="+ein.getText().toString().trim()+"&mobile_no="+Uri.encode(password.getText().toString().trim());
                            StringRequest request = new StringRequest(Request.Method.GET, urlos, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String string) {
                                    try {


                                        JSONObject jsonObject = new JSONObject(string);
                                        JSONArray jsonArray = jsonObject.optJSONArray("Details");
                                        // A missing or empty Details array falls back to an empty
                                        // object, whose optString returns an empty string, so the
                                        // reply reaches the Invalid EIN or Password alert instead
                                        // of the catch.
                                        JSONObject object = jsonArray != null && jsonArray.length() > 0 ? jsonArray.getJSONObject(0) : new JSONObject();
                                        // The key here is lower-case validity, while the OTP check
                                        // reads Validity; both values are compared to valid
                                        // ignoring case.
                                        if( object.optString("validity").trim().equalsIgnoreCase("valid")) {
                                            dialog.dismiss();
                                                // Islogin is set before ExciseForm opens; only
                                                // einString is updated in SplashScreen, so trade
                                                // name, type and address keep whatever values they
                                                // already held.
                                                SplashScreen.prefs.edit().putBoolean("Islogin",true).apply();
                                                Intent intent = new Intent(LoginPage.this, ExciseForm.class);
                                                // The static is assigned before startActivity, and
                                                // the started activity is created only after this
                                                // callback returns, so the value is already set by
                                                // then.
                                                SplashScreen.einString = ein.getText().toString().trim();
                                                startActivity(intent);
                                                finish();
                                        }else{
                                            // Any other validity value, including the empty string
                                            // from the fallback object, reports Invalid EIN or
                                            // Password.
                                            dialog.dismiss();
                                            final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(LoginPage.this);
                                            dlgAlert.setMessage("Invalid EIN or Password");
                                            dlgAlert.setTitle(R.string.app_name);
                                            dlgAlert.setPositiveButton("Ok",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            dlgAlert.setCancelable(true);
                                                        }
                                                    });
                                            dlgAlert.create().show();
                                        }
                                    } catch (Exception ex) {
                                        // A body that is not valid JSON throws in the JSONObject
                                        // constructor; the catch closes the dialog and prints the
                                        // trace.
                                        dialog.dismiss();
                                        ex.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    dialog.dismiss();
                                    SplashScreen.volleyErrorPopUp(LoginPage.this, volleyError);
                                }
                            });
                            // Same arithmetic as the OTP request: 30000 ms on the first attempt,
                            // then 60000 ms on the single retry.
                            RetryPolicy policy = new DefaultRetryPolicy(30000,
                                    1,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                            request.setRetryPolicy(policy);
                            RequestQueue rQueue = Volley.newRequestQueue(LoginPage.this);
                            rQueue.add(request);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (SecurityException e) {
            // Shown for a SecurityException raised while the screen is set up; the activity stays
            // open with whichever listeners were attached before it.
            Toast.makeText(this, "APP IS NOT ALLOWED TO ACCESS IMEI & STORAGE", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles only the toolbar's up arrow, which onCreate enables for a returning user.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up opens LoginConfim and finishes this activity instead of using the default up
            // navigation; returning true marks the event as consumed.
            Intent i = new Intent(this, LoginConfim.class);
            startActivity(i);
            finish();
            return true;
        }
        // Every other menu item is left to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
