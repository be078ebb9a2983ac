/*
 * Reads the _id column of a cursor's current row as a String, throwing when that column is absent.
 */
package unnamed;

import android.database.Cursor;
import android.provider.BaseColumns;

public class ContentUriHelper {
	/** The _id of the cursor's current row, as a String. */
	public static String getIdString(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID));
	}
}
