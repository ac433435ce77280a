// Stand-in for androidx.credentials.playservices' CredentialProviderCreateRestoreCredentialController (not served in the package layout
// the app imports): only the static the app reads (R8 class-init residue).
package androidx.credentials.playservices.controllers.blockstore.createrestorecredential;

public final class CredentialProviderCreateRestoreCredentialController {
    public static int h;
}
