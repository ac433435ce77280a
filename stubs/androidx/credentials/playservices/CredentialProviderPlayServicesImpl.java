// Stand-in for androidx.credentials.playservices' CredentialProviderPlayServicesImpl
// (credentials-play-services-auth in the package layout the app imports is not served): only the
// R8 lambda bridges and the Companion member the app calls.
package androidx.credentials.playservices;

import android.os.CancellationSignal;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.GetCredentialUnknownException;

import app.callback.CredentialResultHandler;
import app.callback.CredentialSuccessHandler;

import java.util.concurrent.Executor;

public final class CredentialProviderPlayServicesImpl {
    public static final Companion Companion = new Companion();

    public static void $r8$lambda$7ZFGKvilATWIY5wUZ9wYqBrHTpU(CredentialSuccessHandler handler, Object value) {
        handler.invoke(value);
    }

    public static void $r8$lambda$ghKlOJ2C3_eb2a7qz75wiFvx2qs(CredentialResultHandler handler, Object value) {
        handler.invoke(value);
    }

    /** Failure listener of a get-credential request: passes the failure on unless cancelled. */
    public static void $r8$lambda$ZiuN7M7j6nhSxISGIiu1ycEfVYw(CredentialProviderPlayServicesImpl provider,
            CancellationSignal signal, Executor executor, CredentialManagerCallback callback, Exception e) {
        if (!Companion.cancellationReviewer$credentials_play_services_auth_release(signal)) {
            executor.execute(() -> callback.onError(new GetCredentialUnknownException(e.getMessage())));
        }
    }

    public static final class Companion {
        /** True when the request was cancelled. */
        public boolean cancellationReviewer$credentials_play_services_auth_release(CancellationSignal signal) {
            return signal != null && signal.isCanceled();
        }
    }
}
