// Stand-in for an R8 lambda type of androidx.credentials.playservices (library-internal, not served
// in the layout the app imports): the restore-credential controller's success listener body.
package restorecredential;

public interface RestoreCredentialHandler {
    void invoke(Object value);
}
