// Stand-in for androidx.credentials.playservices' CreatePublicKeyCredentialController (not served in the package layout
// the app imports): only the static the app reads (R8 class-init residue).
package androidx.credentials.playservices.controllers.identitycredentials.createpublickeycredential;

public final class CreatePublicKeyCredentialController {
    public static int l;
}
