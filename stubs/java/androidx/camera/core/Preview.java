// Stand-in for androidx.camera.core.Preview (CameraX is not available here).
// Written for NewCameraActivity: a preview use case; nothing is ever drawn.
package androidx.camera.core;

public final class Preview extends UseCase {

    /** Whatever supplies the preview surface; the stand-in never asks it for anything. */
    public interface SurfaceProvider {
    }

    private Preview() {
    }

    /**
     * Ignored here; CameraX sends frames there.
     */
    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
