// Stand-in for androidx.credentials.playservices' CredentialProviderController (not served in the
// package layout the app imports): PayCallback imports it; no member is used.
package androidx.credentials.playservices.controllers;

public abstract class CredentialProviderController {
}
