/*
 * Checks the tables screen of the main activity in three ways. It syncs tables from the server,
 * with a progress dialog and a confirmation on a second sync. It lists tables already in the
 * database. It opens a table in the viewer, whose WebView gets one image tag for each stored page.
 * Tests that need stored data write it through `TableDataSource` before `launch`, then reach the
 * list through the side-menu entry.
 */
package com.pelrodor.pelrodor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.activity.TableViewerActivity;
import com.pelrodor.pelrodor.db.TableDataSource;
import com.pelrodor.pelrodor.model.Table;
import com.pelrodor.pelrodor.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TablesTest extends AppTest {

    private static ListView openTables(MainActivity activity) {
        openEntry(activity, "menu_tables");
        // The list id can only be found once the menu entry has put the tables screen on display.
        return (ListView) activity.findViewById(R.id.tab_lv_all_tables);
    }

    private static ArrayList<String> names(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        // Names are read from the adapter rather than from row views, so the rows need not be laid
        // out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Table) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void waitForProgressToEnd() {
        // Precondition: the click must have opened a `ProgressDialog` as the latest dialog.
        // `waitFor` then polls until that dialog stops showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /** A table a former download left: file id 7 with two pages. */
    private static void storeTable() {
        // The row is written before `launch` so the activity finds it when it first loads the
        // list.
        TableDataSource tds = new TableDataSource(RuntimeEnvironment.getApplication());
        tds.open();
        // A page count of 2 with two page URLs is what `aTableOpensWithItsPages` relies on: image
        // tags for pages 1 and 2 and none for page 3.
        tds.createTable(new Table(null, new Date(), new Date(), 7L, "Old air table", "air", 2, "portrait",
                "metric", "Kept from last year.", 1, true, new Date(1400000000000L),
                new ArrayList<>(Arrays.asList("http://127.0.0.1/7-1.png", "http://127.0.0.1/7-2.png"))));
        tds.close();
    }

    @Test
    public void downloadStartsAtOnceThenAsksWhenTablesAreStored() {
        MainActivity activity = launch();
        ListView list = openTables(activity);
        activity.findViewById(R.id.tab_ib_sync_tables).performClick();
        // With no tables stored, the first sync starts at once without a confirmation dialog.
        waitForProgressToEnd();

        assertEquals("[Air dive table, Nitrox dive table]", names(list).toString());
        // The progress maximum is 2, the same as the number of tables listed afterwards.
        assertEquals(2, ((ProgressDialog) ShadowDialog.getLatestDialog()).getMax());
        for (String page : new String[]{"7-1.jpg", "7-2.jpg", "8-1.jpg"}) {
            assertTrue(page, new File(Util.getTablesFolder(activity), page).length() > 0);
        }
        // The first row's id is kept so the second sync can be shown to replace the rows, not keep
        // them.
        long firstId = ((Table) list.getAdapter().getItem(0)).getId();

        activity.findViewById(R.id.tab_ib_sync_tables).performClick();
        // Running the looper lets the confirmation dialog appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Now that tables are stored, the latest alert must be the confirmation and not a progress
        // dialog that started straight away.
        assertFalse(confirm instanceof ProgressDialog);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForProgressToEnd();

        assertEquals("[Air dive table, Nitrox dive table]", names(list).toString());
        // Same names but a new id for the first row means the rows were deleted and created again.
        assertFalse(firstId == ((Table) list.getAdapter().getItem(0)).getId());
    }

    @Test
    public void storedTablesAreListed() {
        storeTable();
        MainActivity activity = launch();
        ListView list = openTables(activity);

        assertEquals(1, list.getAdapter().getCount());
        // A `null` convertView makes the adapter inflate and bind a fresh row.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Old air table", ((TextView) row.findViewById(R.id.tv_main)).getText().toString());
        assertEquals("Kept from last year.", ((TextView) row.findViewById(R.id.tv_sub)).getText().toString());
    }

    @Test
    public void aTableOpensWithItsPages() {
        storeTable();
        MainActivity activity = launch();
        ListView list = openTables(activity);

        // Clicks position 0 with the adapter's own item id, so the list's item-click listener gets
        // the same values a real tap would give.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TableViewerActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the viewer is built from it by hand.
        TableViewerActivity viewer = Robolectric.buildActivity(TableViewerActivity.class, intent).setup().get();

        // The viewer hands its HTML to `loadDataWithBaseURL`, and the shadow keeps the data from
        // the last call.
        String html = shadowOf((WebView) viewer.findViewById(R.id.wv_tables)).getLastLoadDataWithBaseURL().data;
        File folder = Util.getTablesFolder(viewer);
        assertTrue(html, html.contains("<img src='file://" + new File(folder, "7-1.jpg").getAbsolutePath() + "'/>"));
        assertTrue(html, html.contains("<img src='file://" + new File(folder, "7-2.jpg").getAbsolutePath() + "'/>"));
        assertFalse(html, html.contains("7-3.jpg"));
    }
}
