/*
 * Builds a download-quality picker dialog for a course. newInstance packs the sizes, the highest
 * allowed quality and the hub and network states into the argument bundle, onCreate unpacks them
 * into fields, and onCreateDialog wraps a QualityListAdapter in an AlertDialog.
 * notifyDataSetChanged rebuilds the adapter's rows from those fields: it offers each quality whose
 * size is known and that can be fetched over the internet or from the hub, or else a single hub or
 * offline message, with a cancel row always last. The setters change state after creation but do
 * not refresh the list, so a caller must follow them with notifyDataSetChanged. The listener must
 * be set before the dialog is created, because it is handed to the adapter only at that point.
 */
package com.pelrodor.pelrodor.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.pelrodor.pelrodor.adapter.QualityListAdapter;
import com.pelrodor.pelrodor.model.Course;
import com.pelrodor.pelrodor.model.QualityListItem;
import com.pelrodor.pelrodor.model.SSIHubCourse;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class QualitySelectionDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by newInstance, onCreate and onSaveInstanceState; each key names the same
     * value in the argument bundle and in saved state.
     */
    private static final String MAX_QUALITY = "maxQuality";
    private static final String SIZE_STD_VID = "sizeStandard";
    private static final String SIZE_NO_VID = "sizeNoVideos";
    private static final String SIZE_HQ_VID = "sizeHQVideos";
    private static final String SIZE_LOCAL = "sizeLocal";
    private static final String HUB_CONNECTON_STATE = "hubConnectionState";
    private static final String SQ_HUB_AVAILABILITY = "sqHubAvailability";
    private static final String NO_HUB_AVAILABILITY = "noHubAvailability";
    private static final String HQ_HUB_AVAILABILITY = "hqHubAvailability";
    private static final String NETWORK_STATE = "networkState";

    private QualityListAdapter listAdapter;
    private QualitySelectionDialogListener listener;
    /**
     * Null means no cap, so getQualityListItems then offers SQ and HQ whenever their other
     * conditions hold.
     */
    private Course.CourseQuality maxQuality;
    /**
     * Byte counts per quality; null means unknown, and a quality with an unknown size is never
     * offered.
     */
    private Long sizeStandard;
    private Long sizeNoVideos;
    private Long sizeHQVideos;
    private Long sizeLocal;
    private CoursesFragment.HubConnectionState hubConnectionState;
    private SSIHubCourse.HubAvailability sqHubAvailability;
    private SSIHubCourse.HubAvailability noHubAvailability;
    private SSIHubCourse.HubAvailability hqHubAvailability;
    private NetworkUtils.NetworkState networkState;

    /**
     * Enums are stored by ordinal, so decoding in onCreate depends on the enum constant order. The
     * five state arguments must be non-null because ordinal() is called on them; a null quality or
     * size simply leaves its key out.
     */
    public static QualitySelectionDialogFragment newInstance(Course.CourseQuality _maxQuality,
            Long _sizeStandard, Long _sizeNoVideos, Long _sizeHQVideos, Long _sizeLocal,
            CoursesFragment.HubConnectionState hubConnectionState,
            SSIHubCourse.HubAvailability sqHubAvailability,
            SSIHubCourse.HubAvailability noHubAvailability,
            SSIHubCourse.HubAvailability hqHubAvailability,
            NetworkUtils.NetworkState networkState) {

        QualitySelectionDialogFragment dlg = new QualitySelectionDialogFragment();

        // Supply input as an argument.
        Bundle args = new Bundle();

        if (_maxQuality != null) {
            args.putInt(MAX_QUALITY, _maxQuality.toRaw());
        }

        if (_sizeStandard != null) {
            args.putLong(SIZE_STD_VID, _sizeStandard);
        }

        if (_sizeNoVideos != null) {
            args.putLong(SIZE_NO_VID, _sizeNoVideos);
        }

        if (_sizeHQVideos != null) {
            args.putLong(SIZE_HQ_VID, _sizeHQVideos);
        }

        if (_sizeLocal != null) {
            args.putLong(SIZE_LOCAL, _sizeLocal);
        }

        args.putInt(HUB_CONNECTON_STATE, hubConnectionState.ordinal());
        args.putInt(SQ_HUB_AVAILABILITY, sqHubAvailability.ordinal());
        args.putInt(NO_HUB_AVAILABILITY, noHubAvailability.ordinal());
        args.putInt(HQ_HUB_AVAILABILITY, hqHubAvailability.ordinal());
        args.putInt(NETWORK_STATE, networkState.ordinal());

        dlg.setArguments(args);

        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key gives -1, which leaves maxQuality null; any other value indexes
        // CourseQuality.values() directly.
        int rawMaxCourseQuality = getArguments().getInt(MAX_QUALITY, -1);
        if (rawMaxCourseQuality != -1) {
            maxQuality = Course.CourseQuality.values()[rawMaxCourseQuality];
        }

        // Sizes are read only from the arguments. A value of 0 or less, like a missing key's -1,
        // leaves the field null, so a zero-byte size is treated as unknown and its row is not
        // offered.
        long rawSizeStandard = getArguments().getLong(SIZE_STD_VID, -1);
        if (rawSizeStandard > 0) {
            sizeStandard = rawSizeStandard;
        }

        long rawSizeNoVideos = getArguments().getLong(SIZE_NO_VID, -1);
        if (rawSizeNoVideos > 0) {
            sizeNoVideos = rawSizeNoVideos;
        }

        long rawSizeHQVideos = getArguments().getLong(SIZE_HQ_VID, -1);
        if (rawSizeHQVideos > 0) {
            sizeHQVideos = rawSizeHQVideos;
        }

        long rawSizeLocal = getArguments().getLong(SIZE_LOCAL, -1);
        if (rawSizeLocal > 0) {
            sizeLocal = rawSizeLocal;
        }

        // For the five states, saved state takes precedence over the arguments when present, so
        // values changed through the setters survive recreation. A missing key falls back to
        // ordinal 0, the first constant of each enum.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        CoursesFragment.HubConnectionState[] hubConnectionStates = CoursesFragment.HubConnectionState.values();
        hubConnectionState = hubConnectionStates[state.getInt(HUB_CONNECTON_STATE, 0)];
        SSIHubCourse.HubAvailability[] availabilities = SSIHubCourse.HubAvailability.values();
        sqHubAvailability = availabilities[state.getInt(SQ_HUB_AVAILABILITY, 0)];
        noHubAvailability = availabilities[state.getInt(NO_HUB_AVAILABILITY, 0)];
        hqHubAvailability = availabilities[state.getInt(HQ_HUB_AVAILABILITY, 0)];
        NetworkUtils.NetworkState[] networkStates = NetworkUtils.NetworkState.values();
        networkState = networkStates[state.getInt(NETWORK_STATE, 0)];

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LanguageHandler languageHandler = LanguageHandler.getInstance(getActivity());

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(languageHandler.getStringForKey("select_quality"));

        // The adapter receives this fragment and the current listener; a listener set after this
        // line does not reach this adapter, since the field has no getter.
        listAdapter = new QualityListAdapter(getActivity(), this, listener);

        // The dialog itself gets no click listener; handling row clicks is left to the adapter.
        builder.setAdapter(listAdapter, null);
        // Fills the rows now that listAdapter exists; before this point notifyDataSetChanged does
        // nothing.
        notifyDataSetChanged();

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // maxQuality is not written here; on recreation onCreate reads it again from the
        // arguments.
        if (sizeStandard != null) {
            outState.putLong(SIZE_STD_VID, sizeStandard);
        }

        if (sizeNoVideos != null) {
            outState.putLong(SIZE_NO_VID, sizeNoVideos);
        }

        if (sizeHQVideos != null) {
            outState.putLong(SIZE_HQ_VID, sizeHQVideos);
        }

        if (sizeLocal != null) {
            outState.putLong(SIZE_LOCAL, sizeLocal);
        }

        outState.putInt(HUB_CONNECTON_STATE, hubConnectionState.ordinal());
        outState.putInt(SQ_HUB_AVAILABILITY, sqHubAvailability.ordinal());
        outState.putInt(NO_HUB_AVAILABILITY, noHubAvailability.ordinal());
        outState.putInt(HQ_HUB_AVAILABILITY, hqHubAvailability.ordinal());
        outState.putInt(NETWORK_STATE, networkState.ordinal());
    }

    /**
     * Takes effect only if called before onCreateDialog builds the adapter.
     */
    public void setListener(QualitySelectionDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Each state setter only updates its field. Call notifyDataSetChanged afterwards to rebuild
     * the visible rows; onSaveInstanceState keeps the new value across recreation.
     */
    public void setHubConnectionState(CoursesFragment.HubConnectionState hubConnectionState) {
        this.hubConnectionState = hubConnectionState;
    }

    public void setCourseSQHubAvailability(SSIHubCourse.HubAvailability availability) {
        this.sqHubAvailability = availability;
    }

    public void setCourseNOHubAvailability(SSIHubCourse.HubAvailability availability) {
        this.noHubAvailability = availability;
    }

    public void setCourseHQHubAvailability(SSIHubCourse.HubAvailability availability) {
        this.hqHubAvailability = availability;
    }

    public void setNetworkState(NetworkUtils.NetworkState networkState) {
        this.networkState = networkState;
    }


    /**
     * Rebuilds every row from scratch: it clears the adapter, adds the quality rows or one message
     * row, appends the cancel row, then refreshes the adapter once. It does nothing while
     * listAdapter is null, that is, before onCreateDialog.
     */
    public void notifyDataSetChanged() {
        if (listAdapter != null) {
            LanguageHandler languageHandler = LanguageHandler.getInstance(getActivity());
            listAdapter.clear();
            List<QualityListItem> listItems = getQualityListItems();
            if (listItems != null && listItems.size() > 0) {
                listAdapter.addAll(listItems);
            } else {
                // Every state other than CONNECTED gets the offline message.
                if (hubConnectionState == CoursesFragment.HubConnectionState.CONNECTED) {
                    // Connected to the hub, but the course is not available there
                    QualityListItem messageItem = new QualityListItem();
                    messageItem.setTitle(languageHandler.getStringForKey("select_quality_course_not_on_hub"));
                    listAdapter.add(messageItem);
                } else {
                    // Offline
                    QualityListItem messageItem = new QualityListItem();
                    messageItem.setTitle(languageHandler.getStringForKey("select_quality_offline_message"));
                    listAdapter.add(messageItem);
                }
            }

            // The cancel row is appended in every case, so the list always has at least two rows.
            QualityListItem cancelItem = getCancelItem();
            listAdapter.add(cancelItem);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a list, never null, in the fixed order SQ, no-video, HQ. Each row needs a known size
     * plus either internet or hub availability for that specific quality, and maxQuality further
     * restricts SQ and HQ. Example: cap SQ, no internet, SQ and no-video both AVAILABLE on the
     * hub, all sizes known; the SQ and no-video rows are built, and HQ is skipped because the cap
     * is not HQ.
     */
    private List<QualityListItem> getQualityListItems() {
        ArrayList<QualityListItem> listItems = new ArrayList<QualityListItem>();

        LanguageHandler languageHandler = LanguageHandler.getInstance(getActivity());

        // SQ is allowed with no cap, an SQ cap or an HQ cap.
        if (sizeStandard != null && (maxQuality == null || maxQuality == Course.CourseQuality.SQ
                || maxQuality == Course.CourseQuality.HQ)
                && (networkState == NetworkUtils.NetworkState.INTERNET
                    || sqHubAvailability == SSIHubCourse.HubAvailability.AVAILABLE)) {
            QualityListItem listItem = new QualityListItem();
            listItem.setTitle(languageHandler.getStringForKey("course_download_alert_size_sq"));
            listItem.setSize(sizeStandard);
            listItem.setQuality(Course.CourseQuality.SQ);
            // Hub availability is recorded independently of internet, so it stays false even when
            // internet alone made the row eligible.
            listItem.setHubAvailability(sqHubAvailability == SSIHubCourse.HubAvailability.AVAILABLE);
            listItem.setInternetAvailability(networkState == NetworkUtils.NetworkState.INTERNET);
            listItems.add(listItem);
        }

        // The no-video row ignores maxQuality, so it is offered under any cap.
        if (sizeNoVideos != null
                && (networkState == NetworkUtils.NetworkState.INTERNET
                    || noHubAvailability == SSIHubCourse.HubAvailability.AVAILABLE)) {
            QualityListItem listItem = new QualityListItem();
            listItem.setTitle(languageHandler.getStringForKey("course_download_alert_size_noVid"));
            listItem.setSize(sizeNoVideos);
            listItem.setQuality(Course.CourseQuality.NO);
            listItem.setHubAvailability(noHubAvailability == SSIHubCourse.HubAvailability.AVAILABLE);
            listItem.setInternetAvailability(networkState == NetworkUtils.NetworkState.INTERNET);
            listItems.add(listItem);
        }

        // HQ is allowed only with no cap or an HQ cap.
        if (sizeHQVideos != null
                && (maxQuality == null || maxQuality == Course.CourseQuality.HQ)
                && (networkState == NetworkUtils.NetworkState.INTERNET
                    || hqHubAvailability == SSIHubCourse.HubAvailability.AVAILABLE)) {
            QualityListItem listItem = new QualityListItem();
            listItem.setTitle(languageHandler.getStringForKey("course_download_alert_size_hq"));
            listItem.setSize(sizeHQVideos);
            listItem.setQuality(Course.CourseQuality.HQ);
            listItem.setHubAvailability(hqHubAvailability == SSIHubCourse.HubAvailability.AVAILABLE);
            listItem.setInternetAvailability(networkState == NetworkUtils.NetworkState.INTERNET);
            listItems.add(listItem);
        }

        return listItems;
    }

    /**
     * Sets only a title; no quality or size is given.
     */
    private QualityListItem getCancelItem() {

        LanguageHandler languageHandler = LanguageHandler.getInstance(getActivity());

        QualityListItem cancelItem = new QualityListItem();
        cancelItem.setTitle(languageHandler.getStringForKey("ALERT_CANCEL"));

        return cancelItem;
    }

    /**
     * Receives the chosen DownloadTaskQuality. This fragment never calls it directly; it only
     * passes it to the adapter.
     */
    public interface QualitySelectionDialogListener {
        void onQualityDialogClick(CoursesFragment.DownloadTaskQuality downloadTaskQuality);
    }
}
