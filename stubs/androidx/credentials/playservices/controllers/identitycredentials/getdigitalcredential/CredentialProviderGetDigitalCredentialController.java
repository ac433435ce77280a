// Stand-in for androidx.credentials.playservices' CredentialProviderGetDigitalCredentialController (not served in the package layout
// the app imports): only the static the app reads (R8 class-init residue).
package androidx.credentials.playservices.controllers.identitycredentials.getdigitalcredential;

public final class CredentialProviderGetDigitalCredentialController {
    public static int l;
}
