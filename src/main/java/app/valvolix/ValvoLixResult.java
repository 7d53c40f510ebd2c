package app.valvolix;

import android.os.Bundle;

import com.google.android.play.agesignals.AgeSignalsResult;

import java.util.Date;

/**
 * What the Play age-signals service says about the user: the verification status and, when
 * known, the age range, the last approval date and the install id.
 */
public abstract class ValvoLixResult {

    /** Fills a result field by field; ValvoLixResultBuilderImpl builds the immutable result. */
    public abstract static class ValvoLixResultBuilder {
        public abstract ValvoLixResultBuilder setUserStatus(Integer userStatus);

        public abstract ValvoLixResultBuilder setAgeLower(Integer ageLower);

        public abstract ValvoLixResultBuilder setAgeUpper(Integer ageUpper);

        public abstract ValvoLixResultBuilder setMostRecentApprovalDate(Date mostRecentApprovalDate);

        public abstract ValvoLixResultBuilder setInstallId(String installId);

        public abstract ValvoLixResult build();
    }

    public static ValvoLixResultBuilder builder() {
        return new ValvoLixResultBuilderImpl();
    }

    /** The service's answer bundle, read with the age-signals library's own parser. */
    static ValvoLixResult fromBundle(Bundle bundle) {
        AgeSignalsResult parsed = AgeSignalsResult.zza(bundle);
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
