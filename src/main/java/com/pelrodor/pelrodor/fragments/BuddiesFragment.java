/*
 * Shows the user's locally stored buddies in a filterable list and runs a delayed online search
 * into a second list as the user types. Adding, editing or opening a scanned buddy puts an
 * add/edit child fragment into an overlay container, and saving writes the buddy to the local
 * database, starts a sync and reloads the local list. The same overlay container also hosts the
 * login screen, shown from onStart or reactToLogin while the user is not logged in. The fromDive
 * argument changes the top bar margins and is passed on to both row adapters and to the add/edit
 * fragment.
 */
package com.pelrodor.pelrodor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.adapter.BuddyRowAdapter;
import com.pelrodor.pelrodor.db.BuddyDataSource;
import com.pelrodor.pelrodor.handler.json.BuddySearchHandler;
import com.pelrodor.pelrodor.handler.json.BuddySyncHandler;
import com.pelrodor.pelrodor.listeners.BuddyCallbackListener;
import com.pelrodor.pelrodor.listeners.ProgressMainListener;
import com.pelrodor.pelrodor.listeners.QRCodeDoneListener;
import com.pelrodor.pelrodor.listeners.QRCodeInteractionListener;
import com.pelrodor.pelrodor.model.Buddy;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.LoginHelper;
import com.pelrodor.pelrodor.util.TextValidator;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BuddiesFragment extends BackStackNoticeFragment implements ProgressInterface,
        MainActivity.LoggedInListener, MainActivity.LanguagesUpdatedListener,
        MainActivity.SyncValuesAvailableListener, BuddyCallbackListener, QRCodeDoneListener {

    public static final String TAG = "BuddiesFragment";
    @Bind(R.id.buddies_search_add_bar)
    LinearLayout topContainer;
    @Bind(R.id.buddies_search)
    EditText search;
    @Bind(R.id.buddies_local_title)
    TextView localTitle;
    @Bind(R.id.buddies_remote_title)
    TextView remoteTitle;
    @Bind(R.id.buddies_local_list)
    ListView localList;
    @Bind(R.id.buddies_remote_list)
    ListView remoteList;
    @Bind(R.id.activity_indicator)
    ProgressBar activityIndicator;
    @Bind(R.id.profile_show_my_qr)
    TextView showMyQR;
    // overlay page
    @Bind(R.id.buddy_overlay_login)
    FrameLayout buddyOverlay;
    private static final String FROM_DIVE = "fromDive";
    /**
     * Stays false when the fragment was created without arguments.
     */
    private boolean fromDive = false;
    private FragmentManager fm;
    private LanguageHandler mLanguageHandler;
    /**
     * The remote adapter is null until the first online search result arrives, which is why the
     * search watcher checks it before clearing.
     */
    private BuddyRowAdapter mLocalAdapter, mRemoteAdapter;
    /**
     * Refers to the same view as buddyOverlay, because both look up R.id.buddy_overlay_login, so
     * login and add/edit screens share one container.
     */
    private FrameLayout loginOverlay;
    private LoginHelper loginHelper;
    private BuddySearchHandler bsh;
    /**
     * Set only when the host activity implements the interface; selectBuddy silently does nothing
     * otherwise.
     */
    SelectableBuddyCallbackListener mListener;
    private ProgressMainListener progressMainListener;
    private QRCodeInteractionListener qrCodeInteractionListener;

    /**
     * Implemented by activities that allow selecting buddies.
     */
    public interface SelectableBuddyCallbackListener {
        /**
         * @param id Id of the selected Buddy.
         */
        void selectBuddy(Long id);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     */
    public static BuddiesFragment newInstance(boolean fromDive) {
        BuddiesFragment fragment = new BuddiesFragment();
        Bundle args = new Bundle();
        // Keeping the flag in the argument bundle lets onCreate read it back even when the
        // fragment is recreated by the framework.
        args.putBoolean(FROM_DIVE, fromDive);
        fragment.setArguments(args);
        return fragment;
    }

    public BuddiesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fromDive = getArguments().getBoolean(FROM_DIVE);
        }
    }

    @OnClick(R.id.buddies_add)
    public void onAddClicked() {
        Log.d(TAG, "onAddClicked");
        // A null id opens the add/edit screen for a new buddy.
        editBuddy(null);
    }

    @OnClick(R.id.profile_scan_qr)
    public void onScanQRClicked() {
        Log.d(TAG, "onScanQRClicked");
        // Set in onAttach, where a missing listener throws, so it is non-null whenever this click
        // can happen.
        qrCodeInteractionListener.scanQRCode(this, QRScanFragment.FROM_BUDDY);
    }

    @OnClick(R.id.profile_show_my_qr)
    public void onShowMyQRClicked() {
        Log.d(TAG, "onScanQRClicked");
        qrCodeInteractionListener.showQRCode(Util.getMyQRCodeString(getContext()), QRCodeFragment.CODE_IS_BUDDY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_buddy_list, container, false);
        // Binding must happen before initFields and reactToLanguageUpdate, which use the bound
        // views.
        ButterKnife.bind(this, rootView);
        fm = getFragmentManager();

        if (fromDive) {
            // When opened from a dive, the search/add bar loses its margins; the existing layout
            // params object is changed in place.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
            params.setMargins(0, 0, 0, 0); //substitute parameters for left, top, right, bottom
        }

        mLanguageHandler = LanguageHandler.getInstance(getActivity());
        // The search handler is given this fragment as its listener; onItemsRefreshed later reads
        // its results through bsh.getBuddies().
        bsh = new BuddySearchHandler(getActivity(), this);
        initFields(rootView);
        reactToLanguageUpdate();
        return rootView;
    }


    private void initFields(View root) {
        Log.d(TAG, "initFields");
        loginOverlay = (FrameLayout) root.findViewById(R.id.buddy_overlay_login);
        // LoginHelper receives the fragment manager fetched in onCreateView and the overlay
        // container id it shares with the add/edit fragment.
        loginHelper = new LoginHelper(loginOverlay, fm, R.id.buddy_overlay_login);

        localList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mLocalAdapter = new BuddyRowAdapter(getActivity(), this, true, fromDive);
        localList.setAdapter(mLocalAdapter);
        // Fills the local list from the database right after its adapter is attached.
        setLocalBuddies();

        // search
        search.addTextChangedListener(new TextValidator(search) {
            // A Timer that has been cancelled cannot schedule again, so each new keystroke
            // replaces it with a fresh one.
            private Timer timer = new Timer();
            private final long DELAY = 750; // milliseconds

            @Override
            public void validate(TextView textView, final String text) {
                if (text != null) {
                    // The local list is filtered right away on every change; only the online
                    // search is delayed.
                    mLocalAdapter.getFilter().filter(text);
                    // An empty search cancels any pending online search and hides the whole remote
                    // section, titles and spinner included.
                    if (text.equals("")) {
                        timer.cancel();
                        Log.d(TAG, "validate is empty " + mRemoteAdapter);
                        localTitle.setVisibility(View.GONE);
                        remoteTitle.setVisibility(View.GONE);
                        activityIndicator.setVisibility(View.GONE);
                        if (mRemoteAdapter != null)
                            mRemoteAdapter.setItems(new ArrayList<Buddy>());
                    } else {
                        // Debounce: typing "a", "an", "ann" less than 750 ms apart cancels the
                        // first two schedules, so one search runs 750 ms after the last keystroke.
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            public void run() {
                                Log.d(TAG, "start Searching Online " + text);
                                // TimerTask runs on the timer's own thread, so view changes and
                                // the search request are moved onto the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        localTitle.setVisibility(View.VISIBLE);
                                        remoteTitle.setVisibility(View.VISIBLE);
                                        activityIndicator.setVisibility(View.VISIBLE);
                                        // The query is read from the field when the timer fires
                                        // rather than from the captured text, so it matches what
                                        // is on screen at that moment.
                                        bsh.startRefreshingBuddies("", "", "", search.getText().toString());
                                    }
                                });
                            }
                        }, DELAY);
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the field on pause means the screen comes back without an old search term.
        search.setText("");
    }

    @Override
    public void reactToLanguageUpdate() {
        // The handler is null before onCreateView has run, and then no texts are set.
        if (mLanguageHandler != null) {
            search.setHint(mLanguageHandler.getStringForKey("new_buddy_search_hint"));
            localTitle.setText(mLanguageHandler.getStringForKey("Buddies_Local"));
            remoteTitle.setText(mLanguageHandler.getStringForKey("Buddies_Remote"));


            showMyQR.setText(mLanguageHandler.getStringForKey("qr_show_profile"));
        }
    }

    private void setLocalBuddies() {
        Log.d(TAG, "setLocalBuddies");
        // Reads a fresh list from the database on every call, opening and closing the data source
        // around the read.
        BuddyDataSource bds = new BuddyDataSource(getActivity());
        bds.open();
        ArrayList<Buddy> mBuddyList = bds.getAllBuddiesWithoutDelete();
        bds.close();
        Log.d(TAG, "setLocalBuddies with mBuddyList " + mBuddyList.size() + " filter: " + search.getText().toString());
        mLocalAdapter.setItems(mBuddyList);
        mLocalAdapter.notifyDataSetChanged();
        // The current search text is reapplied after loading, so a reload keeps the visible list
        // consistent with the filter.
        mLocalAdapter.getFilter().filter(search.getText().toString());
    }

    @Override
    public void onItemsRefreshed(AsyncTaskResult.AsyncTaskResponseType taskResponseType) {
        Log.d(TAG, "onItemsRefreshed");
        // isAdded guards against results arriving after the fragment has left its activity.
        if (isAdded()) {
            // Results that come in after the search field was cleared are ignored, so the remote
            // list stays empty.
            if (search.getText().toString() != null && !search.getText().toString().equals("")) {
                remoteList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // A new adapter is created for each result set and replaces the previous one on
                // the list.
                mRemoteAdapter = new BuddyRowAdapter(getActivity(), this, false, fromDive);
                remoteList.setAdapter(mRemoteAdapter);
                mRemoteAdapter.setItems(bsh.getBuddies());
                mRemoteAdapter.notifyDataSetChanged();
                activityIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showProgress(int style, String title) {
        Log.d(TAG, "showProgress title " + progressMainListener);
        // Progress is shown only when the host activity implements ProgressMainListener.
        if (progressMainListener != null) {
            progressMainListener.showProgress(title);
        }
    }

    @Override
    public void hideProgress() {
        if (progressMainListener != null) {
            progressMainListener.hideProgress();
        }
    }

    /**
     * Progress values are not shown by this fragment.
     */
    @Override
    public void setProgressMax(int _max) {
    }

    @Override
    public void setProgressBar(int _value) {
    }

    @Override
    public void closeOverlay() {
        Log.d(TAG, "closeOverlay");
        // The back stack is popped only when the add/edit fragment is present, but the local list
        // is reloaded in every case.
        if (getChildFragmentManager().findFragmentByTag("BuddyAddEditFragment") != null) {
            getChildFragmentManager().popBackStack();
            buddyOverlay.setVisibility(View.GONE);
        }
        setLocalBuddies();
    }

    @Override
    public void editBuddy(String buddyId) {
        Log.d(TAG, "editBuddy " + buddyId);
        // Hides the soft keyboard of whichever view has focus before the overlay covers the
        // screen.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        buddyOverlay.setVisibility(View.VISIBLE);

        // Adding with a back stack entry lets BackStackNoticeFragment.onBackPressed pop this child
        // fragment and close the editor.
        getChildFragmentManager().beginTransaction()
                .add(R.id.buddy_overlay_login, BuddyAddEditFragment.newInstance(buddyId, fromDive), "BuddyAddEditFragment")
                .addToBackStack("BuddyAddEditFragment")
                .commit();
    }

    @Override
    public void saveBuddy(Buddy mBuddy, boolean isRemote, boolean isNew) {
        Log.d(TAG, "saveBuddy " + isRemote + " isNew " + isNew);
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        boolean refresh = true;
        BuddyDataSource bds = new BuddyDataSource(getActivity());
        bds.open();
        ArrayList<Buddy> mBuddyList = bds.getAllBuddiesWithoutDelete();
        // Remote and new buddies are inserted as new rows; a local buddy that is not new is
        // updated in place.
        if (isRemote || isNew) {
            // check if the two buddies are not already connected
            Log.d(TAG, "saveBuddy Buddy.isAlreadyAdded(mBuddyList, mBuddy) " + Buddy.isAlreadyAdded(mBuddyList, mBuddy));
            // A new buddy is always inserted, while a remote one is inserted only when
            // isAlreadyAdded finds no match among the non-deleted local buddies.
            if (isNew || Buddy.isAlreadyAdded(mBuddyList, mBuddy) == null) {
                Log.d(TAG, "saveBuddy bds.createBuddy(mBuddy);");
                // Clearing the id and resetting the deleted flag and creation date makes the
                // record get stored as a fresh local entry.
                mBuddy.setId(null);
                mBuddy.setIsDeleted(0);
                mBuddy.setDateCreated(new Date());
                bds.createBuddy(mBuddy);
            } else {
                // A duplicate remote buddy skips the sync and shows a toast, but the overlay is
                // still closed below.
                refresh = false;
                Toast.makeText(getActivity(), mLanguageHandler.getStringForKey("buddy_already_added"), Toast.LENGTH_LONG).show();
            }
        } else {
            bds.updateBuddy(mBuddy);
        }
        bds.close();
        if (refresh) {
            Log.d(TAG, "saveBuddy refresh");
            BuddySyncHandler buddySyncHandler = new BuddySyncHandler(getActivity(), this);
            // After a successful insert or update, a buddy sync is started with this fragment as
            // its listener.
            buddySyncHandler.startRefreshingBuddies();
        }
        // closeOverlay also reloads the local list, so the saved buddy shows up at once.
        closeOverlay();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The selection and progress listeners are optional; a QR listener is required, and a
        // parent fragment that implements it wins over the activity.
        if (context instanceof SelectableBuddyCallbackListener) {
            mListener = (SelectableBuddyCallbackListener) context;
        }
        if (context instanceof ProgressMainListener) {
            progressMainListener = (ProgressMainListener) context;
        }
        if (getParentFragment() instanceof QRCodeInteractionListener) {
            qrCodeInteractionListener = (QRCodeInteractionListener) getParentFragment();
        } else if (context instanceof QRCodeInteractionListener) {
            qrCodeInteractionListener = (QRCodeInteractionListener) context;
        } else {
            // Neither the parent fragment nor the context offers QR handling, so attaching fails
            // immediately.
            throw new RuntimeException(context.toString()
                    + " must implement QRCodeInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
        // Listener references are dropped so the fragment holds nothing from its former host.
        mListener = null;
        qrCodeInteractionListener = null;
        progressMainListener = null;
    }

    @Override
    public void selectBuddy(Long id) {
        Log.d(TAG, "selectBuddy");
        if (mListener != null) {
            mListener.selectBuddy(id);
        }
    }

    @Override
    public void qrCodeScanDone(String id) {
        Log.d(TAG, "qrCodeScanDone " + id);
        closeOverlay();
        // With a null id only the overlay is closed; otherwise the add/edit screen opens for the
        // scanned id.
        if (id != null) {
            editBuddy(id);
        }
    }

    @Override
    public boolean onBackPressed() {
        Log.d(TAG, "onBackPressed ");
        // Reloading before delegating means the list is current once the child back stack has been
        // popped.
        setLocalBuddies();
        return super.onBackPressed();
    }

    @Override
    public void syncValuesAvailable() {
        setLocalBuddies();
    }

    @Override
    public void syncingInProgress() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // loginHelper exists only after onCreateView, which runs before onStart.
        if (!Util.isLoggedIn(getActivity())) {
            loginHelper.showLoginFragment();
        }
    }

    @Override
    public void reactToLogin() {
        Log.d(TAG, "reactToLogin");
        // Once logged in, the login screen is removed and the local list reloaded; otherwise the
        // login screen is shown again.
        if (Util.isLoggedIn(getActivity())) {
            Log.v(TAG, "User is logged in");
            loginHelper.removeLoginFragment();
            setLocalBuddies();
        } else {
            Log.v(TAG, "User is NOT logged in");
            loginHelper.showLoginFragment();
        }
    }

}
