// Stand-in for androidx.credentials.playservices' CreatePasswordCredentialController (not served in the package layout
// the app imports): only the static the app reads (R8 class-init residue).
package androidx.credentials.playservices.controllers.identitycredentials.createpasswordcredential;

public final class CreatePasswordCredentialController {
    public static int l;
}
