/*
 * Provides the shared host setup for the other tests and a runnable start. startHost starts the
 * ApiServer and binds the billing intent to a PlayBillingStandIn service. launcherIntent builds
 * the intent the launcher would send, and idle lets queued work run. start chains these steps and
 * writes the picture; main runs start through JUnit from a plain command line.
 */
package org.ixrevan.android;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.PlayBillingStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.torrovik.android.MainActivity;

import java.io.FileOutputStream;

import apistub.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: brings up the API stand-in and Google Play's billing stand-in, launches
 * MainActivity from its launcher intent under Robolectric, as Android starts it, and saves a
 * picture of its screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** What Android has besides the app: the service's API and Google Play. */
    public static void startHost() {
        ApiServer.start();
        // Robolectric answers a bind of exactly this action and package with the given component
        // and binder, so the app's billing connection succeeds.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                billing, new ComponentName("com.android.vending", "InAppBillingService"), new PlayBillingStandIn());
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Lets the app's requests, timers and animations run for about the given time. */
    public static void idle(long millis) throws InterruptedException {
        // Works in 50 ms steps: each step runs the main looper's queue, then sleeps so background
        // work can post its results. For example, 500 gives 10 rounds. A final idle runs whatever
        // the last sleep let in, so even 0 runs the queue once.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void savePicture(View view, String path) throws Exception {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        startHost();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        // Two seconds lets the launch's requests and animations settle before the picture is
        // taken.
        idle(2000);
        savePicture(activity.getWindow().getDecorView(), "target/screen.png");
        System.out.println("Saved the screen to target/screen.png");
    }

    public static void main(String[] args) {
        // Prints the first failure and exits with 1, or exits with 0 when none failed, so a shell
        // can tell the result.
        for (Failure failure : JUnitCore.runClasses(StartApp.class).getFailures()) {
            System.err.println(failure.getTrace());
            System.exit(1);
        }
        System.exit(0);
    }
}
