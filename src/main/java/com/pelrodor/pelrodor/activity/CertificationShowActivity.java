/*
 * Shows one stored certification card: it loads the record by the id in the "cert_id" extra, fills
 * localized labels and values, and lets a tap on the card image switch between the front and back
 * pictures. Views are bound once in onCreate. Every onResume reloads the record by its id and
 * refills the fields, or sends the user to the main screen if the record cannot be loaded. Each
 * database read opens and closes its own CertificationDataSource.
 */
package com.pelrodor.pelrodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.db.CertificationDataSource;
import com.pelrodor.pelrodor.model.Certification;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

public class CertificationShowActivity extends Activity {
	public static final String TAG = "CertificationShowActivity";
	private ImageView mCardImageView;
	private TextView mCourseNameLabel;
	private TextView mCourseName;
	private TextView mCourseIdLabel;
	private TextView mCourseId;
	private TextView mDivesLabel;
	private TextView mDives;
	private TextView mIssuedDateLabel;
	private TextView mIssuedDate;
	private TextView mInstructorNameLabel;
	private TextView mInstructorName;
	private TextView mDivecenterNumberLabel;
	private TextView mDivecenterNumber;
	
	private LanguageHandler mLanguageHandler;
	private Certification mCertification;
	/**
	 * False while the back image is expected on screen; toggleCardView flips it on every tap.
	 */
	private boolean mCardface = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certification_show);
		mLanguageHandler = LanguageHandler.getInstance(this);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Order matters: populateFields needs the certification loaded here and the views found by
		// initFields. Without a certification, onResume sends the user to the main screen.
		fetchCert();
		initFields();
		if (mCertification != null) {
			populateFields();
		}
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Also runs right after onCreate, so the first display loads and fills the fields a second
	    // time. Later resumes pick up changes made on other screens.
	    refetchCertification();
	}
	
 	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.certification_show, menu);
		return true;
	}
	
	private void fetchCert() {
	    // getLongExtra returns a primitive that is then boxed, so a missing extra becomes 0 and is
	    // looked up like any other id. A result with no matching row is treated as null by the
	    // callers.
	    Long id = getIntent().getLongExtra("cert_id", 0);
	    if (id != null) {
	    	CertificationDataSource cds = new CertificationDataSource(this);
	    	cds.open();
	    	mCertification = cds.getCertificationById(id);
	    	cds.close();
	    }	    
	}
	
	private void refetchCertification() {
	    if (mCertification != null) {
	    	CertificationDataSource cds = new CertificationDataSource(this);
	    	cds.open();
	    	// Reloads using the id of the record already held, so a deleted row leaves
	    	// mCertification null.
	    	mCertification = cds.getCertificationById(mCertification.getId());
	    	cds.close();
	    	if (mCertification != null) {
	    		populateFields();
	    	} else {
	    		// The record vanished since the last load, for example it was deleted elsewhere.
	    		goToMain();
	    	}    	
	    } else {
	    	// No record was found from the intent id in onCreate.
	    	goToMain();
	    }
	}
	
	public void goToMain() {
		// Starts MainActivity and finishes this one, so Back does not return to a screen that
		// would only redirect again.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	
	/**
	 * Needs setContentView to have run first. Labels get their text from LanguageHandler keys
	 * here, while the value views are only found and are filled later by populateFields.
	 */
	private void initFields() {
		mCardImageView = (ImageView) findViewById(R.id.cert_show_iv_card_image);
		mCardImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleCardView();
			}
		});
				
		mCourseNameLabel = (TextView) findViewById(R.id.cert_show_tv_course_name_label);
		mCourseNameLabel.setText(mLanguageHandler.getStringForKey("ccard_course_name"));
		mCourseName = (TextView) findViewById(R.id.cert_show_tv_course_name_value);

		mCourseIdLabel = (TextView) findViewById(R.id.cert_show_tv_course_id_label);
		mCourseIdLabel.setText(mLanguageHandler.getStringForKey("ccard_uid"));
		mCourseId = (TextView) findViewById(R.id.cert_show_tv_course_id_value);

		mIssuedDateLabel = (TextView) findViewById(R.id.cert_show_tv_issued_label);
		mIssuedDateLabel.setText(mLanguageHandler.getStringForKey("ccard_issue_date"));
		mIssuedDate = (TextView) findViewById(R.id.cert_show_tv_issued_value);
		
		mDivesLabel = (TextView) findViewById(R.id.cert_show_tv_dives_label);
		mDivesLabel.setText(mLanguageHandler.getStringForKey("ccard_dives"));
		mDives = (TextView) findViewById(R.id.cert_show_tv_dives_value);
		
		mInstructorNameLabel = (TextView) findViewById(R.id.cert_show_tv_instructor_name_label);
		mInstructorNameLabel.setText(mLanguageHandler.getStringForKey("ccard_instructor_name"));
		mInstructorName = (TextView) findViewById(R.id.cert_show_tv_instructor_name_value);

		mDivecenterNumberLabel = (TextView) findViewById(R.id.cert_show_tv_divecenter_number_label);
		mDivecenterNumberLabel.setText(mLanguageHandler.getStringForKey("ccard_divecenter_number"));
		mDivecenterNumber = (TextView) findViewById(R.id.cert_show_tv_divecenter_number_value);
	}
	
	private void populateFields() {
		// Needs both mCertification and the views from initFields; it is called only after a null
		// check on the record.
		Log.d(TAG, "populateFields(), image is  " + mCertification.getImageBack());
		// Always shows the back side, whatever mCardface currently holds.
		mCardImageView.setImageBitmap(Util.getBitmap(mCertification.getImageBack()));
		mCourseName.setText(mCertification.getCourseShort() + " - " + mCertification.getCourseName());
		mCourseId.setText(mCertification.getCourseId());
		// A null dive count is shown as "0" instead of failing in String.valueOf.
		mDives.setText(String.valueOf(mCertification.getDives() != null ? mCertification.getDives() : 0));
		mIssuedDate.setText(Util.getDateForHuman(this, mCertification.getIssuedDate()));
		// String concatenation prints a null part as "null", so instructor number 42 with no name
		// shows "42 - null"; the same holds for the dive centre line.
		mInstructorName.setText(mCertification.getInstructorNumber() + " - " + mCertification.getInstructorName());
		mDivecenterNumber.setText(mCertification.getDivecenterNumber() + ", " + mCertification.getDivecenterName() + ", " + mCertification.getDivecenterCity() + ", " + mCertification.getDivecenterCountry());
	}

	/**
	 * Starting from the back, the first tap shows the front and sets mCardface to true; the second
	 * tap shows the back again.
	 */
	protected void toggleCardView() {
		Bitmap bImage = null;
		if (!mCardface) {
			bImage = Util.getBitmap(mCertification.getImageFront());
			mCardface = !mCardface;
		} else {
			bImage = Util.getBitmap(mCertification.getImageBack());
			mCardface = !mCardface;
		}
		
		mCardImageView.setImageBitmap(bImage);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Goes to the parent activity declared for this one, rather than simply finishing.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
