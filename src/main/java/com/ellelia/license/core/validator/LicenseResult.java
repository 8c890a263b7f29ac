package com.ellelia.license.core.validator;

import java.time.Instant;
import java.util.List;

/**
 * Provides the license validation result object for Native Validator.
 * <p>
 * The status of validation can be read via {@link #getStatus()} method.<br>
 * The start time of license can be read via {@link #getStartTime()} method.<br>
 * The expiration time of license can be read via {@link #getExpiration()} method.<br>
 * The license fingerprint can be read via {@link #getFingerprint()} method.<br>
 * The type of license can be read via {@link #getType()} method.<br>
 * The number of tokens can be read via {@link #getTokens()} method.<br>
 * The upgrade of license can be read via {@link #isUpgrade()} method.<br>
 * The tool information can be read via {@link #getTool()} method.<br>
 * The license server information can be read via {@link #getLicenseServerInfo()} method.<br>
 * The token information can be read via {@link #getTokenInfo()} method.
 */
public class LicenseResult {

  /**
   * Represents license validation status.
   */
  public enum Status {
    OK,
    DEFECTIVE,
    EXPIRED,
    INCORRECT_EMAIL,
    INCORRECT_REQUEST_ID,
    INCORRECT_SECRET,
    INCORRECT_SERVER,
    INCORRECT_SESSION_ID,
    INCORRECT_TOOL_NAME,
    INCORRECT_TOOL_VERSION,
    INCORRECT_TYPE,
    LS_NOT_OK,
    NOT_TRUSTED,
    NOT_YET_VALID
  }

  /**
   * Represents license type.
   */
  public enum Type {
    NODE_LOCKED,
    NODE_UNLOCKED,
    FLOATING,
    MACHINE_LOCKED,
    USER_LOCKED,
    TOKEN
  }

  /**
   * Contains tool features and versions.
   */
  public static class Tool {
    private final String name;
    private final Version version;
    private final List<String> features;

    public Tool(String name, Version version, List<String> features) {
      this.name = name;
      this.version = version;
      // The list is stored and later returned without a copy, so the caller and this object share
      // it.
      this.features = features;
    }

    /**
     * Returns name.
     */
    public String getName() {
      return this.name;
    }

    /**
     * Returns version (internal and external)
     * 
     * @see LicenseResult.Version
     */
    public Version getVersion() {
      return this.version;
    }

    /**
     * Returns list of available features.
     */
    public List<String> getFeatures() {
      return this.features;
    }
  }

  /**
   * Contains tool versions.
   */
  public static class Version {
    private final String internal;
    private final String external;

    public Version(String internal, String external) {
      this.internal = internal;
      this.external = external;
    }

    /**
     * Returns internal version.
     */
    public String getInternal() {
      return this.internal;
    }

    /**
     * Returns external version.
     */
    public String getExternal() {
      return this.external;
    }
  }

  /**
   * Contains license server information.
   */
  public static class LicenseServerInfo {
    private final String uuid;
    private final String email;
    private final String secret;

    public LicenseServerInfo(String uuid, String email, String secret) {
      this.uuid = uuid;
      this.email = email;
      this.secret = secret;
    }

    /**
     * Returns UUID.
     */
    public String getUUID() {
      return this.uuid;
    }

    /**
     * Returns email.
     */
    public String getEmail() {
      return this.email;
    }

    /**
     * Returns the secret phrase.
     */
    public String getUserSecretPhrase() {
      return this.secret;
    }
  }

  /**
   * Contains Token license information.
   */
  public static class TokenInfo {
    private final String parentFingerprint;
    private final String sessionId;
    private final String requestId;

    public TokenInfo(String parentFingerprint, String sessionId, String requestId) {
      this.parentFingerprint = parentFingerprint;
      this.sessionId = sessionId;
      this.requestId = requestId;
    }

    /**
     * Returns parent fingerprint
     */
    public String getParentFingerprint() {
      return this.parentFingerprint;
    }

    /**
     * Returns session id.
     */
    public String getSessionId() {
      return this.sessionId;
    }

    /**
     * Returns request id.
     */
    public String getRequestId() {
      return this.requestId;
    }
  }

  /**
   * Contains information about company.
   */
  public static class CompanyInfo {
    private final String name;
    private final String group;

    public CompanyInfo(String name, String group) {
      this.name = name;
      this.group = group;
    }

    /**
     * Returns company name.
     */
    public String getName() {
      return this.name;
    }

    /**
     * Returns customer group.
     */
    public String getGroup() {
      return this.group;
    }
  }

  /**
   * Every field is final and assigned once by the constructor. Nothing is checked, so any field,
   * including status, may be null.
   */
  private final Status status;
  private final String startTime;
  private final String expiration;
  private final String fingerprint;
  private final Type type;
  /**
   * Boxed so that "not present" can be null. Unboxing to int while the value is null throws
   * NullPointerException.
   */
  private final Integer tokens;
  /**
   * Boxed Boolean: a test such as if (result.isUpgrade()) throws NullPointerException when no
   * upgrade flag was supplied.
   */
  private final Boolean upgrade;
  private final Tool tool;
  private final LicenseServerInfo lsInfo;
  private final TokenInfo tokenInfo;
  private final CompanyInfo companyInfo;

  /**
   * Positional arguments with three adjacent String parameters: swapping startTime, expiration or
   * fingerprint still compiles and goes unnoticed.
   */
  public LicenseResult(Status status, String startTime,
      String expiration, String fingerprint,
      Type type, Integer tokens, Boolean upgrade, Tool tool,
      LicenseServerInfo lsInfo, TokenInfo tokenInfo, CompanyInfo companyInfo) {
    this.status = status;
    this.startTime = startTime;
    this.expiration = expiration;
    this.fingerprint = fingerprint;
    this.type = type;
    this.tokens = tokens;
    this.upgrade = upgrade;
    this.tool = tool;
    this.lsInfo = lsInfo;
    this.tokenInfo = tokenInfo;
    this.companyInfo = companyInfo;
  }

  /**
   * Returns license validation status.
   * @see LicenseResult.Status
   */
  public Status getStatus() {
    return this.status;
  }

  /**
   * Returns the start time of license.
   */
  public String getStartTime() {
    return this.startTime;
  }

  /**
   * Returns the start time of license in {@link Instant} format.
   */
  public Instant getStartTimeInstant() {
    // A null start time yields null rather than an exception. Non-null text must be an ISO-8601
    // instant, ending in Z or an offset, or Instant.parse throws DateTimeParseException. The
    // string is parsed on every call and not cached.
    return this.startTime != null ? Instant.parse(this.startTime) : null;
  }

  /**
   * Returns the expiration time of license.
   */
  public String getExpiration() {
    return this.expiration;
  }

  /**
   * Returns the expiration time of license in {@link Instant} format.
   */
  public Instant getExpirationInstant() {
    // Same rules as the start time: null stays null, and malformed text throws
    // DateTimeParseException on each call.
    return this.expiration != null ? Instant.parse(this.expiration) : null;
  }

  /**
   * Returns the license fingerprint.
   */
  public String getFingerprint() {
    return this.fingerprint;
  }

  /**
   * Returns the type of license.
   * @see LicenseResult.Type
   */
  public Type getType() {
    return this.type;
  }

  /**
   * Returns the number of tokens.
   */
  public Integer getTokens() {
    // May be null; compare or unbox only after a null check.
    return this.tokens;
  }

  /**
   * @return true if license is upgrade
   */
  public Boolean isUpgrade() {
    // Returns the Boolean as stored, which may be null rather than false.
    return this.upgrade;
  }

  /**
   * Returns the tool information.
   * @see LicenseResult.Tool
   */
  public Tool getTool() {
    return this.tool;
  }

  /**
   * Returns the information about the License Server.
   * @see LicenseResult.LicenseServerInfo
   */
  public LicenseServerInfo getLicenseServerInfo() {
    return this.lsInfo;
  }

  /**
   * Returns the token license information.
   * @see LicenseResult.TokenInfo
   */
  public TokenInfo getTokenInfo() {
    return this.tokenInfo;
  }

  /**
   * Returns the information about the company.
   * @see LicenseResult.CompanyInfo
   */
  public CompanyInfo getCompanyInfo() {
    return this.companyInfo;
  }

}
