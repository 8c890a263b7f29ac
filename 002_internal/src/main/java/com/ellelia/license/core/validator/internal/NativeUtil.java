/*
 * Loads native libraries either from the directory in the parasoft.license.library.path property
 * or, when it is unset, through the JVM's normal search. On Linux the C library is loaded once, at
 * class initialization.
 */
package com.ellelia.license.core.validator.internal;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * @hidden
 */
public final class NativeUtil
{
    private static final String JAVA_LIBRARY_PATH_PROP = "java.library.path"; //$NON-NLS-1$
    private static final String LICENSE_LIBRARY_PATH_PROP = "parasoft.license.library.path"; //$NON-NLS-1$
    /**
     * Read once when the class loads, so later changes to the property are ignored.
     */
    private static final String LICENSE_LIBRARY_PATH = System.getProperty(LICENSE_LIBRARY_PATH_PROP);

    private NativeUtil() {
    }

    static {
        staticInitialization();
    }

    private static void staticInitialization() {
        String os = System.getProperty("os.name"); //$NON-NLS-1$
        if (os != null && os.toLowerCase().contains("linux")) //$NON-NLS-1$
        {
            loadLibrary("c"); //$NON-NLS-1$
        }
    }

    public static void loadLibrary(String libName) {
        loadLibrary(libName, LICENSE_LIBRARY_PATH);
    }

    protected static void loadLibrary(String libName, String libPath) {
        try {
            if (libPath != null) {
                // Maps a base name to the platform file name; for example, "c" becomes libc.so on
                // Linux.
                String libMappedName = System.mapLibraryName(libName);
                Path path = Paths.get(libPath, libMappedName);
                System.load(path.toAbsolutePath().toString());
            } else {
                System.loadLibrary(libName);
            }
        } catch (UnsatisfiedLinkError ex) {
            String msg = ex.getMessage();
            if (msg.contains(JAVA_LIBRARY_PATH_PROP))
            {
                // The new error keeps the original as its cause, and its message points users to
                // either property.
                msg = msg.replace(JAVA_LIBRARY_PATH_PROP,
                        JAVA_LIBRARY_PATH_PROP + " or " + LICENSE_LIBRARY_PATH_PROP); // $NON-NLS-1$
                UnsatisfiedLinkError linkError = new UnsatisfiedLinkError(msg);
                linkError.initCause(ex);
                ex = linkError;
            }
            throw ex;
        }
    }
}
