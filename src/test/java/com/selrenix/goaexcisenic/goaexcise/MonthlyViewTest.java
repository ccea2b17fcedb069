/*
 * Exercises the monthly view, ViewDataActivity, opened from the daily form's monthly button. Days
 * are filed straight to the server with fileDay, then found by choosing month, year and liquor
 * type in the spinners and pressing search. rows reads the grid back as text once it holds the
 * expected number of rows. The tests cover the search checks, pull to refresh, the edit dialog
 * that changes one figure of a day, and submitting a month, after which editing is gone.
 */
package com.selrenix.goaexcisenic.goaexcise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import org.junit.Test;

public class MonthlyViewTest extends AppTestBase {

    /** Opens the monthly view from the daily form and waits for its spinners. */
    private static ViewDataActivity openMonthlyView() {
        // Goes through openForm, so each monthly test starts as the logged-in retailer; view_data
        // showing is taken as the spinners being ready.
        ExciseForm form = openForm();
        click(form, R.id.viewMonthly);
        ViewDataActivity view = (ViewDataActivity) follow(form);
        waitUntil(() -> shown(view, R.id.view_data));
        return view;
    }

    private static void select(ViewDataActivity view, int spinnerId, String text) {
        Spinner spinner = view.findViewById(spinnerId);
        Adapter items = spinner.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Matches on each item's toString and fails at once when no item carries the text, so
            // a missing choice names itself in the error.
            if (text.equals(items.getItem(i).toString())) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text + " is not offered");
    }

    private static void search(ViewDataActivity view, String month, String year, String type) {
        select(view, R.id.spinner_month, month);
        select(view, R.id.spinner_year, year);
        select(view, R.id.spinner_type, type);
        click(view, R.id.search);
    }

    /** The grid's rows as "day os purchase sale cs", once it shows the expected number of rows. */
    private static String rows(ViewDataActivity view, int count) {
        GridView grid = view.findViewById(R.id.grid);
        // Grid rows exist as child views only after layout, so the wait is on the child count and
        // not just on the grid being shown.
        waitUntil(() -> shown(view, R.id.grid) && grid.getChildCount() == count);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < count; i++) {
            View row = grid.getChildAt(i);
            for (int id : new int[]{R.id.date, R.id.os, R.id.purchase, R.id.sale, R.id.cs}) {
                // Each row becomes its five fields separated by spaces and closed by "|"; for
                // example, a day with 100 opening, 10 purchase and 20 sale reads "… 100 10 20
                // 90|".
                rows.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.cs ? "|" : " ");
            }
        }
        return rows.toString();
    }

    private static View editButton(ViewDataActivity view, int row) {
        return ((GridView) view.findViewById(R.id.grid)).getChildAt(row).findViewById(R.id.edit);
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Three chained days with the same figures for every liquor: 100 + 10 − 20 = 90, then 90 − 10
     * = 80, then 80 − 10 = 70, each opening at the previous closing.
     */
    private static void fileLastDaysOfNovember() throws Exception {
        fileDay(RETAILER, "28-11-2026", 100, 10, 20);
        fileDay(RETAILER, "29-11-2026", 90, 0, 10);
        fileDay(RETAILER, "30-11-2026", 80, 0, 10);
    }

    @Test
    public void aMonthOpenedFromTheDailyFormShowsItsFiledDays() throws Exception {
        fileLastDaysOfNovember();
        ViewDataActivity view = openMonthlyView();
        search(view, "November", "2026", "IMFL");
        assertEquals("28 100 10 20 90|29 90 0 10 80|30 80 0 10 70|", rows(view, 3));
        assertTrue(shown(view, R.id.gridHeader));
        assertTrue(shown(view, R.id.submit));
        assertTrue(editButton(view, 0).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchRefusesUnchosenSpinnersAndReportsAnEmptyMonth() {
        ViewDataActivity view = openMonthlyView();
        // The checks run month, then year, then type, and each one stops the search with its own
        // alert.
        click(view, R.id.search);
        answerAlert("Please Select Month");
        select(view, R.id.spinner_month, "October");
        click(view, R.id.search);
        answerAlert("Please Select Year");
        select(view, R.id.spinner_year, "2026");
        click(view, R.id.search);
        answerAlert("Please Select Type");
        search(view, "October", "2026", "Country Liquor");
        answerAlert("No Records");
        assertFalse(shown(view, R.id.grid));
    }

    @Test
    public void pullToRefreshReloadsTheYears() throws Exception {
        ViewDataActivity view = openMonthlyView();
        Spinner years = view.findViewById(R.id.spinner_year);
        assertEquals(2, years.getAdapter().getCount());
        fileDay(RETAILER, "15-06-2025", 10, 0, 0);

        SwipeRefreshLayout pull = view.findViewById(R.id.pullToRefresh);
        // The refresh listener is read from SwipeRefreshLayout's private field and called
        // directly, as a pull gesture would call it, since the test performs no gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // After the refresh the year list still has two entries, but its second is now the year of
        // the newly filed day.
        waitUntil(() -> years.getAdapter().getCount() == 2 && "2025".equals(years.getAdapter().getItem(1)));
        assertEquals(13, ((Spinner) view.findViewById(R.id.spinner_month)).getAdapter().getCount());
    }

    @Test
    public void correctingADayUpdatesItAndTheDaysAfterIt() throws Exception {
        fileLastDaysOfNovember();
        ViewDataActivity view = openMonthlyView();
        search(view, "November", "2026", "Beer");
        rows(view, 3);
        // Editing the first Beer day with 30 as purchase replaces its 10 rather than adding to it:
        // 100 + 30 − 20 = 110.
        editButton(view, 0).performClick();
        AlertDialog dialog = alert();
        assertEquals("Date : 28-11-2026", text(dialog, R.id.date));
        ((EditText) dialog.findViewById(R.id.bulk_litre)).setText("30");
        ((RadioGroup) dialog.findViewById(R.id.radiogroup)).check(R.id.purchase);
        dialog.findViewById(R.id.update).performClick();
        waitUntil(() -> "Success".equals(text(dialog, R.id.errorMessage)));
        assertEquals(" : 110", text(dialog, R.id.cs));
        assertEquals(View.GONE, dialog.findViewById(R.id.update).getVisibility());
        // The later days follow: the second opens at 110 and closes at 110 − 10 = 100, and the
        // third opens at 100 and closes at 90.
        waitUntil(() -> rows(view, 3).equals("28 100 30 20 110|29 110 0 10 100|30 100 0 10 90|"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        editButton(view, 1).performClick();
        AlertDialog sale = alert();
        ((EditText) sale.findViewById(R.id.bulk_litre)).setText("25.5");
        ((RadioGroup) sale.findViewById(R.id.radiogroup)).check(R.id.sale);
        sale.findViewById(R.id.update).performClick();
        waitUntil(() -> "Success".equals(text(sale, R.id.errorMessage)));
        // A sale of 25.5 on the second day replaces its 10: 110 − 25.5 = 84.5, and the third day
        // becomes 84.5 − 10 = 74.5.
        waitUntil(() -> rows(view, 3).equals("28 100 30 20 110|29 110 0 25.5 84.5|30 84.5 0 10 74.5|"));
    }

    @Test
    public void theEditDialogChecksItsInputAndSendsNothingOnAFailure() throws Exception {
        fileLastDaysOfNovember();
        ViewDataActivity view = openMonthlyView();
        search(view, "November", "2026", "IMFL");
        rows(view, 3);
        editButton(view, 2).performClick();
        AlertDialog dialog = alert();
        View update = dialog.findViewById(R.id.update);
        EditText litres = dialog.findViewById(R.id.bulk_litre);
        // The dialog checks in this order: an empty figure, one that is not a number or is zero,
        // then a missing purchase or sale choice; each result shows in errorMessage.
        update.performClick();
        assertEquals("Please Enter Bulk Litre to update", text(dialog, R.id.errorMessage));
        litres.setText(".");
        update.performClick();
        assertEquals("Please Enter valid Quantity in Bulk Litre to update", text(dialog, R.id.errorMessage));
        litres.setText("5");
        update.performClick();
        assertEquals("Please Select type to update", text(dialog, R.id.errorMessage));
        litres.setText("0");
        update.performClick();
        assertEquals("Please Enter valid Quantity in Bulk Litre to update", text(dialog, R.id.errorMessage));
        litres.setText("95");
        ((RadioGroup) dialog.findViewById(R.id.radiogroup)).check(R.id.sale);
        update.performClick();
        // A sale of 95 on the last day, which opened at 80 with no purchase, would close at 80 −
        // 95 = −15; the figure is shown but nothing is sent.
        assertEquals("Closing Stock cannot be negative", text(dialog, R.id.errorMessage));
        assertEquals(" : -15", text(dialog, R.id.cs));
        settle();
        assertEquals("28 100 10 20 90|29 90 0 10 80|30 80 0 10 70|", rows(view, 3));
        // Reads the server directly, with IMF as the IMFL category code, to prove the stored sale
        // and closing stock did not move.
        assertTrue(call("/api/RetailEntry/monthly?ein_no=" + RETAILER + "&month=11&year=2026&catcode=IMF")
                .contains("\"SALE_BL\":10,\"CLOSING_STOCK\":70"));
    }

    @Test
    public void onlyACompleteMonthIsSubmittedAndThenCannotBeEdited() throws Exception {
        fileDay(RETAILER, "28-11-2026", 100, 10, 20);
        fileDay(RETAILER, "29-11-2026", 90, 0, 10);
        ViewDataActivity view = openMonthlyView();
        search(view, "November", "2026", "IMFL");
        rows(view, 2);
        // With two days filed the month is refused as incomplete; after the third is filed and
        // search is rerun, it is accepted.
        click(view, R.id.submit);
        answerAlert("Cannot Submit Because Monthly Report is Not Completed");

        fileDay(RETAILER, "30-11-2026", 80, 0, 10);
        click(view, R.id.search);
        rows(view, 3);
        click(view, R.id.submit);
        answerAlert("Monthly Report Once Submitted Cannot Be Modified. Do you want to submit Monthly Report?");
        answerAlert("Monthly Report Submitted Successfully");
        // The grid reloads without any edit button and submit disappears, so a submitted month is
        // read-only.
        waitUntil(() -> !shown(view, R.id.edit) && shown(view, R.id.grid));
        rows(view, 3);
        assertEquals(View.GONE, editButton(view, 0).getVisibility());
        assertEquals(View.GONE, editButton(view, 2).getVisibility());
        assertFalse(shown(view, R.id.submit));
    }

    @Test
    public void backUpArrowAndBackKeyReturnToTheDailyForm() {
        // The three ways back open the daily form, not LoginConfim, which is where the daily
        // form's own back leads.
        assertBackUpArrowAndBackKeyOpen(MonthlyViewTest::openMonthlyView, ExciseForm.class);
    }
}
