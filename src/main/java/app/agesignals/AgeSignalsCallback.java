package app.agesignals;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.internal.playcore_age_signals.zze;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.protocol.IAgeSignalsService;
import com.google.android.play.agesignals.protocol.IAgeSignalsServiceCallback;

/**
 * One age check, run by the bound service connection once the Play service is bound: it asks the
 * service for this app's age range and completes the request's task with the parsed answer, or
 * with the service's error code.
 */
final class AgeSignalsCallback extends zze {
    /** Error code reported when the service call itself fails. */
    private static final int INTERNAL_ERROR = -100;

    private final AgeSignalsClient client;
    private final TaskCompletionSource<AgeSignalsResult> result;
    private final AgeSignalsRequest request;

    AgeSignalsCallback(AgeSignalsClient client, TaskCompletionSource<AgeSignalsResult> task,
                     TaskCompletionSource<AgeSignalsResult> result, AgeSignalsRequest request) {
        super(task);
        this.client = client;
        this.result = result;
        this.request = request;
    }

    @Override
    protected void zzb() {
        try {
            IAgeSignalsService service = (IAgeSignalsService) client.service.zze();
            Bundle options = new Bundle();
            options.putInt("playcore.version.code", 3);
            service.checkAgeRange(AgeSignalsClient.getContext(client).getPackageName(), options,
                    new IAgeSignalsServiceCallback.Stub() {
                        @Override
                        public void onCompleteCheckAgeSignals(Bundle bundle) {
                            result.trySetResult(AgeSignalsResult.fromBundle(bundle));
                        }

                        @Override
                        public void onError(Bundle bundle) {
                            result.trySetException(new AgeSignalsException(bundle.getInt("error.code", INTERNAL_ERROR)));
                        }
                    });
        } catch (RemoteException | RuntimeException e) {
            AgeSignalsClient.getLogger().zza("checkAgeRange failed: %s", e);
            result.trySetException(new AgeSignalsException(INTERNAL_ERROR));
        }
    }

    @Override
    public void zza(Exception e) {
        result.trySetException(e);
    }
}
