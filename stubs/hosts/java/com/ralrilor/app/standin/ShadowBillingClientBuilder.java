// Robolectric shadow of BillingClient.Builder: build() returns StandInBillingClient, a stand-in for
// Google Play's billing service, which can't run here. setListener stays the real one; the shadow
// only remembers the listener to hand it to the stand-in. Registered for every test run by
// shadows=... in src/test/resources/robolectric.properties.
package com.ralrilor.app.standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(BillingClient.Builder.class)
public class ShadowBillingClientBuilder {
    @RealObject private BillingClient.Builder realBuilder;
    private PurchasesUpdatedListener listener;

    @Implementation
    protected BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return reflector(BuilderReflector.class, realBuilder).setListener(listener);
    }

    /**
     * Unlike the library's build(), this one checks nothing, so a missing listener or a missing
     * enablePendingPurchases call does not throw.
     */
    @Implementation
    protected BillingClient build() {
        return new StandInBillingClient(listener);
    }

    @ForType(BillingClient.Builder.class)
    interface BuilderReflector {
        @Direct
        BillingClient.Builder setListener(PurchasesUpdatedListener listener);
    }
}
