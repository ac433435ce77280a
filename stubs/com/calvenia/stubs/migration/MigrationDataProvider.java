// Stand-in for the previous app's migration provider (another program, authority
// "<its package>.migrationdataprovider"): /data answers column "data" = encrypted JSON
// {token, guid, hasAutoGuestLoggedIn}, /token answers column "token" = the encrypted token, and
// both answer only when the selection argument is the encrypted key "zn@9=5TPT!>X]+,n".
// Encryption: AES/ECB/PKCS5Padding with the shared fixed key, Base64 without wrapping.
// Tests set the static fields (the previous app's stored state) and register it with
// Robolectric.setupContentProvider(MigrationDataProvider.class, authority); the app trusts it
// only when the package that owns the authority is signed like the app.
package com.calvenia.stubs.migration;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Base64;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MigrationDataProvider extends ContentProvider {
    public static String token;
    public static String guid;
    public static boolean hasAutoGuestLoggedIn;
    // false: the previous app is an older version without the /data path.
    public static boolean servesData = true;

    static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("Pg7#migrate!Key9".getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (selectionArgs == null || selectionArgs.length == 0 || !encrypt("zn@9=5TPT!>X]+,n").equals(selectionArgs[0])) {
            return null;
        }
        if ("/data".equals(uri.getPath()) && servesData) {
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            data.addProperty("guid", guid);
            data.addProperty("hasAutoGuestLoggedIn", hasAutoGuestLoggedIn);
            MatrixCursor cursor = new MatrixCursor(new String[]{"data"});
            cursor.addRow(new Object[]{encrypt(data.toString())});
            return cursor;
        }
        if ("/token".equals(uri.getPath()) && token != null) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"token"});
            cursor.addRow(new Object[]{encrypt(token)});
            return cursor;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
