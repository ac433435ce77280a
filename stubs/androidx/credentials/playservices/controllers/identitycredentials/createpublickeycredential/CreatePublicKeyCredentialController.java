// Stand-in for androidx.credentials.playservices' CreatePublicKeyCredentialController (not served in the package layout
// the app imports): only the type the app casts to; no member is used.
package androidx.credentials.playservices.controllers.identitycredentials.createpublickeycredential;

public final class CreatePublicKeyCredentialController {
}
