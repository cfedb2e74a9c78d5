/*
 * Counts down seconds per placement key on the main looper's Handler and pushes each value to at
 * most one listener per key. Both public starters take the length from ConfigManager and call
 * startCountDown, which cancels the key's earlier tick, seeds timeLeftMap and posts a Runnable
 * that lowers the count each second until it reaches 0. The maps are HashMaps without locks, so
 * all calls belong on the main thread, where the ticks also run.
 */
package com.ralrilor.app.paylibrary.timelimit;

import android.os.Handler;
import android.os.Looper;

import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.SDKError;
import com.ralrilor.app.paylibrary.config.ConfigManager;
import com.ralrilor.app.paylibrary.listener.OnProductLimitListener;
import com.ralrilor.app.paylibrary.network.response.entity.PlacementEntity;
import com.ralrilor.app.paylibrary.utils.SDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Counts down, in seconds and on the main thread, the placements whose config enables a countdown,
 * and tells one listener per placement the time left.
 */
public class TimeLimitManager {
    private static final String TAG = "[TimeLimitManager]";
    private static final long TICK_MILLIS = 1000;
    private static TimeLimitManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Seconds left per key; an entry stays at 0 after its countdown ends, and
     * addProductLimitListener treats that the same as having no countdown.
     */
    private final Map<String, Long> timeLeftMap = new HashMap<>();
    /**
     * The pending tick per key, kept so a restart can cancel it; the tick drops its own entry when
     * it reaches 0.
     */
    private final Map<String, Runnable> tickMap = new HashMap<>();
    private final Map<String, OnProductLimitListener> listenerMap = new HashMap<>();

    public static TimeLimitManager getInstance() {
        if (instance == null) {
            instance = new TimeLimitManager();
        }
        return instance;
    }

    /**
     * Starts, or starts anew, the countdown of every placement in the loaded config that has one.
     */
    public void startAllTimeLimitCountDown() {
        ArrayList<PlacementEntity> placements = ConfigManager.getInstance().getAllPlacements();
        if (placements == null) {
            return;
        }
        for (PlacementEntity placement : placements) {
            if (placement != null && placement.isCountDownEnable()) {
                startCountDown(placement.getPlacementKey(), placement.getPlacementCountDownTime());
            }
        }
    }

    /**
     * Restarts the placement's countdown from the config; a placement without one is left alone.
     */
    public void refreshTimeLimitInfo(String placementKey) {
        PlacementEntity placement = ConfigManager.getInstance().getPlacementInfo(placementKey);
        if (placement != null && placement.isCountDownEnable()) {
            startCountDown(placementKey, placement.getPlacementCountDownTime());
        }
    }

    /**
     * The listener replaces any earlier one for the key and hears the time left at once. A
     * placement with no running countdown gives TIME_LEFT_COUNTDOWN_INVALID and keeps no listener.
     */
    public void addProductLimitListener(String placementKey, OnProductLimitListener listener) {
        if (listener == null) {
            return;
        }
        Long timeLeft = timeLeftMap.get(placementKey);
        // A key that was never started, or one already at 0, is refused, so a listener added just
        // after a countdown ends gets the error rather than 0.
        if (timeLeft == null || timeLeft <= 0) {
            listener.onError(SDKError.TIME_LEFT_COUNTDOWN_INVALID);
            return;
        }
        listenerMap.put(placementKey, listener);
        listener.onTimeLeft(timeLeft);
    }

    public void removeProductLimitListener(String placementKey) {
        // Removing first means CANCEL reaches only the listener being dropped; a key without a
        // listener hears nothing.
        OnProductLimitListener listener = listenerMap.remove(placementKey);
        if (listener != null) {
            listener.onError(SDKError.TIME_LEFT_COUNTDOWN_CANCEL);
        }
    }

    private void startCountDown(final String placementKey, int seconds) {
        // Cancelling the old tick keeps two Runnables from lowering one count, which would make it
        // fall by 2 each second.
        Runnable running = tickMap.remove(placementKey);
        if (running != null) {
            mainHandler.removeCallbacks(running);
        }
        timeLeftMap.put(placementKey, (long) seconds);
        // The listener hears the full length at once, e.g. 60, and the first tick a second later
        // delivers 59.
        deliverTimeLeft(placementKey, seconds);
        // A length of 0 or less is stored and delivered but never ticks.
        if (seconds <= 0) {
            return;
        }
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                // Each run lowers the stored count by one: with 3 seconds the listener hears 3 at
                // the start, then 2, 1 and 0 a second apart.
                long timeLeft = timeLeftMap.get(placementKey) - 1;
                timeLeftMap.put(placementKey, timeLeft);
                if (PaySdk.isCountDownLogEnable()) {
                    SDKLog.log(TAG, "countdown " + placementKey + " time left:" + timeLeft);
                }
                deliverTimeLeft(placementKey, timeLeft);
                if (timeLeft > 0) {
                    mainHandler.postDelayed(this, TICK_MILLIS);
                } else {
                    tickMap.remove(placementKey);
                }
            }
        };
        tickMap.put(placementKey, tick);
        mainHandler.postDelayed(tick, TICK_MILLIS);
    }

    private void deliverTimeLeft(String placementKey, long timeLeft) {
        OnProductLimitListener listener = listenerMap.get(placementKey);
        if (listener != null) {
            listener.onTimeLeft(timeLeft);
        }
    }
}
