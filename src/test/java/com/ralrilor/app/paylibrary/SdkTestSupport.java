package com.ralrilor.app.paylibrary;

import com.ralrilor.app.googlepay.GooglePay;
import com.ralrilor.app.googlepay.NoxPay;
import com.ralrilor.app.googlepay.sql.manager.BaseMgr;
import com.ralrilor.app.paylibrary.config.ConfigManager;
import com.ralrilor.app.paylibrary.material.MaterialManager;
import com.ralrilor.app.paylibrary.network.NetworkBase;
import com.ralrilor.app.paylibrary.network.download.Downloader;
import com.ralrilor.app.paylibrary.timelimit.TimeLimitManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The SDK keeps its state in statics, which outlive a Robolectric test: this puts it back as a
 * fresh process has it, with the test's application as context.
 */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    public static void resetSdk() {
        for (String flag : new String[]{"isInitialized", "isInitializing", "isIAPInit", "isPaying", "hasQueryGoods", "isSandbox"}) {
            setStatic(PaySdk.class, flag, false);
        }
        setStatic(PaySdk.class, "payResultListener", null);
        setStatic(PaySdk.class, "mContext", RuntimeEnvironment.getApplication());
        PaySdk.setDebug(true);
        setStatic(ConfigManager.class, "instance", null);
        setStatic(MaterialManager.class, "instance", null);
        setStatic(TimeLimitManager.class, "instance", null);
        setStatic(NoxPay.class, "instance", null);
        setStatic(GooglePay.class, "googlePay", null);
        setStatic(NetworkBase.class, "retrofit", null);
        setStatic(Downloader.class, "retrofit", null);
        for (String field : new String[]{"mDaoMaster", "mDaoSession", "mHelper"}) {
            setStatic(BaseMgr.class, field, null);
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
