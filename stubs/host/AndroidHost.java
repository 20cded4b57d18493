/*
 * Stand-in for Android's part: Robolectric is the Android host here. This entry creates
 * PayApplication and launches the manifest's launcher activity as Android would, then prints what
 * the screen shows, or the exception that stopped it. Given a flow (direct, sms, twice, result) and
 * the order's fields, it also does the game's part: it calls UniComPay, launches the activity that
 * this asks Android for, and prints the texts of that screen. Run it with stubs/start.sh.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravavik.unicompay.lib.UniComPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidHost {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity game = show(launcher);

        String[] a = System.getProperty("start.args", "").split("\\|", -1);
        UniComPay pay = UniComPay.getInstance();
        switch (a[0]) {
            case "":
                return;
            case "result":
                pay.showPayResult(game, a[1]);
                break;
            case "direct":
                pay.toPayDirect(game, a[1], a[2], a[3], Integer.parseInt(a[4]), a[5], a[6], a[7], a[8], a[9]);
                break;
            case "sms":
                pay.toPaySMS(game, a[1], a[2], a[3], Integer.parseInt(a[4]), a[5], a[6], a[7], a[8], a[9]);
                break;
            case "twice":
                pay.toPayTwice(game, a[1], a[2], a[3], Integer.parseInt(a[4]), a[5], a[6], a[7], a[8], a[9]);
                break;
            default:
                throw new IllegalArgumentException("unknown flow: " + a[0]);
        }
        show(shadowOf(game).getNextStartedActivity());
    }

    private static Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("screen: " + type.getName());
        try {
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            print(activity.getWindow().getDecorView());
            return activity;
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            StackTraceElement at = cause.getStackTrace()[0];
            for (StackTraceElement frame : cause.getStackTrace()) {
                if (!frame.getClassName().startsWith("java.")) {
                    at = frame;
                    break;
                }
            }
            System.out.println("  stopped by " + cause + " at " + at);
            return Robolectric.buildActivity(type, intent).get();
        }
    }

    private static void print(View view) {
        if (view instanceof TextView && view.getId() != View.NO_ID && view.isShown()) {
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": "
                    + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
