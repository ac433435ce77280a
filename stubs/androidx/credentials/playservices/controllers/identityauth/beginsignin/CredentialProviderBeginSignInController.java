// Stand-in for androidx.credentials.playservices' CredentialProviderBeginSignInController (not served in the package layout
// the app imports): only the static the app reads (R8 class-init residue).
package androidx.credentials.playservices.controllers.identityauth.beginsignin;

public final class CredentialProviderBeginSignInController {
    public static int l;
}
