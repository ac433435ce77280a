// Stand-in for an R8 lambda type of androidx.credentials.playservices (library-internal, not served
// in the layout the app imports): the body CredentialProviderPlayServicesImpl's bridge invokes.
package app.callback;

public interface CredentialSuccessHandler {
    void invoke(Object value);
}
