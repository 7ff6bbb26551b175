// Stand-in for androidx.camera.core.CameraSelector (CameraX is not available here).
// Written for NewCameraActivity: only the builder with a required lens facing; the stand-in has
// one plain camera, so the choice changes nothing.
package androidx.camera.core;

public final class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;

    private CameraSelector() {
    }

    public static final class Builder {
        /**
         * Ignored here; CameraX filters cameras by it.
         */
        public Builder requireLensFacing(int lensFacing) {
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector();
        }
    }
}
