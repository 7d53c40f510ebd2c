package app.agesignals;

/** Options of an age-check result; this version of the service sends none. */
final class AgeSignalsResultOptions {
    private AgeSignalsResultOptions() {
    }
}
