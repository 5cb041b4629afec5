/*
 * Shows a list of videos, held as Gson JSON objects, in a RecyclerView and tracks playback and
 * local download state for each row. Each entry's url maps to a file under the external storage
 * directory, in a folder named after the app. Download flags are written back into the entries as
 * strings, and onBindViewHolder reads them again on each bind. Tapping a row first checks login,
 * then either plays the local copy or opens a dialog to stream, download or stop. One adapter-wide
 * flag plus the last started loader allow only one download at a time. The per-position update
 * methods change entries without notifying, so the caller must refresh the row.
 */
package com.pelrodor.pelrodor.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.activity.VideoActivity;
import com.pelrodor.pelrodor.activity.VrActivity;
import com.pelrodor.pelrodor.fragments.VideosFragment;
import com.pelrodor.pelrodor.util.JsonLoader;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;
import com.pelrodor.pelrodor.util.VideoLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.util.Locale;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

    /**
     * Log tag taken from the class name.
     */
    private final String TAG = VideoListAdapter.class.getSimpleName();
    /**
     * Holds the array given to the most recent doesFileExist call, or null when that call passed
     * none.
     */
    public JsonArray tempJsonArray;
    // json identifiers
    private static String IDENTIFIER_TITLE = "title";
    /**
     * Keys from here through url are read from the entries the fragment supplies; the intent extra
     * key names the String array handed to the player activities.
     */
    private static String IDENTIFIER_DESCRIPTION = "description";
    private static String IDENTIFIER_TEASER = "teaser";
    private static String IDENTIFIER_DURATION = "duration";
    private static String IDENTIFIER_VIDEO_TYPE = "type";
    private static String IDENTIFIER_CREDIT_URL = "credit_url";
    private static String IDENTIFIER_CREDIT = "credit";
    private static String IDENTIFIER_THUMBNAIL = "thumbnail";
    private static String IDENTIFIER_URL = "url";
    private static String IDENTIFIER_INTENT_EXTRA = "video_info";
    /**
     * This key and the next three are written into the entries by this adapter. isDownloaded and
     * isDownloading hold "true" or "false" as text, status holds a localized label and progress
     * holds a number as text.
     */
    private static String IDENTIFIER_DOWNLOAD = "isDownloaded";
    private static String IDENTIFIER_IS_DOWNLOADING = "isDownloading";
    private static String IDENTIFIER_DOWNLOAD_STATUS = "status";
    private static String IDENTIFIER_DOWNLOAD_PROGRESS = "progress";
    /**
     * Size of the video in bytes; onBindViewHolder converts it to megabytes for the download
     * option.
     */
    private static String IDENTIFIER_FILE_SIZE = "bytes";
    /**
     * Adapter-wide guard that allows one download at a time. It is set when a download starts and
     * cleared on stop, or whenever updateDownloadProgressState gets a value other than "true".
     */
    public boolean runningDownload;
    /**
     * The loader most recently started by startDownloadVideo. It is kept so the stop option
     * cancels that task and not the one built by a later bind.
     */
    private VideoLoader runningLoader;
    private VideosFragment videosFragment;
    private Activity activity;
    private LanguageHandler languageHandler;
    /**
     * Backing list; every position argument and getItemCount refer to it.
     */
    public JsonArray jsonArray;

    /**
     * The fragment must already be attached, because its activity is read once here and reused for
     * dialogs, permission checks and storage paths. Download flags are computed from local files
     * before the first bind.
     */
    public VideoListAdapter(VideosFragment videosFragment, JsonArray jsonArray) {
        this.jsonArray = jsonArray;
        this.videosFragment = videosFragment;
        this.activity = videosFragment.getActivity();
        this.languageHandler = LanguageHandler.getInstance(activity);
        this.runningDownload = false;
        updateDownloadStatus();
    }

    /**
     * Replaces the list with a fresh array holding the given elements. It then recomputes download
     * flags from disk and redraws all rows.
     */
    public void updateJsonArray(JsonArray updatedArray) {
        Log.v(TAG, "updateJsonArray");
        jsonArray = new JsonArray();
        jsonArray.addAll(updatedArray);
        updateDownloadStatus();
        notifyDataSetChanged();
    }

    /**
     * check if videos were downloaded based on local files. if this is the case, set 'downloaded' to true
     */
    public void updateDownloadStatus() {
        Log.v(TAG, "updateDownloadStatus");
        // Null elements are skipped; every other element must be a JSON object or getAsJsonObject
        // throws. When the file is missing only isDownloaded is reset, so any earlier status text
        // stays in the entry. Without storage permission doesFileExist returns false and asks for
        // permission, so every entry is marked not downloaded.
        for (final JsonElement elem : jsonArray) {
            if (!elem.isJsonNull()) {
                String url = JsonLoader.getMemberValue(elem, IDENTIFIER_URL);
                if (doesFileExist(url, jsonArray)) { // File exists
                    Log.v(TAG, "File exists");
                    elem.getAsJsonObject().addProperty(IDENTIFIER_DOWNLOAD, "true");
                    elem.getAsJsonObject().addProperty(IDENTIFIER_DOWNLOAD_STATUS, languageHandler.getStringForKey("video_cell_downloaded"));
                } else { // file does NOT exist
                    Log.v(TAG, "File does NOT exist");
                    elem.getAsJsonObject().addProperty(IDENTIFIER_DOWNLOAD, "false");
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * update progress of current JsonElement at given position of the video list
     *
     * @param pos      position of list cell
     * @param progress current download progress of the video
     */
    public void updateProgress(int pos, int progress) {
        // Stores progress as text under "progress". Nothing here redraws the row, and pos must lie
        // within jsonArray or get throws.
        JsonElement jsonElement = jsonArray.get(pos);
        jsonElement.getAsJsonObject().addProperty(IDENTIFIER_DOWNLOAD_PROGRESS, String.valueOf(progress));
    }

    /**
     * set current text underneath video cell
     *
     * @param pos    position of cell in the videoList
     * @param status value of video download status
     */
    public void updateStatusText(int pos, String status) {
        // Writes the label that onBindViewHolder shows in statusText the next time this position
        // is bound.
        JsonElement jsonElement = jsonArray.get(pos);
        jsonElement.getAsJsonObject().addProperty(IDENTIFIER_DOWNLOAD_STATUS, status);
    }

    /**
     * update downloaded state of a cell
     *
     * @param pos   position of cell of interest
     * @param value String value (should be true or false)
     */
    public void updateDownloadProcessState(int pos, String value) {
        // onBindViewHolder compares this value with "true" exactly, so any other text counts as
        // not downloaded.
        JsonElement elem = jsonArray.get(pos);
        elem.getAsJsonObject().addProperty(IDENTIFIER_DOWNLOAD, value);
    }

    /**
     * Sets the per-entry isDownloading flag, which decides the dialog a tap opens, and mirrors it
     * into the shared runningDownload guard. Because the guard is adapter-wide, passing anything
     * but "true" for any position frees it for a new download, e.g. "false" or "TRUE".
     */
    public void updateDownloadProgressState(int pos, String value) {
        if (value.equals("true")) {
            runningDownload = true;
        }
        else {
            runningDownload = false;
        }
        JsonElement jsonElement = jsonArray.get(pos);
        jsonElement.getAsJsonObject().addProperty(IDENTIFIER_IS_DOWNLOADING, value);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates one row and looks up its views once, so binding only sets values.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_playlist, parent, false);
        RelativeLayout btn = (RelativeLayout) root.findViewById(R.id.rel_item_button);
        ImageView play = (ImageView) root.findViewById(R.id.iv_playlist_play);
        ImageView thumbnail = (ImageView) root.findViewById(R.id.iv_playlist_thumbnail);
        ImageView type = (ImageView) root.findViewById(R.id.iv_playlist_item_videotype);
        TextView title = (TextView) root.findViewById(R.id.tv_playlist_item_title);
        TextView description = (TextView) root.findViewById(R.id.tv_playlist_item_teasertext);
        TextView duration = (TextView) root.findViewById(R.id.tv_playlist_item_duration);
        TextView statusText = (TextView) root.findViewById(R.id.tv_playlist_item_download);
        ViewHolder vh = new ViewHolder(root, btn, play, thumbnail, type, title, description, duration, statusText);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Each entry needs title, url, isDownloaded, description, duration, status, isDownloading,
        // thumbnail, bytes and type. isDownloaded is set by updateDownloadStatus, while bytes and
        // duration must hold numeric text for parseDouble.
        JsonObject jsonObject = jsonArray.get(position).getAsJsonObject();
        final String title = JsonLoader.getMemberValue(jsonObject, IDENTIFIER_TITLE);
        final String url = JsonLoader.getMemberValue(jsonObject, IDENTIFIER_URL);
        final String isDownloaded = JsonLoader.getMemberValue(jsonObject, IDENTIFIER_DOWNLOAD);
        String description = JsonLoader.getMemberValue(jsonObject, IDENTIFIER_DESCRIPTION);
        String duration = JsonLoader.getMemberValue(jsonObject, IDENTIFIER_DURATION);
        String status = JsonLoader.getMemberValue(jsonObject, IDENTIFIER_DOWNLOAD_STATUS);
        final String isDownloading = JsonLoader.getMemberValue(jsonObject, IDENTIFIER_IS_DOWNLOADING);
        String thumbnailUrl = JsonLoader.getMemberValue(jsonObject, IDENTIFIER_THUMBNAIL);
        final String sizeRaw = JsonLoader.getMemberValue(jsonObject, IDENTIFIER_FILE_SIZE);
        // Converts bytes to megabytes by dividing by 1024 * 1024: 52428800 bytes gives 50.0,
        // formatted as "50.00" for the download option. The format uses the default locale, so the
        // decimal separator may be a comma.
        final double sizeDouble = Double.parseDouble(sizeRaw) / (1024 * 1024);
        final String sizeResult = String.format("%.2f", sizeDouble);

        // A new loader is made on every bind. The start option below runs this instance, and stop
        // cancels the loader that was actually started.
        final VideoLoader videoLoader = new VideoLoader(activity, this, position);

        if (isDownloaded.equals("true")) {
            updateStatusText(position, languageHandler.getStringForKey("video_cell_downloaded"));
        }

        // Shows the status read above; for a downloaded entry that is the label set by
        // updateDownloadStatus.
        holder.statusText.setText(status);
        holder.statusText.setVisibility(View.VISIBLE);

        // Loads the thumbnail from thumbnailUrl into the row asynchronously, with no placeholder
        // or error image; the callback logs the outcome and keeps the returned view.
        Ion.with(holder.thumbnail)
                .placeholder(null)
                .error(null)
                .load(thumbnailUrl)
                .setCallback(new FutureCallback<ImageView>() {
                    @Override
                    public void onCompleted(Exception e, ImageView result) {
                        if (result == null) {
                            Log.d(TAG, "Image loading failed");
                        } else {
                            Log.d(TAG, "Image loading was successful");
                            holder.thumbnail = result;
                        }
                    }
                });
        holder.title.setText(title);
        holder.description.setText(description);
        // getFormattedDuration turns seconds into mm:ss, and " min" is appended after it.
        duration = getFormattedDuration(duration) + " min";
        holder.duration.setText(duration);

        String videoType = JsonLoader.getMemberValue(jsonObject, IDENTIFIER_VIDEO_TYPE);

        // Only "video" and "video360" set an icon; for any other type a recycled row keeps the
        // icon from its previous bind.
        switch (videoType) {
            case "video": {
                holder.type.setImageResource(R.drawable.ic_shape);
                break;
            }
            case "video360": {
                holder.type.setImageResource(R.drawable.ic_cardboard);
            }
        }

        // Option order in these arrays matches the which index in the dialog listeners below: 0
        // plays, 1 acts on the download, 2 closes the dialog.
        final String downloadDialogItems[] = {
                languageHandler.getStringForKey("video_playback_alert_stream"),
                languageHandler.getStringForKey("video_playback_alert_download") + " (" + sizeResult + " MB)",
                languageHandler.getStringForKey("video_playback_alert_cancel")
        };

        final String deleteDialogItems[] = {
                languageHandler.getStringForKey("video_playback_alert_stream"),
                languageHandler.getStringForKey("generic_alert_delete"),
                languageHandler.getStringForKey("video_playback_alert_cancel")
        };

        final String stopDialogItems[] = {
                languageHandler.getStringForKey("video_playback_alert_stream"),
                languageHandler.getStringForKey("courses_stop_dialog_title"),
                languageHandler.getStringForKey("video_playback_alert_cancel")
        };

        // The listener captures isDownloading, url and position from this bind. After download
        // state changes, the row must be rebound for a tap to open the matching dialog.
        holder.btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Log.v(TAG, "onClick at item " + position + " - " + title);
                // Playback and download both need a logged-in user; otherwise the fragment's login
                // helper shows the login screen.
                if (Util.isLoggedIn(activity)) {

                    if (isDownloading.equals("true")) {
                        // open dialog with options: playback, stop, cancel
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
                        builder.setTitle(languageHandler.getStringForKey("video_playback_alert_title"))
                                .setItems(stopDialogItems, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                startVideoActivity(position);
                                                break;
                                            case 1: // stop download
                                                // The flag is cleared first so a new download can
                                                // start right away. The loader cancelled is the one
                                                // that was started. getFileFromPath gives
                                                // null while permission is missing.
                                                runningDownload = false;
                                                if (runningLoader != null) {
                                                    runningLoader.cancel(true);
                                                    runningLoader = null;
                                                }
                                                VideoLoader.deleteRecursive(getFileFromPath(url),null,VideoListAdapter.this,position);
                                                break;
                                            case 2: // cancel dialog
                                                dialog.cancel();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                        builder.create().show();
                    } else { // no video download running
                        // A local copy plays at once with no dialog. doesFileExist returns false
                        // while storage permission is missing, in which case the download dialog
                        // opens while permission is requested.
                        if (doesFileExist(url,null)) {
                            startVideoActivity(position);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
                            builder.setTitle(languageHandler.getStringForKey("video_playback_alert_title"))
                                    .setItems(downloadDialogItems, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0:
                                                    startVideoActivity(position);
                                                    break;
                                                case 1: // download video
                                                    // A second download is refused with a toast while
                                                    // runningDownload is set, whether the running one
                                                    // belongs to this row or another.
                                                    if (runningDownload) {
                                                        Toast.makeText(
                                                                activity,
                                                                languageHandler.getStringForKey("download_wait_other_course"),
                                                                Toast.LENGTH_SHORT
                                                        ).show();
                                                    }
                                                    else {
                                                        // The order matters. First the status text is shown.
                                                        // Then the entry is marked as downloading, so the
                                                        // next bind offers the stop dialog. Only then is the
                                                        // loader built for this bind started with the
                                                        // entry's url.
                                                        showDownloadInfo(holder);
                                                        runningDownload = true;
                                                        updateDownloadProgressState(position,"true");
                                                        startDownloadVideo(videoLoader, position);
                                                    }
                                                    break;
                                                case 2: // cancel dialog
                                                    dialog.cancel();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                            builder.create().show();
                        }
                    }
                } else {
                    videosFragment.loginHelper.showLoginFragment();
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the item id, so ids follow position rather than the video.
        return position;
    }

    @Override
    public int getItemCount() {
        return jsonArray.size();
    }

    /**
     * Splits whole seconds into minutes and seconds: "125" gives min 2 and sec 5, so "02:05". A
     * fraction such as 125.7 leaves sec 5.7, and the int cast drops it to 5. Values of 100 minutes
     * or more print three minute digits.
     */
    private String getFormattedDuration(String input) {
        double duration = Double.parseDouble(input);
        double min = Math.floor(duration / 60);
        double sec = duration - (min * 60);
        String formattedDuration = String.format(Locale.getDefault(), "%02d:%02d", (int) min, (int) sec);
        return formattedDuration;
    }

    /**
     * @param url url of video
     * @return absolute path string of video if permission was given and an empty string otherwise
     */
    public String getFilePath(final String url) {
        // Without WRITE_EXTERNAL_STORAGE this requests the permission and returns the empty string
        // right away, since the answer to the request arrives later.
        String returnPath = "";
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) { // permission not granted
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    25334
            );
        } else { // Permission has already been granted
            // Only the last name segment of the url is kept: a url ending in "/clip.mp4" maps to
            // the external storage directory, then the app name folder, then clip.mp4.
            File videoFile = new File(url);
            String fileName = videoFile.getName();
            String fPath = activity.getString(R.string.app_name);
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + fPath + "/" + fileName);
            returnPath = dir.getAbsolutePath();
        }
        return returnPath;
    }

    /**
     * @param url url of video
     * @return local file of video if permission was given and null otherwise
     */
    public File getFileFromPath(final String url) {
        // Uses the same permission check and path rule as getFilePath, but returns the File
        // itself, or null when permission is missing.
        File returnPath = null;
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) { // permission not granted
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    25334
            );
        } else { // Permission has already been granted
            File videoFile = new File(url);
            String fileName = videoFile.getName();
            String fPath = activity.getString(R.string.app_name);
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + fPath + "/" + fileName);
            returnPath = dir;
        }
        return returnPath;
    }

    /**
     * Reads the playback fields from the entry at position. It prefers the local file when one
     * exists and falls back to streaming the url.
     */
    private void startVideoActivity(final int position) {
        String url = JsonLoader.getMemberValue(jsonArray.get(position), IDENTIFIER_URL);
        String title = JsonLoader.getMemberValue(jsonArray.get(position), IDENTIFIER_TITLE);
        String description = JsonLoader.getMemberValue(jsonArray.get(position), IDENTIFIER_DESCRIPTION);
        String videoType = JsonLoader.getMemberValue(jsonArray.get(position), IDENTIFIER_VIDEO_TYPE);
        String credit = JsonLoader.getMemberValue(jsonArray.get(position), IDENTIFIER_CREDIT);
        String creditUrl = JsonLoader.getMemberValue(jsonArray.get(position), IDENTIFIER_CREDIT_URL);
        String download = JsonLoader.getMemberValue(jsonArray.get(position), IDENTIFIER_DOWNLOAD);

        // With permission missing, path is empty and doesFileExist below returns false, so the
        // remote url is used.
        String path = getFilePath(url);
        Log.v(TAG,path);

        Uri uri;
        String isLocal;

        if (doesFileExist(path,jsonArray)) {
            uri = Uri.parse(path);
            isLocal = "true";
        } else {
            uri = Uri.parse(url);
            isLocal = "false";
        }

        // Passed as one extra in this fixed order: title, description, type, credit, credit url,
        // local path, download flag, and whether the uri is local. Any reader must use the same
        // order.
        String[] extra = {title, description, videoType, credit, creditUrl, path, download, isLocal};

        // Only "video360" opens VrActivity; every other type, including "video", plays in
        // VideoActivity.
        if (videoType.equals("video360")) {
            Intent intent360 = new Intent(activity, VrActivity.class);
            intent360.setData(uri);
            intent360.putExtra(IDENTIFIER_INTENT_EXTRA, extra);
            Log.v(TAG, "start activity for 360 video");
            activity.startActivity(intent360);
        } else {
            Intent intent = new Intent(activity, VideoActivity.class);
            intent.setData(uri);
            intent.putExtra(IDENTIFIER_INTENT_EXTRA, extra);
            Log.v(TAG, "start activity for normal video");
            activity.startActivity(intent);
        }
    }

    /**
     * @param url url of video
     * @return boolean whether file/video exists
     */
    public boolean doesFileExist(final String url, @Nullable final JsonArray jsonArray) {
        Log.v(TAG, "doesFileExist");
        // Records the array argument, or null, in tempJsonArray before checking.
        if (jsonArray == null) {
            tempJsonArray = null;
        } else {
            tempJsonArray = jsonArray;
        }
        boolean fileExists = false;
        // Without permission the method returns false and asks for it. It uses request code 25335
        // when an array was passed and 25334 otherwise, so the two kinds of call give different
        // codes in the permission result.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) { // permission not granted
            if (jsonArray != null) {
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        25335
                );
            }
            else {
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        25334
                );
            }
        } else { // Permission has already been granted
            // Follows the same path rule as getFilePath: only the file name of url is used, under
            // the app-named folder on external storage.
            File videoFile = new File(url);
            String fileName = videoFile.getName();
            String fPath = activity.getString(R.string.app_name);
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + fPath + "/" + fileName);
            if (dir.exists()) {
                Log.v(TAG, "doesFileExist: YES - " + dir.getName());
                fileExists = true;
            } else {
                Log.v(TAG, "doesFileExist: NO - " + dir.getName());
            }
        }
        return fileExists;
    }

    private void showDownloadInfo(final ViewHolder holder) {
        // Makes the row's status line visible so the download label can be seen while a download
        // runs.
        holder.statusText.setVisibility(View.VISIBLE);
    }

    private void hideDownloadInfo(final ViewHolder holder) {
        // Hides the row's status line while keeping its space in the layout.
        holder.statusText.setVisibility(View.INVISIBLE);
    }

    private void startDownloadVideo(VideoLoader task, int pos) {
        // Records the task as runningLoader before executing it, so the stop option can cancel it.
        // The url is read again from the entry at pos.
        this.runningDownload = true;
        this.runningLoader = task;
        String videoUrl = JsonLoader.getMemberValue(jsonArray.get(pos),IDENTIFIER_URL);
        task.execute(videoUrl);
    }

    /**
     * Holds a row's views, found once in onCreateViewHolder. The click listener is set on btn, and
     * statusText shows the download label.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout btn;
        ImageView play;
        ImageView thumbnail;
        ImageView type;
        TextView title;
        TextView duration;
        TextView description;
        TextView statusText;

        ViewHolder(View itemView, RelativeLayout r, ImageView iplay, ImageView ithumb, ImageView itype, TextView setTitle, TextView settext, TextView setduration, TextView tvDownload) {
            super(itemView);
            btn = r;
            play = iplay;
            thumbnail = ithumb;
            type = itype;
            title = setTitle;
            description = settext;
            duration = setduration;
            statusText = tvDownload;
        }
    }
}
