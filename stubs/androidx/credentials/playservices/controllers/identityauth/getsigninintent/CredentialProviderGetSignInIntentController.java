// Stand-in for androidx.credentials.playservices' CredentialProviderGetSignInIntentController (not served in the package layout
// the app imports): only the static the app reads (R8 class-init residue).
package androidx.credentials.playservices.controllers.identityauth.getsigninintent;

public final class CredentialProviderGetSignInIntentController {
    public static int l;
}
