/*
 * Checks how LicenseResult turns its start and expiration text into Instant values. Null text
 * gives a null Instant, ISO-8601 instant text is parsed, and any other text makes the getter throw
 * DateTimeParseException.
 */
package com.ellelia.license.core.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Instant;
import java.time.format.DateTimeParseException;

import org.junit.jupiter.api.Test;

class LicenseResultTest {

  /**
   * Builds an OK result in which only the two time strings are set, so each case differs from the
   * others only in them.
   */
  private static LicenseResult result(String startTime, String expiration) {
    return new LicenseResult(LicenseResult.Status.OK, startTime, expiration, null, null, null, null,
        null, null, null, null);
  }

  @Test
  void instantsAreNullForNoTimeParsedFromIsoTextAndRefusedWhenMalformed() {
    LicenseResult none = result(null, null);
    assertNull(none.getStartTimeInstant());
    assertNull(none.getExpirationInstant());

    LicenseResult iso = result("1970-01-01T00:00:00Z", "1970-01-02T00:00:00Z");
    assertEquals(Instant.EPOCH, iso.getStartTimeInstant());
    // One day is 86400 seconds, so the text 1970-01-02T00:00:00Z must equal
    // Instant.ofEpochSecond(86400).
    assertEquals(Instant.ofEpochSecond(86400), iso.getExpirationInstant());

    LicenseResult malformed = result("yesterday", "tomorrow");
    // The text is parsed in the getter and not in the constructor, because building the malformed
    // result above did not throw.
    assertThrows(DateTimeParseException.class, malformed::getStartTimeInstant);
    assertThrows(DateTimeParseException.class, malformed::getExpirationInstant);
  }

}
