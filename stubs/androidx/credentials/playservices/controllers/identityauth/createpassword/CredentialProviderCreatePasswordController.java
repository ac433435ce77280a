// Stand-in for androidx.credentials.playservices' CredentialProviderCreatePasswordController (not served in the package layout
// the app imports): only the static the app reads (R8 class-init residue).
package androidx.credentials.playservices.controllers.identityauth.createpassword;

public final class CredentialProviderCreatePasswordController {
    public static int l;
}
