// Stand-in for an R8 lambda class of androidx.credentials.playservices (not served in the package
// layout the app imports): posts a create-public-key-credential failure to the callback.
package androidx.credentials.playservices.controllers.identitycredentials.createpublickeycredential;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.CreateCredentialUnknownException;

import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class d implements Function0<Unit> {
    private final Exception e;
    private final Executor executor;
    private final CredentialManagerCallback callback;

    public d(CreatePublicKeyCredentialController controller, Exception e, Executor executor,
            CredentialManagerCallback callback) {
        this.e = e;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public Unit invoke() {
        executor.execute(() -> callback.onError(new CreateCredentialUnknownException(e.getMessage())));
        return Unit.INSTANCE;
    }
}
