/*
 * Loads native libraries from the directory named by the license library path property, or from
 * java.library.path when that property is unset. On Linux, initializing the class first loads a
 * prerequisite library, before any caller's library.
 */
package com.ellelia.license.core.validator.internal;

import java.nio.file.Paths;

public final class NativeUtil {

  private static final String JAVA_LIBRARY_PATH_PROP = "java.library.path";
  private static final String LICENSE_LIBRARY_PATH_PROP = "parasoft.license.library.path";

  /**
   * Read once when the class initializes, so setting the property later has no effect.
   */
  private static final String LICENSE_LIBRARY_PATH = System.getProperty(LICENSE_LIBRARY_PATH_PROP);

  static {
    staticInitialization();
  }

  private static void staticInitialization() {
    String osName = System.getProperty("os.name");
    if (osName != null && osName.toLowerCase().contains("linux")) {
      loadLibrary("botan-2");
    }
  }

  private NativeUtil() {
  }

  /**
   * The same as {@link System#loadLibrary(String)} except the fact that load is possible using not
   * only java.library.path but also parasoft.license.library.path.
   *
   * @throws UnsatisfiedLinkError if the native library does not exist.
   * @see System#loadLibrary(String)
   */
  public static void loadLibrary(final String libname) {
    loadLibrary(libname, LICENSE_LIBRARY_PATH);
  }

  protected static void loadLibrary(final String libname, final String licenseLibraryPath) {
    try {
      if (licenseLibraryPath != null) {
        // mapLibraryName adds the platform prefix and suffix, e.g. "licval" becomes "liblicval.so"
        // on Linux, because System.load needs an exact file path.
        String nativeLibraryName = System.mapLibraryName(libname);
        System.load(Paths.get(licenseLibraryPath, nativeLibraryName).toAbsolutePath().toString());
      } else {
        System.loadLibrary(libname);
      }
    } catch (UnsatisfiedLinkError e) {
      var ule = e;
      var message = e.getMessage();
      // Only a message mentioning java.library.path is rewritten, so it names both search
      // properties; the original error is kept as the cause.
      if (message.contains(JAVA_LIBRARY_PATH_PROP)) {
        message = message.replace(JAVA_LIBRARY_PATH_PROP,
            JAVA_LIBRARY_PATH_PROP + " or " + LICENSE_LIBRARY_PATH_PROP);
        ule = new UnsatisfiedLinkError(message);
        ule.initCause(e);
      }
      throw ule;
    }
  }
}
