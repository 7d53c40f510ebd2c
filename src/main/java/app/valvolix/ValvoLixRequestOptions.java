package app.valvolix;

/** Options of an age check; this version of the service takes none. */
final class ValvoLixRequestOptions {
    private ValvoLixRequestOptions() {
    }
}
