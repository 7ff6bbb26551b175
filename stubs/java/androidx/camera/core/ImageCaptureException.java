// Stand-in for androidx.camera.core.ImageCaptureException (CameraX is not available here).
// Written for NewCameraActivity: the error handed to ImageCapture.OnImageSavedCallback.onError.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Lacks CameraX's error code.
     */
    public ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
