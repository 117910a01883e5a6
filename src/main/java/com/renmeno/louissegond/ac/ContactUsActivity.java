/*
 * Shows a contact and about screen with version details, a feedback email link, a privacy policy
 * link and a one-time in-app purchase that unlocks a pro mode. onCreate wires the views, builds
 * the billing client, starts a remote config fetch for the support address and loads a banner ad.
 * Purchases arrive either from the initial owned-purchase query or from onPurchasesUpdated. Both
 * paths go through handlePurchases, which acknowledges the matching item, stores the pro flag and
 * offers a restart. The pro flag in Preferences is the shared state: checkInAppPurchaseData and
 * clickOnPurchaseProVersion read it, and setUnlockedVersion writes it.
 */
package com.renmeno.louissegond.ac;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.renmeno.louissegond.AdmobUtils;
import com.renmeno.louissegond.App;
import com.renmeno.louissegond.R;
import com.renmeno.louissegond.ac.base.BaseActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import yuku.afw.V;
import yuku.afw.storage.Preferences;

public class ContactUsActivity extends BaseActivity implements PurchasesUpdatedListener {

    TextView tBuild, tVersion, tAboutTextDesc;
    ImageView imgLogo;
    AdView adView;
    LinearLayout layoutFeedback;

    /**
     * Product id requested in initiatePurchase and compared against the first sku of each purchase
     * in handlePurchases.
     */
    String SKU_ADFREE_FOREVER = "bible.renmeno.pro";
    TextView txtProVersion;
    /**
     * Becomes true only when onBillingSetupFinished reports OK, and false on any other setup
     * result.
     */
    boolean isBillingProcessOkay = false;
    /**
     * Stays empty until the remote config fetch succeeds; sendFeedbackForEmailAddress treats an
     * empty value as not yet available.
     */
    String supportEmail ="";
    /**
     * Built once in setupInApp and then used for purchase queries, acknowledgement and launching
     * the billing flow.
     */
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        Toolbar toolbar = V.get(this, R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.menuConatactUs));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                navigateUp();
            }
        });

        setupInApp();
        // The banner reference is kept so that setUnlockedVersion can hide it right after a
        // purchase.
        adView = AdmobUtils.loadBannerAdd(this, getResources().getString(R.string.admob_banner_ads_id), findViewById(R.id.layoutAdView));
        findViewById(R.id.txtPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ContactUsActivity.this, PrivacyPolicyActivity.class));
            }
        });
        txtProVersion = findViewById(R.id.txtProVersion);

        txtProVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnPurchaseProVersion();
            }
        });
        // Runs after txtProVersion is bound because it may hide that view. A stored pro flag hides
        // the purchase link on each visit without contacting billing.
        checkInAppPurchaseData();
        tVersion = V.get(this, R.id.tVersion);
        tBuild = V.get(this, R.id.tBuild);
        imgLogo = V.get(this, R.id.imgLogo);
        tAboutTextDesc = V.get(this, R.id.tAboutTextDesc);

        // The fetch is asynchronous, so a feedback tap before it succeeds finds supportEmail empty
        // and gets the error toast.
        getEmailAddressFromFirebase();
        layoutFeedback = V.get(this, R.id.layoutFeedback);
        layoutFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again at tap time, separately from the check made before
                // the remote config fetch.
                if(Utility.isConnectingToInternet(ContactUsActivity.this))
                {
                    sendFeedbackForEmailAddress();
                }else {
                    Toast.makeText(getApplicationContext(),"No Internet Connection!",Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Always requests the xxxhigh-density variant of the launcher icon, whatever the screen
        // density is.
        imgLogo.setImageDrawable(ResourcesCompat.getDrawableForDensity(getResources(), R.drawable.ic_launcher, DisplayMetrics.DENSITY_XXXHIGH, null));
        tVersion.setText(getString(R.string.about_version_name, App.getVersionName()));
        tBuild.setText(String.format("%s %s", App.getVersionCode(), getString(R.string.last_commit_hash)));
    }

    /**
     * Opens an email app chooser addressed to the remote-config support address. The subject is
     * the app name plus " (V.<version code> )", so version code 42 gives "<app name> (V.42 )". The
     * body leaves blank lines for the user's text, then a note and the subject again.
     */
    private void sendFeedbackForEmailAddress() {
        if(supportEmail.length()>0)
        {
            System.out.println("=== supportEmail : "+supportEmail);
            String versionCode= String.valueOf(App.getVersionCode());
            String titleMail= getResources().getString(R.string.app_name)+" (V."+versionCode+" )";
            String bodyMail= "\n\n\n\n\n * "+"Please don't delete user data it's for our use. Please write your feedback above."+"*\n\n"+titleMail;
            // The address goes both into the mailto path and into a "to" parameter. ACTION_SENDTO
            // with a mailto uri limits the handlers to mail apps.
            Uri.Builder uriBuilder = Uri.parse("mailto:"+supportEmail)
                    .buildUpon().appendQueryParameter("to", supportEmail)
                    .appendQueryParameter("subject", titleMail).appendQueryParameter("body",bodyMail);

            Uri uri = uriBuilder.build();
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(Intent.createChooser(emailIntent, "open with.."));
        }else
        {
            // Reached when the fetch has not yet succeeded, or when it returned an empty value.
            Toast.makeText(getApplicationContext(),"Something is wrong!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches and activates remote config, then reads the support email under the key named by a
     * string resource. The complete listener is registered against this activity, so the Task API
     * drops it once the activity stops. The failure listener is not scoped this way.
     */
    private void getEmailAddressFromFirebase(){
        if(Utility.isConnectingToInternet(ContactUsActivity.this))
        {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        // Assigned only on a successful task; a failed fetch leaves the previous
                        // value, which starts out empty.
                        supportEmail = firebaseRemoteConfig.getString(getResources().getString(R.string.firebase_key_support_email));

                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    Toast.makeText(getApplicationContext(),"Something is wrong!",Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Toast.makeText(getApplicationContext(),"No Internet Connection!",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only hides the purchase link; nothing here shows it again when the flag is false.
     */
    private void checkInAppPurchaseData() {
        boolean isPurchaseProUser = Preferences.getBoolean(Utility.PREFS_KEY_PURCHASE_PRO, false);
        if (isPurchaseProUser) {
            txtProVersion.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the billing client with this activity as the purchase listener and with pending
     * purchases enabled. It then queries owned in-app purchases so that an earlier purchase
     * restores pro status, and finally starts the service connection.
     */
    private void setupInApp() {

        Utility.printLog("=== setupInApp ");

        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this).build();

        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                // A non-OK result or an empty list leaves the pro status unchanged.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list.size() > 0) {
                    handlePurchases(list);
                }
            }
        });


        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isBillingProcessOkay = true;
                    Utility.printLog("=== onBillingSetupFinished OK");
                } else {
                    isBillingProcessOkay = false;
                    // The billing library's debug message is shown to the user as a long toast.
                    showToast(billingResult.getDebugMessage().toString());
                    Utility.printLog("=== Error : Error " + billingResult.getDebugMessage());

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Utility.printLog("=== onBillingServiceDisconnected");

            }
        });


    }

    private void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_LONG).show();
    }

    /**
     * Walks the purchases in order and skips those not yet in the PURCHASED state. The first
     * purchase whose first sku equals SKU_ADFREE_FOREVER is acknowledged if needed, unlocked and
     * answered with a restart dialog. The method then returns, so one call shows at most one
     * dialog.
     */
    private void handlePurchases(List<Purchase> purchases) {
        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);

            Utility.printLog("=== getSkus " + purchase.getSkus());
            Utility.printLog("=== getDeveloperPayload " + purchase.getDeveloperPayload());
            Utility.printLog("=== getOrderId " + purchase.getOrderId());
            Utility.printLog("=== getOriginalJson " + purchase.getOriginalJson());
            Utility.printLog("=== getPackageName " + purchase.getPackageName());
            Utility.printLog("=== getPurchaseToken " + purchase.getPurchaseToken());
            Utility.printLog("=== getSignature " + purchase.getSignature());
            Utility.printLog("=== getAccountIdentifiers " + purchase.getAccountIdentifiers());
            Utility.printLog("=== getQuantity " + purchase.getQuantity());
            Utility.printLog("=== getPurchaseState " + purchase.getPurchaseState());
            Utility.printLog("=== getPurchaseTime " + purchase.getPurchaseTime());
            Utility.printLog("=== isAcknowledged " + purchase.isAcknowledged());
            Utility.printLog("=== isAutoRenewing " + purchase.isAutoRenewing());
            // Pending purchases are allowed by enablePendingPurchases but are skipped here, so
            // they unlock nothing until their state becomes PURCHASED.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            ArrayList<String> skuList = purchase.getSkus();
            // Only the first sku of a purchase is compared; any further skus in the same purchase
            // are ignored.
            if (skuList.size() > 0) {
                Utility.printLog("=== skuList " + i + " - " + skuList.get(0));
                if (SKU_ADFREE_FOREVER.equals(skuList.get(0))) {
                    // Acknowledgement is sent once per purchase. Its result is only logged, and
                    // unlocking goes ahead without waiting for it.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                Utility.printLog("=== onAcknowledgePurchaseResponse " + billingResult.getResponseCode());
                            }
                        });
                    }
                    // The flag is stored before the dialog is shown, so pro status persists
                    // whether or not the user presses OK.
                    setUnlockedVersion();
                    new MaterialDialog.Builder(this)
                            .theme(Theme.LIGHT)
                            .title(getResources().getString(R.string.app_name))
                            .content("Your Pro version in-app purchase successfully. For activate pro version it required to restart applicatoin. Thanks!")
                            .positiveText("OK")
                            .backgroundColorRes(R.color.primary)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                    // Restart the app from the splash screen so the pro version takes effect
                                    Intent intent = new Intent(yuku.afw.App.context, SplashScreen.class);
                                    // NEW_TASK is needed because the start uses an application
                                    // context. CLEAR_TASK drops the current back stack so the
                                    // splash screen starts fresh.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    yuku.afw.App.context.startActivity(intent);
                                    // Ends the process right after scheduling the splash screen,
                                    // so the restarted app reads the stored pro flag from a clean
                                    // state.
                                    Runtime.getRuntime().exit(0);
                                }

                            })
                            .show();
                    return;
                }
            }
        }
    }

    /**
     * Writes the pro flag and then reads it back. Only when the read returns true does it hide the
     * purchase link and, if present, the banner.
     */
    private void setUnlockedVersion() {
        Preferences.setBoolean(Utility.PREFS_KEY_PURCHASE_PRO, true);
        if (Preferences.getBoolean(Utility.PREFS_KEY_PURCHASE_PRO, false)) {
            txtProVersion.setVisibility(View.INVISIBLE);
            // Guarded because the banner reference comes from AdmobUtils and may be null.
            if(adView != null){
                adView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Queries store details for the single product id and launches the purchase flow with the
     * first result. The outcome of the flow is delivered to onPurchasesUpdated, not here.
     */
    private void initiatePurchase() {

        Utility.printLog("=== initiatePurchase ");

        List<String> skuList = new ArrayList<>();
        skuList.add(SKU_ADFREE_FOREVER);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        Utility.printLog("=== billingResult : " + billingResult.toString());
                        Utility.printLog("=== skuDetailsList : " + skuDetailsList);
                        Utility.printLog("=== getResponseCode : " + billingResult.getResponseCode());
                        Utility.printLog("=== billingResult : " + billingResult.getDebugMessage());

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            Utility.printLog("=== querySkuDetailsAsync : ");

                            // A null or empty list means the store returned no product for this
                            // id; that case is only logged.
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {

                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetailsList.get(0))
                                        .build();

                                billingClient.launchBillingFlow(ContactUsActivity.this, flowParams);
                            } else {
                                Utility.printLog("=== initiatePurchase Purchase Item not Found ");
                            }
                        } else {
                            showToast(billingResult.getDebugMessage().toString());
                            Utility.printLog("=== initiatePurchase Error " + billingResult.getDebugMessage());
                        }
                    }
                });

    }

    /**
     * The local flag prevents starting a second purchase flow; once it is set, a tap only logs.
     */
    private void clickOnPurchaseProVersion() {
        boolean isPurchaseProUser = Preferences.getBoolean(Utility.PREFS_KEY_PURCHASE_PRO, false);
        if (!isPurchaseProUser) {
            initiatePurchase();
        } else {
            Utility.printLog("=== Already Purchased ");
        }
    }

    /**
     * An OK result with a list is passed to handlePurchases. ITEM_ALREADY_OWNED triggers a fresh
     * owned-purchase query so that the earlier purchase is unlocked through the same path. A
     * cancel is only logged, and any other code shows the debug message.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        Utility.printLog("=== onPurchasesUpdated : ");

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {

            Utility.printLog("=== onPurchasesUpdated BillingClient.BillingResponseCode.OK ");
            handlePurchases(list);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Utility.printLog("=== onPurchasesUpdated BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ");

            // The lambda passes listPurchase on without checking billingResult1's response code.
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(), (billingResult1, listPurchase) -> {
                handlePurchases(listPurchase);
            });


        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Utility.printLog("=== onPurchasesUpdated BillingClient.BillingResponseCode.USER_CANCELED ");
        } else {
            showToast(billingResult.getDebugMessage().toString());
            Utility.printLog("=== onPurchasesUpdated Error " + billingResult.getDebugMessage());
        }
    }

    /**
     * Re-applies the theme colour stored under "ThemeColour" in "MyPref" on each resume, so a
     * colour changed on another screen shows when the user returns. The default_theme_color
     * resource is the fallback. The action bar and the status bar use the same value, and
     * Color.parseColor throws on a string it cannot parse.
     */
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(sharedPreferences.getString("ThemeColour", getResources().getString(R.string.default_theme_color)))));
            getWindow().setStatusBarColor(Color.parseColor(sharedPreferences.getString("ThemeColour", getResources().getString(R.string.default_theme_color))));
        }
    }

    /**
     * Builds an explicit intent from the application-wide context, so callers need no Context of
     * their own.
     */
    public static Intent createIntent() {
        return new Intent(App.context, ContactUsActivity.class);
    }
}
