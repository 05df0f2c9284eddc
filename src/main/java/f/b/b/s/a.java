/*
 * Decides at construction whether data collection is enabled by default and keeps the answer in d.
 * On Android N and later it switches to device-protected storage, so the preferences are readable
 * before the user unlocks the device. A stored preference takes priority; otherwise the app's
 * manifest meta-data is checked, and if neither has the key the value stays true.
 */
package f.b.b.s;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import f.b.b.o.c_2;

public class a {
    public final Context a_4;
    public final SharedPreferences b;
    public final c_2 c;
    public boolean d;

    public a(Context context, String firebaseInstanceName, c_2 dependency) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = context.createDeviceProtectedStorageContext();
        }
        this.a_4 = context;
        // Appending the instance name gives each named instance its own preferences file; mode 0
        // is private.
        b = context.getSharedPreferences("com.google.firebase.common.prefs:" + firebaseInstanceName, 0);
        c = dependency;
        // The stored flag wins; otherwise the manifest meta-data decides, defaulting to enabled.
        boolean contains = b.contains("firebase_data_collection_default_enabled");
        boolean enabled = true;
        if (contains) {
            // The default of true is not reached here, because contains already confirmed the key
            // exists.
            enabled = b.getBoolean("firebase_data_collection_default_enabled", true);
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo != null) {
                        Bundle metaData = applicationInfo.metaData;
                        if (metaData != null && metaData.containsKey("firebase_data_collection_default_enabled")) {
                            // Only a key actually present in the meta-data changes the default of
                            // true.
                            enabled = applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        d = enabled;
    }
}
