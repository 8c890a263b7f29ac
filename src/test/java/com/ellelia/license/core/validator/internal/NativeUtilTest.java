/*
 * Checks the two ways NativeUtil.loadLibrary fails. With no directory, the error names both
 * library-path properties and keeps the original link error as its cause. With a directory that
 * lacks the library, the error names that directory and has no cause.
 */
package com.ellelia.license.core.validator.internal;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NativeUtilTest {

  @Test
  void libraryOnNoPathNamesBothPropertiesAndKeepsTheCause() {
    // A null directory makes loadLibrary search the library path.
    UnsatisfiedLinkError error = assertThrows(UnsatisfiedLinkError.class,
        () -> NativeUtil.loadLibrary("no-such-library", null));
    assertTrue(error.getMessage().contains("java.library.path or parasoft.license.library.path"),
        error.getMessage());
    assertInstanceOf(UnsatisfiedLinkError.class, error.getCause());
  }

  @Test
  void libraryMissingFromTheGivenDirectoryKeepsItsMessage(@TempDir Path dir) {
    // The empty temporary directory holds no licval library, so loading from it fails.
    UnsatisfiedLinkError error = assertThrows(UnsatisfiedLinkError.class,
        () -> NativeUtil.loadLibrary("licval", dir.toString()));
    assertTrue(error.getMessage().contains(dir.toString()), error.getMessage());
    // The property hint is added only when the library path is searched, not when a directory is
    // given.
    assertFalse(error.getMessage().contains("parasoft.license.library.path"));
    assertNull(error.getCause());
  }

}
