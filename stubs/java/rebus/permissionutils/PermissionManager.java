// Stand-in for the permission helper library, which is not served for this build. The app asks
// for no runtime permission through it, so a result has no pending request to answer.
package rebus.permissionutils;

import android.app.Activity;
import android.util.Log;

public class PermissionManager {

    public static void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.d("PermissionManager", "no pending request " + requestCode);
    }
}
