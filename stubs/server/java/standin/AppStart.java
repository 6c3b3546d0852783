/*
 * Starts the app as its launcher would, under Robolectric, on the stand-in device and server,
 * and prints what it shows. Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = Device.start(RuntimeEnvironment.getApplication());
        try {
            AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
            System.out.println("started " + activity.getComponentName().getClassName());
            Device.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
            for (StandInServer.Request request : server.requestsTo("gate.sdk-host.example")) {
                System.out.println("gate asked: " + request.path + "?" + request.query);
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                System.out.println("shows " + dialog.getClass().getSimpleName() + " with page "
                        + shadowOf(Device.firstView(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
            }
        } finally {
            server.stop();
        }
    }
}
