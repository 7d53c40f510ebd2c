/*
 * Holds one age signals response as final fields and exposes them through getters. Value semantics
 * come from equals, hashCode and toString, which all cover the same five fields, so equal results
 * hash alike and print alike.
 */
package app.agesignals;

import java.util.Date;

/**
 * The AgeSignalsResult object contains the response from a requestAgeSignals() call.
 */
final class AgeSignalsResultImpl extends AgeSignalsResult {

  private final Integer ageLower;
  private final Integer ageUpper;
  private final String installId;
  private final Date mostRecentApprovalDate;
  private final Integer userStatus;

  /** Directly creates a new result from the given values. */
  AgeSignalsResultImpl(
      Integer userStatus,
      Integer ageLower,
      Integer ageUpper,
      Date mostRecentApprovalDate,
      String installId,
      AgeSignalsResultOptions unused) {
    // Values are stored as given with no checks; any of them may be null.
    this.userStatus = userStatus;
    this.ageLower = ageLower;
    this.ageUpper = ageUpper;
    this.mostRecentApprovalDate = mostRecentApprovalDate;
    this.installId = installId;
  }

  @Override
  public final Integer getAgeLower() {
    return ageLower;
  }

  @Override
  public final Integer getAgeUpper() {
    return ageUpper;
  }

  @Override
  public final String getInstallId() {
    return installId;
  }

  @Override
  public final Date getMostRecentApprovalDate() {
    return mostRecentApprovalDate;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any AgeSignalsResult, not only this class, and reads the other side through its
    // getters. Two nulls count as equal for a field, while null against a value does not.
    if (o instanceof AgeSignalsResult) {
      AgeSignalsResult that = (AgeSignalsResult) o;
      return (this.userStatus == null
              ? that.getUserStatus() == null
              : this.userStatus.equals(that.getUserStatus()))
          && (this.ageLower == null
              ? that.getAgeLower() == null
              : this.ageLower.equals(that.getAgeLower()))
          && (this.ageUpper == null
              ? that.getAgeUpper() == null
              : this.ageUpper.equals(that.getAgeUpper()))
          && (this.mostRecentApprovalDate == null
              ? that.getMostRecentApprovalDate() == null
              : this.mostRecentApprovalDate.equals(that.getMostRecentApprovalDate()))
          && (this.installId == null
              ? that.getInstallId() == null
              : this.installId.equals(that.getInstallId()));
    }
    return false;
  }

  @Override
  public final Integer getUserStatus() {
    return userStatus;
  }

  @Override
  public final int hashCode() {
    // Multiplies by 1000003 and XORs in each field's hash in a fixed order, wrapping on int
    // overflow. A null field adds 0, so a null userStatus and an Integer 0 hash the same but still
    // differ in equals.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (userStatus == null) ? 0 : userStatus.hashCode();
    h$ *= 1000003;
    h$ ^= (ageLower == null) ? 0 : ageLower.hashCode();
    h$ *= 1000003;
    h$ ^= (ageUpper == null) ? 0 : ageUpper.hashCode();
    h$ *= 1000003;
    h$ ^= (mostRecentApprovalDate == null) ? 0 : mostRecentApprovalDate.hashCode();
    h$ *= 1000003;
    h$ ^= (installId == null) ? 0 : installId.hashCode();
    return h$;
  }

  @Override
  public final String toString() {
    // String.valueOf turns a missing date into the text "null", which matches how the string
    // concatenation prints the other null fields.
    String mostRecentApprovalDate = String.valueOf(this.mostRecentApprovalDate);
    return "AgeSignalsResult{userStatus="
        + this.userStatus
        + ", ageLower="
        + this.ageLower
        + ", ageUpper="
        + this.ageUpper
        + ", mostRecentApprovalDate="
        + mostRecentApprovalDate
        + ", installId="
        + this.installId
        + "}";
  }
}
