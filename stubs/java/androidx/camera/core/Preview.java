// Stand-in for androidx.camera.core.Preview (CameraX is not available here).
// Written for NewCameraActivity: a preview use case that only remembers its surface provider;
// nothing is ever drawn.
package androidx.camera.core;

public final class Preview extends UseCase {

    /** Whatever supplies the preview surface; the stand-in never asks it for anything. */
    public interface SurfaceProvider {
    }

    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
