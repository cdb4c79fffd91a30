/*
 * Checks that BannerHelper, given a provider that answers at once, attaches the provider's view to
 * the game activity's content view at the bottom for position -1, and that destroying the banner
 * detaches the view. After each test, TPNEnvironment's activity is set back to null.
 */
package plugin.tpnads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import br.com.draderex.love.LoveActivity;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerHelperTest {

    @After
    public void endGame() {
        TPNEnvironment.setActivity(null);
    }

    @Test
    public void aProvidersBannerIsPreparedShownAtItsPositionAndDestroyed() {
        LoveActivity game = Robolectric.buildActivity(LoveActivity.class).setup().get();
        final View banner = new View(game);
        // The provider calls onAdViewLoaded synchronously with the same view for any location, so
        // prepareBanner has the banner ready before showBanner runs.
        BannerHelper helper = new BannerHelper((location, callback) -> callback.onAdViewLoaded(location, banner));

        helper.prepareBanner("menu");
        // Position -1 gives the banner's FrameLayout params Gravity.BOTTOM, as the next assertions
        // check.
        helper.showBanner("menu", -1);
        assertSame(game.getContentView(), banner.getParent());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        helper.destroyBanner();
        assertNull(banner.getParent());
    }
}
