// Stand-in for androidx.camera.core.UseCase (CameraX is not available here).
// Written for NewCameraActivity: the common base of Preview and ImageCapture, so that
// ProcessCameraProvider.bindToLifecycle can take both. It has no members.
package androidx.camera.core;

public abstract class UseCase {
}
