/*
 * Shows one installed course in a WebView and handles navigation, access rules, bookmarks and
 * reading progress. onCreate loads the Course row by the "course_id" extra. startCourse then
 * builds an SSITree from the course folder's pagetree.json, reads the user's permission, fills the
 * filtered menu and bookmark lists, and opens the last local reading position. Each page load goes
 * through loadLeaf, which checks access, saves progress locally or remotely and updates the
 * bookmark ribbon. Remote replies come back through processJSONResponse; a newer remote position
 * is offered in a dialog whose answer arrives in onMoveToPosition. Page JavaScript talks back
 * through the "app" interface, and fullscreen web content is handled by the inner chrome client.
 */
package com.pelrodor.pelrodor.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.adapter.CourseMenuAdapter;
import com.pelrodor.pelrodor.db.BookmarkDataSource;
import com.pelrodor.pelrodor.db.CourseDataSource;
import com.pelrodor.pelrodor.db.CourseProgressDataSource;
import com.pelrodor.pelrodor.db.LastReadingPositionDataSource;
import com.pelrodor.pelrodor.db.QuizDataSource;
import com.pelrodor.pelrodor.db.UserCoursePermissionDataSource;
import com.pelrodor.pelrodor.fragments.MovePositionConfirmDialogFragment;
import com.pelrodor.pelrodor.handler.json.BookmarkHandler;
import com.pelrodor.pelrodor.handler.json.CourseProgressHandler;
import com.pelrodor.pelrodor.handler.json.QuizHandler;
import com.pelrodor.pelrodor.model.Bookmark;
import com.pelrodor.pelrodor.model.Course;
import com.pelrodor.pelrodor.model.CourseProgress;
import com.pelrodor.pelrodor.model.ListItem;
import com.pelrodor.pelrodor.model.ListSectionItem;
import com.pelrodor.pelrodor.model.MenuEntry;
import com.pelrodor.pelrodor.model.Quiz;
import com.pelrodor.pelrodor.model.SSILeaf;
import com.pelrodor.pelrodor.model.SSINode;
import com.pelrodor.pelrodor.model.SSITree;
import com.pelrodor.pelrodor.model.UserCoursePermission;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.tasks.JSONRequestTask;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.OnSwipeTouchListener;
import com.pelrodor.pelrodor.util.Util;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseViewerActivity extends Activity implements AdapterView.OnItemClickListener,
		JSONRequestTask.JSONResponse, BookmarkHandler.IBookmarkManager,
		MovePositionConfirmDialogFragment.MovePositionListener {

	public final String TAG = this.getClass().getSimpleName();
	/**
	 * Permission levels at or above this value make isInstructor true, which enables the
	 * instructor/student toggle.
	 */
	private static final Long INSTRUCTOR_ACL_MIN = (long) 100;
	/**
	 * Level used as currentACL while an instructor views the course in student mode;
	 * setupPermission also starts any user whose level is above it at this value.
	 */
	private static final Long INSTRUCTORS_TEMPORARY_STUDENT_ACL = (long) 20;
	// input
	private Course mCourse;
	/**
	 * Built by parseTreeStructure; menu, bookmarks and page loading all read it, so it must exist
	 * before any of them run.
	 */
	private SSITree mTree;
	private LanguageHandler mLanguageHandler;
	// initial progress
	private CourseProgress mInitialLocalReadingPosition;
	// other member variables
	private ArrayList<MenuEntry> mMenuEntries;
	/**
	 * Cached bookmarks for this course's pages; isPageBookmarked and deleteBookmark search this
	 * list, so they reflect the last reload rather than the database.
	 */
	private ArrayList<Bookmark> mBookmarkEntries;
	/**
	 * Stays null when the user is not logged in or has no stored row, and loadLeaf then denies
	 * every page.
	 */
	private UserCoursePermission mUserCoursePermission;
	// Flag used to know when the in-course menu on the right-hand should
	// display student or instructor content. Default is student mode.
	public enum InstructorStudentMode {
		/**
		 * SM is the default; toString turns each mode into the "im" or "sm" argument passed to the
		 * page's App.switchImSmView script.
		 */
		IM(0), SM(1);

		private int intValue;

		private InstructorStudentMode(int mode) {
			intValue = mode;
		}

		@Override
		public String toString() {
			// Maps on the raw value: 0 gives "im", 1 gives "sm", anything else an empty string.
			return (toRaw() == 0) ? "im"
					: (toRaw() == 1) ? "sm" : "";
		}

		public int toRaw() {
			return intValue;
		}
	}

	/**
	 * Sent to every page after it loads and changed only by the ACL toggle.
	 */
	private InstructorStudentMode mode = InstructorStudentMode.SM;
	// Base ACL to discriminate the content being shown on the navigation menu
	private Long currentACL;

	// Page id of the remote reading position to move to
	private Long mRemotePageId;

	/**
	 * Menu rows as shown, with a section header at index 0, so ListView positions index straight
	 * into this list; isSSILeafViewable also uses it to decide which pages may be opened.
	 */
	ArrayList<ListItem> menuListItems = new ArrayList<ListItem>();
	/**
	 * Bookmark rows as shown, with a section header at index 0 followed by the Bookmark entries.
	 */
	ArrayList<ListItem> bookmarkListItems = new ArrayList<ListItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_viewer);
		
		// init. language strings
		mLanguageHandler = LanguageHandler.getInstance(this);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// get course extra
		Intent intent = getIntent();
		// 0 is the default when the extra is absent, so a missing id and an id of 0 are both
		// treated as failure.
		Long courseId = intent.getLongExtra("course_id", (long) 0);
		if (courseId == 0) {
			// Stays empty if no language handler is available, so the toast still shows, just
			// without text.
			String openFailedString = "";
			if (mLanguageHandler != null) {
				openFailedString = mLanguageHandler
						.getStringForKey("courses_open_failed");
			}
			Toast.makeText(this, openFailedString, Toast.LENGTH_SHORT).show();
			// return is needed so nothing below runs on an activity that is finishing.
			finish();
			return;
		}

		// get course data source
		CourseDataSource cds = new CourseDataSource(this);
		// The data source is opened only for this single lookup and closed right after.
		cds.open();
		mCourse = cds.getCourseById(courseId);
		cds.close();

		if (mCourse == null) {
			String openFailedString = "";
			if (mLanguageHandler != null) {
				openFailedString = mLanguageHandler
						.getStringForKey("courses_open_failed");
			}
			Toast.makeText(this, openFailedString, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// init fields
		initFields();
		// init web client and interface
		initWebClient();
		// finally start course
		startCourse();

		// Swipe left moves to the next page and swipe right to the previous one; both pass a null
		// view, as the button handlers ignore it.
		mOnTouchListener = new OnSwipeTouchListener(this) {
			@Override
			public void onSwipeLeft() {
				goNext(null);
			}
			
			@Override
			public void onSwipeRight() {
				goBack(null);
			}
		};
	}

	private void initFields() {
		// All view references come from activity_course_viewer, so this must follow
		// setContentView.
		globalContainer = (RelativeLayout) this
				.findViewById(R.id.course_viewer_rl_global_container);
		mCourseACLContainer = (RelativeLayout) this
				.findViewById(R.id.course_viewer_rl_acl_container);
		bookmarkToggleButton = (ImageButton) this
				.findViewById(R.id.course_viewer_ib_bookmark_toggle);
		customViewContainer = (FrameLayout) this
				.findViewById(R.id.course_viewer_fl_fullscreen);
		menuContainer = (FrameLayout) this
				.findViewById(R.id.course_viewer_fl_menu_container);
		bookmarksContainer = (FrameLayout) this
				.findViewById(R.id.course_viewer_fl_bookmarks_container);
		webViewContainer = (LinearLayout) this
				.findViewById(R.id.course_viewer_ll_web_view_container);
		controlsContainer = (LinearLayout) this
				.findViewById(R.id.course_viewer_ll_controls_container);
		webView = (WebView) this.findViewById(R.id.course_viewer_wv_courseWebView);
		mMenu = (ListView) this.findViewById(R.id.course_viewer_lv_menu);
		aclButtonLabel = (TextView) this.findViewById(R.id.aclButtonLabel);
		aclToggleButton = (ToggleButton) this.findViewById(R.id.aclToggleButton);
		mBookmarks = (ListView) this
				.findViewById(R.id.course_viewer_lv_bookmarks);
	}
	
	private OnSwipeTouchListener mOnTouchListener;

	private void initWebClient() {
		// Client and chrome client are kept in fields so onPageFinished and hideCustomView can
		// reach them later.
		mWebViewClient = new myWebViewClient();
		webView.setWebViewClient(mWebViewClient);
		mWebChromeClient = new myWebChromeClient();
		webView.setWebChromeClient(mWebChromeClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setSaveFormData(true);
		// Exposes processJSCall to page scripts under the global name "app".
		webView.addJavascriptInterface(new WebViewJavaScriptInterface(this),
				"app");
		
		webView.setOnTouchListener(mOnTouchListener);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the swipe detector before normal dispatch, so swipes are seen even
		// over the WebView and menus; the return value still comes from the normal dispatch.
		mOnTouchListener.getGestureDetector().onTouchEvent(ev);    
	    return super.dispatchTouchEvent(ev);
	}

	/**
	 * Starts the course using all information stored on this class. If there's
	 * no internet and the reading progress of the course is stored locally it
	 * is loaded, otherwise the course's first page is loaded.
	 * */
	// TODO: Add internet check
	private void startCourse() {
		// The course lives in a subfolder of the shared courses folder named by the course's
		// installation folder name.
		String coursesFolder = Util.getCoursesFolder(this).getPath();
		String currentCourseFolder = coursesFolder + File.separator
				+ mCourse.getInstallationFolderName();

		File courseFolder = new File(currentCourseFolder);
		// Every step below depends on the one before: the menu needs the tree, setupMenu needs
		// currentACL from setupPermission, bookmarks need the tree's page ids, and loadLeaf needs
		// both the filtered menu and the permission.
		if (courseFolder.exists() && courseFolder.isDirectory()) {
			// 1. parse pagetree.json for the selected course
			parseTreeStructure(currentCourseFolder);

			// 2. convert the tree structure to a menu
			mTree.buildMenu();
			
			// 3. set the current user's permission for this course
			setupPermission();

			// 4. setup the in-course menu
			setupMenu();

			// 5. setup the bookmarks list
			setupBookmarks();

			// 6. load the reading position from the local database; a newer
			// remote position, if available, is offered to the user later
			Boolean isReadingPositionFound = setupReadingPosition();
			// With no usable local position the course opens at the tree's first viewable page
			// instead.
			if (!isReadingPositionFound) {
				goHome(null);
			}

		} else {
			// DEBUG
			Log.e(TAG, "Course folder not found: " + currentCourseFolder);
		}

	}

	/**
	 * Parses the pagetree's JSON file and inserts it's elements as nodes or
	 * leaves on the mTree object.
	 * 
	 * */
	private void parseTreeStructure(String _currentCourseFolder) {
		// A fresh tree is made even if pagetree.json is missing, in which case it stays empty.
		mTree = new SSITree(_currentCourseFolder);

		File rawJSON = new File(_currentCourseFolder, "pagetree.json");
		if (rawJSON.exists()) {
			try {
				String treestructure = readFile(rawJSON.getAbsolutePath());
				JSONArray array = new JSONArray(treestructure);

				// Elements are inserted in file order; a read or parse error ends the loop, but
				// elements inserted before it stay in the tree.
				for (int i = 0; i < array.length(); i++) {
					JSONObject element = array.getJSONObject(i);

					// Each field is read on its own so a missing or mistyped key falls back to a
					// default instead of dropping the element: -1 for numbers, "untitled" for the
					// title and "index.html" for the uri.
					Long uid = -1L;
					try {
						uid = element.getLong("uid");
					} catch (JSONException e) {
						uid = -1L;
					}

					Long pid = -1L;
					try {
						pid = element.getLong("pid");
					} catch (JSONException e) {
						pid = -1L;
					}

					Long accessLevel = -1L;
					try {
						accessLevel = element.getLong("access_level");
					} catch (JSONException e) {
						accessLevel = -1L;
					}

					int level = -1;
					try {
						level = element.getInt("level");
					} catch (JSONException e) {
						level = -1;
					}

					String title = "untitled";
					try {
						title = element.getString("title");
					} catch (JSONException e) {
						title = "untitled";
					}

					String uri = "index.html";
					try {
						uri = element.getString("uri");
					} catch (JSONException e) {
						uri = "index.html";
					}

					// The level picks the element kind: 0 the root node, 1 a section node, 2 a
					// page leaf; only leaves carry a uri, and any other level, including a missing
					// one (-1), is logged and skipped.
					switch (level) {
					case 0:
						SSINode rootNode = new SSINode(uid, pid, accessLevel,
								title);
						mTree.setRootNode(rootNode);
						break;
					case 1:
						SSINode node = new SSINode(uid, pid, accessLevel, title);
						mTree.insertNode(node);
						break;
					case 2:
						SSILeaf leaf = new SSILeaf(uid, pid, accessLevel,
								title, uri);
						mTree.insertLeaf(leaf);
						break;
					default:
						Log.e(TAG, "Tried to add unknown element type");
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private String readFile(String pathname) throws IOException {

		File file = new File(pathname);
		// Pre-sizes the builder to the file's byte length to avoid regrowth; the cast to int would
		// overflow only above about 2 GB.
		StringBuilder fileContents = new StringBuilder((int) file.length());
		Scanner scanner = new Scanner(file);
		String lineSeparator = System.getProperty("line.separator");

		try {
			while (scanner.hasNextLine()) {
				// Each line gets the platform line separator back, since Scanner strips line
				// endings; JSON parsing ignores the extra whitespace.
				fileContents.append(scanner.nextLine() + lineSeparator);
			}
			return fileContents.toString();
		} finally {
			scanner.close();
		}
	}

	/**
	 * Shows the in-course menu based on the contents of the mTree object
	 * created beforehand.
	 */
	private void setupMenu() {
		// Copies the tree's menu so filtering in updateMenuEntries never changes the tree's own
		// list.
		mMenuEntries = new ArrayList<MenuEntry>(mTree.getMenu());
		updateMenuEntries();
		
		aclButtonLabel.setText(mLanguageHandler.getStringForKey("instructor_content_label"));
		// listener for the toggle button, used to update the mode flag and
		// the current ACL
		aclToggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Non-instructors can't toggle since the button is disabled, but the check
						// keeps the mode and ACL unchanged even if the event fires.
						if (isInstructor()) {

							// Checked gives instructor mode with the user's full level; unchecked
							// returns to student mode at level 20. For a stored level of 100,
							// checking shows entries up to 100 and unchecking shows only entries
							// up to 20.
							if (isChecked) {
								mode = InstructorStudentMode.IM;
								currentACL = mUserCoursePermission
										.getAccessLevel();
							} else {
								mode = InstructorStudentMode.SM;
								currentACL = INSTRUCTORS_TEMPORARY_STUDENT_ACL;
							}
							Log.d(TAG,
									"update the currentACL! It was: "
											+ currentACL
											+ " and now it's: "
											+ mUserCoursePermission
													.getAccessLevel());

							// Tell the current page loaded in the web view to
							// switch the content's visibility based upon the
							// updated mode flag.
							String urlString = "javascript:App.switchImSmView('"
									+ mode.toString() + "', false);";
							Log.d(TAG, "This is the url to be called: "
									+ urlString);
							// Updates the page already on screen; later pages get the new mode
							// from onPageFinished.
							webView.loadUrl(urlString);

							// Rebuilds the menu with the new currentACL so hidden sections appear
							// or disappear at once.
							updateMenuEntries();

						}
					}
				});

		// also set the on-off button's visibility and text editabulity based
		// upon the current user permission level
		aclToggleButton.setEnabled(isInstructor());
		// The ACL container is only made visible here; for non-instructors it keeps whatever
		// visibility the layout gives it.
		if (isInstructor()) {
			mCourseACLContainer.setVisibility(View.VISIBLE);
		}

		// set on item click listener
		mMenu.setOnItemClickListener(this);
	}
	
	private void updateMenuEntries() {
		Log.d(TAG, "updating menu entries");
		
		ArrayList<ListItem> tempList = new ArrayList<ListItem>();

		// If the tree has no menu entries, menuListItems and the adapter are left as they were.
		if (!mMenuEntries.isEmpty()) {
			Boolean skippingEntireSection = false;

			for (MenuEntry entry : mMenuEntries) {
				switch (entry.getEntryType()) {
				case NODE:
					// A node is shown only when its level is at most currentACL; when it is
					// hidden, every leaf after it is skipped until the next shown node, whatever
					// the leaves' own levels. With currentACL 20: a level-100 node hides its
					// level-0 leaves, while a level-0 node shows its level-0 leaves but not a
					// level-100 one.
					if (currentACL != null && entry.getAccessLevel() <= currentACL) {
						tempList.add(entry);
						skippingEntireSection = false;
					} else {
						skippingEntireSection = true;
					}
					break;
				case LEAF:
					if (!skippingEntireSection) {
						// While currentACL is null, as for a user with no permission row, nothing
						// passes the filter and the menu holds only its header.
						if (currentACL != null && entry.getAccessLevel() <= currentACL) {
							tempList.add(entry);
						}
					}
					break;
				default:
					break;
				}
			}

			// The list is cleared in place rather than replaced, since onItemClick and
			// isSSILeafViewable keep reading this same field.
			if (!menuListItems.isEmpty()) {
				menuListItems.clear();
			}

			String menuString = "";
			if (mLanguageHandler != null) {
				menuString = mLanguageHandler.getStringForKey("menu");
			}
			menuListItems.add(new ListSectionItem(menuString));
			menuListItems.addAll(tempList);

			// A new adapter is made on each rebuild instead of notifying the old one.
			mMenuAdapter = new CourseMenuAdapter(this, menuListItems);
			// finally populate listview
			mMenu.setAdapter(mMenuAdapter);
		}

	}

	/**
	 * Shows the bookmarks list based on locally stored data on the bookmarks
	 * table.
	 */
	private void setupBookmarks() {
		mBookmarkEntries = new ArrayList<Bookmark>();

		BookmarkDataSource bds = new BookmarkDataSource(this);
		bds.open();
		if (mTree != null) {
			
			// Only bookmarks whose page ids belong to this course's tree are loaded.
			mBookmarkEntries = bds.getBookmarksByPageIds(mTree.getPageIds());

		}
		bookmarkListItems.clear();
		String bookmarksString = "";
		if (mLanguageHandler != null) {
			bookmarksString = mLanguageHandler.getStringForKey("bookmarks");
		}
		bookmarkListItems.add(new ListSectionItem(bookmarksString));
		bookmarkListItems.addAll(mBookmarkEntries);

		mBookmarkAdapter = new CourseMenuAdapter(this, bookmarkListItems, mTree);
		mBookmarks.setAdapter(mBookmarkAdapter);
		mBookmarks.setOnItemClickListener(this);
		bds.close();
	}

	private void refreshBookmarks() {

		// This activity is passed as the IBookmarkManager, whose onBookmarksManagementDone
		// callback reloads the list shown here.
		BookmarkHandler bm = new BookmarkHandler(this, this);
		bm.manageBookmarks();
		
	}

	private Boolean isInstructor() {
		Boolean result = false;

		if (mUserCoursePermission != null
				&& mUserCoursePermission.getAccessLevel() != null) {
			// A null permission or level counts as not instructor. A stored level of 50 is above
			// 20, so setupPermission sets currentACL to 20, yet it is below 100, so this returns
			// false and the toggle stays disabled.
			if (mUserCoursePermission.getAccessLevel() >= INSTRUCTOR_ACL_MIN) {
				result = true;
			}
		}

		return result;
	}

	private void setupPermission() {
		UserCoursePermissionDataSource ucpds = new UserCoursePermissionDataSource(
				getApplicationContext());
		ucpds.open();
		if (Util.isLoggedIn(getApplicationContext())) {
			String masterId = Util.getMasterId(getApplicationContext());
			if (masterId != null && !masterId.isEmpty() && mTree != null
					&& mTree.getRootNode() != null) {
				// TODO: Check that the root Node has the same uid as the course
				// uid
				Long courseId = mTree.getRootNode().getUid();
				if (courseId != null) {
					mUserCoursePermission = ucpds
							.getByMasterIdAndCourseIdAndLangShort(masterId,
									courseId, mCourse.getLangShort());
					// Users above level 20 start in student mode at level 20; others get their
					// stored level as currentACL, which may itself be null.
					if (mUserCoursePermission != null
							&& mUserCoursePermission.getAccessLevel() != null
							&& mUserCoursePermission.getAccessLevel() > INSTRUCTORS_TEMPORARY_STUDENT_ACL) {
						Log.d(TAG,
								"user is INSTRUCTOR for this course "
										+ courseId
										+ " with ACL: "
										+ mUserCoursePermission
												.getAccessLevel()
										+ ", setting currentACL temporarily to 20");
						currentACL = INSTRUCTORS_TEMPORARY_STUDENT_ACL;
					} else if (mUserCoursePermission != null) {
						currentACL = mUserCoursePermission.getAccessLevel();
					}
				}
			}
		}
		ucpds.close();
	}

	/**
	 * Loads the mTree leaf matching the last reading position stored in the
	 * local database (last_reading_position table). If connected, it also
	 * requests the remote last reading position.
	 * 
	 * @returns true if the position was retrieved
	 * */
	private Boolean setupReadingPosition() {
		Boolean result = false;
		// Without a login and a non-empty master id nothing is loaded and the caller falls back to
		// the first page.
		if (Util.isLoggedIn(this) && Util.getMasterId(this) != null
				&& !Util.getMasterId(this).isEmpty()) {
			if (mCourse != null && mCourse.getUid() != null) {
				LastReadingPositionDataSource lrpds = new LastReadingPositionDataSource(
						this);
				lrpds.open();
				// grab stored record from the db and check it's timestamp
				CourseProgress courseProgress = lrpds
						.getLastReadingPositionByCourseIdAndMasterId(
								mCourse.getUid(), Util.getMasterId(this));
				lrpds.close();
				// Kept so processJSONResponse can compare this local timestamp with the remote one
				// once the async reply arrives.
				if (courseProgress != null) {
					mInitialLocalReadingPosition = courseProgress;
	
				}
				// The remote request runs in the background; its reply is handled later in
				// processJSONResponse, after the local position below may already be shown.
				if (Util.isInternetAvailable(this)) {
					// check for internet connectivity and attempt to get the
					// remote last reading position
					if (mCourse != null && mCourse.getUid() != null) {
						Long courseUid = mCourse.getUid();
						JSONRequestTask task = new JSONRequestTask(
								this,
								AsyncTaskResult.AsyncTaskResponseType.READING_POSITION,
								JSONRequestTask.JSONRequestType.POST);
						task.execute(Util.getLastReadingPositionURI(this,
								courseUid));
	
					}
				}
				// The local position is opened right away; a stored page id that is no longer in
				// the tree leaves the result false.
				if (courseProgress != null) {
					Long lastVisitedPage = courseProgress.getPageId();
					if (mTree != null) {
						SSILeaf leaf = mTree.getLeaf(lastVisitedPage);
						if (leaf != null) {
							loadLeaf(leaf);
							result = true;
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public void processJSONResponse(AsyncTaskResult _response) {
		switch (_response.getType()) {
		case READING_POSITION:
			if (_response.getData() != null) {
				try {
					// A reply that is not a String array throws ClassCastException, which is
					// caught below, so the reply is ignored.
					String[] data = (String[]) _response.getData();
					if (data.length == 1) {
						String serverResponse = data[0];
						if (serverResponse != null && !serverResponse.isEmpty()) {
							try {
								JSONObject jsonResponse = new JSONObject(serverResponse);
								// status and message are only read to make sure they exist; a
								// missing key throws JSONException and drops the whole reply.
								jsonResponse.getInt("status");
								jsonResponse.getString("message");
								JSONObject result = jsonResponse.getJSONObject("result");
								Long pageId = result.getLong("pageId");
								
								String dateString = result.getJSONObject("tstamp").getString("date");
								if (dateString != null && !dateString.isEmpty()) {
									// The server date has no zone, so it is read in the device's
									// default time zone; Locale.US only fixes the parsing rules.
									SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
									Date date = format.parse(dateString);
									// Milliseconds are cut to whole seconds to match the Unix
									// seconds that loadLeaf stores locally; a remote 1000 against
									// a local 900 means the remote page is newer.
									Long remoteTimestamp = date.getTime() / 1000;
									Long localTimestamp = null;
									if (mInitialLocalReadingPosition != null && mInitialLocalReadingPosition.getTimestamp() != null) {
										localTimestamp = mInitialLocalReadingPosition.getTimestamp();
									}
									if (remoteTimestamp != null && localTimestamp != null) {
										// Equal or older remote positions are ignored, so the
										// local page stays.
										if (remoteTimestamp > localTimestamp) {
											// remote timestamp is newer
											// than local timestamp
											// we can load the remote reading position
											mRemotePageId = pageId;
											MovePositionConfirmDialogFragment newFragment = new MovePositionConfirmDialogFragment();
											newFragment.show(getFragmentManager(), "MoveToPositionConfirmation");
										}
									} else if (remoteTimestamp != null) {
										// locally, we have no reading position
										mRemotePageId = pageId;
										
										// Showing a fragment on a finishing activity is skipped,
										// since its fragment manager may no longer accept
										// transactions.
										if (!isFinishing()){		
											MovePositionConfirmDialogFragment newFragment = new MovePositionConfirmDialogFragment();
											newFragment.show(getFragmentManager(), "MoveToPositionConfirmation");
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
			break;
		case TEST_RESULT:
			if (_response.getData() != null) {
				try {
					String[] data = (String[]) _response.getData();
					if (data.length == 1) {
						String serverResponse = data[0];
						// We don't do anything after the test result has been
						// put.
					}
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
			break;
		case COURSE_PROGRESS:
			if (_response.getData() != null) {
				try {
					String[] data = (String[]) _response.getData();
					if (data.length == 1) {
						String serverResponse = data[0];
						if (serverResponse != null && !serverResponse.isEmpty()) {
							try {
								JSONObject jsonResponse = new JSONObject(serverResponse);
								// The reply is only checked for status, message and result;
								// nothing from it is used or kept.
								jsonResponse.getInt("status");
								jsonResponse.getString("message");
								jsonResponse.getJSONObject("result");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View currentView, int position,
			long id) {
		if (adapterView == mMenu) {
			// Section headers are skipped; positions line up with menuListItems because the
			// adapter was built from that list.
			if (!menuListItems.get(position).isSection()) {
				MenuEntry item = (MenuEntry) menuListItems.get(position);
				
				if (item.getEntryType() == MenuEntry.MenuEntryType.NODE) {
					SSINode node = mTree.getNode(item.getUid());
	
					// Clicking a section opens its first leaf, if any, and closes the menu either
					// way.
					SSILeaf firstLeaf = node.selectFirstLeaf();
					if (firstLeaf != null) {
						loadLeaf(firstLeaf);
					}
	
					toggleMenu(null);
				} else if (item.getEntryType() == MenuEntry.MenuEntryType.LEAF) {
					SSILeaf leaf = mTree.goToLeaf(item.getUid());
					if (leaf != null) {
						loadLeaf(leaf);
					}
	
					toggleMenu(null);
				}
			}
		} else if (adapterView == mBookmarks) {
			if (!bookmarkListItems.get(position).isSection()) {
				// A bookmark stores only a page id; a page no longer in the tree is ignored, but
				// the bookmark panel still closes.
				Bookmark bookmark = (Bookmark) bookmarkListItems.get(position);
	
				SSILeaf leaf = mTree.goToLeaf(bookmark.getPageId());
				if (leaf != null) {
					loadLeaf(leaf);
				}
	
				toggleBookmarks(null);
			}
		}
	}

	/**
	 * Returns true only if the leaf's uid is in the currently filtered menu, so a page's menu
	 * visibility under currentACL also decides whether it can be opened.
	 */
	private Boolean isSSILeafViewable(SSILeaf _leaf){
		if (!menuListItems.isEmpty()) {
			Long leafUID = _leaf.getUid();
			for (ListItem item : menuListItems) {
				if (!item.isSection()) {
					MenuEntry entry = (MenuEntry) item;
					if (entry.getUid().equals(leafUID)) {
						return true;
					}
				}
			}
		} else {
			Log.d(TAG,"menu entries list EMPTY!");
			// Rebuilds the menu for later calls, but this call still returns false.
			updateMenuEntries();
		}
		return false;
	}

	/**
	 * Loads a given leaf on the web view and takes care of saving the user's
	 * progress on the current course. If connected to the internet and the user
	 * is logged in, then it sends a POST request to the remote web server to
	 * save the user's course progress and sends other pending data. If not
	 * connected to the internet it saves the user's progress locally to later
	 * synch with the remote server
	 * 
	 * @param _leaf
	 *            The leaf we want to load on the webview
	 * */
	private void loadLeaf(SSILeaf _leaf) {
		Log.d(TAG, "try to load leaf: " + _leaf.getUid() +" - "+_leaf.getTitle());
		if (!isSSILeafViewable(_leaf)) {
			goHome(null);
		}
		
		// setup local reading progress
		String leafPath = mTree.getCoursePath() + File.separator
				+ _leaf.getUri();

		File file = new File(leafPath);
		// A leaf whose file is missing loads nothing and shows no message.
		if (file.exists()) {
			// Page access needs the entry to be listed and the user's stored access level.
			if (isSSILeafViewable(_leaf) && mUserCoursePermission != null
					&& mUserCoursePermission.getAccessLevel() != null
					&& mUserCoursePermission.getAccessLevel() >= _leaf
							.getAccessLevel()) {
				String masterId = Util.getMasterId(this);
				// With no master id nothing is loaded and nothing is saved.
				if (masterId != null && !masterId.isEmpty()) {
					webView.loadUrl("file://" + file.getAbsolutePath());

					Long courseId = mCourse.getUid();
					Long pageId = _leaf.getUid();
					// Progress timestamps are Unix seconds, the unit processJSONResponse compares
					// against.
					Long unixTimestamp = new Date().getTime() / 1000;

					// if internet...
					if (Util.isInternetAvailable(this)) {
						// Always save the last reading position remotely.
						String saveCourseProgressUrl = Util
								.setCourseProgressURI(this, masterId, courseId,
										pageId, unixTimestamp);
						JSONRequestTask task = new JSONRequestTask(
								this,
								AsyncTaskResult.AsyncTaskResponseType.COURSE_PROGRESS,
								JSONRequestTask.JSONRequestType.POST);
						task.execute(saveCourseProgressUrl);

						// also try to send other data to the remote server
						putData();

					} else {
						CourseProgressDataSource cpds = new CourseProgressDataSource(
								this);
						cpds.open();
						cpds.create(new CourseProgress(null, masterId, courseId,
								pageId, unixTimestamp));
						cpds.close();
					}

					// Always save the last reading position locally.
					LastReadingPositionDataSource lrpds = new LastReadingPositionDataSource(
							this);
					lrpds.open();
					// The last reading position is written on every successful load whatever the
					// connection, so the next start opens this page.
					lrpds.setLastReadingPosition(new CourseProgress(null,
							masterId, courseId, pageId, unixTimestamp));
					lrpds.close();

					// Uses the cached bookmark list to set the ribbon for the new page.
					if (isPageBookmarked(_leaf.getUid())) {
						showBookmarkRibbon();
					} else {
						hideBookmarkRibbon();
					}
				}
			} else {
				String deniedString = "";
				if (mLanguageHandler != null) {
					deniedString = mLanguageHandler
							.getStringForKey("course_page_access_denied");
				}
				Toast.makeText(getApplicationContext(), deniedString,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void goHome(View _view) {
		// goFirst's leaf is loaded only if viewable; otherwise the current page stays.
		SSILeaf leaf = mTree.goFirst();
		if (leaf != null && isSSILeafViewable(leaf)) {
			loadLeaf(leaf);
		}
	}

	public void toggleMenu(View _view) {
		if (menuContainer.getVisibility() == View.VISIBLE) {
			menuContainer.setVisibility(View.GONE);
		} else {
			menuContainer.setVisibility(View.VISIBLE);
		}
	}

	public void toggleBookmarks(View _view) {
		if (bookmarksContainer.getVisibility() == View.VISIBLE) {
			bookmarksContainer.setVisibility(View.GONE);
		} else {
			bookmarksContainer.setVisibility(View.VISIBLE);
		}
	}

	public void goBack(View _view) {
		// Hidden leaves are skipped by recursing: one extra call per consecutive hidden page,
		// ending in the toast when the tree runs out.
		SSILeaf leaf = mTree.goBack();
		if (leaf != null) {
			if (isSSILeafViewable(leaf)) {
				Log.d(TAG,"goBack to leaf: " + leaf.getUid()+ ", "+leaf.getTitle());
				loadLeaf(leaf);
			} else {
				Log.d(TAG,"Leaf not viewable: " + leaf.getUid()+ ", "+leaf.getTitle()+", skipping to next...");
				goBack(_view);
			}
		} else {
			// Reached when there is no earlier page, including when every earlier page is hidden.
			String beginningString = "";
			if (mLanguageHandler != null) {
				beginningString = mLanguageHandler
						.getStringForKey("course_viewer_beginning");
			}
			Toast.makeText(this, beginningString, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Mirrors goBack in the forward direction, with the same skipping of leaves not in the
	 * filtered menu.
	 */
	public void goNext(View _view) {
		SSILeaf leaf = mTree.goNext();
		if (leaf != null) {
			if (isSSILeafViewable(leaf)) {
				Log.d(TAG,"goNext to leaf: " + leaf.getUid()+ ", "+leaf.getTitle());
				loadLeaf(leaf);
			} else {
				Log.d(TAG,"Leaf not viewable: " + leaf.getUid()+ ", "+leaf.getTitle()+", skipping to next...");
				goNext(_view);
			}
			
		} else {
			String endString = "";
			if (mLanguageHandler != null) {
				endString = mLanguageHandler.getStringForKey("course_viewer_end");
			}
			Toast.makeText(this, endString, Toast.LENGTH_SHORT).show();
		}
	}

	private WebChromeClient.CustomViewCallback customViewCallback;
	private myWebChromeClient mWebChromeClient;
	private myWebViewClient mWebViewClient;

	public boolean inCustomView() {
		// mCustomView is non-null exactly while fullscreen web content is shown.
		return (mCustomView != null);
	}

	public void hideCustomView() {
		mWebChromeClient.onHideCustomView();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void hideActionBar() {
		// set padding container to 0
		globalContainer.setPadding(0, 0, 0, 0);

		View decorView = getWindow().getDecorView();
		// Before KitKat a raw flag value is passed; from KitKat on, navigation is hidden in sticky
		// immersive mode, which keeps it hidden after a swipe reveals it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			decorView.setSystemUiVisibility(8);
		} else {
			// This works only on version 4.4+
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}

		ActionBar actionBar = getActionBar();
		actionBar.hide();
	}

	public void showActionBar() {
		// set padding container to the action bar height
		TypedValue tv = new TypedValue();
		int actionBarHeight = 0;
		// Resolves the theme's action bar height to pixels; if the attribute is missing the
		// padding stays 0.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			actionBarHeight = TypedValue.complexToDimensionPixelSize(
					tv.data, getResources().getDisplayMetrics());

		globalContainer.setPadding(0, actionBarHeight, 0, 0);

		// This works on all versions of Android.
		View decorView = getWindow().getDecorView();
		int uiOptions = 0;
		// Clearing all flags brings the status and navigation bars back.
		decorView.setSystemUiVisibility(uiOptions);

		ActionBar actionBar = getActionBar();
		actionBar.show();
	}

	public void toggleBookmark(View _view) {
		// The ribbon state, not the database, picks delete or create; the ribbon changes only when
		// the database step reports success.
		if (isBookmarkRibbonVisible) {
			if (deleteBookmark()) {
				hideBookmarkRibbon();
			}
		} else {
			if (createBookmark()) {
				showBookmarkRibbon();
			}
		}
		// The list is refreshed even when the create or delete failed.
		refreshBookmarks();
	}

	private Boolean deleteBookmark() {
		if (mTree != null && mTree.getLoadedLeaf() != null) {
			Bookmark bookmark = null;
			// Looks in the cached list, so a bookmark made since the last reload is not found and
			// nothing is deleted.
			for (Bookmark b : mBookmarkEntries) {
				if (b.getPageId().equals(mTree.getLoadedLeaf().getUid())) {
					bookmark = b;
					break;
				}
			}

			if (bookmark != null) {
				BookmarkDataSource bds = new BookmarkDataSource(this);
				bds.open();

				bds.deleteBookmark(bookmark);

				bds.close();

				return true;
			}
		}
		return false;
	}

	private Boolean createBookmark() {
		if (mTree != null && mTree.getLoadedLeaf() != null) {
			BookmarkDataSource bds = new BookmarkDataSource(this);
			bds.open();

			Bookmark bookmark = bds.createLocalBookmark(mTree
					.getLoadedLeaf().getUid());

			bds.close();

			// A null from createLocalBookmark is treated as failure and leaves the ribbon grey.
			if (bookmark != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tracks which icon is shown so toggleBookmark knows whether to delete or create.
	 */
	private Boolean isBookmarkRibbonVisible = false;

	public void showBookmarkRibbon() {
		Drawable d =  getResources().getDrawable(R.drawable.bookmark_red);
		bookmarkToggleButton.setImageDrawable(d);

		isBookmarkRibbonVisible = true;
	}

	public void hideBookmarkRibbon() {
		Drawable d =  getResources().getDrawable(R.drawable.bookmark_grey);
		bookmarkToggleButton.setImageDrawable(d);

		isBookmarkRibbonVisible = false;
	}

	private boolean isPageBookmarked(Long pageId) {
		for (Bookmark bookmark : mBookmarkEntries) {
			if (bookmark.getPageId().equals(pageId)) {
				return true;
			}
		}
		return false;
	}

	// Used to repaint the container's padding on the web view after rotating
	// the view from portrait to landscape or vice-versa.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// This runs only if the activity handles configuration changes itself; otherwise Android
		// recreates it.
		super.onConfigurationChanged(newConfig);

		// In fullscreen the padding stays 0 and is restored by showActionBar when the custom view
		// closes.
		if (!inCustomView()) {
			TypedValue tv = new TypedValue();
			int actionBarHeight = 0;
			if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv,
					true))
				actionBarHeight = TypedValue.complexToDimensionPixelSize(
						tv.data, getResources().getDisplayMetrics());

			globalContainer.setPadding(0, actionBarHeight, 0, 0);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, actionBarHeight);
			// The controls bar height follows the action bar height, which can change with
			// orientation.
			controlsContainer.setLayoutParams(params);
		}
	}

	class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// TODO: check if we find an issue due to the logic required to
			// discriminate the content on the innerHTML...

			// Asynchronously hide or show instructor-only or student-only
			// content.
			Log.d(TAG,
					"called, with mode: " + mode.toString());
			// Runs after every page load so a freshly loaded page hides or shows instructor-only
			// and student-only parts to match the current mode; it assumes the page script defines
			// App.
			String urlString = "javascript:App.switchImSmView('"
					+ mode.toString() + "', false);";
			view.loadUrl(urlString);

		}

	}

	class myWebChromeClient extends WebChromeClient {
		private View mVideoProgressView;

		@Override
		public void onShowCustomView(View view, int requestedOrientation,
				WebChromeClient.CustomViewCallback callback) {
			// The orientation request is ignored and handled like the two-argument form.
			onShowCustomView(view, callback);

		}

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			// Only one custom view at a time: a second request is declined at once through its
			// callback.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			hideActionBar();
			mCustomView = view;
			webViewContainer.setVisibility(View.GONE);
			bookmarkToggleButton.setVisibility(View.GONE);
			customViewContainer.setVisibility(View.VISIBLE);
			customViewContainer.addView(view);
			// Kept so onHideCustomView can tell the WebView the fullscreen view has closed.
			customViewCallback = callback;
		}

		@Override
		public View getVideoLoadingProgressView() {

			// Inflated once and reused for later video loads.
			if (mVideoProgressView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(CourseViewerActivity.this);
				mVideoProgressView = inflater.inflate(
						R.layout.video_progress, null);
			}
			return mVideoProgressView;
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			// A hide with nothing shown is a no-op, so repeated calls from onStop, the back key
			// and the WebView are harmless.
			if (mCustomView == null)

				return;
			showActionBar();

			webViewContainer.setVisibility(View.VISIBLE);
			bookmarkToggleButton.setVisibility(View.VISIBLE);

			customViewContainer.setVisibility(View.GONE);

			mCustomView.setVisibility(View.GONE);
			customViewContainer.removeView(mCustomView);
			// The WebView must be told the view is gone, then mCustomView is cleared so
			// inCustomView turns false.
			customViewCallback.onCustomViewHidden();

			mCustomView = null;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
		// Hides the fullscreen container while paused; the custom view itself is only closed in
		// onStop.
		customViewContainer.setVisibility(View.GONE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the timers and media that onPause stopped.
		webView.onResume();

	}

	// Sends pending quiz results and course progress to the remote server
	private void putData() {
		// Both handlers run on each online page load, so queued offline data goes out at the next
		// connected page change.
		QuizHandler qh = new QuizHandler(this);
		qh.manageQuiz();
		CourseProgressHandler cph = new CourseProgressHandler(this);
		cph.manageCourseProgress();
	}

	private void syncData() {
		BookmarkHandler bh = new BookmarkHandler(this);
		bh.manageBookmarks();
		putData();
	}

	/**
	 * Page scripts reach this through the "app" name; JavascriptInterface methods run on a WebView
	 * background thread, not the UI thread.
	 */
	public class WebViewJavaScriptInterface {

		private Activity activity;

		/*
		 * Instantiate the interface and set the context
		 */
		public WebViewJavaScriptInterface(Activity activity) {
			this.activity = activity;
		}

		/*
		 * method called by JS for the saving of test results and related data to
		 * local or remote databases, depending on the user's current internet
		 * status
		 */
		@JavascriptInterface
		public void processJSCall(String jsData) {

			// Without a login and a master id test results are dropped.
			String masterId = Util.getMasterId(activity);
			if (Util.isLoggedIn(activity) && masterId != null
					&& !masterId.isEmpty()) {
				try {

					// Expects a JSON array of test id, passed flag and percent, all read as
					// strings; ["12","true","85"] gives testId "12", passed "true" and percent
					// "85". Fewer than three items throws JSONException and nothing is saved.
					JSONArray passedInfo = new JSONArray(jsData);

					String courseId = String.valueOf(mCourse.getUid());
					String testId = passedInfo.getString(0);
					String passed = passedInfo.getString(1);
					String percent = passedInfo.getString(2);

					if (courseId != null && !courseId.isEmpty()
							&& testId != null && !testId.isEmpty()
							&& passed != null && !passed.isEmpty()
							&& passed.equalsIgnoreCase("true") && percent != null
							&& !percent.isEmpty()) {

						// if internet is available, saveTestResult remotely
						if (Util.isInternetAvailable(activity)) {

							String saveResultUrl = Util.getSaveTestResultURI(
									activity, masterId, courseId, testId,
									passed, percent);
							JSONRequestTask task = new JSONRequestTask(
									CourseViewerActivity.this,
									AsyncTaskResult.AsyncTaskResponseType.TEST_RESULT,
									JSONRequestTask.JSONRequestType.POST);
							task.execute(saveResultUrl);

						} else {
							// if logged in and no internet is available, save
							// the test result locally
							QuizDataSource qds = new QuizDataSource(activity);
							qds.open();
							qds.create(new Quiz(null, masterId, courseId,
									testId, passed, percent));
							qds.close();
						}

					}

				} catch (JSONException e) {

					e.printStackTrace();

				}

			}

		}

	}

	private WebView webView;
	private FrameLayout customViewContainer;
	private ImageButton bookmarkToggleButton;
	private FrameLayout menuContainer;
	private FrameLayout bookmarksContainer;
	private LinearLayout webViewContainer;
	private LinearLayout controlsContainer;
	private RelativeLayout globalContainer;
	private RelativeLayout mCourseACLContainer;

	private ListView mMenu;
	private ArrayAdapter<ListItem> mMenuAdapter;

	private ListView mBookmarks;
	private ArrayAdapter<ListItem> mBookmarkAdapter;

	private TextView aclButtonLabel;

	private ToggleButton aclToggleButton;

	/**
	 * Holds the fullscreen view while shown; inCustomView and the back key read it.
	 */
	private View mCustomView;

	@Override
	protected void onStop() {
		super.onStop();
		// Closes fullscreen content when the activity is no longer visible so it does not keep
		// playing.
		if (this.inCustomView()) {
			this.hideCustomView();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back first leaves fullscreen, then steps back in WebView history; only when neither
		// applies does it reach the default, which closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (inCustomView()) {
				hideCustomView();
				handled = true;
				return handled;
			} else if ((mCustomView == null) && webView.canGoBack()) {
				webView.goBack();
				handled = true;
				return handled;
			}
		}
		handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up goes to the parent activity declared for this one in the manifest.
			NavUtils.navigateUpFromSameTask(this);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onBookmarksManagementDone() {
		// Called once the bookmark handler has finished; reloads from the database so the cached
		// list and ribbon checks match the stored bookmarks.
		mBookmarkEntries.clear();
		BookmarkDataSource bds = new BookmarkDataSource(this);
		bds.open();
		if (mTree != null) {
			mBookmarkEntries = bds.getBookmarksByPageIds(mTree.getPageIds());
		}
		bds.close();
		bookmarkListItems.clear();
		String bookmarksString = "";
		if (mLanguageHandler != null) {
			bookmarksString = mLanguageHandler.getStringForKey("bookmarks");
		}
		// The list is rebuilt in place with its header so the adapter can simply be notified.
		bookmarkListItems.add(new ListSectionItem(bookmarksString));
		bookmarkListItems.addAll(mBookmarkEntries);
		mBookmarkAdapter.notifyDataSetChanged();
	}

	// Dialog listeners
	@Override
	public void onMoveToPosition() {
		// Uses the page id saved when the dialog was shown; a page missing from the tree leaves
		// the current page as it is.
		if (mRemotePageId != null && mTree != null) {
			SSILeaf leaf = mTree.getLeaf(mRemotePageId);
			if (leaf != null) {
				loadLeaf(leaf);
			}
		}
	}

	@Override
	public void onStayOnPosition() {
		// nothing to do
	}
}
