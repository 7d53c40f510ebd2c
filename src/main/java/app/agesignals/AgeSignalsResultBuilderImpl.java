/*
 * Collects the optional fields of an age signals result through chained setters and turns them
 * into an immutable AgeSignalsResultImpl. Each setter stores its argument and returns the same
 * builder, so calls can be chained in any order before build().
 */
package app.agesignals;

import java.util.Date;

/** Builder for a {@link AgeSignalsResult} class. */
final class AgeSignalsResultBuilderImpl extends AgeSignalsResult.AgeSignalsResultBuilder {

  /**
   * Boxed types let null mean "not set"; a field whose setter is never called stays null in the
   * built result.
   */
  private Integer userStatus;
  private Integer ageLower;
  private Integer ageUpper;
  private Date mostRecentApprovalDate;
  private String installId;

  /** Creates a new empty builder. */
  public AgeSignalsResultBuilderImpl() {}

  @Override
  public final AgeSignalsResult build() {
    // Reads the current field values on each call, so one builder can produce several results. The
    // final options argument is always passed as null.
    return new AgeSignalsResultImpl(userStatus, ageLower, ageUpper, mostRecentApprovalDate, installId, null);
  }

  @Override
  public final AgeSignalsResult.AgeSignalsResultBuilder setAgeLower(Integer ageLower) {
    this.ageLower = ageLower;
    return this;
  }

  @Override
  public final AgeSignalsResult.AgeSignalsResultBuilder setAgeUpper(Integer ageUpper) {
    this.ageUpper = ageUpper;
    return this;
  }

  @Override
  public final AgeSignalsResult.AgeSignalsResultBuilder setInstallId(String installId) {
    this.installId = installId;
    return this;
  }

  @Override
  public final AgeSignalsResult.AgeSignalsResultBuilder setMostRecentApprovalDate(Date mostRecentApprovalDate) {
    this.mostRecentApprovalDate = mostRecentApprovalDate;
    return this;
  }

  @Override
  public final AgeSignalsResult.AgeSignalsResultBuilder setUserStatus(Integer userStatus) {
    this.userStatus = userStatus;
    return this;
  }
}
