/*
 * Checks a product license when the object is built and keeps the outcome for isLicensed and
 * getMessage. Each full constructor builds a LicenseChecker from file paths, URLs or key strings
 * and hands it to checkLicense. checkLicense rejects error codes, invalid hosts and expired
 * licenses, warns within 30 days of expiry, and matches the caller's languages against the license
 * options. In GUI mode a failure shows an error dialog and ends the JVM with System.exit(0). In
 * silent mode it returns false, and the text goes to standard error or, when messages are
 * captured, to the message field.
 */
package com.taltarix.timewall;

import java.awt.Component;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

public class LicenseChecker2 {
    /**
     * Set once by whichever verifyWith method the running constructor calls.
     */
    private LicenseChecker verifier = null;
    private Component parent;    
    private String productName;
    /**
     * Filled by checkLicense with the permitted languages: either the single entry "ALL" or the
     * languages that the caller and the license share. Stays null when the check fails before that
     * point.
     */
    private String[] languages = null;
    private boolean silentMode = false;
    private boolean licensed = false;
    /**
     * Last text passed to reportMessage while capturing; a later report overwrites an earlier one,
     * so an expiry warning can be replaced by a following "no licensed language" error.
     */
    private String message;
    private boolean captureMessages = false;

    public LicenseChecker2(Component parent, String productName) {
        this(parent, productName, null);
    }

    public LicenseChecker2(Component parent, String productName, String[] languages) {
        // Default locations relative to the working directory, built with the platform separator:
        // ../license/company.dat is passed as the path argument and ../license/license.dat as the
        // file argument.
        this(parent, productName, languages, 
            ".." + File.separatorChar + "license" + File.separatorChar + "company.dat", 
            ".." + File.separatorChar + "license" + File.separatorChar + "license.dat");
    }

    public LicenseChecker2(Component parent, String productName, String[] languages,
                          String licensePathName, String licenseFileName) {
        this(parent, productName, languages, licensePathName, licenseFileName, false, false);
    }

    /**
     * The whole check runs inside the constructor, so isLicensed and getMessage are final once it
     * returns; withoutGUI selects silent mode and returnMessage keeps reports for getMessage
     * instead of printing them.
     */
    public LicenseChecker2(Component parent, String productName, String[] languages,
                          String licensePathName, String licenseFileName,
                          boolean withoutGUI, boolean returnMessage) {
        super();

        this.parent = parent;
        this.productName = productName;
        this.silentMode = withoutGUI;
        this.captureMessages = returnMessage;

        // Must come after the mode fields are assigned, because checkLicense reads silentMode and
        // reportMessage reads captureMessages.
        this.licensed = verifyWithFile(licenseFileName, licensePathName, languages);
    }

    public LicenseChecker2(Component parent, String productName, String[] languages, 
                          URL companyUrl, URL licenseUrl, boolean withoutGUI, boolean returnMessage) {
        super();

        this.parent = parent;
        this.productName = productName;
        this.silentMode = withoutGUI;
        this.captureMessages = returnMessage;

        this.licensed = verifyWithUrls(licenseUrl, companyUrl, languages);
    }

    public LicenseChecker2(Component parent, String productName, String[] languages,
                          String[] licenseKeys, String productKey, boolean withoutGUI, boolean returnMessage) {
        super();

        this.parent = parent;
        this.productName = productName;
        this.silentMode = withoutGUI;
        this.captureMessages = returnMessage;

        this.licensed = verifyWithKeys(licenseKeys, productKey, languages);
    }

    public String getMessage() {
        return this.message;
    }

    public boolean isLicensed() {
        return this.licensed;
    }

    /**
     * Checks in a fixed order and stops at the first failure: negative error code, invalid status,
     * no days left, then an empty language set. Returns true only when all pass; in GUI mode a
     * failure never returns because System.exit(0) ends the process.
     */
    private boolean checkLicense(LicenseChecker verifier, String[] requiredLanguages)
    {
        LicenseStatus status = new LicenseStatus();

        // The verifier fills status as a side effect; the returned code is only tested for being
        // negative.
        int errorCode = verifier.checkLicense(productName, status);
        String shortProductName = status.productName;
        if (shortProductName == null)
            shortProductName = "Product";
        if (errorCode < 0)
        {
            // License Error
            String message = "ERROR: " + shortProductName + 
                " does not have a valid license. Error number:" + errorCode;

            if (silentMode) {
                reportMessage(message);
                return false;
            } else {
                MessageDialogs.showMessage(parent,
                    message,
                    shortProductName + " License Error",
                    JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }
        }
        if (!status.valid)
        {
            // License Error
            String message = "ERROR: " + shortProductName + 
                " has license error (invalid host).";

            if (silentMode) {
                reportMessage(message);
                return false;
            } else {
                MessageDialogs.showMessage(parent,
                   message,

                   shortProductName + " License Error",
                   JOptionPane.ERROR_MESSAGE);
                   System.exit(0);
            }
        }
        // Zero days left already counts as expired. Values from 1 to 30 only warn, e.g. 1 reads
        // "will expire in 1 day" and 5 reads "will expire in 5 days".
        if (status.daysLeft <= 0)
        {
            // License Error
            String message = "ERROR: " + shortProductName + 
                " has license error (license expired).";

            if (silentMode) {
                reportMessage(message);
                return false;
            } else {
                MessageDialogs.showMessage(parent,
                   message,
                   shortProductName + " License Error",
                   JOptionPane.ERROR_MESSAGE);
                   System.exit(0);
            }
        }
        else if ((status.daysLeft > 0) && (status.daysLeft <= 30))
        {
            String dayWord = status.daysLeft > 1 ? " days" : " day";
            String message = "Warning: " + shortProductName + " will expire in " + status.daysLeft + dayWord;

            // The warning does not stop the check: in both modes execution goes on to the language
            // check.
            if (silentMode)
                reportMessage(message);
            else
                MessageDialogs.showMessage(parent,
                   message,
                   shortProductName + " License Manager",
                   JOptionPane.INFORMATION_MESSAGE);
        }

        String strProductOptions = status.productOptions;

        Vector permissions = new Vector();

        // entering here if the license lists at least one option
        if (strProductOptions != null && strProductOptions.length() > 0) {
            // "ALL" found anywhere in the option string overrides the list, so "EN,ALL,DE" yields
            // just "ALL" whatever the caller asked for.
            if (strProductOptions.indexOf("ALL") == -1) {
                StringTokenizer st = new StringTokenizer(strProductOptions, ",");
                while (st.hasMoreTokens()) {
                    String nextOption = st.nextToken();

                    // Only the first caller entry is tested for "ALL", upper-cased with the
                    // English locale, so "all" counts too.
                    if (requiredLanguages == null 
                        || requiredLanguages[0].toUpperCase(Locale.ENGLISH).equals("ALL"))
                    {
                        // Application requires the product to specify "ALL" _OR_ it passes
                        // null in the languages parameter of the constructor
                        // (which means "I can launch this viewer in all languages")
                        // If so, any nextOption is OK
                        permissions.addElement(nextOption);
                    } else {
                        // Application requires a specific set of languages only.
                        // Let the license file pick the intersection between
                        // the caller language set and the list in the license
                        for (int i = 0; i < requiredLanguages.length; i++) {
                            // Caller names are upper-cased while license tokens are compared as
                            // written, e.g. caller {"en","fr"} with options "EN,DE" yields {"EN"}.
                            if (requiredLanguages[i].toUpperCase(Locale.ENGLISH).equals(nextOption)) {
                                permissions.addElement(nextOption);
                            }
                        }
                    }
                }
            } else {
                // "ALL" wins
                permissions.addElement("ALL");
            }
        } else {
            // license file lists no permission
            if (requiredLanguages == null) {
                // If the caller passes no languages (launch in all languages),
                // give "ALL" permission
                permissions.addElement("ALL");
            }
        }

        // Empty when the license options and caller languages share nothing, or when the license
        // lists no options and the caller named languages.
        if (permissions.size() == 0) {
            // empty intersection enforced
            // License Error
            String message = "ERROR: " + shortProductName + 
                " has license error (no licensed language).";

            if (silentMode) {
                reportMessage(message);
                return false;
            } else {
                MessageDialogs.showMessage(parent,
                   message,
                   shortProductName + " License Error",
                   JOptionPane.ERROR_MESSAGE);
                   System.exit(0);
            }
        } else {
            // permitted languages found
            // store the intersection of the two lists
            languages = new String[permissions.size()];

            // Copies in insertion order, so languages keeps the order the options appear in the
            // license.
            int i = 0;
            for (Enumeration enu = permissions.elements(); enu.hasMoreElements(); ) {
                String theLang = (String) enu.nextElement();
                languages[i++] = theLang;
            }
        }

        return true;
    }

    /**
     * Called only in silent mode; routes text to the message field when capturing, otherwise
     * prints it to standard error.
     */
    private void reportMessage(String message) {
        if (captureMessages) {
            this.message = message;
        } else {
            System.err.println(message);
        }
    }

    /**
     * The file name goes first and the path last in the LicenseChecker call, the reverse of the
     * order the constructors receive them.
     */
    private boolean verifyWithFile(String licenseFileName, String licensePathName, String[] languages) {

        verifier = new LicenseChecker(licenseFileName, "NONE", licensePathName);

        return checkLicense(verifier, languages);
    }

    private boolean verifyWithUrls(URL licenseUrl, URL companyUrl, String[] languages) {

        verifier = new LicenseChecker(licenseUrl, "NONE", companyUrl);

        return checkLicense(verifier, languages);
    }

    private boolean verifyWithKeys(String[] licenseKeys, String productKey, String[] languages) {

        // Builds the verifier from key strings instead of files; the rest of the check is shared
        // with the other variants.
        verifier = new LicenseChecker(licenseKeys, "NONE", productKey);

        return checkLicense(verifier, languages);
    }

}
