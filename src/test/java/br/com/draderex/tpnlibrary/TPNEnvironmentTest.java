package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import br.com.draderex.love.LoveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import plugin.tpnlibrarybase.TPNActivityListener;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

@RunWith(RobolectricTestRunner.class)
public class TPNEnvironmentTest {

    @Test
    public void aRegisteredListenerGetsTheGameActivitysLifecycle() {
        final List<String> calls = new ArrayList<>();
        TPNEnvironment.registerActivityListeners(new TPNActivityListener() {
            @Override public void onCreate() { calls.add("create"); }
            @Override public void onStart() { calls.add("start"); }
            @Override public void onResume() { calls.add("resume"); }
            @Override public void onPause() { calls.add("pause"); }
            @Override public void onStop() { calls.add("stop"); }
            @Override public void onDestroy() { calls.add("destroy"); }
            @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
                calls.add("result " + requestCode + " " + resultCode);
            }
        });

        ActivityController<LoveActivity> game = Robolectric.buildActivity(LoveActivity.class).setup();
        assertSame(game.get(), TPNEnvironment.getActivity());
        assertSame(game.get(), TPNEnvironmentBase.getActivity().get());
        Intent request = new Intent(Intent.ACTION_PICK);
        game.get().startActivityForResult(request, 7);
        shadowOf(game.get()).receiveResult(request, Activity.RESULT_OK, new Intent());
        game.pause().stop().destroy();

        assertEquals(Arrays.asList("create", "start", "resume", "result 7 -1", "pause", "stop", "destroy"), calls);
        assertNull(TPNEnvironment.getActivity());
        assertNull(TPNEnvironmentBase.getActivity());
    }
}
