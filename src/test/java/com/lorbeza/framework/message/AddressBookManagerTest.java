/*
 * Checks AddressBookManager against a fake contacts provider registered under the contacts
 * authority. It covers the SMS record list built from phone rows, the email list loaded on another
 * thread, per-contact phone, email and photo lookups, and an empty list when READ_CONTACTS is not
 * granted. Each test grants the permission, if it grants it at all, before building the manager
 * and calling a setup method. The provider's rows and per-row delay are the only state the tests
 * change.
 */
package com.lorbeza.framework.message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(GameTestRunner.class)
public class AddressBookManagerTest {
    /** The device's contacts: rows {table ("phones", "emails", "photo"), contact id, name, value}. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row is {table, contact id as a Long, display name, value}. The sort casts index 1
         * to Long, so ids must stay Long.
         */
        final List<Object[]> rows = new ArrayList<>();
        /**
         * Volatile because the test thread sets it while another thread may be reading rows. At 0,
         * parkNanos returns at once and rows come back with no delay.
         */
        volatile long rowNanos; // how long reading a row takes, as in a large address book

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> path = uri.getPathSegments(); // data/phones, data/emails, contacts/<id>/photo
            // Maps the columns the manager may ask for to row indexes. data1 and data15 both read
            // the value, which is a number, an address or photo bytes depending on the table; any
            // other requested column comes back null.
            Map<String, Integer> columns = Map.of("contact_id", 1, "display_name", 2, "data1", 3, "data15", 3);
            MatrixCursor cursor = new MatrixCursor(projection);
            // Keeps rows of the table named by the last path segment. With three or more segments,
            // as in contacts/9/photo, it also keeps only contact id "9". Given a sort order, rows
            // are sorted by id: phones come out Di 2, Ann 4, Bob 9 three times, Cy 12. Without an
            // order every key is 0, and the stable sort keeps insertion order.
            rows.stream().filter(r -> r[0].equals(uri.getLastPathSegment()))
                    .filter(r -> path.size() < 3 || r[1].toString().equals(path.get(1)))
                    .sorted(Comparator.comparing(r -> order == null ? 0L : (Long) r[1]))
                    .forEach(r -> cursor.addRow(Arrays.stream(projection)
                            .map(c -> columns.containsKey(c) ? r[columns.get(c)] : null).toArray()));
            // Each moveToNext parks for rowNanos, including the final call that returns false. At
            // 200 ms, two email rows take about 600 ms to read.
            return new CursorWrapper(cursor) {
                @Override
                public boolean moveToNext() {
                    LockSupport.parkNanos(rowNanos);
                    return super.moveToNext();
                }
            };
        }

        /**
         * The write methods are no-ops because the tests only query.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Contacts contacts;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        // setupContentProvider creates the provider and registers it under the contacts authority,
        // so ContentResolver queries made by the code under test reach this instance.
        contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Di has a null number and Cy only an empty one. Bob has an empty number before two real
        // ones, and only Bob has a photo; these cases drive the expectations below.
        Collections.addAll(contacts.rows,
                new Object[][] {{"phones", 2L, "Di", null}, {"phones", 9L, "Bob", ""}, {"phones", 9L, "Bob", "5550109"},
                        {"phones", 9L, "Bob", "5550999"}, {"phones", 4L, "Ann", "5550104"}, {"phones", 12L, "Cy", ""},
                        {"emails", 9L, "Bob", "bob@example.com"}, {"emails", 4L, "Ann", "ann@example.com"},
                        {"photo", 9L, null, new byte[] {1, 2, 3}}});
        Robolectric.buildActivity(GameActivity.class).setup();
    }

    private static void grantReadContacts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void loadsOneRecordPerContactForSms() {
        grantReadContacts();
        AddressBookManager book = new AddressBookManager();
        book.setupForSMS(false);
        // Only Ann and Bob have a non-empty number, so there are two records: Ann at index 0, then
        // Bob.
        assertEquals(2, book.getRecordCount());
        assertEquals("Ann", book.getName(0));
        assertEquals(4L, book.getRecordID(0));
        assertEquals("Bob", book.getName(1));
        assertEquals(9L, book.getRecordID(1));
        // Bob's first non-empty number is kept, not the empty row before it and not the later
        // 5550999.
        assertEquals("5550109", book.getPhoneForRecord(9));
        // Cy is not a record, yet the lookup gives an empty string rather than null.
        assertEquals("", book.getPhoneForRecord(12));
        assertArrayEquals(new byte[] {1, 2, 3}, book.getImageDataForRecordId(9));
        // Ann has no photo row, so the photo query returns an empty cursor and the lookup gives
        // null.
        assertNull(book.getImageDataForRecordId(4));
    }

    @Test
    public void loadsEmailsOnABackgroundThread() throws Exception {
        grantReadContacts();
        AddressBookManager book = new AddressBookManager();
        // Each row read now takes 200 ms, so a load running on another thread is still going on
        // when polling starts.
        contacts.rowNanos = 200_000_000;
        book.setupForEmail(true);
        // Polls every 10 ms, for at most about 2 s, until the count turns non-zero.
        for (int i = 0; i < 200 && book.getRecordCount() == 0; i++) Thread.sleep(10);
        assertEquals(2, book.getRecordCount()); // not a list half loaded
        assertEquals("Ann", book.getName(0));
        assertEquals("ann@example.com", book.getEmailForRecord(4));
        assertEquals("bob@example.com", book.getEmailForRecord(9));
    }

    @Test
    public void withoutPermissionNothingLoads() {
        // READ_CONTACTS is never granted here.
        AddressBookManager book = new AddressBookManager();
        book.setupForSMS(false);
        assertEquals(0, book.getRecordCount());
    }
}
