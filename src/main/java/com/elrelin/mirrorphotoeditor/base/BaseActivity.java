/*
 * Base for the app's activities that fixes the creation order. onCreate inflates the layout, runs
 * onPreCreate, builds a SafeTransaction bound to this lifecycle and fragment manager, marks the
 * activity created, then calls onSetup and onPostCreate. It also keeps one lazily built progress
 * dialog and a CompositeDisposable, both released in onDestroy.
 */
package com.elrelin.mirrorphotoeditor.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

public abstract class BaseActivity extends AppCompatActivity {

    public SafeTransaction transactions;
    public ProgressDialog progressDialog;
    public CompositeDisposable disposables = new CompositeDisposable();
    public boolean created;

    /**
     * Runs after the layout is inflated but before transactions is assigned, so getTransactions
     * returns null here.
     */
    public void onPreCreate() {

    }

    public abstract void inflateLayout();

    public SafeTransaction getTransactions() {
        return transactions;
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // hide keeps the dialog object so the next showProgress reuses it; only onDestroy
            // dismisses it.
            progressDialog.hide();
        }
    }

    public boolean isCreated() {
        return created;
    }

    public abstract void onSetup(Bundle savedInstanceState);

    public void onPostCreate() {

    }

    public void showProgress(String content) {
        // Built once on first use and made non-cancelable, so the back key does not close it;
        // later calls only change the message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(content);
        progressDialog.show();
    }

    public void showToast(@StringRes int value) {
        Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
    }

    public void showToastWithGravity(@StringRes int value, boolean gravityCenter) {
        if (gravityCenter) {
            Toast toast = Toast.makeText(this, value, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToastMessage(String value) {
        Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateLayout();
        onPreCreate();
        transactions = SafeTransaction.of(getLifecycle(), getSupportFragmentManager());
        // Observing the lifecycle lets it run the transactions queued before the first resume.
        getLifecycle().addObserver(transactions);
        created = true;
        onSetup(savedInstanceState);
        onPostCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes every subscription subclasses added to the shared container.
        disposables.dispose();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
