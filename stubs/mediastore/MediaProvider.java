// Stand-in for the device's media store (authority "media"): one SQLite table of indexed files (_id, _data)
// behind every media URI; insert, query and delete go to SQLite with their selection, arguments and order.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Stores only the given columns; the platform's store also derives title and display name
		// from _data.
		return ContentUris.withAppendedId(uri, db.insert("files", null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("files", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("files", values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Null for every URI here; the platform's media store returns a MIME type.
		return null;
	}
}
