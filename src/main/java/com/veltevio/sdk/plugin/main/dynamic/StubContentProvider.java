/*
 * Forwards content requests sent to this provider on to the provider named in the request's
 * "plugin" query parameter. query, insert and openFile each rewrite the incoming URI through
 * getRealUri and hand the result to the context's ContentResolver. delete, update and getType
 * forward nothing and always return 0 or null. When a URI cannot be rewritten, getRealUri returns
 * the same object, which the callers detect by reference comparison.
 */
package com.veltevio.sdk.plugin.main.dynamic;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileNotFoundException;

public class StubContentProvider extends ContentProvider {
    private static final String TAG = "StubContentProvider";
    public StubContentProvider(){
    }
    @Override
    public boolean onCreate() {
        // Nothing is set up here; each forwarding method fetches the resolver from the context on
        // every call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        ContentResolver resolver = getContext().getContentResolver();
        Uri realUri = getRealUri(uri);
        // Reference equality means getRealUri found no query parameters, so the request is
        // answered with null instead of being forwarded.
        if (realUri == uri) return null;
        return resolver.query(realUri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {
        ContentResolver resolver = getContext().getContentResolver();
        Uri realUri = getRealUri(uri);
        if (realUri == uri) return null;
        return resolver.insert(realUri, contentvalues);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentResolver resolver = getContext().getContentResolver();
        Uri realUri = getRealUri(uri);
        // Unlike query and insert, an unrewritable URI is reported as FileNotFoundException
        // carrying the original URI text.
        if (realUri == uri) throw new FileNotFoundException(uri.toString());
        return resolver.openFileDescriptor(realUri, mode);
    }

    /**
     * 由于这时候的URI都是类似于：
     * content://com.veltevio.sdk.plugin.main.dynamic.StubContentProvider/plugin?plugin=plugin_authority
     * 而真正的URI应该是：
     * content://plugin_authority/path?host=host_uthority
     * 所以在这里提前转换为用户真实需要操作的URI
     * A URI without a query is returned unchanged; the callers then do not send it back here.
     */
    private Uri getRealUri(Uri uri) {
        String rawAuth = uri.getAuthority();
        Log.i(TAG, "rawAuth:" + rawAuth);
        // getQueryParameterNames exists only from HONEYCOMB on, so older platforms never rewrite.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || uri.getQueryParameterNames().size() <= 0 ){
            return uri;
        }
        Uri realUri = uri.buildUpon().clearQuery().authority(uri.getQueryParameter("plugin"))
                .appendQueryParameter("host",
                        getContext().getPackageName() + ".StubContentProvider")
                .build();
        Log.i(TAG, "realUri:"+realUri);
        return realUri;
    }
}
