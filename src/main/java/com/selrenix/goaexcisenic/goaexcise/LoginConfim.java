/*
 * Shows the dealer details held in static fields on SplashScreen (einString, einTradeName,
 * einType, einAddress) and lets the user continue to ExciseForm or go back to LoginPage. Those
 * fields must be filled before this activity starts, since they are read once during creation.
 * Each button starts its target activity and then finishes this one, so Back does not return here.
 */
package com.selrenix.goaexcisenic.goaexcise;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class LoginConfim extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while building the screen is only printed, so a failure leaves the
        // activity open with whatever views were already set up.
        try {
            setContentView(R.layout.activity_login_confim);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            TextView ein = findViewById(R.id.ein);
            TextView dealerName = findViewById(R.id.dealerName);
            TextView category = findViewById(R.id.category);
            TextView address = findViewById(R.id.address);
            Button proceed = findViewById(R.id.proceed);
            Button loginAnother = findViewById(R.id.loginAnother);
            // Values are read once here, and later changes to the SplashScreen fields do not
            // refresh this screen.
            ein.setText(SplashScreen.einString);
            dealerName.setText(SplashScreen.einTradeName);
            category.setText(SplashScreen.einType);
            address.setText(SplashScreen.einAddress);
            proceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(LoginConfim.this, ExciseForm.class);
                        startActivity(intent);
                        finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            loginAnother.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(LoginConfim.this, LoginPage.class);
                        startActivity(intent);
                        finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
