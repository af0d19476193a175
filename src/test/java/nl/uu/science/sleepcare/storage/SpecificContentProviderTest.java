package nl.uu.science.sleepcare.storage;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpecificContentProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void providerServesPlainAndModifiedSincePathsAndBatches() throws Exception {
		// every table and view that DatabaseTable names can be read
		for (DatabaseTable table : DatabaseTable.values()) {
			resolver.query(uri(table.getTableName()), null, null, null, null).close();
		}

		// plain path: insert, update and delete, here on the first table
		ContentValues constraint = new ContentValues();
		constraint.put("expression", "a > 1");
		long id = ContentUris.parseId(resolver.insert(uri("bg_constraints"), constraint));
		constraint.put("expression", "a > 2");
		assertEquals(1, resolver.update(uri("bg_constraints"), constraint, "_id = " + id, null));
		assertEquals(1, count("bg_constraints", "expression = 'a > 2'"));
		assertEquals(1, resolver.delete(uri("bg_constraints"), "_id = " + id, null));
		assertEquals(0, count("bg_constraints", null));

		// a write also tells the views that read the table
		ContentValues appointment = new ContentValues();
		appointment.put("title", "Consult");
		resolver.insert(uri("cp_schedule"), appointment);
		List<Uri> notified = new ArrayList<Uri>();
		for (ShadowContentResolver.NotifiedUri notifiedUri : shadowOf(resolver).getNotifiedUris()) {
			notified.add(notifiedUri.uri);
		}
		assertTrue(notified.contains(uri("cp_schedule")));
		assertTrue(notified.contains(uri("cp_schedule_per_day")));
		assertTrue(notified.contains(uri("cp_schedule_join_conversation")));

		// modified-since path of a synced table: the rows that the selection keeps
		ContentValues night = new ContentValues();
		night.put("record_timestamp", "2020-01-01 10:00:00");
		resolver.insert(uri("nights"), night);
		ContentValues newNight = new ContentValues();
		newNight.put("comments", "new");
		resolver.insert(uri("nights"), newNight);
		Cursor since = resolver.query(uri("nights/modified-since/1600000000"), null,
				"record_timestamp >= datetime(1600000000, 'unixepoch')", null, null);
		assertEquals(1, since.getCount());
		since.close();
		assertEquals("vnd.android.cursor.dir/nights", resolver.getType(uri("nights/modified-since/0")));

		// unknown paths: an item path, a view without an entry, modified-since of an unsynced
		// table, and a write to a modified-since path
		String[] unknown = { "nights/5", "number_of_awakenings", "bg_conversations/modified-since/0" };
		for (String path : unknown) {
			try {
				resolver.query(uri(path), null, null, null, null);
				fail(path);
			} catch (IllegalArgumentException expected) {
			}
		}
		try {
			resolver.insert(uri("nights/modified-since/0"), night);
			fail();
		} catch (IllegalArgumentException expected) {
		}

		// a batch: an awakening refers back to the night inserted before it
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		batch.add(ContentProviderOperation.newInsert(uri("nights")).withValue("comments", "batch").build());
		batch.add(ContentProviderOperation.newInsert(uri("awakenings")).withValueBackReference("night_id", 0).build());
		ContentProviderResult[] results = resolver.applyBatch(SpecificContentProvider.AUTHORITY, batch);
		long nightId = ContentUris.parseId(results[0].uri);
		assertEquals(1, count("awakenings", "night_id = " + nightId));
		// a batch that fails part way leaves nothing behind
		batch.clear();
		batch.add(ContentProviderOperation.newInsert(uri("nights")).withValue("comments", "lost").build());
		batch.add(ContentProviderOperation.newInsert(uri("nights/5")).withValue("comments", "lost").build());
		try {
			resolver.applyBatch(SpecificContentProvider.AUTHORITY, batch);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		assertEquals(0, count("nights", "comments = 'lost'"));
		// so does a batch whose assertion fails, and the caller is told
		batch.set(1, ContentProviderOperation.newAssertQuery(uri("nights"))
				.withSelection("comments = 'lost'", null).withExpectedCount(0).build());
		try {
			resolver.applyBatch(SpecificContentProvider.AUTHORITY, batch);
			fail();
		} catch (OperationApplicationException expected) {
		}
		assertEquals(0, count("nights", "comments = 'lost'"));
	}

	private int count(String table, String selection) {
		Cursor cursor = resolver.query(uri(table), null, selection, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private static Uri uri(String path) {
		return Uri.parse("content://" + SpecificContentProvider.AUTHORITY + "/" + path);
	}
}
