/*
 * Test helpers that put the SDK's static state back, drive Robolectric's main looper until a
 * callback has arrived, and wrap initSdk, initIAP and the order-history call so tests can run them
 * as blocking steps. Each test calls resetSdk first, then initSdk or initAll; results after that
 * are delivered on the main looper, so a test reads them only after await. PayResults and
 * InitResult record the callbacks those waits check.
 */
package com.ralrilor.app.paylibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ralrilor.app.googlepay.GooglePay;
import com.ralrilor.app.googlepay.NoxPay;
import com.ralrilor.app.googlepay.sql.manager.BaseMgr;
import com.ralrilor.app.paylibrary.config.ConfigManager;
import com.ralrilor.app.paylibrary.listener.OnInitListener;
import com.ralrilor.app.paylibrary.listener.OnPayResultListener;
import com.ralrilor.app.paylibrary.material.MaterialManager;
import com.ralrilor.app.paylibrary.network.BaseCallBack;
import com.ralrilor.app.paylibrary.network.NetworkBase;
import com.ralrilor.app.paylibrary.network.download.Downloader;
import com.ralrilor.app.paylibrary.network.response.RetDate;
import com.ralrilor.app.paylibrary.network.response.entity.AssetFlowBean;
import com.ralrilor.app.paylibrary.paysdk.PayResultInfo;
import com.ralrilor.app.paylibrary.timelimit.TimeLimitManager;
import com.ralrilor.app.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The SDK keeps its state in statics, which outlive a Robolectric test: this puts it back as a
 * fresh process has it, with the test's application as context.
 */
public final class SdkTestSupport {
    /**
     * The app id whose config StandInServer serves; an unknown id such as no_such_app fails init.
     */
    public static final String APP_ID = "test_app";
    public static final String CLIENT_ID = "client-1";

    static {
        // Retrofit and OkHttp know Android by this property; without it Retrofit would hand its
        // results to OkHttp's threads instead of the main thread, as it does on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    private SdkTestSupport() {
    }

    public static void resetSdk() {
        // Every name must match a static field declared in PaySdk; a renamed field makes setStatic
        // throw an AssertionError and fails every test in setUp.
        for (String flag : new String[]{"isInitialized", "isInitializing", "isIAPInit", "isPaying", "hasQueryGoods", "isSandbox"}) {
            setStatic(PaySdk.class, flag, false);
        }
        setStatic(PaySdk.class, "payResultListener", null);
        PaySdk.setConfigHost(null);
        setStatic(PaySdk.class, "mContext", RuntimeEnvironment.getApplication());
        PaySdk.setDebug(false);
        // Clearing the singletons means nothing loaded by an earlier test is seen by the next.
        setStatic(ConfigManager.class, "instance", null);
        setStatic(MaterialManager.class, "instance", null);
        setStatic(TimeLimitManager.class, "instance", null);
        setStatic(NoxPay.class, "instance", null);
        setStatic(GooglePay.class, "googlePay", null);
        setStatic(NetworkBase.class, "retrofit", null);
        setStatic(Downloader.class, "retrofit", null);
        // Only the DAO objects are dropped; rows already written stay in the database, which is
        // how the lost order in PaySdkIapTest outlives a reset.
        for (String field : new String[]{"mDaoMaster", "mDaoSession", "mHelper"}) {
            setStatic(BaseMgr.class, field, null);
        }
    }

    /**
     * Runs the main looper, where Retrofit, the billing stand-in and the SDK deliver their results,
     * one task at a time until done holds; with tick, the clock moves on by a second whenever
     * nothing is due.
     */
    public static void await(BooleanSupplier done, boolean tick) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A wall-clock limit of 15 s, separate from the looper's clock, which ticks may move far
        // ahead.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            if (!looper.isIdle()) {
                // One task at a time, so done is checked after each and later tasks stay queued
                // once it holds.
                looper.runOneTask();
            } else if (tick) {
                // Moves the looper clock by a second and runs what becomes due, which is how
                // delayed retries are reached; a task posted three seconds ahead runs after three
                // idle ticks.
                looper.idleFor(Duration.ofSeconds(1));
            } else {
                try {
                    // Nothing is queued yet; a short real sleep gives network and server threads
                    // time to post their results.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /**
     * Waits without moving the looper clock.
     */
    public static void await(BooleanSupplier done) {
        await(done, false);
    }

    /**
     * initSdk against the stand-in server, as config and pay host, waiting for its result.
     */
    public static InitResult initSdk(StandInServer server, String appId) {
        PaySdk.setConfigHost(server.getHost());
        InitResult result = new InitResult();
        PaySdk.initSdk(RuntimeEnvironment.getApplication(), server.getHost(), CLIENT_ID, appId, result);
        // Either callback ends the wait; a call the SDK ignores hears neither, so this would time
        // out after 15 s.
        await(() -> result.succeeded || result.failCode != null);
        return result;
    }

    /**
     * initSdk, then initIAP with the listener, waiting until billing is connected and the store's
     * products are queried.
     */
    public static void initAll(StandInServer server, OnPayResultListener listener) {
        initSdk(server, APP_ID);
        PaySdk.initIAP(listener);
        // hasQueryGoods is read by reflection on each pass and turns true once the store's
        // products have been queried.
        await(() -> (Boolean) getStatic(PaySdk.class, "hasQueryGoods"));
        // Then runs whatever is still queued for now, so work posted with the product query is
        // done before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Callback for PaySdk.list; orders stays null until onSuccess, which is what history waits on.
     */
    private static class History extends BaseCallBack<RetDate<AssetFlowBean>> {
        List<AssetFlowBean> orders;

        @Override
        public void onSuccess(RetDate<AssetFlowBean> data) {
            orders = data.getList();
        }
    }

    /**
     * The uid's order history from the pay server, newest first.
     */
    public static List<AssetFlowBean> history(String uid) {
        History history = new History();
        PaySdk.list(uid, "token-1", history);
        // If the call never succeeds, the await times out after 15 s rather than returning null.
        await(() -> history.orders != null);
        return history.orders;
    }

    public static Activity activity() {
        // A new activity, built through its setup lifecycle, on each call.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Keeps every result a pay listener hears.
     */
    public static class PayResults implements OnPayResultListener {
        public final List<PayResultInfo> successes = new ArrayList<>();
        public final List<Integer> failures = new ArrayList<>();

        @Override
        public void onPayFailed(String placementId, String extra, int code, String errorMessage) {
            failures.add(code);
        }

        @Override
        public void onPaySuccess(PayResultInfo resultInfo) {
            successes.add(resultInfo);
        }

        /**
         * True after the first callback of either kind, which is when pay and the tests stop
         * waiting.
         */
        public boolean heard() {
            return !successes.isEmpty() || !failures.isEmpty();
        }
    }

    public static class InitResult implements OnInitListener {
        public boolean succeeded;
        /**
         * Boxed so that null means no failure has been heard yet.
         */
        public Integer failCode;

        @Override
        public void onInitSuccess() {
            succeeded = true;
        }

        @Override
        public void onInitFailed(int code, String msg) {
            failCode = code;
        }
    }

    public static Object getStatic(Class<?> type, String name) {
        try {
            // getDeclaredField looks only at the named class, not its superclasses, so the field
            // must be declared there.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            // Reflection errors become an AssertionError so the test fails at once.
            throw new AssertionError(e);
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
