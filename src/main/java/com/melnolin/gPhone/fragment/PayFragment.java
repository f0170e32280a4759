/*
 * Shows the account's membership due date and runs a Google Play subscription purchase, tied to
 * the app's server. Subscribe first asks the server through CheckBuyApi whether the account
 * already owns the subscription and only then launches the billing flow. A new or restored
 * purchase goes through the same chain: acknowledge it with Play, send its token through
 * PurchaseApi, then re-run CheckBuyApi and refresh the membership text. Billing is connected in
 * initFragmentView, and setup success triggers the product query that fills the title, description
 * and price. Every failing step reports through showError with a short step code so the dialog
 * shows where the chain stopped.
 */
package com.melnolin.gPhone.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.tordenia.utility.TimeUtils;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.MelnolinApi.ApiStatus;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.jumpinfo.MelnolinFragmentController;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.model.CheckBuy;
import com.melnolin.omusicbilling.BillingHelper;
import com.melnolin.omusicbilling.BillingListener;
import com.melnolin.omusicbilling.MelnolinBillingUtility;
import com.melnolin.restapi.CheckBuyApi;
import com.melnolin.restapi.PurchaseApi;
import device.DeviceChecker;
import app.screens.TrackerLabels;

import java.util.Map;

/**
 * Acts as its own click listener; onClick switches on the view id of the three wired buttons.
 */
public class PayFragment extends MelnolinFragment implements View.OnClickListener{
	private static final String TAG = PayFragment.class.getSimpleName();
	private TextView membership_text = null;
	private LinearLayout promoLayout = null;
	private TextView tv_subscription_title = null;
	private TextView tv_subscription_description = null;
	private TextView tv_subscription_price = null;
	private TextView animation_membership_text = null;
	private LinearLayout subscribeButton = null;
	private TextView tv_subscription_process = null;
	private LinearLayout btn_bottom_manage_layout = null;
	private TextView manage_button = null;

	/**
	 * Assigned in initFragmentView; every listener callback reads purchases and product details
	 * from it, so billing callbacks rely on it being set first.
	 */
	private MelnolinBillingUtility billingUtility = null;
	/**
	 * Receives every billing event; setup leads to the product query, and both purchase updates
	 * and purchase queries lead to acknowledgePurchase and then onAcknowledged.
	 */
	private BillingListener billingListener = new BillingListener(){
		@Override
		public void onProductDetailsLoaded(@NonNull BillingResult billingResult, Map<String, ProductDetails> productDetailsMap) {
			BillingHelper.logDebug(TAG, "OBL_onProductDetailsResponse");
			if(BillingHelper.isSuccess(billingResult)){
				// The product is looked up by its fixed id even when the query succeeded; a
				// missing product is reported under step "SDR" and leaves the texts unchanged.
				final ProductDetails productDetailsSub = billingUtility.getProductDetails("friday_music_subscription");
				if(productDetailsSub == null){
					String errorMessage = BillingHelper.describeResult("SDR", BillingHelper.productNotFound());
					showError(errorMessage);
					return;
				}
				// Text views are set through runOnUiThread, so this callback does not have to
				// arrive on the main thread.
				getActivity().runOnUiThread(new Runnable(){
					public void run(){
						tv_subscription_title.setText(formatTitle(getActivity(), productDetailsSub));
						tv_subscription_description.setText(productDetailsSub.getDescription());
						tv_subscription_price.setText(BillingHelper.getFirstPrice(productDetailsSub));
					}
				});
			}
			else{
				String errorMessage = BillingHelper.describeResult("SDR", billingResult);
				showError(errorMessage);
			}
		}
		@Override
		public void onPurchasesUpdated(@NonNull BillingResult billingResult, Map<String, Purchase> productPurchaseMap) {
			BillingHelper.logDebug(TAG, "OBL_onPurchasesUpdated");
			// A null purchase map is handled like a failure: unless the response code is
			// USER_CANCELED, it ends in the generic "PU" error dialog.
			if(BillingHelper.isSuccess(billingResult) && productPurchaseMap != null){
				showDefaultLoading();
				acknowledgePurchase();
			}
			else{
				if(billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED){
					showToastOnUi(Toast.makeText(getActivity(), getString(R.string.subscription_user_cancel), Toast.LENGTH_LONG));
				}
				else{
					String errorMessage = BillingHelper.describeResult("PU", billingResult);
					showError(errorMessage);
				}
			}
		}
		@Override
		public void onDisconnected() {
			try{
				// Returns quietly once the fragment is gone, because getString and the dialog need
				// a live fragment; any exception here is only printed.
				if(!isFragmentAlive()) return;
				BillingHelper.logDebug(TAG, "OBL_onBillingServiceDisconnected");
				final String content = getString(R.string.subscription_disconnected);
				showMessageDialog(content);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		@Override
		public void onSetupFinished(@NonNull BillingResult billingResult) {
			BillingHelper.logDebug(TAG, "OBL_onBillingSetupFinished");
			if(BillingHelper.isSuccess(billingResult)){
				BillingHelper.logDebug(TAG, "OBL_onBillingSetupFinished: Success");
				// Product details are queried only after a successful setup, and their result
				// arrives in onProductDetailsLoaded.
				billingUtility.queryProductDetails();
			}
			else{
				// An unavailable Play service gets its own message instead of the generic "BCS"
				// error code.
				if(billingResult.getResponseCode() == BillingResponseCode.SERVICE_UNAVAILABLE){
					showMessageDialog(getString(R.string.error_google_play_unavailable));
				}
				else{
					String errorMessage = BillingHelper.describeResult("BCS", billingResult);
					showError(errorMessage);
				}
			}
		}
		@Override
		public void onPurchasesQueried(@NonNull BillingResult billingResult, Map<String, Purchase> productPurchaseMap) {
			BillingHelper.logDebug(TAG, "OBL_onQueryPurchasesResponse");
			showNonCancelableLoading();
			if(BillingHelper.isSuccess(billingResult)){
				final Purchase purchase = billingUtility.getPurchase("friday_music_subscription");
				// With no stored purchase for the product, restoring stops with the
				// no-subscription message and nothing is acknowledged.
				if(purchase == null){
					final String content = getString(R.string.message_no_subscription);
					showMessageDialog(content);
					return;
				}
				showDefaultLoading();
				acknowledgePurchase();
			}
			else{
				String errorMessage = BillingHelper.describeResult("PR", billingResult);
				showError(errorMessage);
			}
		}
		@Override
		public void onAcknowledged(@NonNull BillingResult billingResult) {
			BillingHelper.logDebug(TAG, "OBL_onAcknowledgePurchaseResponse");
			showNonCancelableLoading();
			if(BillingHelper.isSuccess(billingResult)){
				// The purchase is read again after acknowledgement because its purchase token is
				// what the server call needs.
				final Purchase purchase = billingUtility.getPurchase("friday_music_subscription");
				if(purchase == null){
					String errorMessage = BillingHelper.describeValue("APR", "null");
					showError(errorMessage);
					return;
				}
				PurchaseApi api = new PurchaseApi(getActivity()){
					@Override
					public void onResult(final PurchaseApi.Result result, final ApiResponse response){
						if(!isFragmentAlive()) return;
						showNonCancelableLoading();
						PurchaseApi.handleResult(TAG, result);
						if(!checkResponse("OMAGP", result, response)) return;
						showToastOnUi(Toast.makeText(getActivity(), getString(R.string.subscription_success), Toast.LENGTH_LONG));
						// OMAGP done
						// start OMAGCP
						CheckBuyApi api = new CheckBuyApi(getActivity()){
							@Override
							public void onResult(final CheckBuyApi.Result result, final ApiResponse response){
								if(!isFragmentAlive()) return;
								showNonCancelableLoading();
								CheckBuyApi.handleResult(TAG, result);
								if(!checkResponse("OMAGCP", result, response)) return;
								updateMembershipInfo(result.mCheckBuy);
							}
							@Override
							public void onDuplicateLogin(final android.content.Context context){
							}
						};
						showDefaultLoading();
						api.request();
					}
					@Override
					public void onDuplicateLogin(final android.content.Context context){
					}
				};
				showDefaultLoading();
				api.request(purchase.getPurchaseToken());
			}
			else{
				String errorMessage = BillingHelper.describeResult("APR", billingResult);
				showError(errorMessage);
			}
		}
	};

	private void handleDuplicateLogin(){
		if(!isFragmentAlive()) return;
		DuplicateLoginExceptionHandlerActivity.switchUi(getActivity(), getString(R.string.error_dup_login), null);
	}

	/**
	 * Returns true only if every check passes, in this order: response error description, token
	 * error description, then status, then the response error object. Each failure shows its own
	 * dialog and returns false. For example, step "OMAGP" with status "-5" shows the error dialog
	 * with detail "OMAGP_E3_-5".
	 */
	private boolean checkResponse(final String step, final ApiStatus apiStatus, final ApiResponse apiResponse){
		try{
			String error = BillingHelper.describeResponseError(step, apiStatus);
			// Any non-empty description from BillingHelper counts as a failure for this step.
			if(!TextUtils.isEmpty(error)){
				showError(error); return false;
			}
			error = BillingHelper.describeTokenError(step, apiResponse);
			if(!TextUtils.isEmpty(error)){
				showError(error); return false;
			}
			// If status is null, equals throws; the catch below prints it and returns false with
			// no dialog.
			if(apiStatus.status.equals("-2")){
				// dup login
				handleDuplicateLogin(); return false;
			}
			else if(apiStatus.status.equals("-4")){
				showMessageDialog(getString(R.string.subscription_error_need_to_update)); return false;
			}
			else if( !(apiStatus.status.equals("0")) &&
					!(apiStatus.status.equals("-9")) &&
					!(apiStatus.status.equals("-6")) )
			{
				showError(step + "_E3_" + apiStatus.status); return false;
			}
			// Even an accepted status fails when the response carries an error object; its code is
			// shown under "_E6_".
			if(apiResponse.getError() != null){
				showError(step + "_E6_" + apiResponse.getError().getCode()); return false;
			}
		}
		catch(Exception e){
			e.printStackTrace(); return false;
		}
		return true;
	}

	private void showError(final String detail){
		// The step detail is appended in parentheses to the generic error text, and the same text
		// is logged.
		final String content = getString(R.string.subscription_error_unknown) + "(" + detail + ")";
		showMessageDialog(content);
		BillingHelper.logDebug(TAG, content);
	}

	/**
	 * Works on whatever purchase billingUtility stores for the product; the acknowledgement result
	 * comes back in onAcknowledged.
	 */
	private void acknowledgePurchase(){
		BillingHelper.logDebug(TAG, "startAcknowledgePurchases");
		final String productId = "friday_music_subscription";
		final Purchase productPurchase = billingUtility.getPurchase(productId);
		BillingHelper.logPurchase(TAG, 0, productPurchase);
		billingUtility.acknowledgePurchase(productPurchase);
	}

	private void updateMembershipInfo(final CheckBuy checkBuy){
		try{
			if(!isFragmentAlive()) return;
			// A null CheckBuy skips the update and only re-reads the due date the account manager
			// already holds, as done when the view is first built.
			if(checkBuy != null) AccountManager2.getInstance().applyCheckBuy(getActivity(), checkBuy);
			final String payDue = AccountManager2.getInstance().getPayDue();
			membership_text.setText(payDue);
			animation_membership_text.setText(payDue);
			// With no due date, the main text shows the "none" label while the animated text shows
			// TimeUtils.formatDate with the yyyy-MM-dd pattern in place of an empty string.
			if (TextUtils.isEmpty(payDue)) {
				membership_text.setText(R.string.have_none);
				animation_membership_text.setText(TimeUtils.formatDate("yyyy-MM-dd"));
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayoutId(){
		return R.layout.fragment_pay;
	}

	@Override
	protected void initFragmentView(final ViewGroup parentView, final LayoutInflater layoutInflater, final ViewGroup container, final Bundle savedInstanceState){
		// Find out vars from fragment
		Log.e(TAG,"initFragmentView");


		membership_text = (TextView) parentView.findViewById(R.id.membership_text);
		promoLayout = (LinearLayout) parentView.findViewById(R.id.promoLayout);
		subscribeButton = (LinearLayout) parentView.findViewById(R.id.subscribeButton);
		tv_subscription_title = (TextView) parentView.findViewById(R.id.tv_subscription_title);
		tv_subscription_description = (TextView) parentView.findViewById(R.id.tv_subscription_description);
		tv_subscription_price = (TextView) parentView.findViewById(R.id.tv_subscription_price);
		animation_membership_text = (TextView) parentView.findViewById(R.id.animation_membership_text);
		tv_subscription_process = (TextView) parentView.findViewById(R.id.tv_subscription_process);
		btn_bottom_manage_layout = (LinearLayout) parentView.findViewById(R.id.btn_bottom_manage_layout);
		manage_button = (TextView) parentView.findViewById(R.id.manage_button);

		subscribeButton.setOnClickListener(this);
		btn_bottom_manage_layout.setOnClickListener(this);
		manage_button.setOnClickListener(this);

		// Shows the stored membership right away, before any server or billing reply.
		updateMembershipInfo(null);

		// Setup billing environment
		billingUtility = getBillingUtility();
		// The listener is set before startConnection so the setup result is delivered to it.
		billingUtility.setListener(billingListener);
		billingUtility.startConnection(getActivity().getApplicationContext());
		AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsPayment);

		// Restricted devices get no promo section.
		if(DeviceChecker.isRestrictedDevice(getActivity())){
			promoLayout.setVisibility(View.GONE);
		}
	}

	public String formatTitle(final Context context, final ProductDetails productDetails){
		if(productDetails == null || TextUtils.isEmpty(productDetails.getTitle())) return "";
		// Strips only the exact bracketed text from the title. For example, if the resource text
		// is "Y", the title "Plan (Y)" becomes "Plan " with its trailing space kept, while the
		// title "Plan Y" stays unchanged.
		String patternToEliminate = "(" + context.getString(R.string.subscription_productdetails_elimination) + ")";
		return productDetails.getTitle().replace(patternToEliminate, "");
	}

	@Override
	public void onClick(final View view){

		//Not login can't use.
		if(!ActionGate.checkNetworkAndLogin(getActivity(), false)) return;

		switch(view.getId()){
			case R.id.manage_button:
				// Only paid accounts are sent to the Play subscriptions page; for other accounts
				// the click does nothing.
				if (AccountManager2.getInstance().isPaidType()) {
					Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions?hl=zh_TW&gl=US");
					MelnolinFragmentController.openBrowsable(getActivity(), uri);
				}
				break;
			case R.id.subscribeButton:
				// Uses the same step code as the check that follows an acknowledged purchase, so
				// its errors read alike.
				final String STEP = "OMAGCP";
				CheckBuyApi api = new CheckBuyApi(getActivity()){
					@Override
					public void onResult(final CheckBuyApi.Result result, final ApiResponse response){
						try{
							if(!isFragmentAlive()) return;
							showNonCancelableLoading();
							CheckBuyApi.handleResult(TAG, result);
							if(!checkResponse(STEP, result, response)) return;
							// An account that already owns the subscription gets a toast, and no
							// billing flow is started.
							if(CheckBuyApi.hasOwnFridayMusic(result)){
								showToastOnUi(Toast.makeText(getActivity(), getString(R.string.have_already_in_friday_music), Toast.LENGTH_LONG));
								return;
							}
							updateMembershipInfo(result.mCheckBuy);
							// This result only tells whether the purchase screen could be
							// launched; the outcome of the purchase arrives later in
							// onPurchasesUpdated.
							BillingResult billingResult = billingUtility.startSubscription(getActivity(), "friday_music_subscription");
							BillingHelper.logResult(TAG, "startSubscription: ", billingResult);
							if(!BillingHelper.isSuccess(billingResult)){
								showNonCancelableLoading();
								String errorMessage = BillingHelper.describeResult("SS", billingResult);
								showError(errorMessage);
								return;
							}
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
					@Override
					public void onDuplicateLogin(final android.content.Context context){
					}
				};
				showDefaultLoading();
				api.request();
				break;
			case R.id.btn_bottom_manage_layout:
				showDefaultLoading();
				// Restores a purchase: the result arrives in onPurchasesQueried, which goes on to
				// acknowledge and report it like a new purchase.
				billingUtility.queryPurchases();
				break;
			default :
				break;
		}
	}

	@Override
	protected void updateFragmentView(final Bundle savedInstanceState){
		// Sync actionbar with fragment
		setActionBarState(true, false);
	}
}
