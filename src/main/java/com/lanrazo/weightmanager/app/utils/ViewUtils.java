/*
 * Hides the soft keyboard, and shows or hides a progress bar while the window ignores touches.
 * showProgressBar sets FLAG_NOT_TOUCHABLE and only hideProgressBar clears it, so every show needs
 * a matching hide or the window stays untouchable.
 */
package com.lanrazo.weightmanager.app.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

public class ViewUtils {


    /**
     * The keyboard is dismissed through the focused view's window token, so this does nothing when
     * the context is null or no view has focus.
     */
    public static void hideKeyboard(Context context, Window window) {
        if (context != null){
            View view = window.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    public static void showProgressBar(Window window, ProgressBar progressBar) {
        if (window != null){
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // Touches are blocked first, so nothing can be tapped once the bar is visible; both
            // steps are skipped when the window is null.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public static void hideProgressBar(Window window, ProgressBar progressBar) {
        if (window != null){
            progressBar.setVisibility(View.GONE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}
