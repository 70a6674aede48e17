package calbetor.chen.travelrecording;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: Robolectric does the Android host's part and launches the launcher
 * screen, Map, through create, start and resume, then lets the map arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Map map = Robolectric.buildActivity(Map.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("title: " + ((Toolbar) map.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Map is " + map.getLifecycle().getCurrentState());
    }
}
