/*
 * Binds each course to a grid cell. The decoded image is dimmed by status, the title is shown, and
 * a state line shows either the download label with a progress bar, an update notice for outdated
 * courses, or the course language. Click, long click and the stop button each report the cell's
 * position to the CourseClickHandler. The course list is held by reference, so those positions
 * index the caller's list.
 */
package com.pelrodor.pelrodor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.model.Course;
import com.pelrodor.pelrodor.model.Course.CourseStatus;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

import java.util.List;

/**
 * Grid cells of the courses screen: image, title, state and download progress. The list is the
 * caller's own, so positions handed to the CourseClickHandler index that list.
 */
public class CoursesAdapter extends BaseAdapter {
    private final String TAG = getClass().getSimpleName();

    /**
     * Interface to be implemented so that this Adapter can report clicks on a course cell
     */
    public interface CourseClickHandler {
        /**
         * The position is an index into the list passed to the constructor.
         */
        void courseClicked(int position);
        void longClicked(int position);
        /**
         * This is reachable only while a course is downloading, because the stop button is hidden
         * otherwise.
         */
        void stopClicked(int position);
    }

    private Context mContext;
    private CourseClickHandler mClickHandler;
    private List<Course> mCourses;
    private LayoutInflater mInflater;

    public CoursesAdapter(Context context, CourseClickHandler clickHandler, List<Course> courses) {
        mContext = context;
        mClickHandler = clickHandler;
        // The list is kept by reference, so changes the caller makes show on the next
        // notifyDataSetChanged.
        mCourses = courses;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mCourses.size();
    }

    @Override
    public Course getItem(int position) {
        return mCourses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CourseHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_item_course, parent, false);
            holder = new CourseHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CourseHolder) convertView.getTag();
        }

        Course course = getItem(position);
        LanguageHandler languageHandler = LanguageHandler.getInstance(mContext);

        // A course without an image sets a null bitmap, which clears the picture a recycled cell
        // showed for its previous course.
        Bitmap image = null;
        if (course.getCourseImage() != null) {
            image = Util.getBitmap(course.getCourseImage().getImage());
        }
        holder.image.setImageBitmap(image);
        holder.title.setText(course.getTitle());

        CourseStatus status = course.getStatus();
        // Courses that are not installed are dimmed; locked ones the most.
        if (status == CourseStatus.LOCKED) {
            holder.image.setAlpha(0.3f);
        } else if (status == CourseStatus.AVAILABLE) {
            holder.image.setAlpha(0.6f);
        } else {
            holder.image.setAlpha(1f);
        }

        // Downloading and installing share one label; the stop button below is shown only while
        // downloading.
        if (course.isDownloading() || course.isInstalling()) {
            holder.state.setText(languageHandler.getStringForKey("COURSE_DOWNLOADING"));
            holder.progress.setVisibility(View.VISIBLE);
            // Installing has no percentage, so the bar runs indeterminate then.
            holder.progress.setIndeterminate(course.isInstalling());
            // getDownloadProgress must not return null here. intValue drops any fraction, so 42.9
            // is shown as 42.
            holder.progress.setProgress(course.getDownloadProgress().intValue());
        } else {
            // The update notice replaces the language only when nothing is downloading or
            // installing.
            if (status == CourseStatus.OUTDATED) {
                holder.state.setText(languageHandler.getStringForKey("ALERT_UPDATE_TITLE"));
            } else {
                holder.state.setText(course.getLangFull());
            }
            holder.progress.setVisibility(View.GONE);
        }
        holder.stop.setVisibility(course.isDownloading() ? View.VISIBLE : View.GONE);

        // Listeners are set on every bind, so a recycled cell reports its current position, not
        // the one it had before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickHandler.courseClicked(position);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mClickHandler.longClicked(position);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        holder.stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickHandler.stopClicked(position);
            }
        });

        return convertView;
    }

    private class CourseHolder {
        ImageView image;
        TextView title;
        TextView state;
        ProgressBar progress;
        ImageButton stop;

        public CourseHolder(View item) {
            image = (ImageView) item.findViewById(R.id.grid_item_course_image);
            title = (TextView) item.findViewById(R.id.grid_item_course_title);
            state = (TextView) item.findViewById(R.id.grid_item_course_state);
            progress = (ProgressBar) item.findViewById(R.id.grid_item_course_progress);
            stop = (ImageButton) item.findViewById(R.id.grid_item_course_stop);
        }
    }

}
