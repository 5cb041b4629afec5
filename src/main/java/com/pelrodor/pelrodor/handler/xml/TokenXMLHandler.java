package com.pelrodor.pelrodor.handler.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the token response. All text chunks after a start tag are joined, and
 * tags are matched on localName, which needs a namespace-aware parser.
 */
public class TokenXMLHandler extends DefaultHandler {

	String elementValue = null;
	Boolean elementOn = false;

	/**
	 * Defaults are "" so absent tags read as empty strings, not null.
	 */
	String authenticated         = "";
	String authenticatedMessage = "";
	String token         = "";
	String mid            = "";
	String errorMessage = "";
	String authenticatedEmail = "";
	
	public TokenXMLHandler() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		elementOn = true;
		elementValue = "";

	}
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Cleared before matching so text after this end tag is not captured. elementValue is
		// reset at each start tag, so an empty element reads as an empty string.
		elementOn = false;

		if (localName.equalsIgnoreCase("authenticated")) {
			setAuthenticated(elementValue);
		} else if (localName.equalsIgnoreCase("authenticated_message")) {
			setAuthenticatedMessage(elementValue);
		} else if (localName.equalsIgnoreCase("token")) {
			setToken(elementValue);
		} else if (localName.equalsIgnoreCase("mid")) {
			// The mid element is stored through setMasterId and read back with getMasterId.
			setMasterId(elementValue);
		} else if (localName.equalsIgnoreCase("error_message")) {
			setErrorMessage(elementValue);
		} else if (localName.equalsIgnoreCase("authenticated_email")) {
			setAuthenticatedEmail(elementValue);
		}

	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if (elementOn) {
			elementValue = elementValue + new String(ch, start, length);
		}

	}

	/**
	 * The output includes the token and mid values.
	 */
	public String toString() {
		return "TokenXMLHandler [authenticated=" + authenticated
				+ ", authenticated_message=" + authenticatedMessage
				+ ", token=" + token 
				+ ", mid=" + mid
				+ ", error_message=" + errorMessage + ", authenticated_email="
				+ authenticatedEmail + "]";
	}

	public String getAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(String _authenticated) {
		authenticated = _authenticated;
	}

	public String getAuthenticatedMessage() {
		return authenticatedMessage;
	}

	public void setAuthenticatedMessage(String _authenticatedMessage) {
		authenticatedMessage = _authenticatedMessage;
	}

	public String getToken() {
		return token;
	}
	
	public String getMasterId() {
		return mid;
	}

	public void setToken(String _token) {
		token = _token;
	}

	public void setMasterId(String _mid) {
		mid = _mid;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String _errorMessage) {
		errorMessage = _errorMessage;
	}

	public String getAuthenticatedEmail() {
		return authenticatedEmail;
	}

	public void setAuthenticatedEmail(String _authenticatedEmail) {
		authenticatedEmail = _authenticatedEmail;
	}
}
