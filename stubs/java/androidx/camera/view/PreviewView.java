// Stand-in for androidx.camera.view.PreviewView (CameraX is not available here).
// Written for NewCameraActivity and its layout: a plain FrameLayout that shows nothing and hands
// out a do-nothing Preview.SurfaceProvider.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {

    public enum ImplementationMode {
        COMPATIBLE
    }

    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {
    };

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; in CameraX COMPATIBLE selects TextureView.
     */
    public void setImplementationMode(ImplementationMode mode) {
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }
}
