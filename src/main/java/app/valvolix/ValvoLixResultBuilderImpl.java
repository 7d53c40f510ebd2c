package app.valvolix;

import java.util.Date;

/** Builder for a {@link ValvoLixResult} class. */
final class ValvoLixResultBuilderImpl extends ValvoLixResult.ValvoLixResultBuilder {

  /**
   * All fields start null, so build() passes null for any setter that was never called.
   */
  private Integer userStatus;
  private Integer ageLower;
  private Integer ageUpper;
  private Date mostRecentApprovalDate;
  private String installId;

  /** Creates a new empty builder. */
  public ValvoLixResultBuilderImpl() {}

  @Override
  public final ValvoLixResult build() {
    // Nothing is checked here: nulls and any ageLower/ageUpper pair go through as set. The Date is
    // passed by reference and options are always null.
    return new ValvoLixResultImpl(userStatus, ageLower, ageUpper, mostRecentApprovalDate, installId, null);
  }

  /**
   * Each setter returns this for chaining, and calling it again overwrites the earlier value.
   */
  @Override
  public final ValvoLixResult.ValvoLixResultBuilder setAgeLower(Integer ageLower) {
    this.ageLower = ageLower;
    return this;
  }

  @Override
  public final ValvoLixResult.ValvoLixResultBuilder setAgeUpper(Integer ageUpper) {
    this.ageUpper = ageUpper;
    return this;
  }

  @Override
  public final ValvoLixResult.ValvoLixResultBuilder setInstallId(String installId) {
    this.installId = installId;
    return this;
  }

  @Override
  public final ValvoLixResult.ValvoLixResultBuilder setMostRecentApprovalDate(Date mostRecentApprovalDate) {
    this.mostRecentApprovalDate = mostRecentApprovalDate;
    return this;
  }

  @Override
  public final ValvoLixResult.ValvoLixResultBuilder setUserStatus(Integer userStatus) {
    this.userStatus = userStatus;
    return this;
  }
}
