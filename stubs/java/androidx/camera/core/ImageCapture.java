// Stand-in for androidx.camera.core.ImageCapture (CameraX is not available here).
// Written for NewCameraActivity. takePicture has no camera: it writes a plain 480x640 JPEG of one
// solid colour to the requested file and reports Uri.fromFile(file) through onImageSaved on the
// given executor, or an ImageCaptureException through onError if the file cannot be written.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

    private static final int WIDTH = 480;
    private static final int HEIGHT = 640;
    private static final int COLOUR = Color.rgb(0x90, 0xA4, 0xAE);

    private ImageCapture() {
    }

    public void takePicture(OutputFileOptions options, Executor executor,
                            OnImageSavedCallback callback) {
        final File file = options.file;
        try {
            // Written synchronously before the callback is posted; CameraX captures and saves
            // asynchronously.
            writePlainPicture(file);
        } catch (IOException | RuntimeException e) {
            final ImageCaptureException error =
                    new ImageCaptureException("Could not save the picture to " + file, e);
            executor.execute(() -> callback.onError(error));
            return;
        }
        final OutputFileResults results = new OutputFileResults(Uri.fromFile(file));
        executor.execute(() -> callback.onImageSaved(results));
    }

    private static void writePlainPicture(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.eraseColor(COLOUR);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("JPEG compression failed");
            }
        } finally {
            bitmap.recycle();
        }
    }

    /** Mode and rotation change nothing for the one plain picture. */
    public static final class Builder {
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        /**
         * Ignored here; CameraX uses it to orient the image.
         */
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }

    /** Where the picture goes: only a plain file is supported. */
    public static final class OutputFileOptions {
        final File file;

        private OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class OutputFileResults {
        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }
}
