// Stand-in for an R8 lambda class of androidx.credentials.playservices (not served in the package
// layout the app imports): a controller's success listener body, invoked with the result.
package androidx.credentials.playservices.controllers.identityauth.beginsignin;

import kotlin.jvm.functions.Function1;

public final class a_2 {
    public final Function1 body;

    public a_2(Function1 body) {
        this.body = body;
    }

    public Object invoke(Object value) {
        return body.invoke(value);
    }
}
