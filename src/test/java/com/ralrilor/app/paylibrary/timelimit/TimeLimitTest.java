/*
 * Runs PaySdk's product-limit countdowns against a StandInServer, using Robolectric's paused main
 * looper as the clock: idleFor advances time and runs the ticks that fall due. Each Listener
 * records the seconds left and the errors it receives. Call order matters. Monitoring before
 * initSdk reports NOT_INIT. After initSdk and initIAP, the first value arrives at once and then
 * one per second down to 0. A finished countdown, or a product without one, reports
 * TIME_LEFT_COUNTDOWN_INVALID, and removing a listener stops its ticks with
 * TIME_LEFT_COUNTDOWN_CANCEL.
 */
package com.ralrilor.app.paylibrary.timelimit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.SDKError;
import com.ralrilor.app.paylibrary.SdkTestSupport;
import com.ralrilor.app.paylibrary.listener.OnProductLimitListener;
import com.ralrilor.app.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeLimitTest {
    private StandInServer server;

    private static class Listener implements OnProductLimitListener {
        final List<Long> times = new ArrayList<>();
        final List<SDKError> errors = new ArrayList<>();

        @Override
        public void onTimeLeft(long time) {
            times.add(time);
        }

        @Override
        public void onError(SDKError error) {
            errors.add(error);
        }
    }

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        // Port 0 lets the server bind any free port, which getPort() then reads back.
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void countdownsTickOnceASecondAfterInit() {
        Listener early = new Listener();
        PaySdk.monitorProductLimitStatus("pl_gems_small", early);
        assertEquals(List.of(SDKError.NOT_INIT), early.errors);

        SdkTestSupport.initSdk(server, SdkTestSupport.APP_ID);
        PaySdk.initIAP(null);

        Listener small = new Listener();
        PaySdk.monitorProductLimitStatus("pl_gems_small", small);
        assertEquals(List.of(5L), small.times);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Worked example: 5 arrives immediately, then the ticks at one and two seconds add 4 and
        // 3.
        assertEquals(List.of(5L, 4L, 3L), small.times);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten more seconds would fit ten more ticks, but only 2, 1 and 0 follow, because nothing
        // is posted after 0.
        assertEquals(List.of(5L, 4L, 3L, 2L, 1L, 0L), small.times);

        Listener finished = new Listener();
        PaySdk.monitorProductLimitStatus("pl_gems_small", finished);
        assertEquals(List.of(SDKError.TIME_LEFT_COUNTDOWN_INVALID), finished.errors);
        Listener none = new Listener();
        PaySdk.monitorProductLimitStatus("pl_gems_big", none);
        assertEquals(List.of(SDKError.TIME_LEFT_COUNTDOWN_INVALID), none.errors);

        Listener vip = new Listener();
        PaySdk.monitorProductLimitStatus("pl_vip_month", vip);
        // The listener is removed before its first tick, so only the immediate 18 was delivered
        // and the following second of idling adds nothing.
        PaySdk.removeProductLimitStatusListener("pl_vip_month");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(18L), vip.times);
        assertEquals(List.of(SDKError.TIME_LEFT_COUNTDOWN_CANCEL), vip.errors);
    }
}
