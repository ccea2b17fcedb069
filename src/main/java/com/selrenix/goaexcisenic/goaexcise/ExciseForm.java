/*
 * Runs a stock entry form for one EIN, with IMFL, Beer and CL rows that each hold opening,
 * purchase, sale and closing values in a ty column and an ly column. On creation it binds the
 * views and calls setExciseDate. Its server reply fixes the report date and the picker's range,
 * then calls dataExist. That either shows a saved entry read-only, or unlocks the fields and calls
 * salePurchaseValue to pre-fill opening stock from earlier closing stock. Watchers keep closing
 * equal to opening plus purchase minus sale, and submit checks every field before sending three
 * category rows. Shared state lives in SplashScreen's static fields, mainly server, einString and
 * consideredDate.
 */
package com.selrenix.goaexcisenic.goaexcise;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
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

import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are the form's views plus a little shared state. They are touched only from the
 * main thread, where both UI callbacks and Volley replies run.
 */
public class ExciseForm extends AppCompatActivity{ // Excise Form Class For Retail
    /**
     * todaysDate shows the chosen report date as dd-MM-yyyy, the same text that is copied into
     * SplashScreen.consideredDate. The four title views are shown or hidden along with the opening
     * and closing fields by salePurchaseValue and by the insert click.
     */
    TextView todaysDate,oslyTitle,cslyTitle,ostyTitle,cstyTitle;
    /**
     * Stays null until the first getlastdate reply runs initializeDatePicker, so the date button
     * can only open a picker after that reply. Each later reload replaces it with a new dialog
     * that carries a fresh min and max range.
     */
    DatePickerDialog mDatePickerDialog;
    /**
     * Holds the raw REPORT_DATE text of the last getlastdate reply, in yyyy-MM-dd form. Being
     * static, it outlives this activity instance and is shared by every instance of the class.
     */
    static String dateFetch="";
    /**
     * These are the typed inputs. dataExist and salePurchaseValue switch their enabled state,
     * depending on whether the server reports a saved entry or earlier data for a category.
     */
    EditText osIMFLty,osBeerty, osCLty,purchaseIMFLly,purchaseBeerly,purchaseCLly,saleIMFLly,saleBeerly,saleCLly,osIMFLly,osBeerly,osCLly;
    /**
     * The purchase and sale ty views are typed as TextView here, yet they still receive input
     * filters and enabled state like the inputs. The cs views only ever receive computed or server
     * values.
     */
    TextView purchaseIMFLty,purchaseBeerty,purchaseCLty,saleIMFLty,saleBeerty,saleCLty,csIMFLty,csBeerty,csCLty,
            csIMFLly,csBeerly,csCLly;
    /**
     * submit and insert swap visibility. salePurchaseValue shows insert and hides submit for a
     * category with no earlier data, and the insert click reverses that.
     */
    Button submit,insert;
    /**
     * setExciseDate sets this to the newest date the picker offers, before the millisecond margin
     * is added to the picker's max.
     */
    Date maxDateValue;
    TextView  appMsg;
    /**
     * Rebuilt from scratch on every submit, holding one JSON object per liquor category in IMFL,
     * Beer, CL order.
     */
    JSONArray jsonArray;
    /**
     * This is the container of the whole entry form. Every load hides it, and it is shown again
     * only when a load completes without an exception.
     */
    LinearLayout exciseFormData;
    /**
     * reloadData shows this button when a load fails. Clicking it restarts the whole load chain
     * from setExciseDate.
     */
    ImageButton reloadData;
    /**
     * salePurchaseValue writes this for every row of the check reply, so the last row decides its
     * final value. Being static, the value carries over between instances.
     */
    static boolean  isFirstEntry=true;
    /**
     * Kept as a field, unlike the local progress dialogs in the other loaders, so that reloadData
     * can close it from salePurchaseValue's failure paths.
     */
    ProgressDialog dialogDataLoad;
    /**
     * salePurchaseValue resets this to 0 each time it starts.
     */
    int dataloaded=0;

    /**
     * Any exception while building the context is swallowed, which leaves the previous default
     * socket factory in place. The factory set here is process-wide, so it applies to every later
     * HttpsURLConnection in the app, not only to this activity's.
     */
    public static void handleSSLHandshake() { // Installs an SSL socket factory using the platform's default trust store
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            // Passing null for both the key managers and the trust managers makes the context fall
            // back to the platform defaults for each. The SecureRandom supplies its randomness.
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, and so before any request is queued. The socket factory is
        // therefore in place before setExciseDate sends its first request.
        handleSSLHandshake();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excise_form);
        // Toolbar setup sits in its own try, so a failure here, such as a null action bar, does
        // not stop the view binding below.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch(Exception ex){
            ex.printStackTrace();
        }
       // All views are bound in one try block. An exception anywhere inside it skips every later
       // step, including the listeners and the first load.
       try {
           todaysDate = findViewById(R.id.todaysDate);
           ImageButton dateButton = findViewById(R.id.dateButton);
           osIMFLty = findViewById(R.id.osIMFLty);
           osBeerty = findViewById(R.id.osBeerty);
           osCLty = findViewById(R.id.osCLty);
           purchaseIMFLty = findViewById(R.id.purchaseIMFLty);
           purchaseBeerty = findViewById(R.id.purchaseBeerty);
           purchaseCLty = findViewById(R.id.purchaseCLty);
           saleIMFLty = findViewById(R.id.saleIMFLty);
           saleBeerty = findViewById(R.id.saleBeerty);
           saleCLty = findViewById(R.id.saleCLty);
           csIMFLty = findViewById(R.id.csIMFLty);
           csBeerty = findViewById(R.id.csBeerty);
           csCLty = findViewById(R.id.csCLty);
           csIMFLly = findViewById(R.id.csIMFLly);
           csBeerly = findViewById(R.id.csBeerly);
           csCLly = findViewById(R.id.csCLly);
           purchaseIMFLly = findViewById(R.id.purchaseIMFLly);
           purchaseBeerly = findViewById(R.id.purchaseBeerly);
           purchaseCLly = findViewById(R.id.purchaseCLly);
           saleIMFLly = findViewById(R.id.saleIMFLly);
           saleBeerly = findViewById(R.id.saleBeerly);
           saleCLly = findViewById(R.id.saleCLly);
           osIMFLly = findViewById(R.id.osIMFLly);
           osBeerly = findViewById(R.id.osBeerly);
           osCLly = findViewById(R.id.osCLly);
           TextView ein = findViewById(R.id.ein);
           TextView dealer = findViewById(R.id.dealer);
           TextView type = findViewById(R.id.type);
           submit = findViewById(R.id.submit);
           appMsg = findViewById(R.id.appMsg);
           exciseFormData = findViewById(R.id.exciseFormData);
           reloadData = findViewById(R.id.reloadData);
           insert = findViewById(R.id.insert);

           ostyTitle = findViewById(R.id.ostyTitle);
           oslyTitle = findViewById(R.id.oslyTitle);
           cstyTitle = findViewById(R.id.cstyTitle);
           cslyTitle = findViewById(R.id.cslyTitle);


           Button back = findViewById(R.id.back);
           // The header copies the EIN, its type and its trade name from SplashScreen's static
           // fields, so those must be filled before this activity starts.
           ein.setText(SplashScreen.einString);
           type.setText(SplashScreen.einType);
           dealer.setText(SplashScreen.einTradeName);
           // Each numeric input gets its own DecimalDigitsInputFilter instance built with 8 and 2,
           // replacing any filters declared in the layout. The cs views get none, because only
           // code writes them.
           osIMFLty.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});
           osIMFLly.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});
           osBeerty.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});
           osBeerly.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});
           osCLty.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});
           osCLly.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});
           saleIMFLty.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});
           saleIMFLly.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});

           purchaseIMFLty.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});
           purchaseIMFLly.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});

           saleBeerty.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});
           saleBeerly.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});

           purchaseBeerty.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});
           purchaseBeerly.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});

           saleCLty.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});
           saleCLly.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});

           purchaseCLty.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});
           purchaseCLly.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});
           // Starts the load chain. The reply is delivered on the main thread after onCreate
           // returns, so the watchers and click listeners set below are in place before any field
           // is filled from the server.
           setExciseDate();

           // Leaving through this button, the toolbar up arrow or the system back all open
           // LoginConfim and finish this activity, so the form is not kept on the back stack.
           back.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   try
                   {
                       Intent i=new Intent(ExciseForm.this, LoginConfim.class);
                       startActivity(i);
                       finish();
                   }catch(Exception ex)
                   {
                       ex.printStackTrace();
                   }
               }
           });


           // The monthly view returns here through its own back, up and Back controls.
           findViewById(R.id.viewMonthly).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // Finishing right after the start removes this form from the back stack. Coming
                   // back therefore creates a new instance, which runs onCreate and reloads
                   // everything from the server.
                   startActivity(new Intent(ExciseForm.this, ViewDataActivity.class));
                   finish();
               }
           });

           // Shows the picker whose min and max dates setExciseDate set. The chosen date is then
           // handled by the listener built in initializeDatePicker.
           dateButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   try {
                       mDatePickerDialog.show();
                   }catch(Exception ex)
                   {
                       ex.printStackTrace();
                   }
               }
           });


           // Restarts from the getlastdate request rather than repeating only the failed step. The
           // date, the picker range and every field are all set again.
           reloadData.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   try {
                       setExciseDate();
                   }catch(Exception ex)
                   {
                       ex.printStackTrace();
                   }
               }
           });

           // Reveals all twelve opening and closing views and all four titles, and swaps insert
           // for submit. It does not change which opening fields are enabled; salePurchaseValue
           // already decided that per category.
           insert.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   try {
                       submit.setVisibility(View.VISIBLE);
                       insert.setVisibility(View.GONE);
                       csIMFLty.setVisibility(View.VISIBLE);
                       csBeerty.setVisibility(View.VISIBLE);
                       csCLty.setVisibility(View.VISIBLE);
                       osIMFLty.setVisibility(View.VISIBLE);
                       osBeerty.setVisibility(View.VISIBLE);
                       osCLty.setVisibility(View.VISIBLE);
                       ostyTitle.setVisibility(View.VISIBLE);
                       cstyTitle.setVisibility(View.VISIBLE);

                       csIMFLly.setVisibility(View.VISIBLE);
                       csBeerly.setVisibility(View.VISIBLE);
                       csCLly.setVisibility(View.VISIBLE);
                       osIMFLly.setVisibility(View.VISIBLE);
                       osBeerly.setVisibility(View.VISIBLE);
                       osCLly.setVisibility(View.VISIBLE);
                       oslyTitle.setVisibility(View.VISIBLE);
                       cslyTitle.setVisibility(View.VISIBLE);
                   }catch(Exception ex)
                   {
                    ex.printStackTrace();
                   }
               }
           });

           // Auto Calculate and Show Closing value
           osIMFLty.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               }

               @Override
               public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                   // Every watcher on the IMFL ty row runs this same sum, so editing opening,
                   // purchase or sale gives the same closing value. onTextChanged fires after the
                   // text has been replaced, so reading the views here sees the new text.
                   try {
                       // The pattern keeps up to three decimals, using the default HALF_EVEN
                       // rounding and no forced leading zero. Opening 10, purchase 5.5 and sale
                       // 3.25 show a closing of 12.25, and 0.5 shows as .5, which
                       // Double.parseDouble reads back as 0.5.
                       DecimalFormat df=new DecimalFormat("#####.###");
                       double sum = 0.0;

                       // An empty field counts as 0, so a closing value is shown while only some
                       // fields are filled.
                       if (!osIMFLty.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(osIMFLty.getText().toString().trim());
                       }


                       if (!purchaseIMFLty.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(purchaseIMFLty.getText().toString().trim());
                       }


                       // Sale is subtracted, so a sale above opening plus purchase gives a
                       // negative closing value, which submit later rejects.
                       if (!saleIMFLty.getText().toString().trim().isEmpty()) {
                           sum -= Double.parseDouble(saleIMFLty.getText().toString().trim());
                       }
                       // Writing csIMFLty does not start another recompute, because no watcher is
                       // attached to any cs view.
                       csIMFLty.setText(df.format(sum));
                   }catch(Exception ex)
                   {
                       // Text that Double.parseDouble rejects, such as a lone dot, ends here. The
                       // closing value then stays as it was until the next edit.
                       ex.printStackTrace();
                   }
               }

               // afterTextChanged is left empty here and in every watcher below; all the work
               // happens in onTextChanged.
               @Override
               public void afterTextChanged(Editable editable) {
               }
           });
           osBeerty.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               }

               @Override
               public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                   // This is the same sum for the Beer ty row, written to csBeerty. Setting
                   // osBeerty from code, as dataExist and salePurchaseValue do, fires this too, so
                   // the closing value follows any opening value the server supplies.
                   try {
                       DecimalFormat df=new DecimalFormat("#####.###");
                       double sum = 0.0;

                       if (!osBeerty.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(osBeerty.getText().toString().trim());
                       }


                       if (!purchaseBeerty.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(purchaseBeerty.getText().toString().trim());
                       }


                       if (!saleBeerty.getText().toString().trim().isEmpty()) {
                           sum -= Double.parseDouble(saleBeerty.getText().toString().trim());
                       }
                       // Example: opening 40, purchase 0 and sale 15 give 25, shown as 25.
                       csBeerty.setText(df.format(sum));
                   }catch(Exception ex)
                   {
                       ex.printStackTrace();
                   }
               }

               @Override
               public void afterTextChanged(Editable editable) {
               }
           });

           osCLty.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               }

               @Override
               public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                   // CL ty row: opening plus purchase minus sale, written into csCLty. The
                   // purchase and sale views are read at this moment, so their current text counts
                   // even if code set it.
                   try {
                       DecimalFormat df=new DecimalFormat("#####.###");
                       double sum = 0.0;

                       if (!osCLty.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(osCLty.getText().toString().trim());
                       }


                       if (!purchaseCLty.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(purchaseCLty.getText().toString().trim());
                       }


                       if (!saleCLty.getText().toString().trim().isEmpty()) {
                           sum -= Double.parseDouble(saleCLty.getText().toString().trim());
                       }
                       // csCLty is read again at submit, both for the negative check and as
                       // CLOSING_STOCK_WITH_R_TY of the CL row.
                       csCLty.setText(df.format(sum));

                   }catch(Exception ex)
                   {
                       ex.printStackTrace();
                   }
               }

               @Override
               public void afterTextChanged(Editable editable) {
               }
           });

           osIMFLly.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               }

               @Override
               public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                   // The ly rows use the same formula on the ly views only, so ty and ly values
                   // never mix in these sums.
                   try {
                       DecimalFormat df=new DecimalFormat("#####.###");
                       double sum = 0.0;

                       if (!osIMFLly.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(osIMFLly.getText().toString().trim());
                       }


                       if (!purchaseIMFLly.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(purchaseIMFLly.getText().toString().trim());
                       }


                       if (!saleIMFLly.getText().toString().trim().isEmpty()) {
                           sum -= Double.parseDouble(saleIMFLly.getText().toString().trim());
                       }
                       // csIMFLly is checked at submit for a negative value and is sent as
                       // CLOSING_STOCK_WITH_R_LY of the IMFL row.
                       csIMFLly.setText(df.format(sum));

                   }catch(Exception ex)
                   {
                       ex.printStackTrace();
                   }
               }

               @Override
               public void afterTextChanged(Editable editable) {
               }
           });
           osBeerly.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               }

               @Override
               public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                   // Beer ly row: osBeerly plus purchaseBeerly minus saleBeerly, written into
                   // csBeerly.
                   try {
                       DecimalFormat df=new DecimalFormat("#####.###");
                       double sum = 0.0;

                       if (!osBeerly.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(osBeerly.getText().toString().trim());
                       }


                       if (!purchaseBeerly.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(purchaseBeerly.getText().toString().trim());
                       }


                       if (!saleBeerly.getText().toString().trim().isEmpty()) {
                           sum -= Double.parseDouble(saleBeerly.getText().toString().trim());
                       }
                       // With all three fields empty the sum stays 0.0, and the view shows 0.
                       csBeerly.setText(df.format(sum));

                   }catch(Exception ex)
                   {
                       ex.printStackTrace();
                   }
               }

               @Override
               public void afterTextChanged(Editable editable) {
               }
           });
           osCLly.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               }

               @Override
               public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                   // CL ly row, same rule. dataExist sets purchase and sale to 0 before its
                   // request, which fires these watchers. They briefly write the current opening
                   // value into csCLly before dataExist sets that view to 0 as well.
                   try {
                       DecimalFormat df=new DecimalFormat("#####.###");
                       double sum = 0.0;

                       if (!osCLly.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(osCLly.getText().toString().trim());
                       }


                       if (!purchaseCLly.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(purchaseCLly.getText().toString().trim());
                       }


                       if (!saleCLly.getText().toString().trim().isEmpty()) {
                           sum -= Double.parseDouble(saleCLly.getText().toString().trim());
                       }
                       csCLly.setText(df.format(sum));

                   }catch(Exception ex)
                   {
                       ex.printStackTrace();
                   }
               }

               @Override
               public void afterTextChanged(Editable editable) {
               }
           });


           // Auto Calculate and Show Closing value
           saleIMFLty.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               }

               @Override
               public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                   // Watching the sale field as well as opening and purchase means the closing
                   // value updates whichever of the three the user edits last.
                   try {
                       DecimalFormat df=new DecimalFormat("#####.###");
                       double sum = 0.0;

                       if (!osIMFLty.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(osIMFLty.getText().toString().trim());
                       }


                       if (!purchaseIMFLty.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(purchaseIMFLty.getText().toString().trim());
                       }


                       if (!saleIMFLty.getText().toString().trim().isEmpty()) {
                           sum -= Double.parseDouble(saleIMFLty.getText().toString().trim());
                       }
                       // Identical to the result the osIMFLty and purchaseIMFLty watchers would
                       // write for the same three values.
                       csIMFLty.setText(df.format(sum));
                   }catch(Exception ex)
                   {
                       ex.printStackTrace();
                   }
               }

               @Override
               public void afterTextChanged(Editable editable) {
               }
           });
           saleBeerty.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               }

               @Override
               public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                   // Beer ty sale watcher, with the same sum as the Beer ty opening watcher.
                   try {
                       DecimalFormat df=new DecimalFormat("#####.###");
                       double sum = 0.0;

                       if (!osBeerty.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(osBeerty.getText().toString().trim());
                       }


                       if (!purchaseBeerty.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(purchaseBeerty.getText().toString().trim());
                       }


                       if (!saleBeerty.getText().toString().trim().isEmpty()) {
                           // Example: opening 25, purchase 10 and sale 40 give -5. Submit then
                           // refuses the form with the Beer closing message.
                           sum -= Double.parseDouble(saleBeerty.getText().toString().trim());
                       }
                       csBeerty.setText(df.format(sum));
                   }catch(Exception ex)
                   {
                       ex.printStackTrace();
                   }
               }

               @Override
               public void afterTextChanged(Editable editable) {
               }
           });

           saleCLty.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               }

               @Override
               public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                   // CL ty sale watcher, with the same sum into csCLty.
                   try {
                       DecimalFormat df=new DecimalFormat("#####.###");
                       double sum = 0.0;

                       if (!osCLty.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(osCLty.getText().toString().trim());
                       }


                       if (!purchaseCLty.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(purchaseCLty.getText().toString().trim());
                       }


                       if (!saleCLty.getText().toString().trim().isEmpty()) {
                           sum -= Double.parseDouble(saleCLty.getText().toString().trim());
                       }
                       csCLty.setText(df.format(sum));

                   }catch(Exception ex)
                   {
                       ex.printStackTrace();
                   }
               }

               @Override
               public void afterTextChanged(Editable editable) {
               }
           });

           saleIMFLly.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               }

               @Override
               public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                   // IMFL ly sale watcher. Submit requires saleIMFLly to be filled, so the
                   // empty-as-0 rule here only affects the shown closing value.
                   try {
                       DecimalFormat df=new DecimalFormat("#####.###");
                       double sum = 0.0;

                       if (!osIMFLly.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(osIMFLly.getText().toString().trim());
                       }


                       if (!purchaseIMFLly.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(purchaseIMFLly.getText().toString().trim());
                       }


                       if (!saleIMFLly.getText().toString().trim().isEmpty()) {
                           sum -= Double.parseDouble(saleIMFLly.getText().toString().trim());
                       }
                       csIMFLly.setText(df.format(sum));
                   }catch(Exception ex)
                   {
                       ex.printStackTrace();
                   }
               }

               @Override
               public void afterTextChanged(Editable editable) {
               }
           });
           saleBeerly.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               }

               @Override
               public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                   // Beer ly sale watcher. It recomputes csBeerly from the three Beer ly views.
                   try {
                       DecimalFormat df=new DecimalFormat("#####.###");
                       double sum = 0.0;

                       if (!osBeerly.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(osBeerly.getText().toString().trim());
                       }


                       if (!purchaseBeerly.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(purchaseBeerly.getText().toString().trim());
                       }


                       if (!saleBeerly.getText().toString().trim().isEmpty()) {
                           sum -= Double.parseDouble(saleBeerly.getText().toString().trim());
                       }
                       csBeerly.setText(df.format(sum));
                   }catch(Exception ex)
                   {
                       ex.printStackTrace();
                   }
               }

               @Override
               public void afterTextChanged(Editable editable) {
               }
           });

           saleCLly.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               }

               @Override
               public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                   // CL ly sale watcher. It recomputes csCLly from the three CL ly views.
                   try {
                       DecimalFormat df=new DecimalFormat("#####.###");
                       double sum = 0.0;

                       if (!osCLly.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(osCLly.getText().toString().trim());
                       }


                       if (!purchaseCLly.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(purchaseCLly.getText().toString().trim());
                       }


                       if (!saleCLly.getText().toString().trim().isEmpty()) {
                           sum -= Double.parseDouble(saleCLly.getText().toString().trim());
                       }
                       csCLly.setText(df.format(sum));

                   }catch(Exception ex)
                   {
                       ex.printStackTrace();
                   }
               }

               @Override
               public void afterTextChanged(Editable editable) {
               }
           });
           purchaseIMFLty.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               }

               @Override
               public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                   // IMFL ty purchase watcher. It completes the trio, so every input of the row
                   // refreshes csIMFLty.
                   try {
                       DecimalFormat df=new DecimalFormat("#####.###");
                       double sum = 0.0;

                       if (!osIMFLty.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(osIMFLty.getText().toString().trim());
                       }


                       if (!purchaseIMFLty.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(purchaseIMFLty.getText().toString().trim());
                       }


                       if (!saleIMFLty.getText().toString().trim().isEmpty()) {
                           sum -= Double.parseDouble(saleIMFLty.getText().toString().trim());
                       }
                       csIMFLty.setText(df.format(sum));
                   }catch(Exception ex)
                   {
                       ex.printStackTrace();
                   }
               }

               @Override
               public void afterTextChanged(Editable editable) {
               }
           });
           purchaseBeerty.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               }

               @Override
               public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                   try {
                       // Example for the Beer ty row: opening 12.5 and purchase 7.25 with an empty
                       // sale show 19.75.
                       DecimalFormat df=new DecimalFormat("#####.###");
                       double sum = 0.0;

                       if (!osBeerty.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(osBeerty.getText().toString().trim());
                       }


                       if (!purchaseBeerty.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(purchaseBeerty.getText().toString().trim());
                       }


                       if (!saleBeerty.getText().toString().trim().isEmpty()) {
                           sum -= Double.parseDouble(saleBeerty.getText().toString().trim());
                       }
                       csBeerty.setText(df.format(sum));
                   }catch(Exception ex)
                   {
                       ex.printStackTrace();
                   }
               }

               @Override
               public void afterTextChanged(Editable editable) {
               }
           });

           purchaseCLty.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               }

               @Override
               public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                   // CL ty purchase watcher. dataExist's reset of purchaseCLty to 0 also passes
                   // through here.
                   try {
                       DecimalFormat df=new DecimalFormat("#####.###");
                       double sum = 0.0;

                       if (!osCLty.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(osCLty.getText().toString().trim());
                       }


                       if (!purchaseCLty.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(purchaseCLty.getText().toString().trim());
                       }


                       if (!saleCLty.getText().toString().trim().isEmpty()) {
                           sum -= Double.parseDouble(saleCLty.getText().toString().trim());
                       }
                       csCLty.setText(df.format(sum));

                   }catch(Exception ex)
                   {
                       ex.printStackTrace();
                   }
               }

               @Override
               public void afterTextChanged(Editable editable) {
               }
           });

           purchaseIMFLly.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               }

               @Override
               public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                   // IMFL ly purchase watcher, with the same sum into csIMFLly.
                   try {
                       DecimalFormat df=new DecimalFormat("#####.###");
                       double sum = 0.0;

                       if (!osIMFLly.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(osIMFLly.getText().toString().trim());
                       }


                       if (!purchaseIMFLly.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(purchaseIMFLly.getText().toString().trim());
                       }


                       if (!saleIMFLly.getText().toString().trim().isEmpty()) {
                           sum -= Double.parseDouble(saleIMFLly.getText().toString().trim());
                       }
                       csIMFLly.setText(df.format(sum));
                   }catch(Exception ex)
                   {
                       ex.printStackTrace();
                   }
               }

               @Override
               public void afterTextChanged(Editable editable) {
               }
           });
           purchaseBeerly.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               }

               @Override
               public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                   // Beer ly purchase watcher, with the same sum into csBeerly.
                   try {
                       DecimalFormat df=new DecimalFormat("#####.###");
                       double sum = 0.0;

                       if (!osBeerly.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(osBeerly.getText().toString().trim());
                       }


                       if (!purchaseBeerly.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(purchaseBeerly.getText().toString().trim());
                       }


                       if (!saleBeerly.getText().toString().trim().isEmpty()) {
                           sum -= Double.parseDouble(saleBeerly.getText().toString().trim());
                       }
                       csBeerly.setText(df.format(sum));
                   }catch(Exception ex)
                   {
                       ex.printStackTrace();
                   }
               }

               @Override
               public void afterTextChanged(Editable editable) {
               }
           });

           purchaseCLly.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               }

               @Override
               public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                   // CL ly purchase watcher, with the same sum into csCLly.
                   try {
                       DecimalFormat df=new DecimalFormat("#####.###");
                       double sum = 0.0;

                       if (!osCLly.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(osCLly.getText().toString().trim());
                       }


                       if (!purchaseCLly.getText().toString().trim().isEmpty()) {
                           sum += Double.parseDouble(purchaseCLly.getText().toString().trim());
                       }


                       if (!saleCLly.getText().toString().trim().isEmpty()) {
                           sum -= Double.parseDouble(saleCLly.getText().toString().trim());
                       }
                       csCLly.setText(df.format(sum));

                   }catch(Exception ex)
                   {
                       ex.printStackTrace();
                   }
               }

               @Override
               public void afterTextChanged(Editable editable) {
               }
           });
           submit.setOnClickListener(new View.OnClickListener() {// During Data Submission
               @Override
               public void onClick(View view) {
                   // The click runs in three phases: hide the keyboard, check the fields one at a
                   // time, then build the three category rows and send them. The checks stop at
                   // the first failure with a dialog, so nothing is sent unless every check
                   // passes.
                   try {
                       try {
                           InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                           if (inputManager != null) {
                               if (inputManager.isAcceptingText()) {
                                   // getCurrentFocus can return null when no view holds focus. The
                                   // inner catch keeps that from stopping the submission.
                                   inputManager.hideSoftInputFromWindow(ExciseForm.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                               }
                           }
                       } catch (Exception ex1) {
                           ex1.printStackTrace();
                       }
                      // Order of checks: ty opening empty, ty closing negative, ty opening
                      // negative, ly opening empty, ly sale empty, ly purchase empty, ly closing
                      // negative, then ty purchase and ty sale empty. Within each group IMFL is
                      // checked first.
                      if(osIMFLty.getText().toString().trim().isEmpty())
                      {
                          AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                          dlgAlert.setMessage(" Please Enter This Year IMFL Opening Stock");
                          dlgAlert.setTitle(R.string.app_name);
                          // Pressing OK closes the dialog, as AlertDialog buttons do, and leaves
                          // the form as it was for the user to correct.
                          dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialogInterface, int i) {
                                  dlgAlert.setCancelable(true);
                              }
                          });
                          dlgAlert.create().show();
                          // The return ends this click here, skipping the later checks and the
                          // send.
                          return;
                      }
                      if(osBeerty.getText().toString().trim().isEmpty())
                      {
                          AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                          dlgAlert.setMessage("Please Enter this year Beer Opening Stock");
                          dlgAlert.setTitle(R.string.app_name);
                          dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialogInterface, int i) {
                                  dlgAlert.setCancelable(true);
                              }
                          });
                          dlgAlert.create().show();
                          return;
                      }
                      if(osCLty.getText().toString().trim().isEmpty())
                      {
                          AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                          dlgAlert.setMessage("Please Enter this year Country Liquor Opening Stock");
                          dlgAlert.setTitle(R.string.app_name);
                          dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialogInterface, int i) {
                                  dlgAlert.setCancelable(true);
                              }
                          });
                          dlgAlert.create().show();
                          return;
                      }

                      // Closing values come from the watchers, so this check uses whatever the
                      // last recompute wrote, where any empty purchase or sale counted as 0.
                      if(Double.parseDouble(csIMFLty.getText().toString().trim())<0)// validating closing stock
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("This year IMFL Closing Stock cannot be negative");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }

                       if(Double.parseDouble(csBeerty.getText().toString().trim())<0)
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("This year Beer Closing Stock cannot be negative");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }

                       if(Double.parseDouble(csCLty.getText().toString().trim())<0)
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("This year Country Liquor Closing Stock cannot be negative");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }
                       // Opening values were already checked for emptiness above, so parseDouble
                       // sees text here and only the sign is tested.
                       if(Double.parseDouble(osIMFLty.getText().toString().trim())<0)// validating Opening stock
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("This year IMFL Opening Stock cannot be negative");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }


                       if(Double.parseDouble(osBeerty.getText().toString().trim())<0)
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("This year Beer Opening Stock cannot be negative");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }

                       if(Double.parseDouble(osCLty.getText().toString().trim())<0)
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("This year Country Liquor Opening Stock cannot be negative");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }
                       // The ly checks start here. They are reached only when every ty opening and
                       // closing check above has passed.
                       if(osIMFLly.getText().toString().trim().isEmpty()) // Checking Last Year IMFL Opening Stock
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("Last Year Opening Stock for IMFL cannot be empty");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }
                       if(osBeerly.getText().toString().trim().isEmpty())
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("Last Year Opening Stock for Beer cannot be empty");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }
                       if(osCLly.getText().toString().trim().isEmpty())
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("Last Year Opening Stock for Country Liquor cannot be empty");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }

                       // Sale checks run IMFL, CL, Beer. With several empty fields, the IMFL
                       // message appears first, then CL on the next attempt.
                       if(saleIMFLly.getText().toString().trim().isEmpty())// Last Year IMFL Sale Empty Validation
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("Last Year Sale for IMFL cannot be empty");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }
                       if(saleCLly.getText().toString().trim().isEmpty())
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("Last Year Sale for Country Liquor cannot be empty");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }
                       if(saleBeerly.getText().toString().trim().isEmpty())
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("Last Year Sale for Beer cannot be empty");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }
                       // Purchase checks use the same IMFL, CL, Beer order as the sale checks
                       // above.
                       if(purchaseIMFLly.getText().toString().trim().isEmpty()) // Purchase IMFL Last Year Empty Validation
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("Last Year Purchase for IMFL cannot be empty");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }
                       if(purchaseCLly.getText().toString().trim().isEmpty())
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("Last Year Purchase for Country Liquor cannot be empty");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }
                       if(purchaseBeerly.getText().toString().trim().isEmpty())
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("Last Year Purchase for Beer cannot be empty");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }

                       // Like the ty closing checks, these read the values the ly watchers last
                       // wrote.
                       if(Double.parseDouble(csIMFLly.getText().toString().trim())<0)// Closing Stock Last Year Negative Validation
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("Last Year IMFL Closing Stock cannot be negative");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }

                       if(Double.parseDouble(csBeerly.getText().toString().trim())<0)
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("Last year Beer Closing Stock cannot be negative");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }

                       if(Double.parseDouble(csCLly.getText().toString().trim())<0)
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("Last year Country Liquor Closing Stock cannot be negative");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }

                       // ty purchase and sale emptiness is checked last, after the closing checks
                       // have already treated these fields as 0.
                       if(purchaseIMFLty.getText().toString().trim().isEmpty())
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("Please Enter Purchase IMFL value in BL");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }
                       if(purchaseBeerty.getText().toString().trim().isEmpty())
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("Please Enter Purchase Beer value in BL");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }
                       if(purchaseCLty.getText().toString().trim().isEmpty())
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("Please Enter Purchase Country Liquor value in BL");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }
                       // Once these three pass, all eighteen inputs hold text and every cs view
                       // holds a non-negative value.
                       if(saleIMFLty.getText().toString().trim().isEmpty()) // Sale IMFL Value validation
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("Please Enter Sale IMFL value in BL");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }

                       if(saleBeerty.getText().toString().trim().isEmpty())
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("Please Enter Sale Beer value in BL");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }
                       if(saleCLty.getText().toString().trim().isEmpty())
                       {
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                           dlgAlert.setMessage("Please Enter Sale Country Liquor value in BL");
                           dlgAlert.setTitle(R.string.app_name);
                           dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dlgAlert.setCancelable(true);
                               }
                           });
                           dlgAlert.create().show();
                           return;
                       }

                       // Every field is known to hold text by now, so the parseDouble calls below
                       // read the typed values. A JSONException while building the rows shows its
                       // message in a toast; other exceptions are only printed.
                       try
                       {
                           // Read once and shared by all three rows. When it is null,
                           // JSONObject.put with a null value removes the key, so ENT_IP is left
                           // out of every row.
                           String ipAddress=getLocalIpAddress();
                           // A new array on each click, so rows from an earlier submit are never
                           // resent.
                           jsonArray = new JSONArray();
                           JSONObject Obj = new JSONObject();
                           Obj.put("EIN_NO", SplashScreen.einString);
                           // consideredDate keeps the dd-MM-yyyy form shown in todaysDate. That
                           // differs from the yyyy-MM-dd form dataExist sends to the retrieve
                           // endpoint.
                           Obj.put("REPORT_DATE", SplashScreen.consideredDate);
                           // LIQUOR_TYPE is sent as the string 1 for the IMFL row, 2 for Beer and
                           // 3 for CL.
                           Obj.put("LIQUOR_TYPE","1");
                           // Every stock value goes through checkIsNan, which keeps up to three
                           // decimals: 12.5 is sent as "12.5". These values and the first three
                           // percentages are sent as strings.
                           Obj.put("OPENING_STOCK_WITH_R_TY", checkIsNan(Double.parseDouble(osIMFLty.getText().toString().trim())));
                           Obj.put("OPENING_STOCK_WITH_R_LY", checkIsNan(Double.parseDouble(osIMFLly.getText().toString().trim())));
                           String val = osIMFLly.getText().toString().trim();
                           // A zero ly value would make the division below yield Infinity, or NaN
                           // when ty is also 0. The percentage is sent as 0 instead, so ly 0 with
                           // ty 50 also gives 0.
                           if(Double.parseDouble(val) == 0.0) {
                               Obj.put("OPENING_STOCK_WITH_R_PERCENTAGE", "0");
                           } else {
                               // This is the percentage change from ly to ty, (ty - ly) * 100 /
                               // ly, cut to three decimals by checkIsNan. For example, 150
                               // against 120 gives 25, and 100 against 120 gives "-16.666".
                               Obj.put("OPENING_STOCK_WITH_R_PERCENTAGE", checkIsNan((Double.parseDouble(osIMFLty.getText().toString().trim())-Double.parseDouble(osIMFLly.getText().toString().trim()))*100/Double.parseDouble(osIMFLly.getText().toString().trim())));
                           }
                           Obj.put("PURCHASE_BY_R_TY", checkIsNan(Double.parseDouble(purchaseIMFLty.getText().toString().trim())));
                           // ly purchase is sent through checkIsNan too, so 40.0 goes out as 40.
                           Obj.put("PURCHASE_BY_R_LY", checkIsNan(Double.parseDouble(purchaseIMFLly.getText().toString().trim())));
                           val = purchaseIMFLly.getText().toString().trim();
                           // Same zero guard for purchase: with ly 0, PURCHASE_BY_R_PERCENTAGE is
                           // 0 whatever the ty value.
                           if(Double.parseDouble(val) == 0.0) {
                               Obj.put("PURCHASE_BY_R_PERCENTAGE", "0");
                           } else {
                               // Example: purchase ty 50 against ly 40 gives (50 - 40) * 100 / 40
                               // = 25, sent as 25.
                               Obj.put("PURCHASE_BY_R_PERCENTAGE", checkIsNan((Double.parseDouble(purchaseIMFLty.getText().toString().trim())-Double.parseDouble(purchaseIMFLly.getText().toString().trim()))*100/Double.parseDouble(purchaseIMFLly.getText().toString().trim())));
                           }
                           Obj.put("SALES_BY_R_TY", checkIsNan(Double.parseDouble(saleIMFLty.getText().toString().trim())));
                           Obj.put("SALES_BY_R_LY", checkIsNan(Double.parseDouble(saleIMFLly.getText().toString().trim())));
                           val = saleIMFLly.getText().toString().trim();
                           // Same zero guard for sale, applied to saleIMFLly.
                           if(Double.parseDouble(val) == 0.0) {
                               Obj.put("SALES_BY_R_PERCENTAGE", "0");
                           } else {
                               // Example: sale ty 30 against ly 60 gives (30 - 60) * 100 / 60 =
                               // -50.
                               Obj.put("SALES_BY_R_PERCENTAGE", checkIsNan((Double.parseDouble(saleIMFLty.getText().toString().trim())-Double.parseDouble(saleIMFLly.getText().toString().trim()))*100/Double.parseDouble(saleIMFLly.getText().toString().trim())));
                           }
                           // The cs values come straight from the views the watchers fill; they
                           // are not recomputed from the parts here.
                           Obj.put("CLOSING_STOCK_WITH_R_TY", checkIsNan(Double.parseDouble(csIMFLty.getText().toString().trim())));
                           Obj.put("CLOSING_STOCK_WITH_R_LY", checkIsNan(Double.parseDouble(csIMFLly.getText().toString().trim())));
                           // This is the sum of the three ty-against-ly percentages put above:
                           // opening plus purchase minus sale, so a zero ly counts as 0 here too.
                           // Example: opening 120 against 100 is 20, purchase 50 against 40 is 25
                           // and sale 30 against 60 is -50, so 20 + 25 - (-50) gives 95. Parsing
                           // the string back sends a JSON number rather than a string.
                           Obj.put("CLOSING_STOCK_WITH_R_PERCENTAGE", Double.parseDouble(checkIsNan(Obj.getDouble("OPENING_STOCK_WITH_R_PERCENTAGE")+Obj.getDouble("PURCHASE_BY_R_PERCENTAGE")-Obj.getDouble("SALES_BY_R_PERCENTAGE"))));
                           // ENT_IP is the last key. jsonArray.put then appends this row as
                           // element 0.
                           Obj.put("ENT_IP", ipAddress);
                           jsonArray.put(Obj);

                          // A fresh object for the Beer row. Reassigning the variable leaves the
                          // IMFL row already stored in jsonArray as it is.
                          Obj = new JSONObject();
                           Obj.put("EIN_NO", SplashScreen.einString);
                           Obj.put("REPORT_DATE", SplashScreen.consideredDate);
                           // The Beer row repeats the IMFL keys and rules exactly, reading only
                           // the Beer views.
                           Obj.put("LIQUOR_TYPE","2");
                           Obj.put("OPENING_STOCK_WITH_R_TY", checkIsNan(Double.parseDouble(osBeerty.getText().toString().trim())));
                           Obj.put("OPENING_STOCK_WITH_R_LY", checkIsNan(Double.parseDouble(osBeerly.getText().toString().trim())));
                           val = osBeerly.getText().toString().trim();
                           if(Double.parseDouble(val) == 0.0) {
                               Obj.put("OPENING_STOCK_WITH_R_PERCENTAGE", "0");
                           } else {
                               // Example: Beer opening ty 0 against ly 80 gives (0 - 80) * 100 /
                               // 80 = -100.
                               Obj.put("OPENING_STOCK_WITH_R_PERCENTAGE", checkIsNan((Double.parseDouble(osBeerty.getText().toString().trim())-Double.parseDouble(osBeerly.getText().toString().trim()))*100/Double.parseDouble(osBeerly.getText().toString().trim())));
                           }
                           Obj.put("PURCHASE_BY_R_TY", checkIsNan(Double.parseDouble(purchaseBeerty.getText().toString().trim())));
                           Obj.put("PURCHASE_BY_R_LY", checkIsNan(Double.parseDouble(purchaseBeerly.getText().toString().trim())));
                           val = purchaseBeerly.getText().toString().trim();
                           if(Double.parseDouble(val) == 0.0) {
                               Obj.put("PURCHASE_BY_R_PERCENTAGE", "0");
                           } else {
                               Obj.put("PURCHASE_BY_R_PERCENTAGE", checkIsNan((Double.parseDouble(purchaseBeerty.getText().toString().trim())-Double.parseDouble(purchaseBeerly.getText().toString().trim()))*100/Double.parseDouble(purchaseBeerly.getText().toString().trim())));
                           }
                           Obj.put("SALES_BY_R_TY", checkIsNan(Double.parseDouble(saleBeerty.getText().toString().trim())));
                           Obj.put("SALES_BY_R_LY", checkIsNan(Double.parseDouble(saleBeerly.getText().toString().trim())));
                           val = saleBeerly.getText().toString().trim();
                           if(Double.parseDouble(val) == 0.0) {
                               Obj.put("SALES_BY_R_PERCENTAGE", "0");
                           } else {
                               Obj.put("SALES_BY_R_PERCENTAGE", checkIsNan((Double.parseDouble(saleBeerty.getText().toString().trim())-Double.parseDouble(saleBeerly.getText().toString().trim()))*100/Double.parseDouble(saleBeerly.getText().toString().trim())));
                           }
                           Obj.put("CLOSING_STOCK_WITH_R_TY", checkIsNan(Double.parseDouble(csBeerty.getText().toString().trim())));
                           Obj.put("CLOSING_STOCK_WITH_R_LY", checkIsNan(Double.parseDouble(csBeerly.getText().toString().trim())));
                           // Obj.getDouble reads back the percentage strings put above, whether a
                           // computed value or the literal 0, and turns them into numbers for the
                           // sum.
                           Obj.put("CLOSING_STOCK_WITH_R_PERCENTAGE", Double.parseDouble(checkIsNan(Obj.getDouble("OPENING_STOCK_WITH_R_PERCENTAGE")+Obj.getDouble("PURCHASE_BY_R_PERCENTAGE")-Obj.getDouble("SALES_BY_R_PERCENTAGE"))));
                           Obj.put("ENT_IP", ipAddress);
                           jsonArray.put(Obj);

                           // Third row, built from the CL views with the same keys.
                           Obj = new JSONObject();
                           Obj.put("EIN_NO", SplashScreen.einString);
                           Obj.put("REPORT_DATE", SplashScreen.consideredDate);
                           Obj.put("LIQUOR_TYPE","3");
                           Obj.put("OPENING_STOCK_WITH_R_TY", checkIsNan(Double.parseDouble(osCLty.getText().toString().trim())));
                           Obj.put("OPENING_STOCK_WITH_R_LY", checkIsNan(Double.parseDouble(osCLly.getText().toString().trim())));
                           val = osCLly.getText().toString().trim();
                           if(Double.parseDouble(val) == 0.0) {
                               Obj.put("OPENING_STOCK_WITH_R_PERCENTAGE", "0");
                           } else {
                               Obj.put("OPENING_STOCK_WITH_R_PERCENTAGE", checkIsNan((Double.parseDouble(osCLty.getText().toString().trim())-Double.parseDouble(osCLly.getText().toString().trim()))*100/Double.parseDouble(osCLly.getText().toString().trim())));
                           }
                           Obj.put("PURCHASE_BY_R_TY", checkIsNan(Double.parseDouble(purchaseCLty.getText().toString().trim())));
                           Obj.put("PURCHASE_BY_R_LY", checkIsNan(Double.parseDouble(purchaseCLly.getText().toString().trim())));
                           val = purchaseCLly.getText().toString().trim();
                           if(Double.parseDouble(val) == 0.0) {
                               Obj.put("PURCHASE_BY_R_PERCENTAGE", "0");
                           } else {
                               Obj.put("PURCHASE_BY_R_PERCENTAGE", checkIsNan((Double.parseDouble(purchaseCLty.getText().toString().trim())-Double.parseDouble(purchaseCLly.getText().toString().trim()))*100/Double.parseDouble(purchaseCLly.getText().toString().trim())));
                           }
                           Obj.put("SALES_BY_R_TY", checkIsNan(Double.parseDouble(saleCLty.getText().toString().trim())));
                           Obj.put("SALES_BY_R_LY", checkIsNan(Double.parseDouble(saleCLly.getText().toString().trim())));
                           val = saleCLly.getText().toString().trim();
                           if(Double.parseDouble(val) == 0.0) {
                               Obj.put("SALES_BY_R_PERCENTAGE", "0");
                           } else {
                               Obj.put("SALES_BY_R_PERCENTAGE", checkIsNan((Double.parseDouble(saleCLty.getText().toString().trim())-Double.parseDouble(saleCLly.getText().toString().trim()))*100/Double.parseDouble(saleCLly.getText().toString().trim())));
                           }
                           Obj.put("CLOSING_STOCK_WITH_R_TY", checkIsNan(Double.parseDouble(csCLty.getText().toString().trim())));
                           Obj.put("CLOSING_STOCK_WITH_R_LY", checkIsNan(Double.parseDouble(csCLly.getText().toString().trim())));
                           // For example, CL percentages of 0, 0 and 0 give a closing percentage
                           // of 0.
                           Obj.put("CLOSING_STOCK_WITH_R_PERCENTAGE", Double.parseDouble(checkIsNan(Obj.getDouble("OPENING_STOCK_WITH_R_PERCENTAGE")+Obj.getDouble("PURCHASE_BY_R_PERCENTAGE")-Obj.getDouble("SALES_BY_R_PERCENTAGE"))));
                           Obj.put("ENT_IP", ipAddress);
                           // On the send path the array holds exactly three rows, in IMFL, Beer,
                           // CL order.
                           jsonArray.put(Obj);


                           // Logs the complete payload under the tag JSonArray-->.
                           Log.d("JSonArray-->",jsonArray.toString().trim());

                           // The whole array goes in the jstring query parameter of a GET, joined
                           // onto SplashScreen.server by plain string concatenation.
                           String url = SplashScreen.server + "/api/RetailEntry/dataentry?jstring=" +jsonArray.toString().trim();

                           StringRequest request =  new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                               @Override
                               public void onResponse(String response) {
                                   try {
                                       // The reply must be an object with a Details array, and
                                       // only its first element's Note is shown.
                                       JSONObject jsonObject = new JSONObject(response);
                                       JSONArray resultArray =  jsonObject.optJSONArray("Details");
                                       if (resultArray == null) {
                                           // Thrown into the catch below, so a reply without
                                           // Details only prints a stack trace and shows no
                                           // dialog.
                                           throw new JSONException("No Details");
                                       } else {
                                           JSONObject jsonObjectSuccess = resultArray.getJSONObject(0);
                                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ExciseForm.this);
                                           dlgAlert.setMessage(jsonObjectSuccess.optString("Note").trim());
                                           dlgAlert.setTitle(R.string.app_name);
                                           dlgAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                               @Override
                                               public void onClick(DialogInterface dialog, int which) {
                                                   dlgAlert.setCancelable(true);
                                                   // Pressing Ok reruns setExciseDate, which fetches
                                                   // the last date again and reloads the form for the
                                                   // date it derives.
                                                   setExciseDate();
                                               }
                                           });
                                           dlgAlert.create().show();
                                       }
                                   } catch (Exception e) {
                                       e.printStackTrace();
                                   }

                               }
                           },new Response.ErrorListener() {
                               @Override
                               public void onErrorResponse(VolleyError error) {
                                   // Server or network errors are passed to
                                   // SplashScreen.volleyErrorPopUp together with this activity.
                                   SplashScreen.volleyErrorPopUp(ExciseForm.this,error);
                               }
                           });

                           // Each send builds a new RequestQueue. The policy gives a 30000 ms
                           // first timeout and one retry; with the default backoff multiplier of
                           // 1, the retry's timeout grows to 60000 ms, about 90 s in all.
                           RequestQueue rQueue = Volley.newRequestQueue(ExciseForm.this);
                           RetryPolicy policy = new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                           request.setRetryPolicy(policy);
                           rQueue.add(request);
                       }
                       catch (JSONException e) {
                           // Shows the JSON error text to the user for as long as a long toast
                           // lasts.
                           Toast.makeText(ExciseForm.this,e.getMessage(),Toast.LENGTH_LONG).show();
                           e.printStackTrace();
                       }catch(SecurityException ex1)
                       {
                           try {
                               ex1.printStackTrace();
                           }catch(Exception ex)
                           {
                               ex.printStackTrace();
                           }
                       }

                       catch(Exception ex1)
                       {
                           try {
                               ex1.printStackTrace();
                           }catch(Exception ex)
                           {
                               ex.printStackTrace();
                           }
                       }
                   }catch(Exception ex)
                   {
                       ex.printStackTrace();
                   }

               }
           });
       }catch(Exception ex)
       {
           ex.printStackTrace();
       }
    }
    /**
     * Turns a computed value into the text sent in the payload. NaN becomes "0". Any other value
     * keeps up to three decimals, cut toward zero. So 12.75 gives "12.75" and -16.6667 gives
     * "-16.666".
     */
    String checkIsNan(double val)
    {
        // This code works if Value is Nan it wil put 0 instead
        boolean value = Double.isNaN(val);
        // Starts empty and is always overwritten by one of the two branches below.
        String vl1="";
        if (value==true)
        {
            vl1="0";
        }
        else
        {
            // Locale.US fixes the decimal separator to a dot, so Double.parseDouble can read the
            // result back, as the closing percentage step does. The 0 before the point keeps a
            // leading zero, so 0.5 gives 0.5 rather than .5.
            DecimalFormat df=new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US));
            // DOWN truncates toward zero instead of rounding: 2.9999 gives 2.999 and -2.9999 gives
            // -2.999.
            df.setRoundingMode(RoundingMode.DOWN);
            // Whole numbers lose the point, so 25.0 gives 25.
            vl1=df.format(val);
        }
        return vl1;
    }
    /**
     * Fetches the last report date for the EIN and derives from it the date to show, the picker's
     * range and SplashScreen.consideredDate, then passes that date to dataExist. It runs on
     * creation, from the reload button and after a successful submit.
     */
    public void setExciseDate() {
        try {
            // A local dialog, closed on every reply path: at the start of the success handler, in
            // its catch and in the error handler.
            final ProgressDialog dialogP = new ProgressDialog(ExciseForm.this);
            dialogP.setMessage("Loading... Please Wait");
            dialogP.show();
            // The form stays hidden until dataExist or salePurchaseValue shows it again.
            exciseFormData.setVisibility(View.GONE);
            // The EIN is the only parameter; no date is sent.
            String urlos = SplashScreen.server + "/api/RetailEntry/getlastdate?EIN_NO=" + SplashScreen.einString;
            StringRequest request =  new StringRequest(Request.Method.GET, urlos, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        dialogP.dismiss();
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray resultArray =  jsonObject.optJSONArray("Details");
                        // Only the first element of Details is read. A missing Details array makes
                        // resultArray null, so this call throws into the catch, which only closes
                        // the dialog and prints.
                        JSONObject jsonObjectSuccess = resultArray.getJSONObject(0);
                        dateFetch =  jsonObjectSuccess.optString("REPORT_DATE").trim();
                        // optInt gives 0 when DATAEXIST is missing or not numeric, which takes the
                        // else branch.
                        int  dateExist=jsonObjectSuccess.optInt("DATAEXIST");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        Date dateStatic=sdf.parse(dateFetch);
                        // A new picker is built on every reply, so the range set below applies to
                        // the new dialog and any earlier one is dropped.
                        initializeDatePicker();
                        if(dateExist==1) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(dateStatic);
                            // The day after REPORT_DATE is offered unless REPORT_DATE is already
                            // today, in which case today itself is used. With REPORT_DATE on day
                            // D, the shown date is D+1 when D is before today, and D when D is
                            // today.
                            if (DateUtils.isToday(dateStatic.getTime())==false) {
                                cal.add(Calendar.DATE, 1);
                            }
                            Date newDate =cal.getTime();
                            maxDateValue=newDate;
                            String minDate =jsonObjectSuccess.optString("MIN_REPORT_DATE").trim();
                            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                            // The picked date goes into the view as dd-MM-yyyy.
                            todaysDate.setText(df.format(newDate));
                            // consideredDate is taken from the shown text, keeping the dd-MM-yyyy
                            // form that submit sends as REPORT_DATE.
                            SplashScreen.consideredDate=todaysDate.getText().toString().trim();
                            // Parsed dates fall at local midnight, so adding 70000000 ms puts the
                            // max at 19:26:40 on the same day, which still lets that day be
                            // picked.
                            mDatePickerDialog.getDatePicker().setMaxDate(70000000L + newDate.getTime());
                            // MIN_REPORT_DATE uses the same yyyy-MM-dd form. When it is missing,
                            // the empty text fails sdf.parse and the reply ends in the catch.
                            Date dateMinDate=sdf.parse(minDate);
                            mDatePickerDialog.getDatePicker().setMinDate(dateMinDate.getTime());
                            // Loads whatever is saved for the shown date. That call also decides
                            // whether the form is shown read-only or editable.
                            dataExist(SplashScreen.consideredDate);
                        } else{
                            // With no data yet, the range shrinks to REPORT_DATE alone, and that
                            // date is shown as it is, without the one-day step.
                            Date dateMinDate=sdf.parse(dateFetch);
                            maxDateValue=dateMinDate;
                            mDatePickerDialog.getDatePicker().setMaxDate(dateMinDate.getTime() + 70000000L);
                            mDatePickerDialog.getDatePicker().setMinDate(dateMinDate.getTime());
                            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                            todaysDate.setText(df.format(dateMinDate));
                            SplashScreen.consideredDate=todaysDate.getText().toString().trim();
                            // Same hand-off as the other branch, with the unshifted date.
                            dataExist(SplashScreen.consideredDate);
                        }
                    }catch(Exception ex)
                    {
                        // An exception here closes the dialog but leaves the form hidden and the
                        // reload button as it was.
                        dialogP.dismiss();
                        ex.printStackTrace();
                    }

                }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On an error the dialog closes, SplashScreen.volleyErrorPopUp gets the error,
                    // and reloadData(false) shows the reload button. It passes false because this
                    // path never opened dialogDataLoad.
                    dialogP.dismiss();
                    SplashScreen.volleyErrorPopUp(ExciseForm.this,error);
                    reloadData(false);
                }
            });
            // Same policy as the other requests: a 30000 ms first timeout and one retry with the
            // default backoff.
            RetryPolicy policy = new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            RequestQueue rQueue = Volley.newRequestQueue(ExciseForm.this);
            rQueue.add(request);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Builds a new DatePickerDialog that opens on the current date. Picking a date writes it to
     * todaysDate and SplashScreen.consideredDate and reloads the form through dataExist. Callers
     * set the picker's min and max afterwards.
     */
    public void initializeDatePicker()
    {
        try
        {
            // The listener captures newCalendar and reuses it for each pick. Its time of day stays
            // at creation time, which the date-only format below ignores.
            Calendar newCalendar = Calendar.getInstance();
            mDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    try {
                        // monthOfYear is zero-based, as Calendar.set expects, so it is passed
                        // through unchanged.
                        newCalendar.set(year, monthOfYear, dayOfMonth);
                        SimpleDateFormat sd= new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        todaysDate.setText(sd.format(newCalendar.getTime()));
                        SplashScreen.consideredDate = todaysDate.getText().toString().trim();
                        // Every pick, including picking the same date again, resets the fields and
                        // requests that date's data anew.
                        dataExist(SplashScreen.consideredDate);
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        }catch(Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Loads the saved entry for one report date given as dd-MM-yyyy. With a saved entry it fills
     * every field and locks the form read-only; without one it unlocks purchase and sale and calls
     * salePurchaseValue for the opening values.
     */
    public void dataExist(String  reportDate) {
        try
        {

            // Hidden first, so the reset values below are never shown half-filled.
            exciseFormData.setVisibility(View.GONE);
            final ProgressDialog dialog=new ProgressDialog(ExciseForm.this);
            dialog.setMessage("Loading... Please Wait");
            dialog.show();
            // Purchase, sale and closing in both columns go back to 0 before the request, so
            // values from an earlier date do not linger. Opening fields are left for the reply or
            // salePurchaseValue to set. Each set fires the watchers, which briefly write opening
            // plus 0 into closing until closing is set to 0 too.
            purchaseIMFLty.setText("0");
            saleIMFLty.setText("0");
            csIMFLty.setText("0");
            purchaseBeerty.setText("0");
            saleBeerty.setText("0");
            csBeerty.setText("0");
            purchaseCLty.setText("0");
            saleCLty.setText("0");
            csCLty.setText("0");

            purchaseIMFLly.setText("0");
            saleIMFLly.setText("0");
            csIMFLly.setText("0");
            purchaseBeerly.setText("0");
            saleBeerly.setText("0");
            csBeerly.setText("0");
            purchaseCLly.setText("0");
            saleCLly.setText("0");
            csCLly.setText("0");

            DateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            Date date;
            try {
                // The dd-MM-yyyy text is parsed and reformatted as yyyy-MM-dd, the form the
                // retrieve endpoint takes. Text that does not parse throws into the inner catch,
                // and then no request is sent.
                date = df.parse(reportDate);
                df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String rptDateModify = df.format(date);

                // Note the parameter spelling EIN_No here, while getlastdate takes EIN_NO.
                String url = SplashScreen.server + "/api/RetailEntry/retrieve?EIN_No=" + SplashScreen.einString+ "&REPORT_DATE=" + rptDateModify;
                StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            dialog.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray resultArray = jsonObject.optJSONArray("Details");
                            // Any row in Details counts as a saved entry, even one that covers a
                            // single category. A null Details array throws here and goes to the
                            // catch.
                            if (resultArray.length() > 0) {
                                // Server values are cut, not rounded, to three decimals: 12.3456
                                // shows as 12.345.
                                DecimalFormat df = new DecimalFormat("#####.###");
                                df.setRoundingMode(RoundingMode.DOWN);
                                for (int i = 0; i < resultArray.length(); i++) {
                                     JSONObject jsonObjectSuccess = resultArray.getJSONObject(i);
                                     // PR_CAT_CODE IMF fills the IMFL views, 102 fills the Beer
                                     // views, and any other code fills the CL views.
                                     if(jsonObjectSuccess.optString("PR_CAT_CODE").trim().equalsIgnoreCase("IMF"))
                                     {
                                         // Each opening set fires a watcher, which recomputes
                                         // closing from whatever purchase and sale show at that
                                         // moment. The server's closing value is set last in each
                                         // branch, so it is the one that stays.
                                         osIMFLty.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("OPENING_STOCK_TY").trim())));
                                         purchaseIMFLty.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("PURCHASE_BY_R_TY").trim())));
                                         saleIMFLty.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("SALES_BY_R_TY").trim())));
                                         csIMFLty.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("CLOSING_STOCK_WITH_R_TY").trim())));
                                         osIMFLly.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("OPENING_STOCK_LY").trim())));
                                         purchaseIMFLly.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("PURCHASE_BY_R_LY").trim())));
                                         saleIMFLly.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("SALES_BY_R_LY").trim())));
                                         csIMFLly.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("CLOSING_STOCK_WITH_R_LY").trim())));
                                     }
                                    else if(jsonObjectSuccess.optString("PR_CAT_CODE").trim().equalsIgnoreCase("102"))
                                     {
                                         // This branch reads numbers with optDouble, which gives
                                         // NaN for a missing or non-numeric key instead of
                                         // throwing. The IMFL and CL branches parse optString
                                         // text, which throws on an empty value.
                                         osBeerty.setText(df.format(jsonObjectSuccess.optDouble("OPENING_STOCK_TY")));
                                         purchaseBeerty.setText(df.format(jsonObjectSuccess.optDouble("PURCHASE_BY_R_TY")));
                                         saleBeerty.setText(df.format(jsonObjectSuccess.optDouble("SALES_BY_R_TY")));
                                         csBeerty.setText(df.format(jsonObjectSuccess.optDouble("CLOSING_STOCK_WITH_R_TY")));
                                         osBeerly.setText(df.format(jsonObjectSuccess.optDouble("OPENING_STOCK_LY")));
                                         purchaseBeerly.setText(df.format(jsonObjectSuccess.optDouble("PURCHASE_BY_R_LY")));
                                         saleBeerly.setText(df.format(jsonObjectSuccess.optDouble("SALES_BY_R_LY")));
                                         csBeerly.setText(df.format(jsonObjectSuccess.optDouble("CLOSING_STOCK_WITH_R_LY")));
                                     }
                                    else {
                                         osCLty.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("OPENING_STOCK_TY").trim())));
                                         purchaseCLty.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("PURCHASE_BY_R_TY").trim())));
                                         saleCLty.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("SALES_BY_R_TY").trim())));
                                         csCLty.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("CLOSING_STOCK_WITH_R_TY").trim())));
                                         osCLly.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("OPENING_STOCK_LY").trim())));
                                         purchaseCLly.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("PURCHASE_BY_R_LY").trim())));
                                         saleCLly.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("SALES_BY_R_LY").trim())));
                                         csCLly.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("CLOSING_STOCK_WITH_R_LY").trim())));
                                     }
                                }
                                // A saved entry is shown read-only: submit is hidden, appMsg is
                                // shown and all eighteen input fields are disabled.
                                submit.setVisibility(View.GONE);
                                appMsg.setVisibility(View.VISIBLE);
                                osIMFLty.setEnabled(false);
                                osIMFLly.setEnabled(false);
                                osBeerty.setEnabled(false);
                                osBeerly.setEnabled(false);
                                osCLty.setEnabled(false);
                                osCLly.setEnabled(false);
                                purchaseIMFLty.setEnabled(false);
                                purchaseIMFLly.setEnabled(false);
                                purchaseBeerty.setEnabled(false);
                                purchaseBeerly.setEnabled(false);
                                purchaseCLty.setEnabled(false);
                                purchaseCLly.setEnabled(false);
                                saleIMFLty.setEnabled(false);
                                saleIMFLly.setEnabled(false);
                                saleBeerty.setEnabled(false);
                                saleBeerly.setEnabled(false);
                                saleCLty.setEnabled(false);
                                saleCLly.setEnabled(false);

                                // In this branch the form is shown here; in the other branch
                                // salePurchaseValue shows it once its reply has been applied.
                                exciseFormData.setVisibility(View.VISIBLE);
                            } else {
                                // Only purchase and sale are enabled here. Which opening fields
                                // become editable is decided per category by salePurchaseValue.
                                appMsg.setVisibility(View.GONE);
                                purchaseIMFLty.setEnabled(true);
                                purchaseIMFLly.setEnabled(true);
                                purchaseBeerty.setEnabled(true);
                                purchaseBeerly.setEnabled(true);
                                purchaseCLty.setEnabled(true);
                                purchaseCLly.setEnabled(true);
                                saleIMFLty.setEnabled(true);
                                saleIMFLly.setEnabled(true);
                                saleBeerty.setEnabled(true);
                                saleBeerly.setEnabled(true);
                                saleCLty.setEnabled(true);
                                saleCLly.setEnabled(true);
                               // This starts a second request while the form is still hidden. The
                               // form appears only when that request succeeds.
                               salePurchaseValue();
                               // Submit is shown before salePurchaseValue's reply arrives, and
                               // that reply may hide it again for a category with no earlier data.
                               submit.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            // Closes the dialog again in case the exception came after the first
                            // dismiss; the form stays hidden.
                            dialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On an error the local dialog closes, the error popup shows, and
                        // reloadData(false) shows the reload button.
                        dialog.dismiss();
                        SplashScreen.volleyErrorPopUp(ExciseForm.this, error);
                        reloadData(false);
                    }
                });
                // The same 30000 ms timeout and single retry as the other requests.
                RetryPolicy policy = new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                request.setRetryPolicy(policy);
                RequestQueue rQueue = Volley.newRequestQueue(ExciseForm.this);
                rQueue.add(request);
            }catch(Exception ex)
            {
               ex.printStackTrace();
            }
        }catch(Exception ex)
        {
          ex.printStackTrace();
        }
    }
    /**
     * Asks the check endpoint whether earlier data exists for each liquor category. From the reply
     * it sets the opening fields, their visibility and the insert and submit buttons. In the shown
     * code only dataExist calls it, when no entry exists for the chosen date.
     */
    public  void salePurchaseValue()
    {
            // Checks for each liquor category whether an earlier entry exists and fills the opening stock from it
        try {
          // Stored in the dialogDataLoad field so that reloadData(true) can close it on failure.
          dialogDataLoad  = new ProgressDialog(ExciseForm.this);
            dialogDataLoad.setMessage("Loading... Please Wait");
            dialogDataLoad.show();
            dataloaded=0;
            // Queue and policy are built before the request; the policy is the same 30000 ms
            // timeout with one retry.
            RequestQueue rQueue = Volley.newRequestQueue(ExciseForm.this);
            RetryPolicy policy = new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            try
            {
                // The check request carries only the EIN, not the report date.
                String url=SplashScreen.server+"/api/RetailEntry/check?EIN_No="+SplashScreen.einString;

                StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            // A reply without Details gives null here, which throws at the loop
                            // below.
                            JSONArray resultArray = jsonObject.optJSONArray("Details");
                            // Unlike dataExist's format, this one keeps HALF_EVEN rounding, so
                            // 12.3456 shows as 12.346.
                            DecimalFormat df = new DecimalFormat("#####.###");
                            // Rows are applied in reply order, and each changes shared views, so
                            // the order matters. An IMF row with status Yes followed by a 102 row
                            // without it leaves all twelve opening and closing views hidden and
                            // insert showing, because the second row hides every category's
                            // fields.
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject jsonObjectSuccess = resultArray.getJSONObject(i);
                                // status is compared ignoring case and surrounding spaces, so yes
                                // or YES also count.
                                if (jsonObjectSuccess.optString("status").trim().equalsIgnoreCase("Yes")==true) {
                                    // A row with status Yes ties that category's opening values to
                                    // its earlier closing values.
                                    isFirstEntry=false;
                                    insert.setVisibility(View.GONE);
                                    submit.setVisibility(View.VISIBLE);
                                    ostyTitle.setVisibility(View.VISIBLE);
                                    cslyTitle.setVisibility(View.VISIBLE);
                                    ostyTitle.setVisibility(View.VISIBLE);
                                    cslyTitle.setVisibility(View.VISIBLE);
                                    if(jsonObjectSuccess.optString("PR_CAT_CODE").trim().equalsIgnoreCase("IMF")) {
                                        if (jsonObjectSuccess.length() > 0) {
                                            // The earlier CLOSING_STOCK_TY becomes this form's ty
                                            // opening value, and CLOSING_STOCK_LY becomes the ly
                                            // opening value. Both sets fire the watchers, which
                                            // refresh the matching closing views.
                                            osIMFLty.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("CLOSING_STOCK_TY").trim())));
                                            osIMFLly.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("CLOSING_STOCK_LY").trim())));
                                        }
                                        else{
                                            osIMFLty.setText("0");
                                            osIMFLly.setText("0");
                                        }
                                        // Disabled so the carried-over opening stock cannot be
                                        // edited.
                                        osIMFLty.setEnabled(false);
                                        osIMFLly.setEnabled(false);
                                        osIMFLty.setVisibility(View.VISIBLE);
                                        osIMFLly.setVisibility(View.VISIBLE);
                                        csIMFLty.setVisibility(View.VISIBLE);
                                        csIMFLly.setVisibility(View.VISIBLE);
                                    }
                                    else if(jsonObjectSuccess.optString("PR_CAT_CODE").trim().equalsIgnoreCase("102")){
                                        if (jsonObjectSuccess.length() > 0) {
                                            // Beer rows are matched by PR_CAT_CODE 102, the same
                                            // code dataExist uses.
                                            osBeerty.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("CLOSING_STOCK_TY").trim())));
                                            osBeerly.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("CLOSING_STOCK_LY").trim())));
                                        }
                                        else{
                                            osBeerty.setText("0");
                                            osBeerly.setText("0");
                                        }
                                        osBeerty.setEnabled(false);
                                        osBeerly.setEnabled(false);
                                        osBeerty.setVisibility(View.VISIBLE);
                                        osBeerly.setVisibility(View.VISIBLE);
                                        csBeerty.setVisibility(View.VISIBLE);
                                        csBeerly.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        if (jsonObjectSuccess.length() > 0) {
                                            // Any PR_CAT_CODE other than IMF or 102 lands here and
                                            // fills the CL opening fields.
                                            osCLty.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("CLOSING_STOCK_TY").trim())));
                                            osCLly.setText(df.format(Double.parseDouble(jsonObjectSuccess.optString("CLOSING_STOCK_LY").trim())));
                                        }
                                        else{
                                            osCLty.setText("0");
                                            osCLly.setText("0");
                                        }
                                        osCLty.setEnabled(false);
                                        osCLly.setEnabled(false);
                                        osCLty.setVisibility(View.VISIBLE);
                                        osCLly.setVisibility(View.VISIBLE);
                                        csCLty.setVisibility(View.VISIBLE);
                                        csCLly.setVisibility(View.VISIBLE);
                                    }
                                }
                                else{
                                    // Without status Yes the category has no earlier data. Every
                                    // opening and closing view of all three categories is hidden,
                                    // and insert replaces submit until the user presses insert.
                                    isFirstEntry=true;
                                    ostyTitle.setVisibility(View.VISIBLE);
                                    cslyTitle.setVisibility(View.VISIBLE);
                                    ostyTitle.setVisibility(View.VISIBLE);
                                    cslyTitle.setVisibility(View.VISIBLE);
                                    insert.setVisibility(View.VISIBLE);
                                    submit.setVisibility(View.GONE);
                                    osIMFLty.setVisibility(View.GONE);
                                    csIMFLty.setVisibility(View.GONE);
                                    osBeerty.setVisibility(View.GONE);
                                    csBeerty.setVisibility(View.GONE);
                                    osCLty.setVisibility(View.GONE);
                                    csCLty.setVisibility(View.GONE);

                                    osIMFLly.setVisibility(View.GONE);
                                    csIMFLly.setVisibility(View.GONE);
                                    osBeerly.setVisibility(View.GONE);
                                    csBeerly.setVisibility(View.GONE);
                                    osCLly.setVisibility(View.GONE);
                                    csCLly.setVisibility(View.GONE);

                                    // Only this row's category gets its opening fields enabled, so
                                    // only those take typed opening stock once insert reveals
                                    // them.
                                    if(jsonObjectSuccess.optString("PR_CAT_CODE").trim().equalsIgnoreCase("IMF")) {
                                        osIMFLty.setEnabled(true);
                                        osIMFLly.setEnabled(true);
                                    }
                                    else if(jsonObjectSuccess.optString("PR_CAT_CODE").trim().equalsIgnoreCase("102")){
                                        osBeerty.setEnabled(true);
                                        osBeerly.setEnabled(true);
                                    }
                                    else{
                                        osCLty.setEnabled(true);
                                        osCLly.setEnabled(true);
                                    }
                                }
                            }
                            // These three steps run only after every row has been applied; a row
                            // that throws skips them, and the reload button is shown instead.
                            exciseFormData.setVisibility(View.VISIBLE);
                            // Reached only after every row has been applied, so a successful check
                            // always ends with the form shown and the reload button hidden.
                            reloadData.setVisibility(View.GONE);
                            dialogDataLoad.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception, such as a null Details array or unreadable closing
                            // text, hides the form and shows the reload button through
                            // reloadData(true), which also closes dialogDataLoad.
                            reloadData(true);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error takes the same path: form hidden, reload
                        // button shown and dialogDataLoad closed through reloadData(true).
                        reloadData(true);
                    }
                });
                request.setRetryPolicy(policy);
                rQueue.add(request);
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }catch(Exception ex)
        {
           ex.printStackTrace();
        }

    }


   /**
    * Puts the screen in its failed-load state: form hidden, reload button shown. It closes
    * dialogDataLoad only when asked, because only salePurchaseValue opens that dialog and the
    * other callers close their own before calling.
    */
   public void reloadData(boolean dataloadedDialog)
    {
        try
        {
            exciseFormData.setVisibility(View.GONE);
            reloadData.setVisibility(View.VISIBLE);
            if(dataloadedDialog==true) {
                dialogDataLoad.dismiss();
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Does not call super, so the system back always opens LoginConfim and finishes this activity
     * instead of only closing it.
     */
    @Override
    public void onBackPressed() {
        try {
            Intent  i=new Intent(ExciseForm.this, LoginConfim.class);
            startActivity(i);
            finish();
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }



    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // android.R.id.home is the up arrow enabled in onCreate, and it leaves the same way as the
        // back button. Every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home ) // Used for Back Button
        {
            Intent i=new Intent(ExciseForm.this, LoginConfim.class);
            startActivity(i);
            finish();
            return true;
        }
        return super.onOptionsItemSelected( item );
    }



    /**
     * Returns the first non-loopback address found on any interface, in whatever order the
     * interfaces and their addresses are listed, in its usual text form without an IPv6 scope. It
     * returns null when no such address exists or when listing the interfaces throws
     * SocketException.
     */
    public String getLocalIpAddress() // Get Local Ip Address of Mobile
    {
       try {
           // No check is made of whether an interface is up or of the address family, so an IPv6
           // address is returned when it is listed before any IPv4 one.
           for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
               NetworkInterface intf = en.nextElement();
               for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                   InetAddress inetAddress = enumIpAddr.nextElement();
                   if (!inetAddress.isLoopbackAddress()) {
                       // An IPv6 text whose scope follows a percent sign keeps only the part
                       // before the percent sign; IPv4 text has no percent sign and passes whole.
                       return inetAddress.getHostAddress().split("%")[0];
                   }
               }
           }
       }catch(SocketException ex)
       {
           ex.printStackTrace();
       }
       // Also reached when every interface holds only loopback addresses.
       return null;
   }

}
