/*
 * Bridges the Tapjoy SDK to native code. It connects once, preloads and shows named placements,
 * forwards privacy settings, and reports SDK events through static native callbacks. init must run
 * first, because cachePlacement and showPlacement act only after the asynchronous connect listener
 * sets m_isConnected. A placement moves from preloadContent, which stores a TapjoyPlacementElement
 * under its name, to onContentReady, which marks it ready. showPlacement then displays it, and
 * onContentDismiss reports the close. The instance also forwards activity start/stop to Tapjoy
 * and, when payment tracking is enabled, tracks store purchases.
 */
package com.lorbeza.framework.tapjoy;

import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.HconfHelper;
import com.lorbeza.engine.application.IActivityStateListener;
import com.lorbeza.framework.store.Store;
import com.lorbeza.framework.store.util.IPurchaseListener;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.TJStatus;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class	TapjoyManager implements TJPlacementListener, IActivityStateListener, IPurchaseListener
{
	/**
	 * Per-name record: isReady is set in onContentReady and cleared right after showContent, so
	 * each load is shown at most once.
	 */
	private class	TapjoyPlacementElement
	{
		public TJPlacement	placement = null;
		public boolean		isReady = false;
	}

	/* ************************************************** PRIVATE FIELDS ************************************************* */

	private TJPrivacyPolicy	m_tjPrivacyPolicy;
	/**
	 * One flag shared by all placements: set when showPlacement calls showContent, then read and
	 * reset in onContentDismiss.
	 */
	private boolean			m_placementOpened;
	/**
	 * Written only by the connect listener; it stays false until onConnectSuccess fires.
	 */
	private boolean 		m_isConnected;
	private Map<String, TapjoyPlacementElement>	m_placementElements;

	/* ************************************************ PUBLIC METHODS ************************************************ */

	public TapjoyManager()
	{
		Application.trace("Create TapJoyManager");

		m_tjPrivacyPolicy = Tapjoy.getPrivacyPolicy();
		m_placementOpened = false;
		m_isConnected = false;
		m_placementElements = new HashMap<>();
	}

	public final void	init(final boolean usePaymentProvider)
	{
		Application.trace("TapJoyManager.init()");
		// When the SDK already reports a connection, this path makes no connect call and registers
		// no listeners, and m_isConnected keeps its false value.
		if (Tapjoy.isConnected())
			Application.trace("TapJoy: already connected.");
		else
		{
			Hashtable tjParams = new Hashtable();
			// The purchase listener is added only in this branch; the option value is passed as
			// the string "false" or "true", not a boolean.
			if (usePaymentProvider)
			{
				tjParams.put("TJC_OPTION_DISABLE_ADVERTISING_ID_CHECK", "false");
				Store.addPurchaseListener(this);
			}
			else
				tjParams.put("TJC_OPTION_DISABLE_ADVERTISING_ID_CHECK", "true");
			Tapjoy.connect(ActivityManager.getActivity().getApplicationContext(), HconfHelper.readNetwork("tapjoy api key"), tjParams, new TJConnectListener()
			{
				@Override
				public void onConnectSuccess() {
					Application.trace("TapJoy: the connect call succeeded.");
					m_isConnected = true;
					TapjoyManager.onConnection(true);
				}
				@Override
				public void onConnectFailure(final int nCode, final String strMsg) {
					Application.trace("TapJoy: the connect call failed with error: (%s)", strMsg);
					m_isConnected = false;
					TapjoyManager.onConnection(false);
				}
			});
			// The lifecycle listener is registered before the connect result arrives, so
			// start/stop forwarding begins right away.
			ActivityManager.addActivityStateListener(this);
		}
	}

	public void	setDebug(final boolean enable) {
		Tapjoy.setDebugEnabled(enable);
	}

	public final void	actionComplete(final String actionId)
	{
		Application.trace("TapjoyManager.actionComplete(%s)", actionId);
		Tapjoy.actionComplete(actionId);
	}

	@Override
	public final void	onPause()										{}

	@Override
	public void	onStop() {
		Tapjoy.onActivityStop(ActivityManager.getActivity());
	}

	@Override
	public void	onDestroy() {
		// Purchase listener removal is tied to activity destruction; the activity-state listener
		// registered in init is not removed here.
		Store.removePurchaseListener(this);
	}

	@Override
	public void	onResume()												{}

	@Override
	public void	onRestart()												{}

	@Override
	public void	onStart() {
		Tapjoy.onActivityStart(ActivityManager.getActivity());
	}

	@Override
	public void	onRecreate()											{}

	public final boolean	isConnected() {
		return m_isConnected;
	}

	public final void			setUserId(String userId)
	{
		Application.trace("TapJoyManager.setUserId(%s)", userId);
		Tapjoy.setUserID(userId, new TJSetUserIDListener()
		{
			@Override
			public void	onSetUserIDSuccess() {
				Application.trace("TapJoy: onSetUserIDSuccess");
			}
			@Override
			public void	onSetUserIDFailure(final int errorCode, final String errorMessage) {
				Application.trace("TapJoy: onSetUserIDFailure: (%s)", errorMessage);
			}

		});
	}

	public final void			setUserConsent(boolean value) {
		Application.trace("TapJoyManager.setUserConsent(%s)", value ? "true" : "false");
		// Each boolean privacy flag maps to TJStatus.TRUE or TJStatus.FALSE; there is no path here
		// to set an unknown status.
		m_tjPrivacyPolicy.setUserConsent(value ? TJStatus.TRUE : TJStatus.FALSE);
	}

	public final void			subjectToGDPR(boolean value) {
		Application.trace("TapJoyManager.subjectToGDPR(%s)", value ? "true" : "false");
		m_tjPrivacyPolicy.setSubjectToGDPR(value ? TJStatus.TRUE : TJStatus.FALSE);
	}

	public final void			belowConsentAge(boolean value) {
		Application.trace("TapJoyManager.belowConsentAge(%s)", value ? "true" : "false");
		m_tjPrivacyPolicy.setBelowConsentAge(value ? TJStatus.TRUE : TJStatus.FALSE);
	}

	public final void			setUSPrivacy(String str) {
		Application.trace("TapJoyManager.setUSPrivacy(%s)", str);
		m_tjPrivacyPolicy.setUSPrivacy(str);
	}

	public final void	cachePlacement(String placementName)
	{
		// Before connection, failure is reported immediately and no request is made.
		if (!m_isConnected)
			onPlacementCached(placementName, false);
		else
			preloadContent(placementName);
	}

	public void	preloadContent(String placementName)
	{
		Application.trace("Requesting placement = " + placementName);

		TapjoyPlacementElement	placementElem = new TapjoyPlacementElement();
		// Stored before requestContent so the callbacks can find it; a new element replaces any
		// earlier one under the same name, dropping its ready flag.
		m_placementElements.put(placementName, placementElem);
		placementElem.placement = new TJPlacement(ActivityManager.getActivity(), placementName, this);
		placementElem.placement.requestContent();
	}

	@Override
	public void onClick(TJPlacement placement) {}

	@Override
	public void onPurchaseRequest(final TJPlacement placement, final TJActionRequest request, final String productId) {
		// Only the placement name and product id reach native code; the TJActionRequest is not
		// used.
		onInAppPromotionClicked(placement.getName(), productId);
	}

	@Override
	public void onRewardRequest(final TJPlacement placement, final TJActionRequest request, final String itemId, final int quantity) {
		// Resolves to the static native overload, which takes the placement name instead of the
		// TJPlacement.
		onRewardRequest(placement.getName(), itemId, quantity);
	}

	@Override
	public void	onRequestSuccess(final TJPlacement placement)
	{
		Application.trace("onRequestSuccess");
		// The request succeeded but no content is available: report the
		// placement as not cached. Available content is reported from
		// onContentReady.
		if (!placement.isContentAvailable())
			onPlacementCached(placement.getName(), false);
	}

	@Override
	public void	onRequestFailure(final TJPlacement placement, final TJError error)
	{
		Application.trace("onRequestFailure");
		onPlacementCached(placement.getName(), false);
	}

	@Override
	public void	onContentReady(final TJPlacement placement)
	{
		String	name = placement.getName();
		TapjoyPlacementElement	placementElem = m_placementElements.get(name);
		Application.trace("onContentReady = " + name);
		// Only preloadContent adds map entries, so content for a name never requested through it
		// is reported as not cached.
		if (placementElem != null)
		{
			placementElem.isReady = true;
			onPlacementCached(name, true);
		}
		else
			onPlacementCached(name, false);
	}

	@Override
	public void	onContentShow(final TJPlacement placement) {}

	@Override
	public void	onContentDismiss(final TJPlacement placement)
	{
		// The value reported is just whether showPlacement set the flag, so a dismissal after any
		// show reports true.
		boolean success = m_placementOpened;
		try
		{
			// Exceptions from the native callback are swallowed so the flag is still reset for the
			// next show.
			onPlacementClosed(success);
			Application.trace("Video completely watched: " + (success ? "true" : "false"));
		}
		catch (Exception e) {}
		m_placementOpened = false;
	}

	public final void			showPlacement(String placementName)
	{
		Application.trace("Showing Tapjoy interstitial...");
		if (!m_isConnected)
		{
			Application.trace("Not connected.");
			onPlacementError();
		}
		else
		{
			TapjoyPlacementElement placementElem = m_placementElements.get(placementName);
			// All four conditions are needed: an entry exists, onContentReady marked it, the
			// placement object is set, and the SDK still holds content.
			if (placementElem == null || !placementElem.isReady || placementElem.placement == null || !placementElem.placement.isContentReady())
			{
				Application.trace("No interstitial in cache.");
				onPlacementError();
			}
			else
			{
				// Native code is notified and the flag is set before showContent, so a dismissal
				// callback always sees the opened state.
				onPlacementWillShow();
				m_placementOpened = true;
				placementElem.placement.showContent();
				// A shown placement must be cached again before it can be shown a second time.
				placementElem.isReady = false;
			}
		}
	}

	@Override
	public void	onPurchaseSuccess(final IPurchaseListener.PurchaseArgs args)
	{
		Application.trace("TapJoy -- GoogleStore purchase tracking");
		if (!m_isConnected)
		{
			Application.trace("Not connected.");
			// Purchases made before connection completes are neither tracked nor queued.
			return;
		}
		Tapjoy.trackPurchase(args.skuDetails, args.purchaseData, args.dataSignature, null);
	}

	/* ************************************************* NATIVE METHODS ************************************************* */

	public static final native void	onConnection(boolean success);
	public static final native void onPlacementCached(String placementName, boolean success);
	public static final native void onPlacementClosed(boolean success);
	public static final native void onPlacementError();
	public static final native void onPlacementWillShow();
	public static final native void	onRewardRequest(String placementName, String itemId, int quantity);
	public static final native void	onInAppPromotionClicked(String placementName, String productId);
}
