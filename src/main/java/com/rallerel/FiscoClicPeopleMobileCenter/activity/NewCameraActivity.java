/*
 * Takes one photo with the front camera through CameraX and returns it to the caller. onCreate
 * requests the camera provider; once it is ready, startCameraX binds a preview and an ImageCapture
 * use case to this activity's lifecycle. It also starts a two-second timer whose end calls
 * capturePicture, which the capture button can call too. The photo is written to a timestamped
 * JPEG in the app's external files directory, and its Uri goes back under the "data" extra with
 * RESULT_OK before the activity finishes.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.rallerel.FiscoClicPeopleMobileCenter.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public class NewCameraActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Completes asynchronously; startCameraX waits for it through a listener.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    PreviewView previewView;
    TextView mTextField;
    Button button_capture;
    /**
     * Null until the provider listener has bound the camera; capturePicture checks this.
     */
    ImageCapture imageCapture;
    ImageView imageView;
    CountDownTimer cTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_camera);

        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        button_capture = findViewById(R.id.button_capture);
        previewView = findViewById(R.id.preview_view);
        mTextField = findViewById(R.id.mTextField);
        imageView = findViewById(R.id.imgView);

        button_capture.setOnClickListener(this);
        startCameraX();
    }

    /**
     * The main executor runs the provider listener and the capture callbacks on the UI thread, so
     * they can show toasts and call finish.
     */
    private Executor getExecutor() {
        return ContextCompat.getMainExecutor(this);
    }

    private void startCameraX() {
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                .build();
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                // Clears any earlier bindings so binding the preview and capture use cases again
                // does not conflict.
                cameraProvider.unbindAll();

                Preview preview = new Preview.Builder().build();

                // COMPATIBLE mode makes PreviewView render through a TextureView instead of a
                // SurfaceView.
                previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
                preview.setSurfaceProvider(previewView.getSurfaceProvider());

                // Default Rotation
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                // Display rotation at bind time, so the saved JPEG's orientation matches how the
                // screen is held.
                int rotation = display.getRotation();

                // Minimize-latency mode trades image quality for a faster shot.
                imageCapture =
                        new ImageCapture.Builder()
                                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                                .setTargetRotation(rotation)
                                .build();

                // AppCompatActivity is a LifecycleOwner, so the camera is released when the
                // activity is destroyed.
                cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);

                // Take the picture automatically after a short delay
                cTimer = new CountDownTimer(2000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                       capturePicture();
                    }
                };
                // The timer runs 2000 ms with unused 1000 ms ticks and calls capturePicture once
                // at the end; it exists only if binding succeeded.
                cTimer.start();

            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }

        }, getExecutor());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_capture:
                capturePicture();
                break;
        }
    }

    final void capturePicture() {
        // A tap on the capture button before the camera is bound takes nothing; the timer
        // started at binding takes the picture.
        if (imageCapture == null) return;

        long timestamp = System.currentTimeMillis();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, timestamp);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

        // Written to the app's own external files root, named by the millisecond timestamp.
        final File file = new File(getExternalFilesDir(null), timestamp+".jpg");
        Log.i("imageCapture__",String.valueOf(imageCapture));
        ImageCapture.OutputFileOptions outputFileOptions =
                new ImageCapture.OutputFileOptions.Builder(file).build();
        imageCapture.takePicture(outputFileOptions, getExecutor(), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                Toast.makeText(NewCameraActivity.this, "Image saved successfully!!", Toast.LENGTH_SHORT).show();

                // For output to a File, CameraX reports a Uri for that file.
                Uri savedUri = outputFileResults.getSavedUri();
                Log.i("asasa", String.valueOf(outputFileResults.getSavedUri()));
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), outputFileResults.getSavedUri());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The result is set and finish is called before the logs, so the caller receives
                // the Uri even if the decode above failed; the size is then not logged.
                Intent intent = new Intent();
                intent.putExtra("data",savedUri);
                setResult(Activity.RESULT_OK,intent);
                Log.i("finish", String.valueOf(Activity.RESULT_OK));
                finish();
                Log.i("finish1", String.valueOf(bitmap));
                Log.i("finish2", String.valueOf(savedUri));
                if (bitmap != null) Log.i("size_", String.valueOf(bitmap.getByteCount()));


            }

            @Override
            public void onError(@NonNull ImageCaptureException error) {
                Toast.makeText(NewCameraActivity.this, "Error: "+error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending automatic capture once the activity is destroyed.
        if (cTimer != null) cTimer.cancel();
    }

    /**
     * Returns a Bitmap under key "200" with RESULT_OK and finishes.
     */
    private void setImage(Bitmap bitmap) {
        Intent intent = new Intent();
        intent.putExtra("200",bitmap);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

}
