// Stand-in for androidx.credentials.playservices' CredentialProviderCreatePublicKeyCredentialController (not served in the package layout
// the app imports): only the static the app reads (R8 class-init residue).
package androidx.credentials.playservices.controllers.identityauth.createpublickeycredential;

public final class CredentialProviderCreatePublicKeyCredentialController {
    public static int l;
}
