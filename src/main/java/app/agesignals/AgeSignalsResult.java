package app.agesignals;

import android.os.Bundle;

import java.util.Date;

/**
 * What the Play age-signals service says about the user: the verification status and, when
 * known, the age range, the last approval date and the install id.
 */
public abstract class AgeSignalsResult {

    /** Fills a result field by field; AgeSignalsResultBuilderImpl builds the immutable result. */
    public abstract static class AgeSignalsResultBuilder {
        public abstract AgeSignalsResultBuilder setUserStatus(Integer userStatus);

        public abstract AgeSignalsResultBuilder setAgeLower(Integer ageLower);

        public abstract AgeSignalsResultBuilder setAgeUpper(Integer ageUpper);

        public abstract AgeSignalsResultBuilder setMostRecentApprovalDate(Date mostRecentApprovalDate);

        public abstract AgeSignalsResultBuilder setInstallId(String installId);

        public abstract AgeSignalsResult build();
    }

    public static AgeSignalsResultBuilder builder() {
        return new AgeSignalsResultBuilderImpl();
    }

    /** The service's answer bundle, read with the age-signals library's own parser. */
    static AgeSignalsResult fromBundle(Bundle bundle) {
        com.google.android.play.agesignals.AgeSignalsResult parsed =
                com.google.android.play.agesignals.AgeSignalsResult.zza(bundle);
        return builder()
                .setUserStatus(parsed.userStatus())
                .setAgeLower(parsed.ageLower())
                .setAgeUpper(parsed.ageUpper())
                .setMostRecentApprovalDate(parsed.mostRecentApprovalDate())
                .setInstallId(parsed.installId())
                .build();
    }

    public abstract Integer getUserStatus();

    public abstract Integer getAgeLower();

    public abstract Integer getAgeUpper();

    public abstract Date getMostRecentApprovalDate();

    public abstract String getInstallId();

    /** The verification status the app reports to its backend; null when the service gave none. */
    public Integer ageStatus() {
        return getUserStatus();
    }

    /** True when the age range is absent or ordered (lower not above upper). */
    public boolean validate() {
        Integer lower = getAgeLower();
        Integer upper = getAgeUpper();
        return lower == null || upper == null || lower <= upper;
    }
}
