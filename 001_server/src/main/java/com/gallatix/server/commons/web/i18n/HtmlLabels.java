/*
 * Holds the English texts for the server's HTML login, logout, error and JMX monitor pages as
 * string constants. Each constant is the value `I18nText.markKey` returns for its text, computed
 * once when the class is initialised. Some texts contain numbered placeholders such as {0} and {1}
 * for values supplied where the text is used.
 */
package com.gallatix.server.commons.web.i18n;

import com.gallatix.commons.i18n.I18nText;

/**
 * Labels/keys for HTML.
 */
public final class HtmlLabels {

    /**
     * The private constructor, together with the final class, means no instances exist; the class
     * is used only through its static constants.
     */
    private HtmlLabels() {
        // Prevent construction
    }

    //============== Login keys

    public static final String WINDOW_TITLE_LOGIN = I18nText.markKey( "Login" );
    public static final String WINDOW_TITLE_LOGOUT = I18nText.markKey( "Logout" );

    public static final String LOGIN_WELCOME = I18nText.markKey( "Welcome." );
    /**
     * The two literals are joined at compile time into one sentence, so `markKey` receives a
     * single string; the leading space of the second part keeps "your" and "username" apart.
     */
    public static final String LOGIN_WELCOME_2 = I18nText.markKey( "Please enter your" +
            " username and password to continue." );

    /**
     * The trailing colon and space are part of the text passed to `markKey`, so editing them
     * changes the key string itself.
     */
    public static final String LOGIN_USERNAME = I18nText.markKey( "Username: " );
    public static final String LOGIN_PASSWORD = I18nText.markKey( "Password: " );

    public static final String LOGIN_ENTER_BTN = I18nText.markKey( "Log in" );
    public static final String LOGIN_LOGOUT = I18nText.markKey( "Log Out" );
    public static final String LOGIN_LOGGED_AS = I18nText.markKey( "Logged in as" );

    /**
     * {0} is the single placeholder, for example "Version {0}" with argument 2 reads "Version 2".
     */
    public static final String VERSION = I18nText.markKey( "Version {0}" );

    public static final String LOGIN_FAILED = I18nText.markKey( "Error - Login failed." );
    public static final String LOGIN_FAIL_MESSAGE = I18nText.markKey( "The user is" +
            " either unknown or the password is incorrect" );

    public static final String ALREADY_LOGGED_MESSAGE =
            I18nText.markKey( "You already have an open session with this server" );
    public static final String NO_CONCURRENT_MESSAGE =
            I18nText.markKey( "concurrent login sessions are not supported." );

    public static final String TRY_AGAIN_BUTTON = I18nText.markKey( "Try Again" );

    public static final String NO_ACCESS_MESSAGE = I18nText.markKey( "Error - Access Denied" );
    /**
     * Two placeholders: {0} sits inside escaped double quotes, so the quotes become part of the
     * text, and {1} follows "with permissions".
     */
    public static final String ACCESS_DENIED_MESSAGE =
            I18nText.markKey( "Access is denied to user \"{0}\" with permissions {1}." );

    public static final String LOGOUT_MESSAGE = I18nText.markKey( "You have been logged out" );
    public static final String LOGOUT_BACK_BTN = I18nText.markKey( "Log back in" );

    public static final String ERROR_TITLE = I18nText.markKey( "Error" );
    public static final String ERROR_GLOBAL_HEADER_TEXT =
            I18nText.markKey( "An unexpected error has occurred" );
    /**
     * The text ends with a space, which is part of the string given to `markKey`.
     */
    public static final String ERROR_GLOBAL_TEXT_1 =
            I18nText.markKey( "Something went wrong in the action you have requested. " );
    public static final String ERROR_GLOBAL_TEXT_2 =
            I18nText.markKey( "You can go back to the initial page and inform the" +
                    " system administrator of the error." );
    public static final String ERROR_GLOBAL_TEXT_3 =
            I18nText.markKey( "The continue button will return you to the welcome page." );
    public static final String ERROR_BACK_TO_START = I18nText.markKey( "Continue" );
    /**
     * {0} is the only placeholder in this text.
     */
    public static final String ERRORS_EXCEPTION = I18nText.markKey( "Error reference: {0}" );

    public static final String UNKNOWN = I18nText.markKey("Unknown");
    public static final String BTN_YES = I18nText.markKey("Yes");
    public static final String BTN_NO = I18nText.markKey("No");

    //============== Monitor misc.
    public static final String MONITOR_JMX = I18nText.markKey("Monitor JMX");
    /**
     * This window title and the heading below are separate keys with different texts.
     */
    public static final String WINDOW_TITLE_DOMAINS = I18nText.markKey("JMX Domains");
    public static final String JMX_DOMAINS = I18nText.markKey("JMX Domains & MBeans");
    public static final String DOMAIN_BEANS_SHOW = I18nText.markKey("Domain MBeans");
    public static final String WINDOW_TITLE_MBEAN = I18nText.markKey("MBean Info");
    /**
     * Like MBEAN_DESC below, this text uses one {0} placeholder after its label.
     */
    public static final String MBEAN_CLASS = I18nText.markKey("MBean Class: {0}");
    public static final String MBEAN_DESC = I18nText.markKey("Description: {0}");
    public static final String MBEAN_ATTRS_TIT = I18nText.markKey("MBean Attributes");
    public static final String MBEAN_OPS_TIT = I18nText.markKey("MBean Operations");
    /**
     * These four one-word texts are plain keys with no placeholders.
     */
    public static final String MBEAN_ATTR_NAME = I18nText.markKey("Name");
    public static final String MBEAN_ATTR_DESC = I18nText.markKey("Description");
    public static final String MBEAN_ATTR_TYPE = I18nText.markKey("Type");
    public static final String MBEAN_ATTR_VAL = I18nText.markKey("Value");
}
