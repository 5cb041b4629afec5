/*
 * Shows a camera QR scanner and turns a scanned code into a buddy, dive site, dive or dive-center
 * result for the hosting activity. The opening screen, passed as a source code, decides the
 * explanation text and which code types are accepted. onCodeScanned stops the camera, reads the
 * type prefix and hands the text to one of four handlers. Those handlers fill the found* fields
 * and isWatch, which onAddClicked later reads to save and return the result. Every exit goes
 * through close, which reports an id and currentScannedType to the listener attached in onAttach.
 */
package com.pelrodor.pelrodor.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.db.BuddyDataSource;
import com.pelrodor.pelrodor.db.DiveDataSource;
import com.pelrodor.pelrodor.db.SpotDataSource;
import com.pelrodor.pelrodor.handler.json.BuddySearchHandler;
import com.pelrodor.pelrodor.listeners.QRCodeInteractionListener;
import com.pelrodor.pelrodor.listeners.ScanQRConfirmationListener;
import com.pelrodor.pelrodor.model.Buddy;
import com.pelrodor.pelrodor.model.Dive;
import com.pelrodor.pelrodor.model.Spot;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

import eu.branebex.labs.android.camview.ScannerLiveView;
import eu.branebex.labs.android.camview.scanner.decoder.zxing.ZXDecoder;

import java.util.ArrayList;

public class QRScanFragment extends Fragment {
	public static final String TAG = "QRScanFragment";

	private static final String SOURCE = "source";
	private static final String CURRENT_DIVE_ID = "currentDiveId";
	private static final String TO_DIVE = "toDive";
	/**
	 * Identifies the screen that opened the scanner. Buddy codes are accepted from FROM_BUDDY,
	 * FROM_DIVE and FROM_CONFIRM, site codes from FROM_SITE and FROM_DIVE, dive codes only from
	 * FROM_DIVE, and center codes from FROM_CONFIRM and FROM_DIVE. Any other combination shows the
	 * wrong-type message and hides the add button.
	 */
	public static final int FROM_DIVE = 1;
	public static final int FROM_BUDDY = 2;
	public static final int FROM_SITE = 3;
	public static final int FROM_CONFIRM = 4;

	/**
	 * Type reported to the listener together with the result id. A buddy code scanned from
	 * FROM_CONFIRM is reported as SCANNED_CENTER.
	 */
	public static final int SCANNED_BUDDY = 1;
	public static final int SCANNED_SITE = 2;
	public static final int SCANNED_DIVE = 3;
	public static final int SCANNED_CENTER = 4;
	/**
	 * Set on each scan before its handler runs, then read by onAddClicked and close.
	 */
	private int currentScannedType;
	private int source = FROM_DIVE;
	/**
	 * Stays null only when the fragment is created without arguments; onCreate fills it otherwise.
	 */
	private Long currentDiveId;
	/**
	 * True when the scan picks an item for a dive rather than adding it to the user's lists. An
	 * item already stored locally is then shown plainly instead of switching to watch mode.
	 */
	private boolean toDive = false;

	@Bind(R.id.scanner) ScannerLiveView scannerLiveView;
	@Bind(R.id.scan_qr_explain) TextView explanation;
	@Bind(R.id.scan_result_container) LinearLayout scanResultContainer;
	@Bind(R.id.scan_result_text) TextView scanResultText;
	@Bind(R.id.qr_scan_add_watch) TextView addWatch;

	private QRCodeInteractionListener mListener;
	private Buddy foundBuddy;
	private Dive foundDive;
	private Spot foundSpot;
	/**
	 * Set when the scanned buddy or site is already stored and toDive is false. Add then reads as
	 * watch and returns the stored item's id without saving. Only onScanAgainClicked resets it.
	 */
	private boolean isWatch = false;
	private LanguageHandler mLanguageHandler;

	private boolean permissionRequestShown = false;

	public QRScanFragment() {
		// Required empty public constructor
	}

	/**
	 * currentDiveId is put into the arguments only when it is not null.
	 */
	public static QRScanFragment newInstance(int source, boolean toDive, Long currentDiveId) {
		QRScanFragment fragment = new QRScanFragment();
		Bundle args = new Bundle();
		args.putInt(SOURCE, source);
		if (currentDiveId != null)
			args.putLong(CURRENT_DIVE_ID, currentDiveId);
		args.putBoolean(TO_DIVE, toDive);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			source = getArguments().getInt(SOURCE);
			toDive = getArguments().getBoolean(TO_DIVE);
			// getLong returns 0 for a missing key, so a null passed to newInstance arrives here as
			// 0, not null.
			currentDiveId = getArguments().getLong(CURRENT_DIVE_ID);
		}
	}

	@OnClick(R.id.close)
	public void onCloseClicked() {
		close(null);
	}

	/**
	 * Undoes a finished scan: clears watch mode, relabels the button as add, hides the result and
	 * restarts the camera that onCodeScanned stopped.
	 */
	@OnClick(R.id.qr_scan_again)
	public void onScanAgainClicked() {
		isWatch = false;
		addWatch.setText(mLanguageHandler.getStringForKey("qr_add"));
		scanResultContainer.setVisibility(View.GONE);
		scannerLiveView.setVisibility(View.VISIBLE);
		scannerLiveView.startScanner();
	}

	@OnClick(R.id.qr_scan_add_watch)
	public void onAddClicked() {
		Log.d(TAG, "onAddClicked " + currentScannedType);
		// Buddy outcomes: a new buddy outside a dive is saved, then close(null); a stored buddy
		// outside a dive is not saved and close gets its id; with toDive it is saved and close
		// gets its id. A site only returns the stored spot's id, because handleSiteScanned hides
		// Add when the spot is missing. SCANNED_CENTER has no case, since leader and center scans
		// close from their handlers.
		switch (currentScannedType) {
			case SCANNED_BUDDY: {
				if (!isWatch || toDive) {
					Log.d(TAG, "addFoundBuddy " + foundBuddy.toString());
					BuddyDataSource bds = new BuddyDataSource(getActivity());
					bds.open();
					bds.createBuddy(foundBuddy);
					bds.close();
				}
				if (isWatch || toDive)
					close(foundBuddy.getBestAvailableId().toString());
				else
					close(null);
				break;
			}
			case SCANNED_SITE: {
				close(foundSpot.getBestAvailableId().toString());
				break;
			}
			case SCANNED_DIVE: {
				// Writes back the dive that handleDiveScanned loaded for currentDiveId and
				// overwrote from the code, then returns that dive id.
				DiveDataSource dds = new DiveDataSource(getActivity());
				dds.open();
				Log.d(TAG, "foundDive: " + foundDive.toString());
				dds.updateDive(foundDive);
				dds.close();
				close(currentDiveId.toString());
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_qr_scan, container, false);
		// Must run before the scanner listener and the explanation text below use the bound
		// fields.
		ButterKnife.bind(this, view);

		mLanguageHandler = LanguageHandler.getInstance(getActivity());

		Button btn = (Button) view.findViewById(R.id.qr_scan_add_watch);
		btn.setText(mLanguageHandler.getStringForKey("qr_add"));

		btn = (Button) view.findViewById(R.id.qr_scan_again);
		btn.setText(mLanguageHandler.getStringForKey("qr_scan_again"));

		scannerLiveView.setHudVisible(true);
		// Lets the scanner decode a frame every 10 ms at most. The decoder itself is set in
		// onResume.
		scannerLiveView.setDecodeThrottleMillis(10);
		scannerLiveView.setScannerViewEventListener(new ScannerLiveView.ScannerViewEventListener() {
			@Override
			public void onScannerStarted(ScannerLiveView scannerLiveView) {

			}

			@Override
			public void onScannerStopped(ScannerLiveView scannerLiveView) {

			}

			@Override
			public void onScannerError(Throwable throwable) {

			}

			// The code text is split on ';'. Segment 0 is the type, matched against string
			// resources; segment 1 is an id; later segments are key:value pairs. Add is made
			// visible first, and a handler hides it again when the scan leads nowhere.
			@Override
			public void onCodeScanned(String data) {
				Log.d(TAG, "onCodeScanned " + data);

				scannerLiveView.stopScanner();
				scannerLiveView.setVisibility(View.GONE);
				scanResultContainer.setVisibility(View.VISIBLE);

				addWatch.setVisibility(View.VISIBLE);

				String type = data.split(";")[0];
				if (type.equals(getResources().getString(R.string.qr_buddy))) {
					// During dive confirmation a buddy code stands for the leading person, so it
					// is reported as a center-type result.
					if (source == FROM_CONFIRM)
						currentScannedType = SCANNED_CENTER;
					else
						currentScannedType = SCANNED_BUDDY;
					handleBuddyScanned(data);
				} else if (type.equals(getResources().getString(R.string.qr_site))) {
					currentScannedType = SCANNED_SITE;
					handleSiteScanned(data);
				} else if (type.equals(getResources().getString(R.string.qr_dive))) {
					currentScannedType = SCANNED_DIVE;
					handleDiveScanned(data);
				} else if (type.equals(getResources().getString(R.string.qr_center))) {
					currentScannedType = SCANNED_CENTER;
					handleCenterScanned(data);
				} else {
					scanResultText.setText(mLanguageHandler.getStringForKey("QR_Wrong_Type"));
					addWatch.setVisibility(View.GONE);
				}
			}
		});
		// Any source value not listed here leaves the layout's own explanation text.
		switch (source) {
			case FROM_BUDDY: {
				explanation.setText(mLanguageHandler.getStringForKey("qr_scan_buddy"));
				break;
			}
			case FROM_DIVE: {
				explanation.setText(mLanguageHandler.getStringForKey("qr_scan_dive"));
				break;
			}
			case FROM_SITE: {
				explanation.setText(mLanguageHandler.getStringForKey("qr_scan_site"));
				break;
			}
			case FROM_CONFIRM: {
				explanation.setText(mLanguageHandler.getStringForKey("qr_scan_confirm_dive"));
				break;
			}
		}
		return view;
	}

	private void handleBuddyScanned(String data) {
		if (source != FROM_BUDDY && source != FROM_DIVE && source != FROM_CONFIRM) {
			scanResultText.setText(mLanguageHandler.getStringForKey("QR_Wrong_Type"));
			addWatch.setVisibility(View.GONE);
		} else {
			// Segment 1 holds the buddy's master id. It is compared with the current user's own
			// id, and a match ends in the "you" message with no Add.
			final String id = data.split(";")[1];
			Log.d(TAG, "onCodeScanned BUDDY with id " + id);
			if (!id.equals(Util.getMasterId(getActivity()))) {
				if (source == FROM_CONFIRM) {
					String leaderNr = "";
					String name = "";
					// Pairs are matched with contains. The name is built in segment order: a
					// first-name pair "Ann" followed by a last-name pair "Lee" gives "Ann Lee".
					// For the leader number, the last matching pair wins.
					if (data.split(";").length > 2 && data.split(";")[2] != null) {
						Log.d(TAG, "NO BUDDY IS FOUND");
						for (String keyValue : data.split(";")) {
							Log.d(TAG, "keyValue " + keyValue);
							if (keyValue.contains(getResources().getString(R.string.qr_leader))) {
								leaderNr = keyValue.split(":")[1];
							}
							if (keyValue.contains(getResources().getString(R.string.qr_firstName))) {
								name += keyValue.split(":")[1];
							}
							if (keyValue.contains(getResources().getString(R.string.qr_lastName))) {
								name += " " + keyValue.split(":")[1];
							}
						}
					}
					// Without a leader number the confirmation stops here, and Add is hidden, so
					// the user can only scan again or close.
					if (leaderNr.isEmpty()) {
						scanResultText.setText(mLanguageHandler.getStringForKey("QR_Buddy_Not_Leader"));
						addWatch.setVisibility(View.GONE);
					} else {
						try {
							// The host gets the dive id, leader number and name, and the scanner
							// closes at once without waiting for Add.
							if (mListener instanceof ScanQRConfirmationListener) {
								((ScanQRConfirmationListener) mListener).onLeaderScanned(currentDiveId.toString(), leaderNr, name);
							}
							close(currentDiveId.toString());
						} catch (NumberFormatException nfe) {
							scanResultText.setText(mLanguageHandler.getStringForKey("QR_Wrong_Type"));
							addWatch.setVisibility(View.GONE);
						}
					}
				} else {
					BuddyDataSource bds = new BuddyDataSource(getActivity());
					bds.open();
					foundBuddy = bds.getBuddyByMasterId(id);
					bds.close();
					if (foundBuddy != null) {
						Log.d(TAG, "buddy local found " + foundBuddy.getFirstName());
						if (!toDive) {
							// Add turns into watch; onAddClicked then returns this buddy's id
							// without storing it again.
							isWatch = true;
							scanResultText.setText(mLanguageHandler.getStringForKey("QR_Buddy_Already_Added") + ": " + foundBuddy.getFirstName() + " " + foundBuddy.getLastName());
							addWatch.setText(mLanguageHandler.getStringForKey("QR_watch"));
						} else
							scanResultText.setText(mLanguageHandler.getStringForKey("QR_Buddy") + ": " + foundBuddy.getFirstName() + " " + foundBuddy.getLastName());
					} else {
						Log.d(TAG, "buddy NOT local found");
						// With no connection, the buddy is built only from the code's own
						// key:value pairs. Fields the code does not carry stay unset, and Add
						// saves this partial buddy.
						if (!Util.isInternetAvailable(getActivity())) {
							Log.d(TAG, "buddy NOT local found - not internet");

							foundBuddy = new Buddy();
							if (data.split(";").length > 2 && data.split(";")[2] != null) {
								Log.d(TAG, "NO BUDDY IS FOUND");
								for (String keyValue : data.split(";")) {
									Log.d(TAG, "keyValue " + keyValue);
									if (keyValue.contains(getResources().getString(R.string.qr_firstName))) {
										foundBuddy.setFirstName(keyValue.split(":")[1]);
									}
									if (keyValue.contains(getResources().getString(R.string.qr_lastName))) {
										foundBuddy.setLastName(keyValue.split(":")[1]);
									}
									if (keyValue.contains(getResources().getString(R.string.qr_nickName))) {
										foundBuddy.setNickname(keyValue.split(":")[1]);
									}
									if (keyValue.contains(getResources().getString(R.string.qr_email))) {
										foundBuddy.setEmail(keyValue.split(":")[1]);
									}
								}
							}
							scanResultText.setText(foundBuddy.getFirstName() + " " + foundBuddy.getLastName() + " " + mLanguageHandler.getStringForKey("QR_Buddy_Not_Found_Online"));
						} else {
							// With a connection, the buddies are searched by the scanned id,
							// passed as the third argument. The first result is taken; an empty
							// result falls back to building the buddy from the code, as in the
							// offline branch.
							final BuddySearchHandler bsh = new BuddySearchHandler(getActivity(), null);

							final String d = data;
							ProgressInterface progressInterface = new ProgressInterface() {
								@Override
								public void onItemsRefreshed(AsyncTaskResult.AsyncTaskResponseType asyncTaskResponseType) {
									// The scanner may have been closed while the search ran.
									if (!isAdded()) {
										return;
									}
									addWatch.setVisibility(View.VISIBLE);
									ArrayList<Buddy> result = bsh.getBuddies();
									if (result.size() > 0) {
										Log.d(TAG, "buddy is FOUND ONLINE");
										scanResultText.setText(result.get(0).getFirstName() + " " + result.get(0).getLastName() + " " + mLanguageHandler.getStringForKey("QR_Buddy_Found_Online"));
										foundBuddy = result.get(0);
									} else {
										Log.d(TAG, "NO BUDDY IS FOUND");
										foundBuddy = new Buddy();
										if (d.split(";").length > 2 && d.split(";")[2] != null) {
											Log.d(TAG, "NO BUDDY IS FOUND");
											for (String keyValue : d.split(";")) {
												Log.d(TAG, "keyValue " + keyValue);
												if (keyValue.contains(getResources().getString(R.string.qr_firstName))) {
													foundBuddy.setFirstName(keyValue.split(":")[1]);
												}
												if (keyValue.contains(getResources().getString(R.string.qr_lastName))) {
													foundBuddy.setLastName(keyValue.split(":")[1]);
												}
												if (keyValue.contains(getResources().getString(R.string.qr_nickName))) {
													foundBuddy.setNickname(keyValue.split(":")[1]);
												}
												if (keyValue.contains(getResources().getString(R.string.qr_email))) {
													foundBuddy.setEmail(keyValue.split(":")[1]);
												}
											}
										}
										scanResultText.setText(foundBuddy.getFirstName() + " " + foundBuddy.getLastName() + " " + mLanguageHandler.getStringForKey("QR_Buddy_Not_Found_Online"));
									}
								}

								// The progress callbacks do nothing; the result text is the only
								// feedback.
								@Override
								public void showProgress(int style, String message) {

								}

								@Override
								public void hideProgress() {

								}

								@Override
								public void setProgressMax(int i) {

								}

								@Override
								public void setProgressBar(int i) {

								}
							};

							// Errors are not toasted; an empty result falls back to the code's
							// fields. Add waits for the result.
							addWatch.setVisibility(View.GONE);
							bsh.setShowErrorToast(false);
							bsh.setDelegate(progressInterface);
							bsh.startRefreshingBuddies("", "", id, "");
						}
					}
				}
			} else {
				Log.d(TAG, "buddy is YOU");
				scanResultText.setText(mLanguageHandler.getStringForKey("QR_Buddy_You"));
				addWatch.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Segment 1 is parsed as a long and looked up by its STId. Only an already stored spot can be
	 * used, so a missing one hides Add.
	 */
	private void handleSiteScanned(String data) {
		if (source != FROM_SITE && source != FROM_DIVE) {
			scanResultText.setText(mLanguageHandler.getStringForKey("QR_Wrong_Type"));
			addWatch.setVisibility(View.GONE);
		} else {
			String id = data.split(";")[1];
			Log.d(TAG, "onCodeScanned SITE with id " + id);
			SpotDataSource sds = new SpotDataSource(getActivity());
			sds.open();
			foundSpot = sds.getSpotBySTId(Long.valueOf(id));
			sds.close();
			if (foundSpot != null) {
				// Outside a dive the spot is already listed, so Add becomes watch; for a dive the
				// text just names the spot.
				if (!toDive) {
					isWatch = true;
					scanResultText.setText(mLanguageHandler.getStringForKey("QR_Site_Already_Added") + ": " + foundSpot.getName());
					addWatch.setText(mLanguageHandler.getStringForKey("QR_watch"));
				} else
					scanResultText.setText(mLanguageHandler.getStringForKey("QR_Site") + ": " + foundSpot.getName());
			} else {
				scanResultText.setText(mLanguageHandler.getStringForKey("QR_Site_Not_Found"));
				addWatch.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The scanned id is only logged. The dive loaded is the one given by currentDiveId, and the
	 * code's pairs then overwrite its type, date, duration, spot and condition ids. Nothing is
	 * stored until onAddClicked calls updateDive.
	 */
	private void handleDiveScanned(String data) {
		if (source == FROM_DIVE) {
			String id = data.split(";")[1];
			Log.d(TAG, "onCodeScanned DIVE with id " + id);
			DiveDataSource dds = new DiveDataSource(getActivity());
			dds.open();
			foundDive = dds.getDiveBySId(currentDiveId);
			dds.close();
			if (foundDive != null) {
				if (data.split(";").length > 2 && data.split(";")[2] != null) {
					Log.d(TAG, "NO BUDDY IS FOUND");
					for (String keyValue : data.split(";")) {
						Log.d(TAG, "keyValue " + keyValue);
						if (keyValue.contains(getResources().getString(R.string.qr_dive_type))) {
							// The values after ':' for these numeric fields must be digits, since
							// they go through Integer.valueOf or Long.valueOf.
							foundDive.setDiveType(Integer.valueOf(keyValue.split(":")[1]));
						}
						if (keyValue.contains(getResources().getString(R.string.qr_dive_date))) {
							foundDive.setDateDive(Util.getDateDateForQR(keyValue.split(":")[1]));
						}
						if (keyValue.contains(getResources().getString(R.string.qr_dive_duration))) {
							foundDive.setDuration(Integer.valueOf(keyValue.split(":")[1]));
						}
						if (keyValue.contains(getResources().getString(R.string.qr_dive_spot))) {
							foundDive.setSpot(Long.valueOf(keyValue.split(":")[1]));
						}
						if (keyValue.contains(getResources().getString(R.string.qr_dive_weather))) {
							foundDive.setOdin_user_log_var_weather_id(Integer.valueOf(keyValue.split(":")[1]));
						}
						if (keyValue.contains(getResources().getString(R.string.qr_dive_entryType))) {
							foundDive.setOdin_user_log_var_entry_id(Integer.valueOf(keyValue.split(":")[1]));
						}
						if (keyValue.contains(getResources().getString(R.string.qr_dive_waterBody))) {
							foundDive.setOdin_user_log_var_water_body_id(Integer.valueOf(keyValue.split(":")[1]));
						}
						if (keyValue.contains(getResources().getString(R.string.qr_dive_waterType))) {
							foundDive.setOdin_user_log_var_watertype_id(Integer.valueOf(keyValue.split(":")[1]));
						}
						if (keyValue.contains(getResources().getString(R.string.qr_dive_waterCurrent))) {
							foundDive.setOdin_user_log_var_current_id(Integer.valueOf(keyValue.split(":")[1]));
						}
						if (keyValue.contains(getResources().getString(R.string.qr_dive_surface))) {
							foundDive.setOdin_user_log_var_surface_id(Integer.valueOf(keyValue.split(":")[1]));
						}
					}
				}
				scanResultText.setText(mLanguageHandler.getStringForKey("QR_Dive"));
			} else {
				// When no dive has that id, Add is hidden and the result text is left unchanged.
				addWatch.setVisibility(View.GONE);
			}
		} else {
			scanResultText.setText(mLanguageHandler.getStringForKey("QR_Wrong_Type"));
			addWatch.setVisibility(View.GONE);
		}
	}

	/**
	 * Center codes take their id from segment 1 and their name from the last center-name pair. A
	 * ScanQRConfirmationListener host gets both with the current dive id, and the scanner closes
	 * without waiting for Add.
	 */
	private void handleCenterScanned(String data) {
		if (source != FROM_CONFIRM && source != FROM_DIVE) {
			scanResultText.setText(mLanguageHandler.getStringForKey("QR_Wrong_Type"));
			addWatch.setVisibility(View.GONE);
		} else {
			String id = data.split(";")[1];
			Log.d(TAG, "onCodeScanned CENTER with id " + id);
			try {
				String name = "";
				if (data.split(";").length > 2 && data.split(";")[2] != null) {
					for (String keyValue : data.split(";")) {
						Log.d(TAG, "keyValue " + keyValue);
						if (keyValue.contains(getResources().getString(R.string.qr_center_name))) {
							name = keyValue.split(":")[1];
						}
					}
				}
				if (mListener instanceof ScanQRConfirmationListener) {
					((ScanQRConfirmationListener) mListener).onCenterScanned(currentDiveId.toString(), id, name);
				}
				close(currentDiveId.toString());
			} catch (NumberFormatException nfe) {
				scanResultText.setText(mLanguageHandler.getStringForKey("QR_Wrong_Type"));
				addWatch.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hands the host the result id, or null when nothing was chosen, together with the scanned
	 * type. After onDetach the listener is null and nothing is reported.
	 */
	private void close(String id) {
		Log.d(TAG, "close: " + id + " " + mListener);
		if (mListener != null)
			mListener.removeQRScan(id, currentScannedType);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh decoder is set on each resume, with its scan area fraction set to 0.5.
		final ZXDecoder decoder = new ZXDecoder();
		decoder.setScanAreaPercent(0.5);
		scannerLiveView.setDecoder(decoder);


		// Without the camera permission the scanner is not started here. It starts only in a later
		// onResume, once the permission has been granted.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			Log.d(TAG, "shouldShowRequestPermissionRationale " + ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA));
			// Ask for the camera permission only once
			if (!permissionRequestShown) {
				permissionRequestShown = true;
				ActivityCompat.requestPermissions(getActivity(),
						new String[]{Manifest.permission.CAMERA},
						5646);
			}
		} else {
			scannerLiveView.startScanner();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the camera while the fragment is paused; onResume starts it again.
		scannerLiveView.stopScanner();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement QRCodeInteractionListener makes attaching fail with a
		// RuntimeException. A host may also implement ScanQRConfirmationListener to receive leader
		// and center results.
		if (context instanceof QRCodeInteractionListener) {
			mListener = (QRCodeInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement QRCodeInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that later calls to close report nothing.
		mListener = null;
	}
}
