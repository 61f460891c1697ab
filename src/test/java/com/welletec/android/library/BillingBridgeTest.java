/*
 * Drives the engine-facing billing object through bind, product data, purchase, restore and
 * cancel, checking each outcome through BillingStoreHooks. launched() builds a key pair and
 * launches the app once; every later call resets the store and installs the signing key again, so
 * only the launch and the bound flag carry over between tests.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStoreHooks;
import com.welletec.asqb17.TemplateActivity;
import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatappframework.billing.IBilling;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Arrays;

/**
 * The engine's billing calls, made on the object the app hands the engine, against the billing
 * stand-in. The app launches once per class (its statics outlive a test), so the tests share the
 * bridge; bind comes first by name.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BillingBridgeTest {
    private static KeyPair sKeys;
    private static ActivityController<TemplateActivity> sApp;
    private static IBilling sBilling;
    private static boolean sBound;

    /** The engine's billing object, in a launched app that knows the store's public key. */
    private static IBilling launched() throws Exception {
        // The RSA public key goes into the config before the launch, as Base64 without line
        // breaks, so the launched app can check purchases the store signs with the private key.
        if (sApp == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            sKeys = generator.generateKeyPair();
            FatAppProcess.getInstance().appendConfigString(45654, Base64.encodeToString(sKeys.getPublic().getEncoded(), Base64.NO_WRAP));
            sApp = AppLauncher.launch();
            sBilling = (IBilling) FatApp.gBillingBridge.getNativeProxy();
        }
        BillingStoreHooks.reset();
        BillingStoreHooks.setSigningKey(sKeys.getPrivate());
        return sBilling;
    }

    private static IBilling bound() throws Exception {
        IBilling billing = launched();
        // sBound makes bind happen once per class; bindConnectsOnTheMainThread sets it itself,
        // since it binds and checks the result directly.
        if (!sBound) {
            sBound = true;
            billing.bind(0);
            idle();
        }
        return billing;
    }

    /**
     * Runs the main-looper tasks due within the next 100 ms; each billing call here is followed by
     * this before its effect is checked.
     */
    private static void idle() {
        AppLauncher.advance(Duration.ofMillis(100));
    }

    @Test
    public void bindConnectsOnTheMainThread() throws Exception {
        IBilling billing = launched();
        sBound = true;
        billing.bind(0);
        // Right after bind, before the looper runs, restorePurchases answers false; once the
        // posted connection work has run, it answers true.
        assertFalse(billing.restorePurchases());
        idle();
        assertTrue(billing.restorePurchases());
        idle();
    }

    @Test
    public void productDataStartsTheAutomaticRestore() throws Exception {
        IBilling billing = bound();
        BillingStoreHooks.addProduct("gems", "Gems (Game)", "A bag of gems", "$1");
        BillingStoreHooks.addPurchase("gems", false);
        // An id the store does not sell is requested alongside one it does, and the gems purchase
        // is left unacknowledged.
        billing.requestData(Arrays.asList("gems", "unknown"), 1);
        idle();
        // The restore that follows the data consumes the consumable left over.
        assertNull(BillingStoreHooks.getPurchase("gems"));
    }

    @Test
    public void purchaseNeedsAProductTheStoreSells() throws Exception {
        IBilling billing = bound();
        billing.requestData(Arrays.asList("sword"), 0);
        idle();
        // With no such product in the catalogue, startPurchase still answers true but no purchase
        // appears; after addProduct the same call ends in an acknowledged purchase.
        assertTrue(billing.startPurchase("sword"));
        idle();
        assertNull(BillingStoreHooks.getPurchase("sword"));

        BillingStoreHooks.addProduct("sword", "Sword", "Sharp", "$2");
        assertTrue(billing.startPurchase("sword"));
        idle();
        assertTrue(BillingStoreHooks.getPurchase("sword").isAcknowledged());
    }

    @Test
    public void restoreKeepsAndCancelTakesBackOwnedItems() throws Exception {
        IBilling billing = bound();
        billing.requestData(Arrays.asList("map"), 0);
        idle();
        BillingStoreHooks.addPurchase("map", true);
        assertTrue(billing.restorePurchases());
        idle();
        assertNotNull(BillingStoreHooks.getPurchase("map"));
        assertTrue(billing.cancelPurchases());
        idle();
        assertNull(BillingStoreHooks.getPurchase("map"));
    }

    @Test
    public void whileNotConnectedEachCallAnswersFalse() throws Exception {
        IBilling billing = bound();
        // The service drops the client and takes no new connection.
        BillingStoreHooks.setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
        // This call is the first to meet the disconnected code; after it, each call answers false
        // at once.
        billing.restorePurchases();
        idle();
        assertFalse(billing.startPurchase("sword"));
        assertFalse(billing.restorePurchases());
        assertFalse(billing.cancelPurchases());

        // It connects again on the next start.
        BillingStoreHooks.setResponseCode(BillingClient.BillingResponseCode.OK);
        // Pause, stop, restart and resume take the activity through a new start, where the bridge
        // connects again.
        sApp.pause().stop().restart().resume();
        idle();
        assertTrue(billing.restorePurchases());
        idle();
    }
}
