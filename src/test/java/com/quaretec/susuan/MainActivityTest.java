/*
 * Robolectric tests of the menu screen, plus helpers that the other test classes reuse: launch
 * starts the app from its launcher intent, start builds whatever activity an intent names, and tap
 * clicks a view and returns the intent that click fired. The tests check the menu labels, that
 * both record files exist right after launch, that each item opens the practice screen with a
 * "lianxi" extra naming its kind, that the cloud icon opens the history screen, and that only a
 * second back press exits.
 */
package com.quaretec.susuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The seven practice kinds of the menu, in its order. */
    static final int[] KINDS = {R.id.tvjia, R.id.tvjian, R.id.tvcheng, R.id.tvchu, R.id.tvjiajian, R.id.tvchengchu, R.id.tvjjcc};

    /** Starts the app as the launcher does: the launch intent of the package. */
    static MainActivity launch() throws Exception {
        // start reads this intent's component, so the package must declare a launcher activity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quaretec.susuan");
        return (MainActivity) start(intent);
    }

    /** Starts the activity that an intent names, as Android does. */
    static Activity start(Intent intent) throws Exception {
        // asSubclass throws if the named class is not an Activity; passing the intent on lets the
        // activity read its extras.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, so views can be found right away.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a view of the activity and returns the intent it started. */
    static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Each call takes the next started intent off the queue; if the click started nothing, it
        // is null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        String[] labels = {"加法", "减法", "乘法", "除法", "加减", "乘除", "四则"};
        StringBuilder menu = new StringBuilder(main.getTitle());
        for (int i = 0; i < KINDS.length; i++) {
            TextView item = main.findViewById(KINDS[i]);
            assertEquals(labels[i], item.getText().toString());
            menu.append(' ').append(item.getText());
        }
        // Printed for the log only; nothing here is asserted.
        System.out.println(menu);
        File dir = main.getDir("myfile", Activity.MODE_PRIVATE);
        assertTrue(new File(dir, "jilu.txt").exists());
        assertTrue(new File(dir, "xiangqing.txt").exists());

        // Each extra value is the resource name of the tapped item's id.
        String[] kinds = {"tvjia", "tvjian", "tvcheng", "tvchu", "tvjiajian", "tvchengchu", "tvjjcc"};
        for (int i = 0; i < KINDS.length; i++) {
            Intent intent = tap(main, KINDS[i]);
            assertEquals(Lianxi3Activity.class.getName(), intent.getComponent().getClassName());
            assertEquals(kinds[i], intent.getStringExtra("lianxi"));
        }
        assertEquals(lishiActivity.class.getName(), tap(main, R.id.iv_yun).getComponent().getClassName());
    }

    @Test
    public void secondBackExits() throws Exception {
        MainActivity main = launch();
        main.onBackPressed();
        // The first back press only shows this toast and leaves the screen open.
        assertEquals("再按一次返回退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void lianxiActivityOpens() {
        LianxiActivity activity = Robolectric.buildActivity(LianxiActivity.class).setup().get();
        // The content root holds exactly one child, the screen's own view.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
