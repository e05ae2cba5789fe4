/*
 * Tests that a balance unchecked in the selection list stays unchecked when a search reloads the
 * list, and that accepting then returns no ids.
 */
package com.lanrazo.weightmanager.balances;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.TestSupport;
import com.lanrazo.weightmanager.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListBalancesActivityTest {

    @Test
    public void preselectedBalanceUncheckedStaysUncheckedAfterASearch() throws Exception {
        StubServer server = StubServer.start();
        try {
            TestSupport.login(RuntimeEnvironment.getApplication(), server.url());
            // Passing id 1 in ID_BALANCES makes the first row start checked.
            Intent intent = new Intent().putIntegerArrayListExtra("ID_BALANCES", new ArrayList<>(List.of(1)));
            ListBalancesActivity list = Robolectric.buildActivity(ListBalancesActivity.class, intent).setup().get();
            RecyclerView rows = list.findViewById(R.id.rv_set);
            TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 5);
            // A RecyclerView creates no child views until it is measured and laid out. An area of
            // 480 by 2000 px is tall enough for the five rows, so getChildAt(0) is not null.
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 480, 2000);
            CheckBox first = rows.getChildAt(0).findViewById(R.id.checkBox);
            assertTrue(first.isChecked());
            first.performClick();

            ((SearchView) list.findViewById(R.id.sv_buscarS)).setQuery("Balanza", false);
            TestSupport.settle(list.requestQueue);
            // The checked state is kept in the balances list, and the unchecked state must survive
            // the reload. Accepting then returns an empty BALANCES_IDS list.
            assertFalse(list.balances.get(0).getChecked());
            TestSupport.click(list, "Aceptar");
            assertEquals(List.of(), shadowOf(list).getResultIntent().getIntegerArrayListExtra("BALANCES_IDS"));
        } finally {
            server.stop();
        }
    }
}
