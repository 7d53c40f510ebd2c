package app.agesignals;

/** Options of an age check; this version of the service takes none. */
final class AgeSignalsRequestOptions {
    private AgeSignalsRequestOptions() {
    }
}
