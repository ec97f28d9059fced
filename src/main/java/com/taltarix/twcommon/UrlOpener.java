package com.taltarix.twcommon;

/******************************************************************************
 * The <b>UrlOpener</b> interface is used to open URLs in the local web browser.
 *****************************************************************************/

public interface UrlOpener {

    /**
     * Called with the help URL, or with the vendor site from the logo button.
     */
    public void openURL(String url);
}
