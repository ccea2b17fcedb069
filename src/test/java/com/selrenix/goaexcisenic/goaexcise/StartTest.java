/*
 * Checks which screen opens first: the login page when nothing is saved, or the confirmation
 * screen with the saved dealer's fields.
 */
package com.selrenix.goaexcisenic.goaexcise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void withNothingSavedOpensLoginPage() {
        Activity first = launch();
        assertTrue(first instanceof LoginPage);
        assertEquals("http://127.0.0.1:8765", SplashScreen.server);
    }

    @Test
    public void withASavedLoginOpensLoginConfimShowingTheDealer() {
        saveLoggedInDealer(RETAILER, "Sea Breeze Wines", "Retail Shop", "Shop 4, Market Road, Panaji");
        Activity first = launch();
        assertTrue(first instanceof LoginConfim);
        assertEquals(RETAILER, ((TextView) first.findViewById(R.id.ein)).getText().toString());
        assertEquals("Shop 4, Market Road, Panaji", ((TextView) first.findViewById(R.id.address)).getText().toString());
    }
}
