package com.ellelia.license.core.validator;

/**
 * Thrown if the license cannot be validated.
 * 
 */
public class LicenseException extends Exception {

  /**
   * Only a message is kept; no constructor accepts a cause, so wrapping another exception drops
   * its stack trace.
   */
  public LicenseException(String message) {
    super(message);
  }

}
