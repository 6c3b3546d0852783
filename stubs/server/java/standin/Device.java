/*
 * Stand-in device setup for runs under Robolectric: what a phone has and Robolectric's does not
 * (an ANDROID_ID, the app's granted permissions, Google Play services' advertising-id service),
 * and the stand-in server with the proxy setting that points the app's hosts at it.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.identifier.AdvertisingIdService;

import java.util.function.BooleanSupplier;

public final class Device {

    public static final AdvertisingIdService ADVERTISING_ID_SERVICE = new AdvertisingIdService();

    /** Prepares the device and starts the stand-in server. */
    public static StandInServer start(Application app) throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b9e8d7c60");
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.GET_ACCOUNTS",
                "android.permission.ACCESS_WIFI_STATE", "android.permission.INTERNET");
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", AdvertisingIdService.class.getName()), ADVERTISING_ID_SERVICE);
        return new StandInServer();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type in the tree, depth first, or null. */
    public static <T extends View> T firstView(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = firstView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Device() {
    }
}
