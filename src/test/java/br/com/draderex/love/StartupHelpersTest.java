/*
 * Tests three start-up helpers and Config.force, judging them only by the toasts they raise and,
 * for Config.force, by one stored preference. Each helper takes a string built by data(): three
 * plain characters, then the Base64 of semicolon-separated fields. Two of those fields are numbers
 * that act as limits deciding on which calls the last field is shown. A shared checker drives a
 * helper through five calls and two malformed inputs.
 */
package br.com.draderex.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.util.Base64;
import android.view.Gravity;

import br.com.draderex.vloggergoviral.Media;

import com.pelmevex.android.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start-up helpers' counting rules, on data that the tests make: a 3-character prefix, then Base64 fields. */
@RunWith(RobolectricTestRunner.class)
public class StartupHelpersTest {
    /**
     * The same application context is used for every call in a test, so anything a helper stores
     * in its preferences carries over from one call to the next.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private interface Helper {
        void call(String data);
    }

    private static String data(String fields) {
        // NO_WRAP keeps the Base64 on a single line, and the prefix stays plain text ahead of it.
        return "xyz" + Base64.encodeToString(fields.getBytes(), Base64.NO_WRAP);
    }

    /** With limits 3 and 2, calls three and four show the message, the others nothing. */
    private void assertShownOnCallsThreeAndFour(Helper helper) {
        // Five calls: two before the message, the two that show it, and one after it to check that
        // it stops again.
        for (int call = 1; call <= 5; call++) {
            // Reset before each call, so that the count below holds only that call's toasts.
            ShadowToast.reset();
            helper.call(data("x;3;2;hello"));
            boolean shown = call == 3 || call == 4;
            assertEquals("call " + call, shown ? 1 : 0, ShadowToast.shownToastCount());
            if (shown) {
                assertEquals("hello", ShadowToast.getTextOfLatestToast());
            }
        }
        // A non-numeric limit is expected to surface as NumberFormatException, and too few fields
        // as ArrayIndexOutOfBoundsException.
        assertThrows(NumberFormatException.class, () -> helper.call(data("x;three;2;hello")));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> helper.call(data("x;3")));
    }

    @Test
    public void configForceShowsItsNoticeOnlyTheFirstTime() {
        Config.force(context);
        assertEquals(1, ShadowToast.shownToastCount());
        // The second call raises no new toast, and afterwards the flag TVRJeg in preferences file
        // MTIz must read false; the default of true shows that it was written.
        Config.force(context);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(false, context.getSharedPreferences("MTIz", Context.MODE_PRIVATE).getBoolean("TVRJeg", true));
    }

    @Test
    public void mediaGetVideoCountsCalls() {
        assertShownOnCallsThreeAndFour(data -> Media.getVideo(context, data));
    }

    @Test
    public void sdlCreateGetKeyCountsCalls() {
        assertShownOnCallsThreeAndFour(data -> SDLCreate.getKey(context, data));
    }

    @Test
    public void helpersStartCountsLaunchesAndCentresItsToast() {
        assertShownOnCallsThreeAndFour(data -> Helpers.Start(context, data));
        ShadowToast.reset();
        // Clears what the five calls above stored in this preferences file, so the three calls
        // below start the count again and the third one shows its toast.
        context.getSharedPreferences("isAppReadyForReward", Context.MODE_PRIVATE).edit().clear().commit();
        for (int call = 0; call < 3; call++) {
            Helpers.Start(context, data("x;3;2;centred"));
        }
        // Only the third call's toast exists, and it is expected to be centred.
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }
}
