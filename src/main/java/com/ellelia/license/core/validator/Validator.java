package com.ellelia.license.core.validator;

import com.ellelia.license.core.validator.internal.NativeUtil;

import java.io.File;
import java.io.InputStream;

/**
 * Provides the native methods to validate the license.
 */
public final class Validator {

  static {
    // Loading happens in the static initializer, so the native methods are linked before any first
    // call. If loading throws, class initialization fails. That first failure surfaces as
    // ExceptionInInitializerError, and every later use of Validator then throws
    // NoClassDefFoundError.
    NativeUtil.loadLibrary("licval");
    // Registered exactly once, when the class initializes, so native shutdown runs at normal JVM
    // exit. Hooks do not run on Runtime.halt or a forced kill. The hook runs on its own thread,
    // while other threads may still be running.
    Runtime.getRuntime().addShutdownHook(new Thread(Validator::shutdown));
  }

  /**
   * Never instantiated; every entry point is static.
   */
  private Validator() {
  }

  /**
   * Validates the license locally and returns information about the license validation status.
   *
   * @param file the file containing license
   * @param name the name of the tool that is using the validator
   * @param version the version of the tool that is using the validator
   * @return the {@link LicenseResult}
   * @throws LicenseException if the license cannot be validated
   */
  public static native LicenseResult validateLocalLicense(File file, String name, String version)
      throws LicenseException;

  /**
   * Validates the license locally and returns information about the license validation status.
   *
   * @param licenseStream the license
   * @param name the name of the tool that is using the validator
   * @param version the version of the tool that is using the validator
   * @return the {@link LicenseResult}
   * @throws LicenseException if the license cannot be validated
   */
  public static native LicenseResult validateLocalLicense(InputStream licenseStream, String name, String version)
      throws LicenseException;

  /**
   * Validates the license locally and returns information about the license validation status.
   *
   * @param licenseStream the license
   * @param email the email of user
   * @param secret the secret phrase of user
   * @param uuid the uuid of customer
   * @param ignoreMachineInfo true for ignoring licenses with specified machine info
   * @return the {@link LicenseResult}
   * @throws LicenseException if the license cannot be validated
   */
  public static native LicenseResult validateLocalLSLicense(
      InputStream licenseStream, String email, String secret, String uuid, boolean ignoreMachineInfo)
      throws LicenseException;

  /**
   * Validates the license using local License Server licenses and returns information about the
   * license validation status.
   *
   * @param lsLicenseStream the Local License Server license
   * @param licenseStream the license
   * @param email the email of user
   * @param secret the secret phrase of user
   * @param uuid the uuid of customer
   * @param ignoreMachineInfo true for ignoring licenses with specified machine info
   * @return the {@link LicenseResult}
   * @throws LicenseException if the license cannot be validated
   */
  public static native LicenseResult validateNetworkLicenseUsingLocalLSLicense(
      InputStream lsLicenseStream, InputStream licenseStream, String email, String secret, String uuid, boolean ignoreMachineInfo)
      throws LicenseException;

  /**
   * Validates the license using a token License Server license and returns information about the
   * license validation status.
   *
   * @param licenseStream the token License Server license
   * @param sessionUUID the expected sessionUUID
   * @return the {@link LicenseResult}
   * @throws LicenseException if the license cannot be validated
   */
  public static native LicenseResult validateNetworkLicenseUsingTokenLSLicense(
      InputStream licenseStream, String sessionUUID)
      throws LicenseException;

  /**
   * Validates the license on License Server and returns information about the license validation
   * status.
   *
   * @param licenseStream the license
   * @return the {@link LicenseResult}
   * @throws LicenseException if the license cannot be validated
   */
  public static native LicenseResult validateTokenLicenseOnLS(InputStream licenseStream)
      throws LicenseException;

  /**
   * Validates the license on the client and returns information about the license validation
   * status.
   *
   * @param licenseStream the token License Server license
   * @param parentFingerprint the expected parent fingerprint
   * @param secret the expected secret phrase
   * @param sessionID the expected sessionID
   * @param requestID the expected requestID
   * @return the {@link LicenseResult}
   * @throws LicenseException if the license cannot be validated
   */
  public static native LicenseResult validateTokenLicenseOnClient(
      InputStream licenseStream, String parentFingerprint, String secret, String sessionID,
      String requestID)
      throws LicenseException;

  /**
   * Enables logging to the given file.
   *
   * @param file the log file
   */
  public static native void enableLogging(File file);

  /**
   * Disables logging.
   */
  public static native void disableLogging();

  /**
   * Private, so the shutdown hook registered above is its only caller. Loading the library and
   * registering this hook happen together in one initializer.
   */
  private static native void shutdown();

}
