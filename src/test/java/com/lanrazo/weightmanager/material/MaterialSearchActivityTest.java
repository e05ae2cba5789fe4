/*
 * Checks that destroying the material search screen stops its Volley request threads: dispatchers
 * counts live NetworkDispatcher threads, and after destroy the count must fall back to at most
 * what it was before the screen was built.
 */
package com.lanrazo.weightmanager.material;

import android.content.Intent;

import com.android.volley.NetworkDispatcher;
import com.lanrazo.weightmanager.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaterialSearchActivityTest {

    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void closingTheScreenEndsItsRequestThreads() {
        long before = dispatchers();
        Robolectric.buildActivity(MaterialSearchActivity.class, new Intent().putExtra("ID_VARIETY", 1)).setup().destroy();
        TestSupport.waitFor(() -> dispatchers() <= before);
    }
}
