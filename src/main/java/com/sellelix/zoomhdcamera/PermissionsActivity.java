/*
 * Requests the camera permission as soon as the screen is created, and again on each tap of the
 * ask-again button. The denied panel is hidden before every request. A grant opens MainActivity
 * and finishes this screen, so back does not return here. Any other result shows the denied panel.
 */
package com.sellelix.zoomhdcamera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * Asks for the camera permission; once it is granted the camera screen opens.
 */
public class PermissionsActivity extends AppCompatActivity {
    private View deniedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        deniedLayout = findViewById(R.id.layDenied);
        findViewById(R.id.btnAskAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraPermission();
            }
        });
        requestCameraPermission();
    }

    private void requestCameraPermission() {
        deniedLayout.setVisibility(View.GONE);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which Android gives when the request interaction is
        // interrupted, is treated as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            deniedLayout.setVisibility(View.VISIBLE);
        }
    }
}
