/*
 * Calls each Validator entry point with in-memory licence streams and checks the status it
 * reports. Bad input, meaning a missing file or a null or failing stream, must become a
 * LicenseException. While logging is enabled, each call must write one line to the log. The
 * example program, run in a JVM of its own, must print its status and log shutdown when it exits.
 * The library here trusts no licence, so most paths expect NOT_TRUSTED. An empty stream gives
 * DEFECTIVE, and the network path that uses a local LS licence gives LS_NOT_OK.
 */
package com.ellelia.license.core.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.license.core.validator.LicenseResult.Status;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs against the liblicval stand-in from stubs/licval, which trusts no licence.
 */
class ValidatorTest {

  /** Longer than one read of the stand-in, so that reading it in full takes several. */
  private static final byte[] LICENSE = "licence\n".repeat(2000).getBytes(StandardCharsets.US_ASCII);

  /**
   * Returns a fresh stream on each call because validation reads the stream to its end, so a
   * reused stream would already be exhausted.
   */
  private static InputStream license() {
    return new ByteArrayInputStream(LICENSE);
  }

  @Test
  void missingLicenseFileIsRefused(@TempDir Path dir) {
    LicenseException error = assertThrows(LicenseException.class,
        () -> Validator.validateLocalLicense(dir.resolve("missing.lic").toFile(), "tool", "1.0"));
    // The message must name the file that was absent.
    assertTrue(error.getMessage().contains("missing.lic"), error.getMessage());
  }

  @Test
  void emptyLicenseStreamIsDefective() throws LicenseException {
    // An empty stream is not refused with an exception; it gets a DEFECTIVE result.
    LicenseResult result =
        Validator.validateLocalLicense(new ByteArrayInputStream(new byte[0]), "tool", "1.0");
    assertEquals(Status.DEFECTIVE, result.getStatus());
  }

  @Test
  void localLSLicenseIsReadInFullAndNotTrusted() throws Exception {
    InputStream stream = license();
    LicenseResult result =
        Validator.validateLocalLSLicense(stream, "user@example.com", "secret", "uuid", false);
    assertEquals(Status.NOT_TRUSTED, result.getStatus());
    // An available() of zero shows that the validator read all of the multi-read licence and not
    // just its first chunk.
    assertEquals(0, stream.available());
  }

  @Test
  void networkLicenseUsingLocalLSLicenseAnswersLsNotOk() throws LicenseException {
    LicenseResult result = Validator.validateNetworkLicenseUsingLocalLSLicense(license(), license(),
        "user@example.com", "secret", "uuid", true);
    assertEquals(Status.LS_NOT_OK, result.getStatus());
  }

  @Test
  void networkLicenseUsingTokenLSLicenseIsNotTrusted() throws LicenseException {
    assertEquals(Status.NOT_TRUSTED,
        Validator.validateNetworkLicenseUsingTokenLSLicense(license(), "session").getStatus());
  }

  @Test
  void tokenLicenseOnLSIsNotTrusted() throws LicenseException {
    assertEquals(Status.NOT_TRUSTED, Validator.validateTokenLicenseOnLS(license()).getStatus());
  }

  @Test
  void tokenLicenseOnClientIsNotTrusted() throws LicenseException {
    LicenseResult result = Validator.validateTokenLicenseOnClient(license(), "parent", "secret",
        "session", "request");
    assertEquals(Status.NOT_TRUSTED, result.getStatus());
  }

  @Test
  void nullOrFailingLicenseStreamIsRefused() {
    assertThrows(LicenseException.class, () -> Validator.validateTokenLicenseOnLS(null));
    // Every read of this stream throws, so the test checks that the IOException is wrapped in a
    // LicenseException and that its message is kept.
    InputStream failing = new InputStream() {
      @Override
      public int read() throws IOException {
        throw new IOException("disk gone");
      }
    };
    LicenseException error = assertThrows(LicenseException.class,
        () -> Validator.validateTokenLicenseOnLS(failing));
    assertTrue(error.getMessage().contains("disk gone"), error.getMessage());
  }

  @Test
  void loggingOnThenOff(@TempDir Path dir) throws Exception {
    Path log = dir.resolve("licval.log");
    // Logging is static state in Validator, so the test switches it off again before it ends.
    Validator.enableLogging(log.toFile());
    Validator.validateTokenLicenseOnLS(license());
    // A refused call is still logged, with the refusal message where the status would go.
    assertThrows(LicenseException.class, () -> Validator.validateTokenLicenseOnLS(null));
    Validator.disableLogging();
    // This call comes after disableLogging and must add nothing, which the two-line expected log
    // proves.
    Validator.validateTokenLicenseOnLS(license());
    assertEquals(List.of("validateTokenLicenseOnLS NOT_TRUSTED",
        "validateTokenLicenseOnLS licence stream is null"), Files.readAllLines(log));
  }

  /** The README's example, in a JVM of its own that loads both libraries by the property. */
  @Test
  void exampleLogsShutdownAtExit(@TempDir Path dir) throws Exception {
    Path licenseFile = Files.write(dir.resolve("tool.lic"), LICENSE);
    Path log = dir.resolve("example.log");
    // Runs the example as a single-file source program in a new JVM, so the libraries load only
    // through the library-path property, and the shutdown entry is written when that JVM exits.
    ProcessBuilder builder = new ProcessBuilder(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", "target/classes", "-Dparasoft.license.library.path=target/native",
        "example/ValidateLicense.java", licenseFile.toString(), "tool", "1.0", log.toString());
    // Removing LD_LIBRARY_PATH stops the child from finding the libraries through its environment.
    builder.environment().remove("LD_LIBRARY_PATH");
    // Merging stderr into stdout lets one read drain the child without blocking on a full error
    // pipe, and any error text ends up in the assertion message.
    Process example = builder.redirectErrorStream(true).start();
    String output = new String(example.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, example.waitFor(), output);
    assertEquals("NOT_TRUSTED", output.trim());
    // Because a log file was passed as the fourth argument, the example enabled logging; the
    // shutdown line follows the validation line.
    assertEquals(List.of("validateLocalLicense NOT_TRUSTED", "shutdown"), Files.readAllLines(log));
  }

}
