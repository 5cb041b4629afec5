/*
 * Builds a list of Certification objects from a SAX stream of ccard elements, and downloads each
 * card's front and back images while it parses. startElement clears the text buffer. On each ccard
 * it also starts a new Certification, counts it and sends the count to the fragment as progress.
 * characters fills the buffer, and endElement copies it into the current Certification by tag
 * name; the closing ccard appends that Certification to the list. ccard_amount sets the progress
 * maximum, and the closing ccard_list sets mParseSuccess from whether any date or image failure
 * occurred.
 */
package com.pelrodor.pelrodor.handler.xml;

import android.util.Log;

import com.pelrodor.pelrodor.fragments.CertificationInterface;
import com.pelrodor.pelrodor.model.Certification;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds the state of one parse: nothing here resets the list, counter or failure flag, so one
 * instance serves one document.
 */
public class CertificationXMLHandler extends DefaultHandler {

	public static final String TAG = "CertificationXMLHandler";
	// SERVICE RESULT VARS
	private ArrayList<Certification> mCertifications;
	/**
	 * Holds all text since the most recent start tag of any element, including text that follows a
	 * nested element's end tag.
	 */
	private String mTempVal;
	/**
	 * The card being filled, replaced at each ccard start tag; the child tags depend on a ccard
	 * start tag having come before them.
	 */
	private Certification mTempCertification;
	/**
	 * Set true when ccard_list closes unless a date or image failure occurred; those failures set it false.
	 */
	private boolean mParseSuccess;
	private boolean mHadFailure;
	/**
	 * Message of the latest date or image failure; a later failure overwrites an earlier one, and
	 * it stays null when there is none.
	 */
	private String mErrorMessage;
	private CertificationInterface mFragment;
	private Integer mCounter;

	public CertificationXMLHandler(CertificationInterface _fragment) {
		super();
		mFragment        = _fragment;
		mCertifications  = new ArrayList<Certification>();
		// Stays false unless a ccard_list end tag is reached, so a response without that element
		// never reports success.
		mParseSuccess    = false;
		setCounter(0);
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		mTempVal = "";
		if (qName.equalsIgnoreCase("ccard")) {
			mTempCertification = new Certification();
			// Both timestamps record when the card was parsed; neither is read from the XML.
			mTempCertification.setDateCreated(new Date());
			mTempCertification.setLastUpdated(new Date());
			setCounter(getCounter() + 1);

			mFragment.setProgress(getCounter());
		}
	}
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (qName.equalsIgnoreCase("ccard")) {
			// A ccard with no child tags is still added, with only its timestamps set.
			mCertifications.add(mTempCertification);
		} else if (qName.equalsIgnoreCase("ccard_uid")) {
			mTempCertification.setUid(mTempVal);
		} else if (qName.equalsIgnoreCase("ccard_course_name")) {
			Log.d(TAG, "C-Name " + mTempVal);
			mTempCertification.setCourseName(mTempVal);
		} else if (qName.equalsIgnoreCase("ccard_course_short")) {
			mTempCertification.setCourseShort(mTempVal);
		} else if (qName.equalsIgnoreCase("ccard_course_id")) {
			mTempCertification.setCourseId(mTempVal);
		} else if (qName.equalsIgnoreCase("ccard_dives")) {
			// A blank value leaves dives unset; text that is not an integer, such as " 12" with a
			// leading space, stores 0.
			if (mTempVal!=null && !mTempVal.trim().isEmpty()) {
				mTempCertification.setDives(parseIntFromString(mTempVal));	
			}			
		} else if (qName.equalsIgnoreCase("ccard_issue_date")) {
			// An unparsable date stores null and records the failure, and parsing carries on.
			mTempCertification.setIssuedDate(parseXMLDate(mTempVal));
		} else if (qName.equalsIgnoreCase("ccard_expire_date")) {
			mTempCertification.setExpiresDate(parseXMLDate(mTempVal));
		} else if (qName.equalsIgnoreCase("ccard_instructor_number")) {
			mTempCertification.setInstructorNumber(mTempVal);
		} else if (qName.equalsIgnoreCase("ccard_instructor_name")) {
			mTempCertification.setInstructorName(mTempVal);
		} else if (qName.equalsIgnoreCase("ccard_divecenter_number")) {
			mTempCertification.setDivecenterNumber(mTempVal);
		} else if (qName.equalsIgnoreCase("ccard_divecenter_name")) {
			mTempCertification.setDivecenterName(mTempVal);
		} else if (qName.equalsIgnoreCase("ccard_divecenter_city")) {
			mTempCertification.setDivecenterCity(mTempVal);
		} else if (qName.equalsIgnoreCase("ccard_divecenter_country")) {
			mTempCertification.setDivecenterCountry(mTempVal);
		} else if (qName.equalsIgnoreCase("ccard_image_back")) {		
			Log.d(TAG, "ccard_image_back " + mTempVal);
			// The download runs on the parser's thread before the next tag is handled, so each
			// slow image holds up the rest of the parse.
			mTempCertification.setImageBack(fetchImageFromURL(mTempVal));
		} else if (qName.equalsIgnoreCase("ccard_image_front")) {
			Log.d(TAG, "ccard_image_front " + mTempVal);
			mTempCertification.setImageFront(fetchImageFromURL(mTempVal));
		} else if (qName.equalsIgnoreCase("ccard_amount")) {
			// Text that is not an integer gives a maximum of 0.
			int max = parseIntFromString(mTempVal);
			mFragment.setProgressMax(max);
		} else if (qName.equalsIgnoreCase("ccard_list")) {
			// mHadFailure is never cleared, so one bad date or image anywhere makes the whole
			// parse unsuccessful, although that card is still added.
			mParseSuccess = !mHadFailure;
		}
	}

	/**
	 * Returns 0 for anything Integer.parseInt rejects: "7" gives 7, while "7.5", "" or a value
	 * beyond int range gives 0.
	 */
	private int parseIntFromString(String _diveNumberString) {
		int diveNumber = 0;

		try {
			diveNumber = Integer.parseInt(_diveNumberString);
		} catch (NumberFormatException  e) {
		}
		return diveNumber;
	}


	private Date parseXMLDate(String _dateString) {
		// parse reads from the start of the text and ignores anything after a valid date; in the
		// default lenient mode a month of 13 rolls into the next year instead of failing.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		Date dateResult = null;
		// An empty element is no date and no failure.
		if (_dateString.trim().isEmpty()) {
			return dateResult;
		}

		try {
			dateResult = df.parse(_dateString);
		} catch (ParseException error) {
			mHadFailure = true;
			setParseSuccess(false);
			setErrorMessage(error.getMessage());
		}
		return dateResult;
	}

	private byte[] fetchImageFromURL(String _urlString) {
		byte[] bytes = null;
		// An empty element is no image and no failure.
		if (_urlString.trim().isEmpty()) {
			return bytes;
		}

		if (!_urlString.startsWith("https:")) {
			_urlString = "https:"+ _urlString;
		}

		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			URL url = new URL(_urlString);
			Log.d(TAG, "fetchImageFromURL " + _urlString);
			conn = (HttpURLConnection) url.openConnection();
			// A timeout throws an IOException subclass, which the handler below catches.
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();

			in = conn.getInputStream();
			bytes = IOUtils.toByteArray(in);
		} catch (MalformedURLException error) {
			Log.d(TAG, "fetchImageFromURL " + _urlString + " ERROR MalformedURLException");
			mHadFailure = true;
			setParseSuccess(false);
			setErrorMessage(error.getMessage());
		} catch (IOException error) {
			Log.d(TAG, "fetchImageFromURL " + _urlString + " ERROR IOException");
			mHadFailure = true;
			setParseSuccess(false);
			setErrorMessage(error.getMessage());
		} finally {
			// Runs on success and on failure; closeQuietly accepts null, so a failure before the
			// stream opened needs no check.
			IOUtils.closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bytes;
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Each callback appends this chunk to mTempVal, which startElement clears. endElement
		// stores the accumulated text when the tag closes.
		mTempVal += new String(ch, start, length);
		Log.d(TAG, "characters start: " + start + " length: " + length + " " + mTempVal);
	}

	// GETTER, SETTER
	public ArrayList<Certification> getCertifications() {
		// Returns the live list, not a copy, so changes made through it are seen by the handler.
		return mCertifications;
	}

	public void setCertifications(ArrayList<Certification> certifications) {
		mCertifications = certifications;
	}

	public boolean isParseSuccess() {
		return mParseSuccess;
	}

	/**
	 * endElement on ccard_list overwrites whatever is set here with !mHadFailure.
	 */
	public void setParseSuccess(boolean parseSuccess) {
		mParseSuccess = parseSuccess;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	public Integer getCounter() {
		return mCounter;
	}

	/**
	 * Setting the counter does not notify the fragment; only startElement sends progress.
	 */
	public void setCounter(Integer counter) {
		mCounter = counter;
	}	
}
