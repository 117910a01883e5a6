/*
 * Drives the Contact Us screen through Robolectric. Each test builds the activity with open(),
 * lets work posted to the main looper run, then checks views, toasts, dialogs or the intent the
 * screen started. Two pieces of global state shape what the screen sees: the static owned-purchase
 * list in BillingClient, which setOwnedPurchasesForTest fills, and the remoteconfig.file system
 * property, without which feedback has no address. tearDown resets both after every test, so one
 * test's purchase or property never reaches the next. assertUnlocked groups the four checks that
 * together mean the Pro purchase took effect.
 */
package com.renmeno.louissegond;

import static com.renmeno.louissegond.TestUtil.clickNavigation;
import static com.renmeno.louissegond.TestUtil.idle;
import static com.renmeno.louissegond.TestUtil.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.renmeno.louissegond.ac.ContactUsActivity;
import com.renmeno.louissegond.ac.PrivacyPolicyActivity;
import com.renmeno.louissegond.ac.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import yuku.afw.storage.Preferences;

/** Contact Us, opened as the left drawer opens it, with the billing, ads and Remote Config stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {
    @After
    public void tearDown() {
        // Empties BillingClient's static owned list, so a purchase given by one test is not still
        // owned when the next test opens the screen.
        BillingClient.setOwnedPurchasesForTest();
        // Leaving the property set would give later tests a feedback address and change the toasts
        // they expect.
        System.clearProperty("remoteconfig.file");
    }

    /**
     * setup() runs create, start and resume. BillingClient posts its answers to the main looper,
     * so idle() runs them before returning and the checks see the screen after those answers.
     */
    static ContactUsActivity open() {
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class, ContactUsActivity.createIntent()).setup().get();
        idle();
        return activity;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    static String text(ContactUsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The JSON carries the product id that makes the screen unlock Pro in the tests below, and the
     * token that acknowledgePurchase matches against; the second constructor argument is empty.
     */
    static Purchase pro() throws Exception {
        return new Purchase("{\"productId\":\"bible.renmeno.pro\",\"purchaseToken\":\"token-1\",\"purchaseState\":1}", "");
    }

    /** The Pro version unlocked: preference set, offer and banner hidden, restart dialog shown */
    static void assertUnlocked(ContactUsActivity activity) {
        assertTrue(Preferences.getBoolean(Utility.PREFS_KEY_PURCHASE_PRO, false));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.txtProVersion).getVisibility());
        // For an unpaid user the banner slot's first child is an AdView. After unlocking, that
        // child stays in the layout but is hidden, unlike proUserSeesNoOfferAndNoBanner, where no
        // child is ever added.
        assertEquals(View.GONE, ((ViewGroup) activity.findViewById(R.id.layoutAdView)).getChildAt(0).getVisibility());
        // Robolectric resets its dialog record between tests, so this dialog was shown during the
        // current test.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void opensWithVersionAndThemeColourAndGoesBack() {
        // The colour must be saved before the activity is built, because the screen reads it while
        // setting up; #112233 is then expected on both the toolbar background and the status bar.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit().putString("ThemeColour", "#112233").apply();
        ContactUsActivity activity = open();

        assertEquals("Contactez-nous", activity.getTitle().toString());
        assertTrue(activity.<ImageView>findViewById(R.id.imgLogo).getDrawable() != null);
        assertEquals("Version 1.0", text(activity, R.id.tVersion));
        assertEquals("1 dev", text(activity, R.id.tBuild));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(Color.parseColor("#112233"), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(Color.parseColor("#112233"), activity.getWindow().getStatusBarColor());

        // The toolbar's navigation ImageButton acts as back here, so clicking it finishes the
        // activity.
        clickNavigation(toolbar);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void themeColourDefaultsWhenUnset() {
        ContactUsActivity activity = open();
        // With no ThemeColour saved, the screen falls back to #3F51B5.
        assertEquals(Color.parseColor("#3F51B5"), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void privacyPolicyShowsItsText() {
        ContactUsActivity activity = open();
        activity.findViewById(R.id.txtPrivacyPolicy).performClick();

        // next() fails unless the click started PrivacyPolicyActivity, then builds it from that
        // same intent.
        PrivacyPolicyActivity policy = next(activity, PrivacyPolicyActivity.class);
        assertEquals(policy.getString(R.string.privacy_policy), ((TextView) policy.findViewById(R.id.tPrivacyPolicy)).getText().toString());
    }

    @Test
    public void feedbackWritesToTheSupportAddress() {
        // Points Remote Config at a properties file, so the feedback action has an address to
        // write to.
        System.setProperty("remoteconfig.file", "stubs/remote_config.properties");
        ContactUsActivity activity = open();
        activity.findViewById(R.id.layoutFeedback).performClick();

        // The click starts a chooser that wraps the mail intent in EXTRA_INTENT, so the check
        // unwraps it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The address is percent-encoded, and the subject is built from the app name and version
        // and passed through Uri.encode so that spaces and parentheses match. Only the prefix is
        // compared, which leaves the body free.
        assertTrue(mail.getDataString().startsWith("mailto:?to=support%40example.com&subject="
                + Uri.encode("Louis Segond (V.1 )") + "&body="));
    }

    @Test
    public void feedbackWithoutAddressOrNetworkShowsWhy() {
        ContactUsActivity activity = open();
        // Without the property the screen already toasts once on open; the click shows the same
        // text again, which gives the count of 2.
        assertEquals("Something is wrong!", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.layoutFeedback).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Something is wrong!", ShadowToast.getTextOfLatestToast());

        System.setProperty("remoteconfig.file", "stubs/remote_config.properties");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the second screen toasts "No Internet Connection!" on open
        // (toast 3) and its click adds toast 4. No activity is started.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = open();
        assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.layoutFeedback).performClick();
        assertEquals(4, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unpaidUserSeesBannerAndPurchaseFlowEndsUnbought() {
        ContactUsActivity activity = open();
        // For an unpaid user the screen adds an AdView as the first child of the banner slot.
        assertTrue(((ViewGroup) activity.findViewById(R.id.layoutAdView)).getChildAt(0) instanceof AdView);

        activity.findViewById(R.id.txtProVersion).performClick();
        // BillingClient answers the flow with USER_CANCELED through a posted callback, so idle()
        // must run before the checks. After it nothing is unlocked and no dialog has appeared.
        idle();
        assertFalse(Preferences.getBoolean(Utility.PREFS_KEY_PURCHASE_PRO, false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtProVersion).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ownedPurchaseIsAcknowledgedAndUnlocksOnOpen() throws Exception {
        Purchase purchase = pro();
        // The purchase is owned before the screen opens, so the purchase query made while it sets
        // up returns it. Acknowledging it sets its acknowledged flag through the matching token.
        BillingClient.setOwnedPurchasesForTest(purchase);
        ContactUsActivity activity = open();

        assertTrue(purchase.isAcknowledged());
        assertUnlocked(activity);
    }

    @Test
    public void purchaseFlowOfAnOwnedItemUnlocks() throws Exception {
        ContactUsActivity activity = open();
        // Here the purchase becomes owned only after opening, so the startup query found nothing
        // and the unlock must come from launchBillingFlow answering ITEM_ALREADY_OWNED.
        BillingClient.setOwnedPurchasesForTest(pro());
        activity.findViewById(R.id.txtProVersion).performClick();
        idle();

        assertUnlocked(activity);
    }

    @Test
    public void proUserSeesNoOfferAndNoBanner() {
        // The saved flag alone, with no billing answer, makes the screen hide the offer and never
        // add a banner, so the slot has zero children.
        Preferences.setBoolean(Utility.PREFS_KEY_PURCHASE_PRO, true);
        ContactUsActivity activity = open();

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.txtProVersion).getVisibility());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.layoutAdView)).getChildCount());
    }
}
