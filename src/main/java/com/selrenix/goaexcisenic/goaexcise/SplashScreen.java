/*
 * Reads the saved login state into static fields once at launch, picks the first screen from it
 * and then finishes itself. volleyErrorPopUp turns a Volley failure into a plain-language alert
 * that any screen can raise by passing its own context.
 */
package com.selrenix.goaexcisenic.goaexcise;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * The launcher. It opens the saved preferences, reads the server setting and the dealer that
 * LoginPage saved, then opens LoginConfim for a logged-in dealer or LoginPage otherwise. The
 * statics below are shared by every screen.
 */
public class SplashScreen extends AppCompatActivity {
    /**
     * Assigned in onCreate from the private "prefs" file, which AppTestBase.saveLoggedInDealer
     * writes under the same name and keys.
     */
    public static SharedPreferences prefs;
    /**
     * onCreate fills the four ein fields from preferences, each null when its key was never saved,
     * and fills server from a string resource; consideredDate is not assigned here.
     */
    public static String einString, einTradeName, einType, einAddress, consideredDate, server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        server = getString(R.string.server);
        einString = prefs.getString("einString", null);
        einTradeName = prefs.getString("einTradeName", null);
        einType = prefs.getString("einType", null);
        einAddress = prefs.getString("einAddress", null);
        // A login flag with no saved einString still goes to LoginPage, so from here LoginConfim
        // is opened only with a dealer number.
        if (prefs.getBoolean("Islogin", false) && einString != null) {
            startActivity(new Intent(this, LoginConfim.class));
        } else {
            startActivity(new Intent(this, LoginPage.class));
        }
        // Finishing removes the launcher from the back stack, so Back from the next screen does
        // not return to it.
        finish();
    }

    /**
     * Tells the person why a request to the server failed.
     */
    public static void volleyErrorPopUp(Context context, VolleyError volleyError) {
        String message;
        // In Volley NoConnectionError is a subclass of NetworkError, so it must be tested before
        // the NetworkError branch, or its more specific message would never show.
        if (volleyError instanceof NoConnectionError) {
            message = "Cannot connect to the server. Please check your internet connection";
        } else if (volleyError instanceof TimeoutError) {
            message = "The server took too long to respond. Please try again";
        } else if (volleyError instanceof AuthFailureError) {
            message = "The server refused the request";
        } else if (volleyError instanceof ServerError) {
            message = "Server error. Please try again later";
        } else if (volleyError instanceof NetworkError) {
            message = "Network error. Please try again";
        } else if (volleyError instanceof ParseError) {
            message = "The server's reply could not be read";
        } else {
            message = "Something went wrong. Please try again";
        }
        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
        dlgAlert.setMessage(message);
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
