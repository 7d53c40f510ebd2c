package app.valvolix;

/** Options of an age-check result; this version of the service sends none. */
final class ValvoLixResultOptions {
    private ValvoLixResultOptions() {
    }
}
