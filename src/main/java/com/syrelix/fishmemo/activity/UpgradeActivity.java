/*
 * Purchase screen for the premium upgrade (missing from the first commit, written from its
 * callers: MainActivity's drawer item and the statistics upgrade button start it for request 769).
 * Its button asks BillingManager to buy premium; when premium is then owned the screen closes with
 * RESULT_OK, and the caller checks MyApp.isPremium() on return.
 */
package com.syrelix.fishmemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.activity2.BaseActivity;

public class UpgradeActivity extends BaseActivity {

    private View purchaseButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_upgrade;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.upgrade_to_premium);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        purchaseButton = findViewById(R.id.btn_purchase_premium);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.getInstance().billingManager.purchasePremium(UpgradeActivity.this);
                if (MyApp.getInstance().isPremium()) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        // This screen needs no storage access, so BaseActivity's storage request is skipped.
        skipPermissionCheck = true;
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
