/*
 * Walks the paid RiversideWalk tour's purchase path on the catalog locale screen: first with no
 * Google account, then with one, then through the PayPal checkout activity, and finally with a
 * success reported straight to PayPalResultCallback. PreparingShadowActivity replaces
 * Robolectric's showDialog so that a managed dialog that already exists gets onPrepareDialog with
 * its arguments before each later show. The fields set up a fresh app host and keep the default
 * locale. stop restores that locale, releases the purchase manager and stops the content server
 * after each test. The helpers find a button by its text and press the showing dialog's positive
 * button.
 */
package com.cynovik.smartguide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cynovik.server.ContentServer;
import com.cynovik.smartguide.AppHost;
import com.cynovik.smartguide.R;
import com.cynovik.smartguide.SmartGuideApp;
import com.cynovik.smartguide.data.paypal.PayPalResultCallback;
import com.cynovik.smartguide.model.Storage;
import com.paypal.android.MEP.PayPalActivity;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.Locale;

/**
 * J7, buying the paid sample tour: the missing-account dialog, the price from the content server,
 * the stand-in checkout that answers unpaid, and a success only this test's own call fires.
 */
@Config(shadows = BuyTourTest.PreparingShadowActivity.class)
@RunWith(RobolectricTestRunner.class)
public class BuyTourTest {

    /** Host part: like the framework, a shown managed dialog is prepared with its arguments on every showing. */
    @Implements(Activity.class)
    public static class PreparingShadowActivity extends ShadowActivity {
        /**
         * The shadowed activity itself, needed to call its protected onPrepareDialog by
         * reflection.
         */
        @RealObject
        private Activity real;

        @Override
        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            // getDialogById gives a dialog only once an earlier showing has created it.
            Dialog dialog = getDialogById(id);
            if (dialog == null) {
                // On the first showing, the superclass creates and shows the dialog, and a null
                // bundle is replaced by Bundle.EMPTY first.
                return super.showDialog(id, args == null ? Bundle.EMPTY : args);
            }
            // On later showings, onPrepareDialog(int, Dialog, Bundle) runs on the real activity
            // with args as given, and then the same dialog instance is shown again.
            ReflectionHelpers.callInstanceMethod(Activity.class, real, "onPrepareDialog", ClassParameter.from(int.class, id),
                    ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
            dialog.show();
            return true;
        }
    }

    /**
     * Each test gets its own host. app is that host's application cast to SmartGuideApp, and saved
     * holds the default locale that the test overrides.
     */
    private final AppHost host = new AppHost();
    private final SmartGuideApp app = (SmartGuideApp) host.app;
    private final Locale saved = Locale.getDefault();

    @After
    public void stop() {
        Locale.setDefault(saved);
        // The server is started inside the test body, not in a @Before, so teardown stops it here
        // together with the purchase manager.
        app.releasePurchaseManager();
        ContentServer.stop();
    }

    /**
     * Depth-first search. It checks the view itself before its children, in child order, and
     * returns the first Button whose text equals text exactly. It returns null when nothing
     * matches; a view that is not a ViewGroup ends the loop at once.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Assumes an AlertDialog is showing. The 300 ms of looper time let the work started by the
     * click run.
     */
    private void clickPositive() {
        ((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runFor(300);
    }

    @Test
    public void paidTourStaysUnboughtUntilTheCheckoutSucceeds() throws Exception {
        // US formatting makes the price label match the literal "$2.99" used below.
        Locale.setDefault(Locale.US);
        ContentServer.start();
        // The sample catalog is copied into the directory from Storage.getTourDir(""), and
        // reloadCatalog reads it, so RiversideWalk is known before the screen opens.
        FileUtils.copyDirectory(new File("stubs/content/root_test_region_strollon_ld"), Storage.getTourDir(""));
        app.reloadCatalog();
        Activity screen = host.open(new Intent(app, CatalogLocaleTourActivity.class)
                .putExtra("IntentTourProductId", "RiversideWalk").putExtra("IntentLocaleId", 0));
        View root = screen.getWindow().getDecorView();

        // No Google account: the missing-account dialog opens the system's add-account screen.
        button(root, app.getString(R.string.purchaseLabel)).performClick();
        clickPositive();
        // The last intent collected in host.outside must carry the system add-account action.
        assertEquals(Settings.ACTION_ADD_ACCOUNT, host.outside.get(host.outside.size() - 1).getAction());

        // With an account, confirming loads the prices and shows the price button.
        shadowOf(AccountManager.get(app)).addAccount(new Account("walker@example.com", "com.google"));
        button(root, app.getString(R.string.purchaseLabel)).performClick();
        clickPositive();
        // runUntil polls until the price button appears, which needs the prices to arrive from the
        // content server.
        assertTrue(host.runUntil(() -> button(root, "$2.99") != null));

        // The stand-in's checkout screen answers unpaid.
        button(root, "$2.99").performClick();
        host.runFor(300);
        // While the PayPal checkout activity is current, the tour is still unbought and the price
        // button is still there.
        assertEquals(PayPalActivity.class, host.current.getClass());
        assertFalse(app.isTourLocaleBought("RiversideWalk"));
        assertNotNull(button(root, "$2.99"));

        // A success fired by this test's own call stores the purchase and shows the download button.
        button(root, "$2.99").performClick();
        // The second press starts another activity, taken off the queue here. The test then
        // reports success itself with key KEY and status COMPLETED.
        assertNotNull(shadowOf(app).getNextStartedActivity());
        new PayPalResultCallback().onPaymentSucceeded("KEY", "COMPLETED");
        host.runFor(300);
        // After the callback and 300 ms, the tour counts as bought and a buyLabel button replaces
        // the price.
        assertTrue(app.isTourLocaleBought("RiversideWalk"));
        assertNotNull(button(root, app.getString(R.string.buyLabel)));
    }
}
