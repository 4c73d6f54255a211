package eu.europa.ec.ehic.newflow.common;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

/**
 * @class PermissionsActivity
 * @brief this class represents {@link android.app.Activity Activity} that need to Manage runtime permissions.
 */
public abstract class PermissionsActivity extends AppCompatActivity {

    /**
     * Pass the same code to setPermissionListener and to the permission request, so the result
     * reaches that listener.
     */
    public static final int PERMISSIONS_REQUEST_READ_CALENDARS = 100;

    /**
     * Listeners keyed by request code; the array is created only on first registration.
     */
    private SparseArray<PermissionsListener> mPermissionListeners;

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     *
     * @param requestCode Request code for the requested permission.
     * @param permissions The requested permissions.
     * @param grantResults The grant results for the corresponding permissions
     * which is either {@link PackageManager#PERMISSION_GRANTED}
     * or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Null until a listener is registered. Results for codes without a listener are ignored.
        final PermissionsListener listener = mPermissionListeners == null ? null : mPermissionListeners.get(requestCode);

        if (listener != null) {
            // Only the first grant result is checked. An empty result, as after an interrupted
            // request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                listener.onRequestPermissionsGranted();
            } else {
                listener.onRequestPermissionsDenied();
            }
        }
    }

    /**
     * Check if we have a {@code permission}
     * @param permission
     * @return {@code true} if we have permission, otherwise {@code false}
     */
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Set a permission listener for a specific {@code id}
     * @param listener the permission listener
     * @param id the id
     */
    public void setPermissionListener(PermissionsListener listener, int id) {
        if (mPermissionListeners == null) {
            mPermissionListeners = new SparseArray<>();
        }

        // Replaces any listener already registered for this id. Listeners stay registered after
        // their result is delivered.
        mPermissionListeners.put(id, listener);
    }

    /**
     * @interface PermissionsListener
     * @brief this class represents {@link PermissionsListener PermissionsListener}.
     */
    public interface PermissionsListener {
        /**
         * Method called when permission is granted
         */
        void onRequestPermissionsGranted();

        /**
         * Method called when permissions is denied
         */
        void onRequestPermissionsDenied();
    }
}
