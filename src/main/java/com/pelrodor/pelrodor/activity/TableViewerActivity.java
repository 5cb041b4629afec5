/*
 * Shows the stored page images of one table in a zoomable WebView. The table id arrives as a long
 * intent extra, and when it is absent nothing is loaded and the view stays blank. The table is
 * read through a data source that is opened and closed around the single lookup. An HTML page is
 * then built with one full-width image per page file from the tables folder.
 */
package com.pelrodor.pelrodor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.webkit.WebView;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.db.TableDataSource;
import com.pelrodor.pelrodor.model.Table;
import com.pelrodor.pelrodor.util.Util;

import java.io.File;

public class TableViewerActivity extends Activity {
    private final String TAG = getClass().getSimpleName();
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_table_viewer);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // -1 is both the default for a missing extra and the "no table" marker checked below.
        Long table_id = getIntent().getLongExtra("table_id",-1);

        Table table = null;

        if(table_id != -1){
            TableDataSource tds = new TableDataSource(this);
            tds.open();
            table = tds.getTableById(table_id);
            tds.close();
        }

        if (table != null){

            mWebView = (WebView) findViewById(R.id.wv_tables);
            // Pinch zoom is enabled while the on-screen zoom buttons are hidden.
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDisplayZoomControls(false);


            String data = "";
            // Only the count of image URLs is used: pages are read from local files named
            // fileId-i.jpg with i starting at 1, so three URLs and file id 7 give 7-1.jpg, 7-2.jpg
            // and 7-3.jpg.
            for (int i = 1; i <= table.getImageURLs().size() ; i++) {
                File imageFile = new File(Util.getTablesFolder(this), table.getFileId() + "-" + i + ".jpg" );
                data += "<img src='file://" + imageFile.getAbsolutePath().toString() + "'/><br>";
            }

            String dataPrefix = "<html><head><style type='text/css'>" +
                    "body{margin:auto auto;text-align:center;} " +
                    "img{width:100%;}" +
                    "</style></head><body>";

            String dataSuffix = "</body></html>";

            mWebView.loadDataWithBaseURL("", dataPrefix+data+dataSuffix, "text/html", "UTF-8", null);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {
            // Unlike the shop screen, Up navigates to the parent activity declared for this one,
            // within the same task.
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the action bar.
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
