package app.agesignals;

import android.content.Context;

import com.google.android.gms.internal.playcore_age_signals.zzd;
import com.google.android.gms.internal.playcore_age_signals.zzo;
import com.google.android.gms.internal.playcore_age_signals.zzr;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.model.AgeSignalsErrorCode;

/**
 * Client that sends age signals requests to the Play Store service.
 *
 * <p>To obtain an instance of {@link AgeSignalsRequester} refer to {@link AgeSignalsRequesters#create(Context)}.
 *
 */
public final class AgeSignalsClient {

  /**
   * Its tag is the same name passed to the service below.
   */
  private static final zzd LOGGER = new zzd("AgeSignalsService");

  private final Context context;

  // Null when zzr.zzb(context) returns false.
  final zzo service;

  /** Creates a new client for the given context. */
  public AgeSignalsClient(Context context) {
    this.context = context;
    // The service is created only when zzr.zzb(context) is true. Otherwise it stays null and every
    // request fails with -2.
    this.service =
        zzr.zzb(context)
            ? new zzo(
                context,
                LOGGER,
                "AgeSignalsService",
                AgeSignalsIntents.BIND_INTENT,
                null,
                null)
            : null;
  }

  static Context getContext(AgeSignalsClient client) {
    return client.context;
  }

  static zzd getLogger() {
    return LOGGER;
  }

  /**
   * Errors never throw; each comes back as a failed Task holding an AgeSignalsException with the
   * given code.
   */
  private static Task<AgeSignalsResult> onError(int errorCode) {
    LOGGER.zza("onError(%d)", errorCode);
    AgeSignalsException exception = new AgeSignalsException(errorCode);
    return Tasks.forException(exception);
  }

  public Task<AgeSignalsResult> requestAgeSignals(AgeSignalsRequest request) {
    if (service == null) {
      // This check runs before the version check, so a missing service reports -2, never -6.
      return onError(AgeSignalsErrorCode.PLAY_STORE_NOT_FOUND);
    }

    // The installed service version is too old.
    if (zzr.zza(context) < 82380000) {
      return onError(AgeSignalsErrorCode.PLAY_STORE_VERSION_OUTDATED);
    }

    // The callback gets source twice and the service gets it once; the caller receives this
    // source's Task.
    TaskCompletionSource<AgeSignalsResult> source = new TaskCompletionSource<>();
    AgeSignalsCallback callback = new AgeSignalsCallback(this, source, source, request);
    service.zzt(callback, source);

    return source.getTask();
  }
}
