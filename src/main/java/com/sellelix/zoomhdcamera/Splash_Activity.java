/*
 * Entry screen that loads a banner, sends the main button to the camera or to a permission screen
 * depending on whether camera access is granted, and offers a purchase button. Back presses open a
 * custom exit dialog built from a layout inflated once in onCreate. Its buttons either close the
 * app or dismiss the dialog and show an interstitial.
 */
package com.sellelix.zoomhdcamera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.sellelix.zoomhdcamera.adhelper.Pasa_N_Ac;

public class Splash_Activity extends AppCompatActivity implements View.OnClickListener {

    Button iconButton, inAppButton;
    LinearLayout nativeAdsLayout;
    View dialogView;

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The inflated view is reused for every dialog, and a view can have only one parent, so it
        // is detached from the previous dialog before being set again.
        if (dialogView.getParent() != null)
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The listeners are rebound on each show so that they act on the newly created dialog, not
        // an earlier one.
        dialogView.findViewById(R.id.btn_positive).setOnClickListener(view -> exitApp(dialog, view));
        dialogView.findViewById(R.id.btn_negative).setOnClickListener(view -> dismissAndShowAd(dialog, view));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void exitApp(AlertDialog dialog, View view) {
        dialog.dismiss();
        dialog.cancel();
        // finishAffinity closes this activity together with the ones beneath it in the task that
        // share its affinity.
        finishAffinity();
    }

    private void dismissAndShowAd(AlertDialog dialog, View view) {
        dialog.dismiss();
        dialog.cancel();
        Pasa_N_Ac.showInterstitial(this);

    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.icon) {
            Intent intent;
            // Camera permission picks the target: if granted, the user goes straight to
            // MainActivity; otherwise PermissionsActivity comes first.
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (result == PackageManager.PERMISSION_GRANTED) {
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, PermissionsActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // After the next screen is launched, showInterstitial either shows a loaded
            // interstitial or starts loading one.
            Pasa_N_Ac.showInterstitial(this);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splasha);
        FrameLayout fbbanner = findViewById(R.id.fbbanner);
        Pasa_N_Ac.loadBanner(fbbanner);
        iconButton = findViewById(R.id.icon);
        // Inflated with no parent and kept for the activity's lifetime, so showExitDialog can
        // reuse it.
        dialogView = getLayoutInflater().inflate(R.layout.alertdiloglayoutpremium, null);
        nativeAdsLayout = dialogView.findViewById(R.id.nativeads);

        iconButton.setOnClickListener(this);

        inAppButton = findViewById(R.id.inapp);
        inAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pasa_N_Ac.startPurchase(Splash_Activity.this);

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
