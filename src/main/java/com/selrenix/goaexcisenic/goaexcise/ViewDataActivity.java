/*
 * Loads the month and year choices for the current licence from the server, then lets the user
 * pick a month, year and product type and fetches that month's daily stock rows into a grid.
 * onCreate wires every listener; refreshData fills the month and year spinners, and Search calls
 * display, which replaces dList and hands it to ViewAdaptor. Tapping an editable row opens a
 * dialog that sends one day's purchase or sale quantity and then calls display again, while Submit
 * checks that the rows reach the month's last day before calling updateApplication, which also
 * ends by calling display. The fields dList, month and transType are shared between these
 * callbacks, and every network call is a Volley GET with a 30 second timeout and one retry.
 */
package com.selrenix.goaexcisenic.goaexcise;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewDataActivity extends AppCompatActivity {
    /**
     * Filled by display with a ViewAdaptor over dList, and hidden whenever a spinner changes or a
     * new fetch starts.
     */
    private GridView gridView;
    /**
     * Hidden when the fetched month's status is "SUB" and shown otherwise, together with the
     * submit button.
     */
    private TextView editHeader;
    LinearLayout gridHeader;
    JSONObject jObj;
    JSONArray jsonArray;
    Button submit;
    /**
     * Pairs of month label and server key built by refreshData; Search matches the chosen spinner
     * label against these to find the key it sends.
     */
    ArrayList<DropDownClass> month;
    /**
     * Rows from the last fetch that returned data. Grid positions index into this list because the
     * same list is given to ViewAdaptor, and Submit reads its first and last entries.
     */
    ArrayList<DetailsRecords> dList;
    /**
     * Purchase or sale choice from the edit dialog, "P" or "S". It is reset to empty each time the
     * dialog opens, and empty means nothing has been chosen yet.
     */
    String transType = "";
    /**
     * Builds the screen, starts the first month/year fetch and attaches every listener. Any
     * exception during setup is only logged, which leaves whatever was wired before it in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_view_data);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            final Spinner monthSpinner = findViewById(R.id.spinner_month);
            final Spinner yearSpinner = findViewById(R.id.spinner_year);
            final Spinner typeSpinner = findViewById(R.id.spinner_type);
            final SwipeRefreshLayout pullToRefresh = findViewById(R.id.pullToRefresh);
            final ScrollView viewData = findViewById(R.id.view_data);
            Button back = findViewById(R.id.back);
            gridView = findViewById(R.id.grid);
            editHeader = findViewById(R.id.edit);
            gridHeader = findViewById(R.id.gridHeader);
            final Button search = findViewById(R.id.search);
            submit = findViewById(R.id.submit);
            // Starts out empty so that pressing Submit before any search finds size 0 and shows
            // "No Records!!!" rather than reading a missing row.
            dList = new ArrayList<>();
            try {
                // Turns on the toolbar up arrow, which onOptionsItemSelected handles like Back. A
                // missing action bar is only logged.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Must exist before refreshData runs, because its response callback appends the month
            // entries to this list.
            month = new ArrayList<>();
            try {
                // First load of the spinner choices. The pull-to-refresh gesture repeats the same
                // request.
                refreshData(monthSpinner, yearSpinner, viewData);
                pullToRefresh.setOnRefreshListener(
                        new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                refreshData(monthSpinner, yearSpinner, viewData);
                                // Stops the refresh indicator as soon as the request is queued,
                                // because the request is asynchronous and does not wait for the
                                // server's reply.
                                pullToRefresh.setRefreshing(false);
                            }
                        }
                );
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Changing the month, year or type hides the grid, its header and Submit, so rows for
            // an earlier choice are not left on screen until Search is pressed again. Android also
            // calls this once when the adapter is first set.
            monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    gridView.setVisibility(View.GONE);
                    gridHeader.setVisibility(View.GONE);
                    submit.setVisibility(View.GONE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Another interface callback
                }
            });

            yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    gridView.setVisibility(View.GONE);
                    gridHeader.setVisibility(View.GONE);
                    submit.setVisibility(View.GONE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Another interface callback
                }
            });

            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    gridView.setVisibility(View.GONE);
                    gridHeader.setVisibility(View.GONE);
                    submit.setVisibility(View.GONE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Another interface callback
                }
            });


            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checks run in the order month, year, type, and only the first unchosen
                    // one gets a dialog. The month and year placeholders are the first entries
                    // that refreshData adds to each spinner.
                    if (monthSpinner.getSelectedItem().toString().trim().equalsIgnoreCase("Select Month")) {
                        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ViewDataActivity.this);
                        dlgAlert.setMessage("Please Select Month");
                        dlgAlert.setTitle(R.string.app_name);
                        dlgAlert.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dlgAlert.setCancelable(true);
                                    }
                                });
                        dlgAlert.create().show();
                    } else if (yearSpinner.getSelectedItem().toString().trim().equalsIgnoreCase("Select Year")) {
                        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ViewDataActivity.this);
                        dlgAlert.setMessage("Please Select Year");
                        dlgAlert.setTitle(R.string.app_name);
                        dlgAlert.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dlgAlert.setCancelable(true);
                                    }
                                });
                        dlgAlert.create().show();
                    } else if (typeSpinner.getSelectedItem().toString().trim().equalsIgnoreCase("Select Type")) {
                        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ViewDataActivity.this);
                        dlgAlert.setMessage("Please Select Type");
                        dlgAlert.setTitle(R.string.app_name);
                        dlgAlert.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dlgAlert.setCancelable(true);
                                    }
                                });
                        dlgAlert.create().show();
                    } else {
                        try {
                            // Stays "0" when no entry in month has a display label equal to the
                            // chosen text. Otherwise the loop takes the key of the first match.
                            String monthInt = "0";
                            for (int i = 0; i < month.size(); i++) {
                                if (monthSpinner.getSelectedItem().toString().trim().equalsIgnoreCase(month.get(i).getDisplay())) {
                                    monthInt = month.get(i).getKey();
                                    break;
                                }
                            }
                            String type;
                            // Maps the visible type label to the code sent as catcode: "IMFL"
                            // gives "IMF", "Beer" gives "102", and any other label gives "108".
                            // The label itself is kept separately as the type name.
                            if (typeSpinner.getSelectedItem().toString().trim().equalsIgnoreCase("IMFL"))
                                type = "IMF";
                            else if (typeSpinner.getSelectedItem().toString().trim().equalsIgnoreCase("Beer"))
                                type = "102";
                            else
                                type = "108";
                            // The label, code, month key and year passed here are copied into
                            // every fetched row, so later edits and the submit call reuse them
                            // without reading the spinners again.
                            display(type, typeSpinner.getSelectedItem().toString().trim(), monthInt, yearSpinner.getSelectedItem().toString().trim());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });


            // Returns to ExciseForm and finishes this activity, the same as the system Back button
            // and the up arrow.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(ViewDataActivity.this, ExciseForm.class);
                    startActivity(i);
                    finish();
                }
            });


            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Submitting needs at least one fetched row. Otherwise the "No Records!!!"
                    // dialog is shown.
                    if (dList.size() > 0) {
                        try {
                            final Calendar cal = Calendar.getInstance();
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                            // The first row's report date, in dd-MM-yyyy form, fixes the calendar
                            // month. getActualMaximum then gives that month's length, for example
                            // 29 for a February in a leap year or 30 for April.
                            Date dt = sdf.parse(dList.get(0).getReportdate());
                            cal.setTime(dt);
                            int lastday = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                            // The last row's DAYDATE is parsed as an int and must equal the
                            // month's length. For example, in a 30-day month a last row of "28"
                            // leads to the "Not Completed" dialog. A report date or day that fails
                            // to parse ends up in the Toast below.
                            int day = Integer.parseInt(dList.get(dList.size() - 1).getDay());
                            if (day == lastday) {
                                final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ViewDataActivity.this);
                                dlgAlert.setMessage("Monthly Report Once Submitted Cannot Be Modified. Do you want to submit Monthly Report?");
                                dlgAlert.setTitle(R.string.app_name);
                                dlgAlert.setPositiveButton("YES",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dlgAlert.setCancelable(true);
                                                // Uses the first row's month, year, code and name,
                                                // which display set identically on every row from
                                                // its own arguments.
                                                updateApplication(dList.get(0).getMonth(), dList.get(0).getYear(), dList.get(0).getTypecd(), dList.get(0).getType());
                                            }
                                        });

                                dlgAlert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dlgAlert.setCancelable(true);
                                    }
                                });

                                dlgAlert.create().show();
                            } else {
                                final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ViewDataActivity.this);
                                dlgAlert.setMessage("Cannot Submit Because Monthly Report is Not Completed");
                                dlgAlert.setTitle(R.string.app_name);
                                dlgAlert.setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dlgAlert.setCancelable(true);
                                            }
                                        });
                                dlgAlert.create().show();
                            }
                        } catch (Exception ex) {
                            Toast.makeText(ViewDataActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                            ex.printStackTrace();
                        }
                    } else {
                        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ViewDataActivity.this);
                        dlgAlert.setMessage("No Records!!!");
                        dlgAlert.setTitle(R.string.app_name);
                        dlgAlert.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dlgAlert.setCancelable(true);
                                    }
                                });
                        dlgAlert.create().show();
                    }
                }
            });

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    // Reacts only when the clicked item view has the id R.id.edit. Clicks that
                    // report any other view id do nothing.
                    if (v.getId() == R.id.edit) {
                        // Final so the dialog callbacks keep this row after dList is later
                        // replaced by another call to display.
                        final DetailsRecords detailsRecords = dList.get(position);
                        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ViewDataActivity.this);
                        final View dialogView = getLayoutInflater().inflate(R.layout.customise_edit, null);
                        dlgAlert.setView(dialogView);
                        RadioGroup rg = dialogView.findViewById(R.id.radiogroup);
                        // Cleared so that a purchase or sale choice from a previously opened
                        // dialog does not carry into this one.
                        transType = "";
                        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                if (checkedId == R.id.purchase) {
                                    transType = "P";
                                } else if (checkedId == R.id.sale) {
                                    transType = "S";
                                }
                            }
                        });

                        final TextView type = dialogView.findViewById(R.id.type);
                        final TextView dt = dialogView.findViewById(R.id.date);
                        final EditText bulkLitre = dialogView.findViewById(R.id.bulk_litre);
                        bulkLitre.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});
                        final TextView errorMessage = dialogView.findViewById(R.id.errorMessage);
                        final TextView os = dialogView.findViewById(R.id.os);
                        final TextView cs = dialogView.findViewById(R.id.cs);
                        final Button update = dialogView.findViewById(R.id.update);

                        type.setText(detailsRecords.getType());
                        dt.setText("Date : " + detailsRecords.getReportdate());
                        // Shows the row's opening and closing stock as fetched. The closing value
                        // is overwritten below with the total recomputed on update.
                        os.setText(" : " + detailsRecords.getOs());
                        cs.setText(" : " + detailsRecords.getCs());


                        update.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Hides the soft keyboard so the error or result text is not
                                // covered. Any failure here is only logged, and the checks
                                // continue.
                                InputMethodManager inputManager = null;
                                try {
                                    inputManager = (InputMethodManager)
                                            getSystemService(INPUT_METHOD_SERVICE);
                                    inputManager.hideSoftInputFromWindow(bulkLitre.getWindowToken(), 0);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Update runs its checks in this order: quantity present, quantity
                                // a number other than zero, type chosen. Only the first failing
                                // message is shown.
                                if (bulkLitre.getText().toString().trim().length() == 0) {
                                    errorMessage.setText("Please Enter Bulk Litre to update");
                                } else if (bulkLitre.getText().toString().trim().equals(".") || Double.parseDouble(bulkLitre.getText().toString().trim()) == 0) {
                                    errorMessage.setText("Please Enter valid Quantity in Bulk Litre to update");
                                } else if (Double.parseDouble(bulkLitre.getText().toString().trim()) == 0) {
                                    errorMessage.setText("Please Enter valid Quantity in Bulk Litre to update");
                                } else if (transType.equalsIgnoreCase("")) {
                                    errorMessage.setText("Please Select type to update");
                                } else {
                                    errorMessage.setText("");
                                    double csTotal;
                                    // The entered quantity replaces one side of the day's
                                    // movement. For a sale, the total is opening + purchase - new
                                    // sale, for example 100 + 20 - 50 = 70. For a purchase, it is
                                    // opening + new purchase - sale, for example 100 + 30 - 150 =
                                    // -20.
                                    if (transType.equalsIgnoreCase("S")) {
                                        csTotal = detailsRecords.getOs() + detailsRecords.getPurchaseBl() - Double.parseDouble(bulkLitre.getText().toString().trim());
                                    } else {
                                        csTotal = detailsRecords.getOs() + Double.parseDouble(bulkLitre.getText().toString().trim()) - detailsRecords.getSaleBl();
                                    }
                                    // Prints up to three decimal places without trailing zeros, so
                                    // 70.5 shows as "70.5" and 70.0 as "70".
                                    DecimalFormat df = new DecimalFormat("#####.###");
                                    // Shown before the sign check so that a rejected negative
                                    // total is still visible next to its error message.
                                    cs.setText(" : " + df.format(csTotal));

                                    // A negative total stops here, with no request sent and the
                                    // progress dialog never shown.
                                    if (csTotal < 0) {
                                        errorMessage.setText("Closing Stock cannot be negative");
                                    } else {
                                        try {
                                            final ProgressDialog dialog = new ProgressDialog(ViewDataActivity.this);
                                            dialog.setMessage("Loading... Please Wait");
                                            dialog.show();
                                            // The row's report date is read as dd-MM-yyyy and
                                            // written back as yyyy-MM-dd for the REPORT_DATE
                                            // parameter.
                                            DateFormat df1 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                                            Date date = df1.parse(detailsRecords.getReportdate());
                                            df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                            String rptDate = df1.format(date);
                                            // The quantity is sent as Double's string form, so
                                            // typing "12" sends "12.0" and "12.5" sends "12.5".
                                            // The month, year and category code come from the row,
                                            // and the licence number and server come from
                                            // SplashScreen's fields.
                                            String url = SplashScreen.server + "/api/RetailEntry/updateAllEntry?BULK_LITRE=" + Double.parseDouble(bulkLitre.getText().toString().trim())
                                                    + "&MONTH=" + detailsRecords.getMonth() + "&YEAR=" + detailsRecords.getYear() + "&EIN_NO=" + SplashScreen.einString
                                                    + "&PR_CAT_CODE=" + detailsRecords.getTypecd() + "&TRANS_TYPE=" + transType +
                                                    "&REPORT_DATE=" + rptDate;
                                            StringRequest request = new StringRequest(Request.Method.GET, url,
                                                    new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String string) {
                                                            try {
                                                                dialog.dismiss();
                                                                // The reply must be an object with a Details array,
                                                                // and the first element's Note is read. A missing
                                                                // array or element throws, which is only logged
                                                                // after the progress dialog has already been
                                                                // dismissed.
                                                                JSONObject jsonObject = new JSONObject(string).optJSONArray("Details").getJSONObject(0);
                                                                if (jsonObject.optString("Note").trim().equalsIgnoreCase("Success")) {
                                                                    // On "Success" in any letter case, the Update button
                                                                    // is hidden so the same dialog cannot send the
                                                                    // change again. The Note is shown whether or not it
                                                                    // succeeded.
                                                                    update.setVisibility(View.GONE);
                                                                }
                                                                errorMessage.setText(jsonObject.optString("Note").trim());
                                                                // Fetches the month again so the grid behind the
                                                                // dialog shows the figures now held by the server.
                                                                display(detailsRecords.getTypecd(), detailsRecords.getType(), detailsRecords.getMonth(), detailsRecords.getYear());
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    },
                                                    new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError volleyError) {
                                                            dialog.dismiss();
                                                            // The progress dialog is closed before the error is
                                                            // handed to SplashScreen.volleyErrorPopUp, so the
                                                            // spinner does not stay over the message.
                                                            SplashScreen.volleyErrorPopUp(ViewDataActivity.this, volleyError);
                                                        }
                                                    });
                                            // 30 second initial timeout, one retry and Volley's
                                            // default backoff multiplier. The same policy is used
                                            // for every request in this activity.
                                            RetryPolicy policy = new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                                            request.setRetryPolicy(policy);
                                            // Each request creates its own new RequestQueue
                                            // instead of sharing one across the activity.
                                            Volley.newRequestQueue(ViewDataActivity.this).add(request);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });

                        // Back presses and taps outside do not close the edit dialog, so only the
                        // "Okay" button closes it.
                        dlgAlert.setCancelable(false);
                        dlgAlert.setTitle("");
                        dlgAlert.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dlgAlert.setCancelable(true);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        dlgAlert.create().show();
                    }
                }

            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches one month's daily rows for a category and rebuilds the grid from them. The grid, its
     * header and Submit are hidden first and come back only if the response has rows, so a failed
     * or empty fetch leaves them hidden.
     */
    private void display(final String typecd, final String typenm, final String monthInt, final String yr) {
        try {
            final String url = SplashScreen.server + "/api/RetailEntry/monthly?ein_no=" + SplashScreen.einString + "&month=" + monthInt + "&year=" + yr + "&catcode=" + typecd;
            gridView.setVisibility(View.GONE);
            gridHeader.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String string) {
                            try {
                                // optJSONArray returns null when "Details" is absent. The length
                                // call then throws, and that is caught below and only logged.
                                JSONArray jsonArray = new JSONObject(string).optJSONArray("Details");
                                if (jsonArray.length() > 0) {
                                    // dList is replaced only when the response has rows. An empty
                                    // response shows "No Records" and leaves the previous list in
                                    // the field.
                                    dList = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        DetailsRecords dObj = new DetailsRecords();
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // optDouble yields NaN for a missing or non-numeric field,
                                        // and optString yields an empty string.
                                        dObj.setOs(jsonObject.optDouble("OPENING_STOCK"));
                                        dObj.setPurchaseBl(jsonObject.optDouble("PURCHASE_BL"));
                                        dObj.setSaleBl(jsonObject.optDouble("SALE_BL"));
                                        dObj.setCs(jsonObject.optDouble("CLOSING_STOCK"));
                                        dObj.setDay(jsonObject.optString("DAYDATE"));
                                        // The name, code, month and year come from this call's
                                        // arguments rather than the response, so every row carries
                                        // the selection that produced it.
                                        dObj.setType(typenm);
                                        dObj.setTypecd(typecd);
                                        dObj.setMonth(monthInt);
                                        dObj.setYear(yr);
                                        dObj.setApplnStatus(jsonObject.optString("APPLN_STATUS"));
                                        dObj.setReportdate(jsonObject.optString("REPORT_DATE"));
                                        dList.add(dObj);
                                    }

                                    ViewAdaptor viewAdaptor = new ViewAdaptor(ViewDataActivity.this, dList);
                                    gridView.setAdapter(viewAdaptor);
                                    gridView.setVisibility(View.VISIBLE);
                                    // The first row's status decides the whole month. "SUB" in any
                                    // case hides the edit header and Submit, and any other value
                                    // shows both.
                                    if (dList.get(0).getApplnStatus().equalsIgnoreCase("SUB")) {
                                        editHeader.setVisibility(View.GONE);
                                        submit.setVisibility(View.GONE);
                                    } else {
                                        editHeader.setVisibility(View.VISIBLE);
                                        submit.setVisibility(View.VISIBLE);
                                    }
                                    gridHeader.setVisibility(View.VISIBLE);
                                } else {
                                    final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ViewDataActivity.this);
                                    dlgAlert.setMessage("No Records");
                                    dlgAlert.setTitle(R.string.app_name);
                                    dlgAlert.setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dlgAlert.setCancelable(true);
                                                }
                                            });
                                    dlgAlert.create().show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            SplashScreen.volleyErrorPopUp(ViewDataActivity.this, volleyError);
                        }
                    });
            // Adding request to request queue
            RequestQueue rQueue = Volley.newRequestQueue(ViewDataActivity.this);
            RetryPolicy policy = new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            rQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to change the month's application status and shows the returned Note in a
     * dialog that cannot be dismissed by back or an outside tap. Pressing OK reloads the month
     * through display with the same arguments, so the grid and Submit reflect the new status.
     */
    private void updateApplication(final String month, final String year, final String typecd, final String typenm) {
        try {
            final ProgressDialog dialog = new ProgressDialog(ViewDataActivity.this);
            dialog.setMessage("Loading... Please Wait");
            dialog.show();
            String url = SplashScreen.server + "/api/RetailEntry/updateApplnStatus?ein_no=" + SplashScreen.einString + "&month=" + month + "&year=" + year + "&catcode=" + typecd;
            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String string) {
                            try {
                                dialog.dismiss();
                                // Parsed in the same way as the update reply: the Note of the
                                // first element of Details. A parse failure dismisses the progress
                                // dialog and is only logged, with no message shown.
                                JSONObject jsonObject = new JSONObject(string).optJSONArray("Details").getJSONObject(0);
                                final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ViewDataActivity.this);
                                dlgAlert.setMessage(jsonObject.optString("Note").trim());
                                dlgAlert.setTitle(R.string.app_name);
                                dlgAlert.setCancelable(false);
                                dlgAlert.setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dlgAlert.setCancelable(true);
                                                // Calls display with this method's own arguments,
                                                // which Submit took from the first fetched row.
                                                display(typecd, typenm, month, year);
                                            }
                                        });
                                dlgAlert.create().show();
                            } catch (Exception e) {
                                dialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            dialog.dismiss();
                            SplashScreen.volleyErrorPopUp(ViewDataActivity.this, volleyError);
                        }
                    });
            RetryPolicy policy = new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            Volley.newRequestQueue(ViewDataActivity.this).add(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The toolbar up arrow leaves in the same way as Back, and other menu items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent i = new Intent(ViewDataActivity.this, ExciseForm.class);
            startActivity(i);
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Does not call the default handler. It starts ExciseForm and finishes this activity instead
     * of simply popping back to the previous screen.
     */
    @Override
    public void onBackPressed() {
        try {
            Intent i = new Intent(ViewDataActivity.this, ExciseForm.class);
            startActivity(i);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the month and year lists for the licence and fills both spinners, each with a
     * placeholder entry in first position. The form stays hidden until the year list has been
     * read, and on a request error it stays hidden after the popup.
     */
    private void refreshData(final Spinner monthSpinner, final Spinner yearSpinner, final ScrollView viewData) {
        try {

            viewData.setVisibility(View.GONE);
            String urlMy = SplashScreen.server + "/api/RetailEntry/monthyear?EIN_NO=" + SplashScreen.einString;

            StringRequest request = new StringRequest(Request.Method.GET, urlMy,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String string) {
                            try {
                                ArrayList<String> monthString = new ArrayList<>();
                                ArrayList<String> year = new ArrayList<>();
                                // This placeholder text is what the Search handler compares
                                // against to detect that no month has been chosen.
                                monthString.add("Select Month");
                                JSONObject jsonRootObject = new JSONObject(string);
                                JSONArray jsonArray = jsonRootObject.optJSONArray("Month");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    DropDownClass dObj = new DropDownClass();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // Each month's label goes both to the spinner text list and to
                                    // the month field. The field keeps the label together with its
                                    // MONTH key for Search to look up.
                                    dObj.setDisplay(jsonObject.optString("SelectMonth").trim());
                                    monthString.add(jsonObject.optString("SelectMonth").trim());
                                    dObj.setKey(jsonObject.optString("MONTH").trim());
                                    // Entries are appended to the field without clearing it, so a
                                    // pull-to-refresh adds the months again. Search's lookup still
                                    // stops at the first matching label.
                                    month.add(dObj);
                                }

                                // Tests the shared field rather than the local label list. The
                                // month adapter is replaced only when that field holds at least
                                // one entry.
                                if (month.size() > 0) {
                                    ArrayAdapter spinnerTransAdapterM = new ArrayAdapter<>(ViewDataActivity.this, android.R.layout.simple_spinner_dropdown_item, monthString);
                                    monthSpinner.setAdapter(spinnerTransAdapterM);
                                }

                                JSONArray jsonArray1 = jsonRootObject.optJSONArray("Year");
                                year.add("Select Year");
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject jsonObject = jsonArray1.getJSONObject(i);
                                    year.add(jsonObject.optString("YEAR").trim());
                                }
                                // The placeholder is added before the loop, so this holds whenever
                                // parsing reaches it, and the form becomes visible once the Year
                                // array has been read.
                                if (year.size() > 0) {
                                    ArrayAdapter spinnerTransAdapterYr = new ArrayAdapter<>(ViewDataActivity.this, android.R.layout.simple_spinner_dropdown_item, year);
                                    yearSpinner.setAdapter(spinnerTransAdapterYr);
                                    viewData.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // On failure the form stays hidden. Pulling to refresh sends the same
                            // request again.
                            SplashScreen.volleyErrorPopUp(ViewDataActivity.this, volleyError);
                        }
                    });
            RequestQueue rQueue = Volley.newRequestQueue(ViewDataActivity.this);
            RetryPolicy policy = new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            rQueue.add(request);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
