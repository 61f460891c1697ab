/*
 * Checks the rules of the billing manager made by IBilling.create, hearing each IBillingCallback
 * call through a dynamic proxy that turns it into a line of text. BillingStoreHooks drives the
 * store side: each test resets it, sets the private key that signs purchases, adds two products,
 * and may set the response code for the calls that follow. The RSA key pair is made once, and its
 * Base64 public half goes into config id 45654 before the single launch, so an unsigned purchase
 * fails verification. Store work finishes as the test advances the app clock by 100 ms, and then
 * the heard list is compared.
 */
package com.welletec.fatappframework.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStoreHooks;
import com.android.billingclient.api.Purchase;
import com.welletec.android.library.AppLauncher;
import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatappframework.billing.util.Security;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The rules the billing manager rests on, heard through its callback. Each test binds its own
 * manager in the app, launched once per class (its statics outlive a test).
 */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    // The store's generic error, which the stand-in does not name.
    private static final int ERROR = 6;
    /**
     * Static, with the launch, so both are made once for the class; a second launch would meet the
     * statics the first left behind.
     */
    private static KeyPair sKeys;
    private static String sPublicKey;

    /**
     * One entry per callback call: the method name, then each argument after a space. A
     * ProductData array is written as "product:title;" for each item, such as "onDataReceived
     * gold:Gold;sword:Sword;".
     */
    private final List<String> heard = new ArrayList<>();
    private IBilling billing;

    @Before
    public void bindAManager() throws Exception {
        if (sKeys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            sKeys = generator.generateKeyPair();
            sPublicKey = Base64.encodeToString(sKeys.getPublic().getEncoded(), Base64.NO_WRAP);
            // Set before the launch, so the manager has the public key when it reads the config.
            FatAppProcess.getInstance().appendConfigString(45654, sPublicKey);
            AppLauncher.launch();
        }
        // Reset before each test so purchases and response codes from earlier tests do not leak
        // in.
        BillingStoreHooks.reset();
        BillingStoreHooks.setSigningKey(sKeys.getPrivate());
        BillingStoreHooks.addProduct("gold", "Gold (Game)", "A heap of gold", "$1");
        BillingStoreHooks.addProduct("sword", "Sword", "Sharp", "$2");
        billing = IBilling.create((IBillingCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IBillingCallback.class }, (proxy, method, args) -> {
                    StringBuilder call = new StringBuilder(method.getName());
                    // args is null for a method without parameters, hence the empty array.
                    for (Object arg : args == null ? new Object[0] : args) {
                        call.append(' ');
                        if (arg instanceof ProductData[]) {
                            for (ProductData p : (ProductData[]) arg) call.append(p.mProduct).append(':').append(p.mTitle).append(';');
                        } else {
                            call.append(arg);
                        }
                    }
                    heard.add(call.toString());
                    // Returning null works only while every callback method returns void or an
                    // object type; a primitive return would fail on unboxing.
                    return null;
                }));
        billing.bind(0);
        idle();
        // Binding must yield exactly one call, a true purchase flag; clearing afterwards leaves
        // each test only its own calls.
        assertEquals(Collections.singletonList("onCanPurchaseChanged true"), heard);
        heard.clear();
    }

    private static void idle() {
        // Advancing the app clock by 100 ms lets the store's replies and the manager's posted work
        // run.
        AppLauncher.advance(Duration.ofMillis(100));
    }

    private void knowProducts(int consumables, String... ids) {
        // Requests data and then drops what was heard, so products are known before the test's own
        // steps.
        billing.requestData(Arrays.asList(ids), consumables);
        idle();
        heard.clear();
    }

    @Test
    public void productDataReportsWhatTheStoreKnowsThenRestores() {
        billing.requestData(Arrays.asList("gold", "unknown", "sword"), 1);
        idle();
        // "unknown" is missing because the store lacks it, and the store title "Gold (Game)" is
        // heard as "Gold".
        int data = heard.indexOf("onDataReceived gold:Gold;sword:Sword;");
        assertTrue(heard.contains("onAutoRestoreStarted"));
        // Requesting data also starts an automatic restore, and the data is reported before the
        // restore finishes.
        assertTrue(data >= 0 && data < heard.indexOf("onRestoreFinished"));
    }

    @Test
    public void startAskedDuringADataRequestIsSettledByItsAnswer() {
        // The error code applies to the data request only; it is set back to OK before
        // startPurchase.
        BillingStoreHooks.setResponseCode(ERROR);
        billing.requestData(Arrays.asList("gold"), 1);
        BillingStoreHooks.setResponseCode(BillingClient.BillingResponseCode.OK);
        billing.startPurchase("gold");
        idle();
        // The purchase asked for during the failed request fails with it, after onDataNotReceived,
        // and never reaches the store.
        assertEquals(Arrays.asList("onPurchaseInProgress gold", "onDataNotReceived Billing response code 6",
                "onPurchaseFailed gold"), heard);
        assertNull(BillingStoreHooks.getPurchase("gold"));
    }

    @Test
    public void restoreAskedAgainWhileRunningFinishesOnce() {
        billing.restorePurchases();
        billing.restorePurchases();
        idle();
        // A second restore asked while the first still runs gives only one onRestoreFinished.
        assertEquals(Collections.singletonList("onRestoreFinished"), heard);
    }

    @Test
    public void signatureMustMatchTheData() throws Exception {
        Purchase purchase = BillingStoreHooks.addPurchase("gold", false);
        String json = purchase.getOriginalJson();
        // A signature checks only against the exact JSON it was made for; changed JSON or an empty
        // signature fails.
        assertTrue(Security.verifyPurchase(sPublicKey, json, purchase.getSignature()));
        assertFalse(Security.verifyPurchase(sPublicKey, json.replace("gold", "sword"), purchase.getSignature()));
        assertFalse(Security.verifyPurchase(sPublicKey, json, ""));
    }

    @Test
    public void purchaseFailsForAnUnknownProductOrAnUnverifiedSignature() {
        knowProducts(1, "gold", "unknown");
        billing.startPurchase("unknown");
        idle();
        // With no signing key the store records an unsigned purchase, so verification fails and
        // the purchase is left in the store.
        BillingStoreHooks.setSigningKey(null);
        billing.startPurchase("gold");
        idle();
        assertEquals(Arrays.asList("onPurchaseInProgress unknown", "onPurchaseFailed unknown",
                "onPurchaseInProgress gold", "onPurchaseFailed gold"), heard);
        assertNotNull(BillingStoreHooks.getPurchase("gold"));
    }

    @Test
    public void ownedPurchaseIsGrantedOnce() {
        knowProducts(1, "gold");
        // An already-owned gold purchase is found and granted with one success call, then
        // consumed, so the store no longer holds it.
        BillingStoreHooks.addPurchase("gold", false);
        billing.startPurchase("gold");
        idle();
        assertEquals(Arrays.asList("onPurchaseInProgress gold", "onPurchaseSuccess gold true"), heard);
        assertNull(BillingStoreHooks.getPurchase("gold"));
    }

    @Test
    public void consumableIsConsumedAndOtherIsAcknowledged() {
        // With a count of 1 and the list gold, sword, gold is consumed and leaves the store, while
        // sword is kept and acknowledged.
        knowProducts(1, "gold", "sword");
        billing.startPurchase("gold");
        idle();
        billing.startPurchase("sword");
        idle();
        assertEquals(Arrays.asList("onPurchaseInProgress gold", "onPurchaseSuccess gold true",
                "onPurchaseInProgress sword", "onPurchaseSuccess sword true"), heard);
        assertNull(BillingStoreHooks.getPurchase("gold"));
        assertTrue(BillingStoreHooks.getPurchase("sword").isAcknowledged());
    }

    @Test
    public void requestCutByADisconnectIsSentAgainAfterReconnecting() {
        // The disconnect code makes the manager report purchasing unavailable, then available
        // again once reconnected, and the request is resent and answered.
        BillingStoreHooks.setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
        billing.requestData(Arrays.asList("gold"), 1);
        BillingStoreHooks.setResponseCode(BillingClient.BillingResponseCode.OK);
        idle();
        assertEquals(Arrays.asList("onCanPurchaseChanged false", "onCanPurchaseChanged true"), heard.subList(0, 2));
        assertTrue(heard.contains("onDataReceived gold:Gold;"));
    }

    @Test
    public void restoreReportsAcknowledgedItemsAndCancelReportsAll() {
        knowProducts(1, "gold", "sword", "shield");
        BillingStoreHooks.addPurchase("sword", true);
        // shield is owned but not acknowledged, so the restore below reports only sword, with
        // false as the second argument.
        BillingStoreHooks.addPurchase("shield", false);
        billing.restorePurchases();
        idle();
        assertEquals(Arrays.asList("onPurchaseSuccess sword false", "onRestoreFinished"), heard);

        heard.clear();
        billing.startPurchase("gold");
        billing.cancelPurchases();
        idle();
        // Compared as sets because the cancel calls come in no fixed order. The size check rules
        // out repeats: one progress call plus one cancel for each of the three products.
        assertEquals(new HashSet<>(Arrays.asList("onPurchaseInProgress gold", "onPurchaseCanceled gold",
                "onPurchaseCanceled sword", "onPurchaseCanceled shield")), new HashSet<>(heard));
        assertEquals(4, heard.size());
        // Cancelling removes the owned sword purchase from the store.
        assertNull(BillingStoreHooks.getPurchase("sword"));
    }
}
