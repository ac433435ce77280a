/*
 * Bundles many small RxJava callbacks into one class whose integer action picks the body. As a
 * Consumer it logs or toasts errors, shows the loading indicator, starts the managers that depend
 * on login, or releases waiting migration emitters. As a Function it stores tokens from login
 * responses, builds the guest login request, chains a Google credential through Firebase sign-in
 * to an ID token, combines per-module placeholders, imports a session from an app with the same
 * signature, or prepares a log upload or bitmap compression. As a SingleOnSubscribe it refreshes
 * install files from assets, zips log files, or waits for an activity. Case 12 creates tasks with
 * actions 13 and 14, so each step's output feeds the next, and an action with no listed case runs
 * the default branch of whichever method the stream calls.
 */
package com.calvenia.datacenter.repository;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.credentials.Credential;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialResponse;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDeviceId;
import com.calvenia.centralhub.services.ILoading;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.permission.PermissionException;
import com.calvenia.core.Optional;
import com.calvenia.core.compat.FileStreamCompat;
import com.calvenia.core.utils.FileUploadMapper;
import com.calvenia.core.utils.PathUtil;
import com.calvenia.datacenter.BaseModule;
import com.calvenia.datacenter.DataCenter;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByAccountBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByDypnsBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByGoogleBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByGuestV2Bean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByPhoneCodeBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterByPhoneBean;
import com.calvenia.datacenter.manager.AccountManager;
import com.calvenia.datacenter.manager.ConfigResultMapper;
import com.calvenia.datacenter.manager.LotteryManager;
import com.calvenia.datacenter.manager.MessageManager;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.manager.notice.NoticesManager;
import com.calvenia.datacenter.manager.rule.download.GlobalRuleManager;
import com.calvenia.datacenter.manager.rule.download.InRuleManager;
import com.calvenia.datacenter.manager.rule.download.OutRuleManager;
import com.calvenia.datacenter.manager.rule.download.black.BlackGlobalRuleManager;
import com.calvenia.datacenter.manager.rule.download.black.BlackInRuleManager;
import com.calvenia.datacenter.manager.rule.download.black.BlackOutRuleManager;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.calvenia.logger.LogUtil;
import com.calvenia.third.login.compat.TaskOnSubscribe;
import com.calvenia.uikit.util.ActivityUtil;
import com.calvenia.uikit.util.BitmapCompressor;
import com.calvenia.vpn.VPNProvider;
import com.calvenia.vpn.provider.MigrationData;
import com.calvenia.vpn.service.ActivityResultListener;
import com.calvenia.vpn.service.LoggerImpl;
import com.calvenia.vpn.service.MigrationImpl;
import com.calvenia.vpn.ui.dialog.InviteActivityRuleDialog;
import com.calvenia.vpn.util.ClipboardUtil;
import com.calvenia.vpn.util.MigrationCryptoUtil;
import com.github.kr328.clash.core.Clash;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.callback.CallbackDispatcher;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// Shared callback for repository streams; `action` selects the behavior.
public final class RepositoryTask implements Function, Consumer, SingleOnSubscribe, InviteActivityRuleDialog.Listener {

    /**
     * Read by every switch in accept, apply and subscribe and fixed at construction, so one
     * instance always runs the same branch of whichever interface the stream invokes.
     */
    public final int action;

    /**
     * Any int is accepted. A number with no matching case runs the default branch of the method
     * that gets called; for example, new RepositoryTask(99).accept(t) casts t to Throwable and
     * shows it as a toast.
     */
    public RepositoryTask(int action) {
        this.action = action;
    }

    /**
     * For the error actions, obj must be a Throwable, because the cast throws ClassCastException
     * otherwise. Cases 18, 21 and 23 ignore obj, so they can be attached to any stream event.
     */
    @Override
    public void accept(Object obj) {
        switch (action) {
            case 9:
                // Logs under VerifyRepository's class name so that failures of a forced logout can
                // be told apart in the central logger.
                Throwable err = (Throwable) obj;
                CentralHub.get(ILogger.class)
                        .error(VerifyRepository.class.getName(),
                                "forceLogout exception", err);
                break;
            case 11: {
                Throwable throwable = (Throwable) obj;
                // Writes the error straight to logcat under the common utility tag instead of
                // going through the central logger.
                Log.e("com.calvenia.core.utils.CommonUtil", throwable.getLocalizedMessage(), throwable);
                break;
            }
            case 18:
                CentralHub.get(ILoading.class).show();
                break;
            case 19: {
                Throwable throwable = (Throwable) obj;
                // RxJava wraps errors that arrive after a stream is disposed in
                // UndeliverableException. The wrapped cause is logged so the real error stays
                // visible, while any other error goes to logcat as in case 11.
                if (throwable instanceof UndeliverableException) {
                    Throwable cause = throwable.getCause();
                    CentralHub.get(ILogger.class)
                            .error(VPNProvider.class.getName(),
                                    "Undeliverable exception received", cause);
                } else {
                    Log.e("com.calvenia.core.utils.CommonUtil", throwable.getLocalizedMessage(), throwable);
                }
                break;
            }
            // CommonRepository.getInstance() is called only so that singleton exists before the
            // managers below start; its return value is ignored.
            case 21: {
                // Start the managers that depend on the login state
                CommonRepository.getInstance();
                MessageManager manager = MessageManager.getInstance();
                // The initialized flag stops MessageManager from being registered twice as a login
                // listener when action 21 runs again. If a user is already logged in,
                // onLogin(null) is replayed so the manager does not miss a login that happened
                // before it registered.
                if (!manager.initialized) {
                    manager.initialized = true;
                    if (VerifyRepository.getInstance().loggedIn) {
                        manager.onLogin(null);
                    }
                    VerifyRepository.getInstance().getLoginDispatcher().addListener(manager);
                }
                NoticesManager.getInstance().init();
                ServersManager.getInstance().init();
                AccountManager.getInstance().init();
                // Each of the six rule managers is created lazily with its own class name as the
                // constructor argument. init() is then called on it whether it is new or existing,
                // so repeating action 21 runs every init() again.
                if (InRuleManager.instance == null) {
                    InRuleManager.instance = new InRuleManager("com.calvenia.datacenter.manager.rule.download.InRuleManager");
                }
                InRuleManager.instance.init();
                if (OutRuleManager.instance == null) {
                    OutRuleManager.instance = new OutRuleManager("com.calvenia.datacenter.manager.rule.download.OutRuleManager");
                }
                OutRuleManager.instance.init();
                if (GlobalRuleManager.instance == null) {
                    GlobalRuleManager.instance = new GlobalRuleManager("com.calvenia.datacenter.manager.rule.download.GlobalRuleManager");
                }
                GlobalRuleManager.instance.init();
                if (BlackInRuleManager.instance == null) {
                    BlackInRuleManager.instance = new BlackInRuleManager("com.calvenia.datacenter.manager.rule.download.black.BlackInRuleManager");
                }
                BlackInRuleManager.instance.init();
                if (BlackOutRuleManager.instance == null) {
                    BlackOutRuleManager.instance = new BlackOutRuleManager("com.calvenia.datacenter.manager.rule.download.black.BlackOutRuleManager");
                }
                BlackOutRuleManager.instance.init();
                if (BlackGlobalRuleManager.instance == null) {
                    BlackGlobalRuleManager.instance = new BlackGlobalRuleManager("com.calvenia.datacenter.manager.rule.download.black.BlackGlobalRuleManager");
                }
                BlackGlobalRuleManager.instance.init();
                LotteryManager.getInstance().init();
                break;
            }
            case 23: {
                // The singleton is created here if needed, so the ready flag is set even when
                // nothing has asked for migration yet.
                if (MigrationImpl.instance == null) {
                    MigrationImpl.instance = new MigrationImpl();
                }
                MigrationImpl migration = MigrationImpl.instance;
                // Ready is set before draining, so callers that arrive from now on can see the
                // flag, while emitters queued earlier are completed with an empty Optional.
                migration.ready = true;
                // Release every emitter that waited for the migration
                LinkedList pending = migration.pendingEmitters;
                // The queue is copied and cleared before any emitter is signalled, so a callback
                // that touches pendingEmitters during completion cannot disturb the loop. For
                // example, three queued emitters are all released and the queue is left empty.
                ArrayList list = new ArrayList<>(pending);
                pending.clear();
                for (Object emitter : list) {
                    ((SingleEmitter) emitter).onSuccess(Optional.EMPTY);
                }
                break;
            }
            default: {
                Throwable throwable = (Throwable) obj;
                // PermissionException is never shown as a toast; every other error is shown to the
                // user through the toast service.
                if (!(throwable instanceof PermissionException)) {
                    CentralHub.get(IToast.class).showError(throwable);
                }
                break;
            }
        }
    }

    /**
     * The return type depends on the action: an empty Optional, a Single to be flattened, or a
     * String. Case 12 wires action 13 into a flatMap and action 14 into a map to match this.
     */
    @Override
    public Object apply(Object obj) throws GoogleIdTokenParsingException {
        Object object = null;
        Single single = null;
        // Shared empty result, returned by every branch that only has side effects.
        Optional info = Optional.EMPTY;
        switch (action) {
            case 0:
                return info;
            // Login and register responses (cases 2 to 6, 8 and 10) are handled the same way. The
            // token from the response bean is stored in SelfInfoProxy, and the stream continues
            // with an empty Optional, dropping the bean.
            case 2:
                LoginByGuestV2Bean loginByGuestV2Bean = (LoginByGuestV2Bean) obj;
                SelfInfoProxy.getInstance().setToken(loginByGuestV2Bean.getToken());
                return info;
            case 3:
                RegisterBean registerBean = (RegisterBean) obj;
                SelfInfoProxy.getInstance().setToken(registerBean.getToken());
                return info;
            case 4:
                RegisterByPhoneBean registerByPhoneBean = (RegisterByPhoneBean) obj;
                SelfInfoProxy.getInstance().setToken(registerByPhoneBean.getToken());
                return info;
            case 1: {
                HashMap params = new HashMap<>();
                // Guest login sends an empty parameter map to the guest endpoint. executeAs
                // returns the request typed as LoginByGuestV2Bean, which is the bean type case 2
                // expects.
                HttpBuilder builder = new HttpBuilder("/api/user/passport/loginByGuestV2");
                builder.params = params;
                return builder.executeAs(LoginByGuestV2Bean.class);
            }
            case 5: {
                LoginByAccountBean loginByAccountData = (LoginByAccountBean) obj;
                SelfInfoProxy.getInstance().setToken(loginByAccountData.getToken());
                return info;
            }
            case 6: {
                LoginByDypnsBean loginByDypnsBean = (LoginByDypnsBean) obj;
                SelfInfoProxy.getInstance().setToken(loginByDypnsBean.getToken());
                return info;
            }
            case 10: {
                LoginByPhoneCodeBean loginByPhoneCodeBean = (LoginByPhoneCodeBean) obj;
                SelfInfoProxy.getInstance().setToken(loginByPhoneCodeBean.getToken());
                return info;
            }
            case 8: {
                LoginByGoogleBean loginByGoogleBean = (LoginByGoogleBean) obj;
                SelfInfoProxy.getInstance().setToken(loginByGoogleBean.getToken());
                return info;
            }
            case 12: {
                Credential credential = ((GetCredentialResponse) obj).getCredential();
                // Only a custom credential of the Google ID token type is accepted. Anything else
                // ends the stream with an error instead of throwing from apply.
                if (credential instanceof CustomCredential &&
                        credential.getType().equals(
                                "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")) {
                    // createFrom parses the credential bundle and can throw
                    // GoogleIdTokenParsingException, which is why apply declares that exception.
                    String idToken = GoogleIdTokenCredential.Companion.createFrom(
                            credential.getData()).getIdToken();
                    // Only the ID token is passed to Firebase; the access token argument is null.
                    GoogleAuthCredential authCredential = (GoogleAuthCredential) GoogleAuthProvider.getCredential(idToken, null);
                    CallbackDispatcher dispatcher = new CallbackDispatcher(authCredential, 28);
                    Scheduler scheduler = AndroidSchedulers.mainThread();
                    TaskOnSubscribe onSubscribe = new TaskOnSubscribe(dispatcher, 0);
                    // The Firebase sign-in task is subscribed on the main thread, and its
                    // AuthResult is then flat-mapped by action 13.
                    Single signIn = new SingleCreate<>(onSubscribe).subscribeOn(scheduler);
                    RepositoryTask task = new RepositoryTask(13);
                    single = new SingleFlatMap<>(signIn, task);
                } else {
                    single = Single.error(new Exception("Received an invalid credential type"));
                }
                return single;
            }
            case 13: {
                AuthResult authResult = (AuthResult) obj;
                FirebaseUser firebaseUser = authResult.getUser();
                // A sign-in result without a user becomes an error here instead of a
                // NullPointerException further down.
                if (firebaseUser == null) {
                    single = Single.error(new Exception("Get user from AuthResult null"));
                } else {
                    CallbackDispatcher dispatcher = new CallbackDispatcher(firebaseUser, 29);
                    TaskOnSubscribe onSubscribe = new TaskOnSubscribe(dispatcher, 0);
                    SingleCreate create = new SingleCreate<>(onSubscribe);
                    RepositoryTask task = new RepositoryTask(14);
                    // A second task fetches the user's ID token, and action 14 maps the
                    // GetTokenResult to its String. The whole chain 12 to 13 to 14 therefore
                    // yields the Firebase ID token.
                    single = new SingleMap<>(create, task);
                }
                return single;
            }
            case 14: {
                final GetTokenResult token = (GetTokenResult) obj;
                // The token string is the final value of the Google sign-in chain.
                return token.getToken();
            }
            case 7: {
                // Builds one Single per registered module and folds them pairwise with Single.zip
                // using ConfigResultMapper(8); for example, three modules give zip(zip(just,
                // just), just). With a null or empty list, a single empty result is returned, so
                // the caller always gets a Single.
                List<BaseModule> modules = DataCenter.getInstance().modules;
                if (modules != null && !modules.isEmpty()) {
                    for (BaseModule module : modules) {
                        if (object == null) {
                            object = Single.just(info);
                        } else {
                            object = Single.zip((Single) object, Single.just(info)
                                    , new ConfigResultMapper(8));
                        }
                    }
                } else {
                    object = Single.just(info);
                }
                return object;
            }
            case 22: {
                boolean success = false;
                String content = null;
                Boolean finished = (Boolean) obj;
                // Nothing is attempted unless the incoming flag is true, and every outcome ends
                // with an empty Optional.
                if (finished) {
                    // The clipboard text is used as the authority prefix of the other app's
                    // provider, so an empty clipboard skips the whole import.
                    content = ClipboardUtil.getText();
                    // Only a provider of an app signed like this one may hand over a session
                    PackageManager pm = Utils.getApp().getPackageManager();
                    ProviderInfo provider = TextUtils.isEmpty(content) ? null
                            : pm.resolveContentProvider(content + ".migrationdataprovider", 0);
                    // The provider must resolve, and its package must share this app's signing
                    // certificate; otherwise both lookups are skipped and no session is imported.
                    if (provider != null && pm.checkSignatures(Utils.getApp().getPackageName(),
                            provider.packageName) == PackageManager.SIGNATURE_MATCH) {
                        // Prefer the full migration data exposed by the source app's provider
                        String dataJson = null;
                        Context context = Utils.getApp();
                        Uri uri = Uri.parse("content://" + content + ".migrationdataprovider" + "/data");
                        // The fixed key is encrypted and sent as the query's selection argument.
                        // If encryption yields null, no query is made and dataJson stays null.
                        String encryptedKey = MigrationCryptoUtil.encrypt("zn@9=5TPT!>X]+,n");
                        if (encryptedKey != null) {
                            String[] selectionArgs = new String[]{encryptedKey};
                            Cursor cursor = context.getContentResolver().query(uri, null, null, selectionArgs, null);
                            if (cursor != null) {
                                // Each path closes the cursor exactly once: on an empty cursor, on
                                // a missing data column, or right after the value is read and
                                // before it is decrypted.
                                if (cursor.moveToFirst()) {
                                    int columnIndex = cursor.getColumnIndex("data");
                                    if (columnIndex >= 0) {
                                        String str = cursor.getString(columnIndex);
                                        cursor.close();
                                        // 再将加密串解密
                                        if (!TextUtils.isEmpty(str)) {
                                            dataJson = MigrationCryptoUtil.decrypt(str);
                                        }
                                    } else {
                                        cursor.close();
                                    }
                                } else {
                                    cursor.close();
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(dataJson)) {
                            boolean migrated = false;
                            try {
                                // The anonymous TypeToken subclass gives Gson the full target
                                // type.
                                MigrationData data = new Gson().fromJson(dataJson,
                                        new TypeToken<MigrationData>() {});
                                if (data != null) {
                                    String token = data.getToken();
                                    // Token and guid are applied only when they are non-empty, so
                                    // partial data still imports what it has. The auto-guest flag
                                    // is always compared and is saved only when it differs, which
                                    // avoids a needless write.
                                    if (!TextUtils.isEmpty(token)) {
                                        SelfRepository.getInstance().tryInitSelfInfo(token);
                                    }
                                    String guid = data.getGuid();
                                    if (!TextUtils.isEmpty(guid)) {
                                        CentralHub.get(IDeviceId.class).setGuid(guid);
                                    }
                                    boolean appHasAutoGuestLoggedIn = data.isHasAutoGuestLoggedIn();
                                    VerifyRepository.getInstance();
                                    AppProxy proxy = AppProxy.getInstance();
                                    AppInfo appInfo = proxy.info;
                                    if (appInfo.isHasAutoGuestLoggedIn() != appHasAutoGuestLoggedIn) {
                                        appInfo.setHasAutoGuestLoggedIn(appHasAutoGuestLoggedIn);
                                        proxy.save();
                                    }
                                    // Non-null data counts as migrated even if its token and guid
                                    // were empty.
                                    migrated = true;
                                }
                            } catch (Exception e) {
                                // fall back to the token provider below
                            }
                            // Any exception while parsing or applying the data leaves migrated
                            // false, so the token-only lookup runs next. On success the clipboard
                            // is cleared, so the same text is not reused on the next run.
                            if (migrated) {
                                ClipboardUtil.clear();
                                return info;
                            }
                        }
                        // Otherwise fall back to the token only
                        String token = null;
                        context = Utils.getApp();
                        // Same query pattern as above, but against the /token path and the token
                        // column.
                        uri = Uri.parse("content://" + content + ".migrationdataprovider" + "/token");
                        encryptedKey = MigrationCryptoUtil.encrypt("zn@9=5TPT!>X]+,n");
                        if (encryptedKey != null) {
                            String[] selectionArgs = new String[]{encryptedKey};
                            Cursor cursor = context.getContentResolver().query(uri, null, null, selectionArgs, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    int columnIndex = cursor.getColumnIndex("token");
                                    if (columnIndex >= 0) {
                                        String str = cursor.getString(columnIndex);
                                        cursor.close();
                                        // 再将加密串解密
                                        if (!TextUtils.isEmpty(str)) {
                                            token = MigrationCryptoUtil.decrypt(str);
                                        }
                                    } else {
                                        cursor.close();
                                    }
                                } else {
                                    cursor.close();
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(token)) {
                            // success is true only when tryInitSelfInfo accepts the token, and
                            // only then is the clipboard cleared; a failed import leaves the
                            // clipboard text in place.
                            success = SelfRepository.getInstance().tryInitSelfInfo(token);
                        }
                        if (success) {
                            ClipboardUtil.clear();
                        }
                    }
                }
                return info;
            }
            case 25: {
                String path = (String) obj;
                // Builds an upload name from the timestamp, the user id and a random number below
                // 10000. For example, user id 1001 and random value 37 give <timestamp>_1001_37;
                // without self info the id part is unknown.
                String pre = new SimpleDateFormat("yyyyMMddHHmmss",
                        LanguageUtils.getSystemLanguage()).format(new Date());
                // Only the creation of the SelfRepository singleton matters here; the return value
                // is ignored.
                SelfRepository.getInstance();
                InfoBean selfInfo = SelfInfoProxy.getInstance().info;
                int rand = (int)(Math.random() * 10000);
                String uid = "unknown";
                if (selfInfo != null) {
                    uid = "" + selfInfo.getUser_id();
                }
                String fileName = pre + "_" + uid + "_" + rand;
                CommonRepository.getInstance();
                File file = new File(path);
                ConfigBean config = ApiConfigProxy.getInstance().config;
                // The cached config is used when present and fetched otherwise. The stream then
                // switches to the main thread before FileUploadMapper(3) receives the config
                // together with the file and the generated name.
                Single configSingle = (config == null ? CommonRepository.fetchConfig() : Single.just(config))
                        .observeOn(AndroidSchedulers.mainThread());
                FileUploadMapper mapper =
                        new FileUploadMapper(3, file, fileName, null);
                return new SingleFlatMap(configSingle, mapper);
            }
            default: {
                // Any other action treats the input as a Bitmap and returns a Single that
                // compresses it as JPEG on the io scheduler.
                Bitmap bitmap = (Bitmap) obj;
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                BitmapCompressor compressor = new BitmapCompressor(format, bitmap);
                return new SingleCreate<>(compressor).subscribeOn(Schedulers.io());
            }
        }
    }

    /**
     * In cases 20 and 24 each path signals exactly one onSuccess or onError and then breaks, so
     * the emitter is never signalled twice.
     */
    @Override
    public void subscribe(SingleEmitter emitter) throws IOException {
        switch (action) {
            case 20: {
                // delete old files
                if (TextUtils.isEmpty(PathUtil.installPath)) {
                    File filesDir = Utils.getApp().getFilesDir();
                    PathUtil.installPath = PathUtils.join(
                            filesDir == null ? "" : filesDir.getAbsolutePath(),
                            "app/install");
                }
                // The directory is deleted first so that files dropped from the assets do not
                // survive. A failed delete ends the stream with an error before anything is
                // copied.
                boolean result = FileUtils.delete(FileUtils.getFileByPath(PathUtil.installPath));
                if (!result) {
                    emitter.onError(new Exception("remove old install files failed"));
                    break;
                }
                // copy from assets if exists
                String[] files = Utils.getApp().getAssets().list("app/install");
                if (files != null && files.length > 0) {
                    if (TextUtils.isEmpty(PathUtil.installPath)) {
                        File filesDir = Utils.getApp().getFilesDir();
                        PathUtil.installPath = PathUtils.join(
                                filesDir != null ? filesDir.getAbsolutePath() : "",
                                "app/install");
                    }
                    result = ResourceUtils.copyFileFromAssets("app/install",
                            PathUtil.installPath);
                    if (!result) {
                        emitter.onError(new Exception("copyFileFromAssets failed"));
                        break;
                    }
                }
                // success
                emitter.onSuccess(true);
                break;
            }
            case 24: {
                ArrayList<File> logFiles = LogUtil.getLogFiles();
                // With no log files the stream fails with an ApiException and no archive is
                // created.
                if (logFiles.isEmpty()) {
                    emitter.onError(new ApiException("Log file not found.", 0, null));
                } else {
                    // One extra file is appended so it is zipped together with the log files.
                    logFiles.add(new File(Clash.d));

                    // The zip name combines a minute-precision timestamp, a random number and a
                    // counter. For example, random 512 and counter 3 give <timestamp>-512-3.zip;
                    // the counter keeps names distinct within the same minute.
                    String timestamp = new SimpleDateFormat("yyyyMMddHHmm",
                            LanguageUtils.getSystemLanguage()).format(new Date());
                    int rand = (int)(Math.random() * 10000);
                    int zipNumber = LoggerImpl.zipCounter.getAndIncrement();
                    // external cache dir if mounted, else internal cache dir
                    String cachePath;
                    File externalCacheDir;
                    // The external cache is used only when storage is mounted and the directory
                    // exists. Otherwise, or when that path is empty, the internal cache is used.
                    if ("mounted".equals(Environment.getExternalStorageState())
                            && (externalCacheDir = Utils.getApp().getExternalCacheDir()) != null) {
                        cachePath = externalCacheDir.getAbsolutePath();
                    } else {
                        cachePath = "";
                    }
                    if (TextUtils.isEmpty(cachePath)) {
                        File cacheDir = Utils.getApp().getCacheDir();
                        cachePath = cacheDir != null ? cacheDir.getAbsolutePath() : "";
                    }
                    StringBuilder zipFileBuilder = new StringBuilder();
                    zipFileBuilder.append(String.format(Locale.getDefault(),
                            "%s-%d-%d.zip", timestamp, rand, zipNumber));
                    String zipFile = PathUtils.join(cachePath, zipFileBuilder.toString());
                    File zipFileObj = FileUtils.getFileByPath(zipFile);
                    boolean result = FileUtils.createOrExistsFile(zipFileObj);
                    if (result) {
                        int chunkSize = 1024 * 8;
                        // system.txt, holding LoggerImpl.getSystemInfo() encoded as UTF-8, is
                        // written first. Each file is then copied in 8 KB chunks under its own
                        // name, and try-with-resources closes the zip stream and every input
                        // stream even when copying fails.
                        try (ZipOutputStream zos = new ZipOutputStream(FileStreamCompat.openOutputStream(zipFile))) {
                            byte[] sysBuf = LoggerImpl.getSystemInfo().getBytes(StandardCharsets.UTF_8);
                            ZipEntry sysEntry = new ZipEntry("system.txt");
                            zos.putNextEntry(sysEntry);
                            zos.write(sysBuf);
                            zos.closeEntry();
                            for (File logFile : logFiles) {
                                String name = logFile.getName();
                                try (InputStream is = new BufferedInputStream(FileStreamCompat.openInputStream(logFile))) {
                                    ZipEntry entry = new ZipEntry(name);
                                    zos.putNextEntry(entry);
                                    byte[] buffer = new byte[chunkSize];
                                    int count;
                                    // read returns -1 at end of file. Only count bytes are
                                    // written, because the last chunk is usually shorter than the
                                    // buffer.
                                    while ((count = is.read(buffer, 0, chunkSize)) != -1) {
                                        zos.write(buffer, 0, count);
                                    }
                                    zos.closeEntry();
                                }
                            }
                            // finish completes the archive's trailing structure before the stream
                            // is closed.
                            zos.finish();
                        } catch (IOException ex) {
                            // Any IOException becomes a generic failure, and no path is emitted.
                            emitter.onError(new ApiException("Zip log files failed.", 0, null));
                            break;
                        }
                    } else {
                        emitter.onError(new ApiException("Zip log files failed.", 0, null));
                        break;
                    }
                    // Emits the archive's path string, not the File object.
                    emitter.onSuccess(zipFile);
                }
                break;
            }
            default:
                // The emitter is handed to an ActivityResultListener that runWithActivity invokes,
                // so signalling it is left to that listener.
                ActivityUtil.runWithActivity(new ActivityResultListener(emitter));
                break;
        }
    }

    /**
     * The LoggerImpl argument is not used. The action is fixed at 25, the upload-naming branch of
     * apply, which expects a file path string.
     */
    public RepositoryTask(LoggerImpl impl) {
        action = 25;
    }
}
