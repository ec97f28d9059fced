/*
 * Checked exception built through either of two Exception constructors, with or without a message.
 */
package com.taltarix.timewall;

public class TWLicenseException extends Exception {

  public TWLicenseException() {
    super();
  }

  public TWLicenseException(String message) {
    super(message);
  }

}
