/*
 * Routes callbacks from several callback interfaces to one stored target, with an integer kind
 * fixed at construction choosing what happens. Each interface method switches on kind by itself.
 * onSuccess hands a success value to a credential handler. accept records an ID for crash reports,
 * shows an error or stores notices. apply returns the stored bean unchanged, and get starts a
 * Firebase sign-in or ID-token request. Both fields are final, so an instance never changes, and
 * no method depends on another having run first.
 */
package app.callback;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.util.Supplier;
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import com.calvenia.centralhub.services.IToast;
import com.calvenia.common.services.CrashReportImpl;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByAccountBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByDypnsBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByGoogleBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByGuestV2Bean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByPhoneCodeBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterByDypnsBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterByGoogleBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterByPhoneBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterByPhoneCodeBean;
import com.calvenia.datacenter.manager.notice.NoticesManager;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthCredential;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import restorecredential.RestoreCredentialHandler;

public final class CallbackDispatcher implements OnSuccessListener<Object>, Consumer<Object>,
        SelfInfoProxy.Listener, Function<Object, Object>, Supplier<Object> {

    /**
     * Read separately by every callback method, so one number can mean different branches per
     * method; kinds a method has no case for fall into that method's default branch.
     */
    public final int kind;
    /**
     * The only object the branches act on; its required type depends on both kind and which method
     * runs, and a wrong type throws ClassCastException at the cast.
     */
    public final Object target;

    /**
     * Nothing checks that target suits kind; a bad pairing only surfaces when a callback runs.
     */
    public CallbackDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kinds 0 and 1 pass the target and value to static helpers on
     * CredentialProviderPlayServicesImpl, while kinds 2 to 10 cast the target to a_2 from a
     * sign-in or public-key package and call invoke with the value.
     */
    public void onSuccess(Object value) {
        switch (kind) {
            case 0:
                CredentialProviderPlayServicesImpl.$r8$lambda$7ZFGKvilATWIY5wUZ9wYqBrHTpU((CredentialSuccessHandler) target, value);
                break;
            case 1:
                CredentialProviderPlayServicesImpl.$r8$lambda$ghKlOJ2C3_eb2a7qz75wiFvx2qs((CredentialResultHandler) target, value);
                break;
            case 2: {
                androidx.credentials.playservices.controllers.identityauth.beginsignin.a_2 handler = (androidx.credentials.playservices.controllers.identityauth.beginsignin.a_2) target;
                handler.invoke(value);
                break;
            }

            case 3: {
                androidx.credentials.playservices.controllers.identityauth.beginsignin.a_2 handler = (androidx.credentials.playservices.controllers.identityauth.beginsignin.a_2) target;
                handler.invoke(value);
                break;
            }

            case 4: {
                androidx.credentials.playservices.controllers.identityauth.beginsignin.a_2 handler = (androidx.credentials.playservices.controllers.identityauth.beginsignin.a_2) target;
                handler.invoke(value);
                break;
            }

            case 5: {
                androidx.credentials.playservices.controllers.identityauth.beginsignin.a_2 handler = (androidx.credentials.playservices.controllers.identityauth.beginsignin.a_2) target;
                handler.invoke(value);
                break;
            }

            case 6: {
                androidx.credentials.playservices.controllers.identityauth.beginsignin.a_2 handler = (androidx.credentials.playservices.controllers.identityauth.beginsignin.a_2) target;
                handler.invoke(value);
                break;
            }

            case 7: {
                androidx.credentials.playservices.controllers.identityauth.beginsignin.a_2 handler = (androidx.credentials.playservices.controllers.identityauth.beginsignin.a_2) target;
                handler.invoke(value);
                break;
            }

            case 8: {
                androidx.credentials.playservices.controllers.identitycredentials.createpublickeycredential.a_2 handler = (androidx.credentials.playservices.controllers.identitycredentials.createpublickeycredential.a_2) target;
                handler.invoke(value);
                break;
            }

            case 9: {
                androidx.credentials.playservices.controllers.identitycredentials.createpublickeycredential.a_2 handler = (androidx.credentials.playservices.controllers.identitycredentials.createpublickeycredential.a_2) target;
                handler.invoke(value);
                break;
            }

            case 10: {
                androidx.credentials.playservices.controllers.identityauth.beginsignin.a_2 handler = (androidx.credentials.playservices.controllers.identityauth.beginsignin.a_2) target;
                handler.invoke(value);
                break;
            }

            // Taken by every kind outside 0 to 10, including kinds used by the other methods, so
            // such an instance used as a success listener fails this cast unless its target is a
            // RestoreCredentialHandler.
            default: {
                RestoreCredentialHandler handler = (RestoreCredentialHandler) target;
                handler.invoke(value);
                break;
            }
        }
    }

    /**
     * Kinds 12 and 13 act on the value; every other kind treats the target as NoticesManager and
     * the value as NoticesBean.
     */
    public void accept(Object value) {
        switch (kind) {
            case 12:
                CrashReportImpl crash = (CrashReportImpl) target;
                String oaid = (String) value;
                // TextUtils.isEmpty is true for null and for an empty string, so the OAID entry is
                // only ever written with a non-empty value.
                if (!TextUtils.isEmpty(oaid)) {
                    crash.putUserData("OAID", oaid);
                }
                break;

            case 13:
                ((IToast) target).showError((Throwable) value);
                break;

            default:
                NoticesManager manager = (NoticesManager) target;
                NoticesBean bean = (NoticesBean) value;
                // The refresh time comes from the clock counting since boot, which wall-clock
                // changes do not move, and it is set before updateNotices, so it stays set even if
                // that call throws.
                manager.lastRefreshTime = SystemClock.elapsedRealtime();
                manager.updateNotices(bean);
                break;
        }
    }

    /**
     * The incoming value is ignored and the stored target is returned, the cast only checking its
     * type; for example kind 21 holding a RegisterBean maps every item to that same bean, and
     * kinds outside 16 to 26 expect a LoginByPhoneCodeBean.
     */
    public Object apply(Object value) {
        switch (kind) {
            case 16:
                return (Optional) target;
            case 17:
                return (InfoBean) target;
            case 18:
                return (RegisterByDypnsBean) target;
            case 19:
                return (RegisterByGoogleBean) target;
            case 20:
                return (RegisterByPhoneCodeBean) target;
            case 21:
                return (RegisterBean) target;
            case 22:
                return (LoginByGuestV2Bean) target;
            case 23:
                return (LoginByAccountBean) target;
            case 24:
                return (LoginByDypnsBean) target;
            case 25:
                return (RegisterByPhoneBean) target;
            case 26:
                return (LoginByGoogleBean) target;
            default:
                return (LoginByPhoneCodeBean) target;
        }
    }

    /**
     * Kind 28 expects a GoogleAuthCredential and uses the default FirebaseAuth instance. Every
     * other kind expects a FirebaseUser and asks it for its ID token.
     */
    public Object get() {
        switch (kind) {
            case 28:
                GoogleAuthCredential credential = (GoogleAuthCredential) target;
                // Returns the pending sign-in Task at once; whoever gets it must observe the
                // result.
                return FirebaseAuth.getInstance().signInWithCredential(credential);
            default:
                FirebaseUser user = (FirebaseUser) target;
                // Passing false asks for no forced refresh, so a still-valid token can be returned
                // without a new request.
                return user.getIdToken(false);
        }

    }
}
