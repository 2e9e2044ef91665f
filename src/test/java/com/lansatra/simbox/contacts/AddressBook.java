package com.lansatra.simbox.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's address book as the system's contacts provider (com.android.contacts) serves it to
 * the app: contacts (content://com.android.contacts/contacts) and their numbers (…/data/phones).
 */
public class AddressBook extends ContentProvider {
    static final List<String[]> CONTACTS = new ArrayList<>();
    static final List<String[]> PHONES = new ArrayList<>();
    private static final String[] CONTACT_COLUMNS = {"_id", "display_name", "phonebook_label", "sort_key", "photo_id", "lookup", "has_phone_number"};
    private static final String[] PHONE_COLUMNS = {"_id", "contact_id", "data1", "data2"};

    /** A contact with its numbers; its label is the index letter the system gives it. */
    static void add(String name, String label, String... numbers) {
        String id = String.valueOf(CONTACTS.size() + 1);
        CONTACTS.add(new String[]{id, name, label, label, null, "lookup" + id, numbers.length > 0 ? "1" : "0"});
        for (String number : numbers) {
            PHONES.add(new String[]{String.valueOf(PHONES.size() + 1), id, number, "2"});
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean phones = uri.getPath().startsWith("/data/phones");
        if (!phones && !uri.getPath().startsWith("/contacts")) {
            return new MatrixCursor(new String[]{"_id"});
        }
        String[] columns = phones ? PHONE_COLUMNS : CONTACT_COLUMNS;
        String only = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0]
                : selection != null ? selection.replaceAll("\\D", "") : null;
        String[] wanted = projection == null ? columns : projection;
        MatrixCursor cursor = new MatrixCursor(wanted);
        for (String[] row : phones ? PHONES : CONTACTS) {
            if (only != null && !only.equals(row[phones ? 1 : 0])) continue;
            Object[] values = new Object[wanted.length];
            for (int i = 0; i < wanted.length; i++) {
                for (int c = 0; c < columns.length; c++) {
                    if (columns[c].equals(wanted[i])) values[i] = row[c];
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
