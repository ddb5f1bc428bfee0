/*
 * Holds the fixed i18n key constants for the server module's screens: login and logout, generic
 * error pages, breadcrumbs, JMX domain and MBean views, and form buttons. Each constant is the
 * result of passing its English text to I18nText.markKey. BASENAME names the bundle, and
 * AbstractWrapper.notify passes it to I18nTextFactory.getTranslator when it sends an alert. The
 * class holds only static constants and its private constructor stops it from being instantiated.
 */
package com.gallatix.server.commons.i18n;

import com.gallatix.commons.i18n.I18nText;

/**
 * This class contains the keys used for I18N text in the server module.
 * 
 */
public final class ServerI18n {
	/** Base name of the server i18n bundle */
	public static final String BASENAME = "com.gallatix.server.Messages";
	
    // login
    public static final String WINDOW_TITLE_LOGIN =  I18nText.markKey("Login");
    /**
     * Title for the screen shown after logging out, paired with LOGOUT_MESSAGE and LOGOUT_BACK_BTN
     * below.
     */
    public static final String WINDOW_TITLE_LOGOUT = I18nText.markKey("Logout");

    public static final String LOGIN_WELCOME =      I18nText.markKey("Welcome.");
    public static final String LOGIN_WELCOME_2 =    I18nText.markKey("Please enter your username and password to continue.");
    /**
     * The trailing colon and space are part of the text, so a label built from it needs no
     * separator of its own.
     */
    public static final String LOGIN_USERNAME =     I18nText.markKey("Username: ");
    public static final String LOGIN_PASSWORD =     I18nText.markKey("Password: ");
    public static final String LOGIN_ENTER_BTN =    I18nText.markKey("Log in");
    
    public static final String LOGIN_LOGOUT =       I18nText.markKey("Log Out");
    public static final String LOGIN_LOGGED_AS =    I18nText.markKey("Logged in as");
    /**
     * The text has one placeholder, {0}, which takes the version.
     */
    public static final String VERSION =            I18nText.markKey("Version {0}");
    public static final String MONITOR_JMX =        I18nText.markKey("Monitor JMX");

    public static final String LOGIN_FAILED =       I18nText.markKey("Error - Login failed.");
    public static final String LOGIN_FAIL_MESSAGE = I18nText.markKey("The user is either unknown or the password is incorrect");
    public static final String ALREADY_LOGGED_MESSAGE = I18nText.markKey("You already have an open session with this server");
    /**
     * The lower-case start means this text reads as the tail of a sentence rather than as a
     * message on its own.
     */
    public static final String NO_CONCURRENT_MESSAGE  = I18nText.markKey("concurrent login sessions are not supported.");
    
    public static final String TRY_AGAIN_BUTTON =   I18nText.markKey("Try Again");
    
    public static final String NO_ACCESS_MESSAGE =  I18nText.markKey("Error - Access Denied");
    /**
     * There are two placeholders: {0} sits inside quotes and takes the user name, and {1} takes
     * the permissions.
     */
    public static final String ACCESS_DENIED_MESSAGE = I18nText.markKey("Access is denied to user \"{0}\" with permissions {1}.");
    public static final String LOGOUT_MESSAGE =     I18nText.markKey("You have been logged out");
    public static final String LOGOUT_BACK_BTN =    I18nText.markKey("Log back in");
    
    // generic text elements
    public static final String ERROR_TITLE =  I18nText.markKey("Error");
    public static final String ERROR_GLOBAL_HEADER_TEXT = I18nText.markKey("An unexpected error has occurred");
    /**
     * The text ends with a space, so ERROR_GLOBAL_TEXT_2 can follow it directly.
     */
    public static final String ERROR_GLOBAL_TEXT_1 = I18nText.markKey("Something went wrong in the action you have requested. ");
    public static final String ERROR_GLOBAL_TEXT_2 = I18nText.markKey("You can go back to the initial page and inform the system administrator of the error.");
    public static final String ERROR_GLOBAL_TEXT_3 = I18nText.markKey("The continue button will return you to the welcome page.");
    public static final String ERROR_BACK_TO_START = I18nText.markKey("Continue");
    /**
     * The text has one placeholder, {0}, which takes the error reference.
     */
    public static final String ERRORS_EXCEPTION = I18nText.markKey("Error reference: {0}");

    public static final String UNKNOWN =    I18nText.markKey("Unknown");

    public static final String BTN_YES =    I18nText.markKey("Yes");
    public static final String BTN_NO =     I18nText.markKey("No");
    
    // breadcrumb text
    public static final String BC_HOME =            I18nText.markKey("Welcome...");
    /**
     * Each breadcrumb text ends with "..." in the same way as BC_HOME.
     */
    public static final String BC_DOMAINS =         I18nText.markKey("Domains...");
    public static final String BC_BEANS =           I18nText.markKey("MBeans...");
    public static final String BC_BEAN =            I18nText.markKey("MBean...");

    // JMX domains
    public static final String WINDOW_TITLE_DOMAINS =   I18nText.markKey("JMX Domains");
    /**
     * This has the same English text as WINDOW_TITLE_DOMAINS but is a separate constant.
     */
    public static final String JMX_DOMAINS =            I18nText.markKey("JMX Domains");

    // JMX MBeans
    public static final String WINDOW_TITLE_MBEANS =    I18nText.markKey("JMX MBeans");
    /**
     * The text has one placeholder, {0}, which takes the domain.
     */
    public static final String JMX_DOMAIN_BEANS =       I18nText.markKey("{0} MBeans");

    // JMX MBean
    public static final String WINDOW_TITLE_MBEAN =     I18nText.markKey("MBean Info");
    /**
     * In MBEAN_CLASS and MBEAN_DESC, {0} takes the class name and the description.
     */
    public static final String MBEAN_CLASS =            I18nText.markKey("MBean Class: {0}");
    public static final String MBEAN_DESC =             I18nText.markKey("Description: {0}");

    public static final String MBEAN_ATTRS_TIT =        I18nText.markKey("MBean Attributes");
    public static final String MBEAN_OPS_TIT =          I18nText.markKey("MBean Operations");

    /**
     * These are the Name, Description, Type and Value headings for MBean attributes.
     */
    public static final String MBEAN_ATTR_NAME =        I18nText.markKey("Name");
    public static final String MBEAN_ATTR_DESC =        I18nText.markKey("Description");
    public static final String MBEAN_ATTR_TYPE =        I18nText.markKey("Type");
    public static final String MBEAN_ATTR_VAL =         I18nText.markKey("Value");

    public static final String ERR_DOMAIN_NOTFOUND =    I18nText.markKey("Cannot find a domain at index {0}.");
    /**
     * {0} takes the MBean index and {1} takes the domain, in the same order as ERR_DOMAIN_NOTFOUND
     * uses for its index.
     */
    public static final String ERR_MBEAN_NOTFOUND =     I18nText.markKey("Cannot find an MBean at index {0} in domain {1}.");
    public static final String ERR_MBEANS_NOTFOUND =    I18nText.markKey("Cannot find any MBeans in domain {0}.");
    /**
     * There are three placeholders: the MBean name, the domain, and the detail placed after the
     * dash.
     */
    public static final String ERR_MBEAN_BADNAME =      I18nText.markKey("Invalid MBean name {0} in domain {1} - {2}");
    public static final String ERR_MBEAN_INFO =         I18nText.markKey("Failed to get info for MBean {0} in domain {1} - {2}");


    // forms
    public static final String DATE_RANGE = I18nText.markKey("Date Range");
    /**
     * Like the login labels, these texts keep a trailing space after the colon.
     */
    public static final String START_TIME = I18nText.markKey("From: ");
    public static final String END_TIME =   I18nText.markKey("To: ");
    
    public static final String BTN_CLEAR =    I18nText.markKey("Clear");
    public static final String BTN_TODAY =    I18nText.markKey("Today");
    /**
     * BTN_1_DAY and BTN_TODAY are separate keys with different text.
     */
    public static final String BTN_1_DAY = 	 I18nText.markKey("1 Day");
    public static final String BTN_7_DAYS =   I18nText.markKey("7 Days");
    public static final String BTN_30_DAYS =  I18nText.markKey("30 Days");
    public static final String BTN_90_DAYS =  I18nText.markKey("90 Days");
    
 	public static final String REQUIRED = I18nText.markKey("Required");
 	
    public static final String BTN_EDIT = 	I18nText.markKey("Edit");
    public static final String BTN_CANCEL = I18nText.markKey("Cancel");
    public static final String BTN_CREATE = I18nText.markKey("Create");
    public static final String BTN_DELETE = I18nText.markKey("Delete");
    public static final String BTN_UPDATE = I18nText.markKey("Update");
    public static final String BTN_BACK =   I18nText.markKey("Back");

    /**
     * Constructor.
     */
    private ServerI18n() {
    }

}
