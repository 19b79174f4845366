package com.dalbelia.tv;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens MainActivity against the running content server (stubs/server) and prints what
 * each screen shows, Live TV first, then Movies and TV Series picked from the menu.
 * Run with mvn -B test -Dtest=Launch; surefire leaves it out otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int screen : new int[] {R.string.live_tv, R.string.movie, R.string.tv_series}) {
            if (screen != R.string.live_tv) shadowOf(activity).clickMenuItem(screen);
            GridTest.idle();
            GridTest.waitFor(() -> !GridTest.titles(activity).isEmpty());
            System.out.println("== " + activity.getTitle());
            System.out.println(String.join(" | ", GridTest.titles(activity)));
        }
    }
}
