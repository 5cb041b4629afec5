/*
 * Collects the fields of a user profile response from SAX callbacks into plain string fields,
 * which are read back through getters. startElement turns capture on and empties the buffer, and
 * characters appends text while capture is on. endElement turns capture off, copies the buffer
 * into the field whose tag name matches localName ignoring case, and then empties the buffer.
 * Values are stored exactly as received, untrimmed and unconverted, so a tag with padding such as
 * " 123 " keeps its spaces. A tag that never appears leaves its field as the empty string it
 * starts with, and a tag that appears twice keeps the later value.
 */
package com.pelrodor.pelrodor.handler.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance holds the results of one parse. Nothing here resets the fields, so reusing it for a
 * second document keeps the first document's values wherever the second lacks that tag.
 */
public class ProfileXMLHandler extends DefaultHandler{

    /**
     * Text captured for the element being closed; null until the first start tag.
     */
    String elementValue = null;
    /**
     * True from a start tag until the next end tag; characters() captures text only while it is
     * set.
     */
    Boolean elementOn = false;

    /**
     * Each result field starts as the empty string, so a getter returns "" rather than null for a
     * tag the response lacks.
     */
    String beta = "";
    String rental = "";
    String authenticated = "";
    String errorMessage = "";
    String userForename = "";
    String userMiddlename = "";
    String userLastname = "";
    String userStreet = "";
    String userStreet_2 = "";
    String userZip = "";
    String userCity = "";
    String userState = "";
    String userCountry = "";
    String userEmail = "";

    /**
     * Phone numbers arrive split into a country prefix, a prefix and a number, each kept as its
     * own string and never joined here.
     */
    String userMobileCountryPrefix = "";
    String userMobilePrefix = "";
    String userMobile = "";
    String userTelCountryPrefix = "";
    String userTelPrefix = "";
    String userTel = "";

    /**
     * None of these is converted: user_birthday and user_diving_since are not parsed as dates, and
     * user_no_dives is not parsed as a number.
     */
    String userBirthday = "";
    String userLanguage = "";
    String userGender = "";
    String userUnits = "";
    String userNoDives = "";
    String userDivingSince = "";
    String userAnb = "";
    String userSize = "";
    String userFacilityId = "";
    String userLeaderNr = "";
    String userStatus = "";

    String userProfileText = "";
    String userProfileLink = "";


    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {

        // Every start tag, matched or not, resets the buffer, so text inside a nested child
        // replaces whatever the parent had gathered before it.
        elementOn = true;
        elementValue = "";


    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Turned off before matching so that whitespace between this end tag and the next start
        // tag is not appended to a value that has already been stored.
        elementOn = false;

        // localName is compared, not qName. A parser that does no namespace processing may report
        // localName as an empty string, and then no branch matches and every field stays empty.
        // Each comparison covers the whole name ignoring case, so authenticated_beta and
        // authenticated never overlap and the order of the branches does not change the result.
        if (localName.equalsIgnoreCase("authenticated_beta")) {
            setBeta(elementValue);
        }
        else if (localName.equalsIgnoreCase("authenticated_rental")) {
            setRental(elementValue);
        }
        else if (localName.equalsIgnoreCase("authenticated")) {
            // For example, <authenticated>1</authenticated> sets authenticated to "1", and
            // <Authenticated> matches this branch as well.
            setAuthenticated(elementValue);
        }
        else if (localName.equalsIgnoreCase("error_message")) {
            setErrorMessage(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_forename")) {
            setUserForename(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_middlename")) {
            setUserMiddlename(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_lastname")) {
            setUserLastname(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_street")) {
            setUserStreet(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_street_2")) {
            setUserStreet_2(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_zip")) {
            setUserZip(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_city")) {
            setUserCity(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_state")) {
            setUserState(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_country")) {
            setUserCountry(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_email")) {
            setUserEmail(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_mobile_country_prefix")) {
            setUserMobileCountryPrefix(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_mobile_prefix")) {
            setUserMobilePrefix(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_mobile")) {
            setUserMobile(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_tel_country_prefix")) {
            setUserTelCountryPrefix(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_tel_prefix")) {
            setUserTelPrefix(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_tel")) {
            setUserTel(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_birthday")) {
            setUserBirthday(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_language")) {
            setUserLanguage(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_gender")) {
            setUserGender(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_units")) {
            setUserUnits(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_no_dives")) {
            // Stored as text: "12" stays "12", and a value that is not a number is kept as it is.
            setUserNoDives(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_diving_since")) {
            setUserDivingSince(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_anb")) {
            setUserAnb(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_size")) {
            setUserSize(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_facility_id")) {
            setUserFacilityId(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_leader_nr")) {
            setUserLeaderNr(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_status")) {
            setUserStatus(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_profile_text")) {
            setUserProfileText(elementValue);
        }
        else if (localName.equalsIgnoreCase("user_profile_link")) {
            setUserProfileLink(elementValue);
        }

        // Emptying the buffer means a parent that closes after its children stores an empty
        // string, not the last child's text. In <authenticated><x>1</x></authenticated>, the </x>
        // tag matches nothing and clears "1", so </authenticated> sets authenticated to "".
        elementValue = "";
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {

        // Every text chunk after a start tag is appended until the next end tag, so text that the
        // parser splits is kept whole. Text that follows an end tag is dropped.
        if (elementOn) {
            elementValue = elementValue + new String(ch, start, length);
        }
    }

    //GETTER - SETTER SERVICE VARIABLES

    public void setBeta(String _value) {
        // The setters are public and endElement uses the same ones, so a caller's value or an
        // earlier tag's value is replaced by the next matching end tag.
        beta = _value;
    }

    public String getBeta() {
        return beta;
    }

    public void setRental(String _value) {
        rental = _value;
    }

    public String getRental() {
        return rental;
    }

    /**
     * The raw tag text is kept; nothing here turns it into a boolean.
     */
    public void setAuthenticated(String _value) {
        authenticated = _value;
    }

    public String getAuthenticated() {
        return authenticated;
    }

    /**
     * Stored like any other field; this handler does not test it or the authenticated value to
     * decide whether the response succeeded.
     */
    public void setErrorMessage(String _value) {
        errorMessage = _value;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setUserForename(String _value) {
        userForename = _value;
    }

    public String getUserForename() {
        return userForename;
    }

    public void setUserMiddlename(String _value) {
        userMiddlename = _value;
    }

    public String getUserMiddlename() {
        return userMiddlename;
    }

    public void setUserLastname(String _value) {
        userLastname = _value;
    }

    public String getUserLastname() {
        return userLastname;
    }

    public void setUserStreet(String _value) {
        userStreet = _value;
    }

    public String getUserStreet() {
        return userStreet;
    }

    public void setUserStreet_2(String _value) {
        userStreet_2 = _value;
    }

    public String getUserStreet_2() {
        return userStreet_2;
    }

    public void setUserZip(String _value) {
        userZip = _value;
    }

    public String getUserZip() {
        return userZip;
    }

    public void setUserCity(String _value) {
        userCity = _value;
    }

    public String getUserCity() {
        return userCity;
    }

    public void setUserState(String _value) {
        userState = _value;
    }

    public String getUserState() {
        return userState;
    }

    public void setUserCountry(String _value) {
        userCountry = _value;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public void setUserEmail(String _value) {
        userEmail = _value;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserMobileCountryPrefix(String _value) {
        userMobileCountryPrefix = _value;
    }

    public String getUserMobileCountryPrefix() {
        return userMobileCountryPrefix;
    }

    public void setUserMobilePrefix(String _value) {
        userMobilePrefix = _value;
    }

    public String getUserMobilePrefix() {
        return userMobilePrefix;
    }

    public void setUserMobile(String _value) {
        userMobile = _value;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserTelCountryPrefix(String _value) {
        userTelCountryPrefix = _value;
    }

    public String getUserTelCountryPrefix() {
        return userTelCountryPrefix;
    }

    public void setUserTelPrefix(String _value) {
        userTelPrefix = _value;
    }

    public String getUserTelPrefix() {
        return userTelPrefix;
    }


    public void setUserTel(String _value) {
        userTel = _value;
    }

    public String getUserTel() {
        return userTel;
    }

    public void setUserBirthday(String _value) {
        userBirthday = _value;
    }

    public String getUserBirthday() {
        return userBirthday;
    }

    public void setUserLanguage(String _value) {
        userLanguage = _value;
    }

    public String getUserLanguage() {
        return userLanguage;
    }

    public void setUserGender(String _value) {
        userGender = _value;
    }

    public String getUserGender() {
        return userGender;
    }

    public void setUserUnits(String _value) {
        userUnits = _value;
    }

    public String getUserUnits() {
        return userUnits;
    }

    public void setUserNoDives(String _value) {
        userNoDives = _value;
    }

    public String getUserNoDives() {
        return userNoDives;
    }

    public void setUserDivingSince(String _value) {
        userDivingSince = _value;
    }

    public String getUserDivingSince() {
        return userDivingSince;
    }

    public void setUserAnb(String _value) {
        userAnb = _value;
    }

    public String getUserAnb() {
        return userAnb;
    }

    public void setUserSize(String _value) {
        userSize = _value;
    }

    public String getUserSize() {
        return userSize;
    }

    public void setUserFacilityId(String _value) {
        userFacilityId = _value;
    }

    public String getUserFacilityId() {
        return userFacilityId;
    }

    public void setUserLeaderNr(String _value) {
        userLeaderNr = _value;
    }

    public String getUserLeaderNr() {
        return userLeaderNr;
    }

    public void setUserStatus(String _value) {
        userStatus = _value;
    }

    public String getUserStatus() {
        return userStatus;
    }

    /**
     * Unlike the other pairs, the getter comes before the setter here, and the setter's parameter
     * has the same name as the field.
     */
    public String getUserProfileText() {
        return userProfileText;
    }

    public void setUserProfileText(String userProfileText) {
        // Without this., the assignment would write the parameter to itself and the field would
        // keep its old value.
        this.userProfileText = userProfileText;
    }

    public String getUserProfileLink() {
        return userProfileLink;
    }

    public void setUserProfileLink(String userProfileLink) {
        // The parameter shadows the field here as in setUserProfileText, so this. is needed to
        // reach the field.
        this.userProfileLink = userProfileLink;
    }
}
