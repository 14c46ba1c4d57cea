/* Stand-in for the phone maker's download manager (the device's DOWNLOAD_SERVICE), for the tests and the start. */
package downloads;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stand-in for the phone maker's download manager, which its system gives an app as Context.DOWNLOAD_SERVICE:
 * Android's DownloadManager with the maker's resumeDownload(long...), which sets each given download back to running.
 * The downloads are the ones Robolectric's ShadowDownloadManager keeps. ShadowDeviceContext (a Robolectric shadow of
 * ContextImpl, registered for the whole run in robolectric.properties) answers DOWNLOAD_SERVICE with one of these per
 * context, as the system's service registry does, so it is in place before the application is created.
 */
public class DeviceDownloadManager extends DownloadManager {
    public DeviceDownloadManager(Context context) {
        super(context);
    }

    public void resumeDownload(long... ids) {
        for (long id : ids) {
            DownloadManager.Request request = shadowOf(this).getRequest(id);
            if (request != null) {
                shadowOf(request).setStatus(STATUS_RUNNING);
            }
        }
    }

    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ShadowDeviceContext extends ShadowContextImpl {
        @RealObject private Context context;
        private DeviceDownloadManager downloadManager;

        @Implementation
        @Override
        protected Object getSystemService(String name) {
            if (!Context.DOWNLOAD_SERVICE.equals(name)) {
                return super.getSystemService(name);
            }
            if (downloadManager == null) {
                downloadManager = new DeviceDownloadManager(context);
            }
            return downloadManager;
        }
    }
}
