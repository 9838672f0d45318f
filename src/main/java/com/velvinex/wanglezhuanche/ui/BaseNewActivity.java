/*
 * Common base for the screens. Subclasses call initTopBar after super.onCreate to get a title and
 * an up arrow that finishes the screen. They also share one progress dialog at a time, plus toast
 * and keyboard helpers.
 */
package com.velvinex.wanglezhuanche.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * The screens' base: the title and up arrow on the action bar, toasts, a progress dialog and
 * hiding the keyboard.
 */
public class BaseNewActivity extends AppCompatActivity {
    /**
     * At most one dialog is tracked; showing a new one dismisses the old one first.
     */
    private ProgressDialog progressDialog;

    protected void initTopBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        // A theme without an action bar gives null here, and the title is then skipped.
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Shows a number, e.g. an error code. */
    public void showToast(int code) {
        showToast(String.valueOf(code));
    }

    public void showProgressDialog(String message) {
        dismissProgressDialog();
        // Indeterminate and not cancelable, so only dismissProgressDialog closes it.
        progressDialog = ProgressDialog.show(this, null, message, true, false);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog is not showing, so a second dismiss does nothing.
        progressDialog = null;
    }

    public void HideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
