// Stand-in for androidx.credentials.playservices' CreateDigitalCredentialController (not served in the package layout
// the app imports): only the static the app reads (R8 class-init residue).
package androidx.credentials.playservices.controllers.identitycredentials.createdigitalcredential;

public final class CreateDigitalCredentialController {
    public static int l;
}
