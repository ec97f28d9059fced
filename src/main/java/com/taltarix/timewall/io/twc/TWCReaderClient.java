package com.taltarix.timewall.io.twc;

import com.taltarix.timewall.DefaultCard;
import com.taltarix.timewall.DefaultTimeWallModel;

/**
 * Callbacks TWCReader hands to TimeWallParser. The reader may pass null.
 */
public  interface TWCReaderClient {

    /**
     * Add a filterable attribute
     */
    public void addFilterableAttribute( String attr, DefaultTimeWallModel model );

    /**
     * Add a previewable attribute
     */
    public void addPreviewableAttribute( String attr );

    /**
     * Check a card
     */
      public void checkCard( DefaultCard card );
}
