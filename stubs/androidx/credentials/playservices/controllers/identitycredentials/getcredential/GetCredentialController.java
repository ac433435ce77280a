// Stand-in for androidx.credentials.playservices' GetCredentialController (not served in the package layout
// the app imports): only the static the app reads (R8 class-init residue).
package androidx.credentials.playservices.controllers.identitycredentials.getcredential;

public final class GetCredentialController {
    public static int l;
}
