/*
 * Robolectric tests of the stub content provider in this package, with a recording provider
 * registered under the plugin's authority. A stub URI names its target authority in the plugin
 * query parameter. The tests show that query, insert and openFileDescriptor reach the target with
 * the authority swapped and that parameter replaced by host. A stub URI without the parameter
 * reaches no provider at all.
 */
package com.veltevio.sdk.plugin.main.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StubContentProviderTest {
	private static final String PLUGIN_AUTHORITY = "com.veltevio.demo.plugin.data";
	/**
	 * Last URI that any PluginProvider method received. It is static so the test can read what the
	 * provider instance saw, and it is reset before each test.
	 */
	static Uri sSeen;

	/** The plugin's provider: records the URI that reached it. */
	public static class PluginProvider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			sSeen = uri;
			return new MatrixCursor(new String[] { "name" });
		}

		public Uri insert(Uri uri, ContentValues values) {
			sSeen = uri;
			return uri;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			sSeen = uri;
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Before
	public void registerPluginProvider() {
		sSeen = null;
		// Registered under the plugin authority so that the content resolver can route forwarded
		// calls to it.
		Robolectric.buildContentProvider(PluginProvider.class).create(PLUGIN_AUTHORITY);
	}

	@Test
	public void forwardsToThePluginProvider() throws Exception {
		Uri stub = Uri.parse("content://com.veltevio.sdk.StubContentProvider/items?plugin=" + PLUGIN_AUTHORITY);
		// The path is kept, the authority becomes the value of the plugin parameter, and that
		// parameter is replaced by host, which names the stub authority.
		Uri expected = Uri.parse("content://" + PLUGIN_AUTHORITY + "/items?host=com.veltevio.sdk.StubContentProvider");
		android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

		// Closed so that the MatrixCursor returned through the forwarding is not left open.
		resolver.query(stub, null, null, null, null).close();
		assertEquals(expected, sSeen);
		// Cleared between calls so that each assertion proves its own call was forwarded.
		sSeen = null;
		resolver.insert(stub, new ContentValues());
		assertEquals(expected, sSeen);
		sSeen = null;
		resolver.openFileDescriptor(stub, "r");
		assertEquals(expected, sSeen);
	}

	@Test
	public void stubUriWithoutTargetIsNotForwarded() {
		Uri stub = Uri.parse("content://com.veltevio.sdk.StubContentProvider/items");
		android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Without a target, query and insert return null instead of throwing.
		assertNull(resolver.query(stub, null, null, null, null));
		assertNull(resolver.insert(stub, new ContentValues()));
		try {
			// openFileDescriptor throws FileNotFoundException instead of returning null.
			resolver.openFileDescriptor(stub, "r");
			fail("no provider stands behind a stub URI without a plugin");
		} catch (FileNotFoundException expected) {
		}
		// The recording provider was never reached by any of the three calls.
		assertNull(sSeen);
	}
}
