/*
 * Loads the device's contacts that have a phone number or an email address into one shared list,
 * and reads a contact's photo by its id. loadContactsWithPhone or loadContactsWithEmail sets the
 * mode and a busy flag, then startLoading runs loadContacts either on the calling thread or on a
 * new thread. loadContacts runs the query for that mode, refills the list under the list's lock
 * and clears the busy flag. getContacts and getIndex read that list, and getIndex takes the same
 * lock, so it waits while a load is running.
 */
package com.lorbeza.framework.message;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsProvider
{
    //region Private
    private static final int IMAGE_BUFFER_SIZE = 4096;

    /**
     * Column indexes into the projections built below: both projections put the contact id first,
     * the display name second and the address or number third, so the email and phone indexes
     * share the value 2.
     */
    private static final int CURSOR_CONTACT_ID = 0;
    private static final int CURSOR_CONTACT_NAME = 1;
    private static final int CURSOR_CONTACT_EMAIL = 2;
    private static final int CURSOR_CONTACT_PHONE = 2;

    /**
     * getContacts returns this same instance. It is cleared and refilled in place on every load,
     * under its lock, so a reader on another thread waits for the load to end.
     */
    private final List<Contact> m_contacts;
    /**
     * One contact in the list; its fields are package-private and read directly by
     * AddressBookManager. Only the field for the current mode is filled, and the other keeps the
     * empty string set in the constructor.
     */
    public class Contact
    {
        long recordId;
        String name;
        String email;
        String phone;

        Contact()
        {
            recordId = 0;
            name = "";
            email = "";
            phone = "";
        }
    }

    /**
     * Lets a new thread run loadContacts when startLoading is asked for an asynchronous load.
     */
    private final Runnable loadContactsRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            loadContacts();
        }
    };
    /**
     * Set by a load request and cleared in loadContacts' finally block; while it is true, further
     * load requests are dropped rather than queued.
     */
    private boolean m_isBusy;
    /**
     * True selects the phone query and phone column, false the email ones; loadContacts and
     * fillContactsWithCursor both read it, so it must be set before loading starts.
     */
    private boolean m_phoneNumberMode;

    private final ContentResolver getContentResolver()
    {
        return ActivityManager.getActivity().getContentResolver();
    }

    public ContactsProvider()
    {
        m_contacts = Collections.synchronizedList(new ArrayList<Contact>());
        m_isBusy = false;
        m_phoneNumberMode = false;
    }

    //region "APIs"
    public final List<Contact> getContacts()
    {
        return m_contacts;
    }

    public final byte[] getContactPhoto(long _recordId)
    {
        // Builds the contact URI from the record id; when the contact has no photo the stream is
        // null and the method returns null.
        Uri thumbUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, _recordId);
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), thumbUri);

        byte[] imageBytes = null;
        if(input != null)
        {
            imageBytes = convertToByteArray(input);
            // A failure to close is ignored because the bytes have already been copied.
            try { input.close(); } catch (IOException e) {}
        }

        return imageBytes;
    }

    /**
     * Linear search in list order: returns the first index whose record id matches, or -1 when
     * none matches, which AddressBookManager turns into an empty string.
     */
    public final int getIndex(long recordId)
    {
        synchronized (m_contacts)
        {
            for(int index=0; index < m_contacts.size(); ++index)
            {
                Contact contact = m_contacts.get(index);
                if(contact.recordId == recordId)
                    return index;
            }
        }

        return -1;
    }

    public final void loadContactsWithEmail(boolean _forceAsync)
    {
        // A request made while a load is running is dropped along with its mode, so the earlier
        // load's mode decides what the list holds.
        if(!m_isBusy)
        {
            m_isBusy = true;
            m_phoneNumberMode = false;
            startLoading(_forceAsync);
        }
    }

    public final void loadContactsWithPhone(boolean _forceAsync)
    {
        if(!m_isBusy)
        {
            m_isBusy = true;
            m_phoneNumberMode = true;
            startLoading(_forceAsync);
        }
    }
    //endregion

    //region "Private loading methods"
    private final void startLoading(boolean _forceAsync)
    {
        if(_forceAsync)
        {
            // With _forceAsync the load runs on a new thread and this call returns at once;
            // otherwise the caller blocks until the list is filled.
            Thread thread = new Thread(null, loadContactsRunnable);
            thread.setPriority(Thread.NORM_PRIORITY);
            thread.start();
        }
        else
        {
            loadContacts();
        }
    }

    private final void loadContacts()
    {
        synchronized (m_contacts)
        {
            // Clearing first means a query that returns no rows leaves the list empty.
            m_contacts.clear();
            final Cursor contactCursor = (this.m_phoneNumberMode) ?
                    getContactsWithPhoneCursor() : getContactsWithEmailCursor();
             try
            {
                fillContactsWithCursor(contactCursor);
            }
            finally
            {
                contactCursor.close();
                // Resetting the busy flag in finally lets a later load start even when the query
                // or the filling throws.
                m_isBusy = false;
            }
        }
    }

    private final void fillContactsWithCursor(final Cursor contactCursor)
    {
        try
        {
            // An empty cursor adds no contacts.
            if (contactCursor.moveToFirst())
            {
                // Holds the id of the last contact added. Because the queries sort by contact id,
                // all rows of one contact are adjacent: rows with ids 5, 5, 7 give contacts 5 and
                // 7, and contact 5 takes its first row. The id changes only when a contact is
                // added, so if the first row of a contact has an empty value, a later row of that
                // contact with a value is used.
                long lastRecordId = -1;
                do
                {
                    long newRecordId = contactCursor.getLong(CURSOR_CONTACT_ID);
                    if (newRecordId != lastRecordId
                            && ((m_phoneNumberMode && !TextUtils.isEmpty(contactCursor.getString(CURSOR_CONTACT_PHONE))) ||
                            (!m_phoneNumberMode && !TextUtils.isEmpty(contactCursor.getString(CURSOR_CONTACT_EMAIL)))))
                    {
                        Contact contact = new Contact();
                        contact.recordId = contactCursor.getLong(CURSOR_CONTACT_ID);
                        contact.name = contactCursor.getString(CURSOR_CONTACT_NAME);

                        if (m_phoneNumberMode)
                            contact.phone = contactCursor.getString(CURSOR_CONTACT_PHONE);
                        else
                            contact.email = contactCursor.getString(CURSOR_CONTACT_EMAIL);

                        m_contacts.add(contact);

                        lastRecordId = newRecordId;

                        Application.trace(
                                "%s | %s | %s | %d",
                                contact.name,
                                contact.email,
                                contact.phone,
                                contact.recordId);
                    }

                } while (contactCursor.moveToNext());
            }
        }
        finally
        {
            contactCursor.close();
        }
    }
    //endregion

    //region "Contact cursors"
    private final Cursor getContactsWithEmailCursor()
    {
        final Uri uri = Email.CONTENT_URI;
        final String[] projection = {
                Email.CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME,
                Email.DATA
        };
        // Ascending contact-id order keeps each contact's rows together, which the duplicate check
        // in fillContactsWithCursor depends on.
        final String sortOrder = String.format("%s ASC", Email.CONTACT_ID);

        return getContentResolver().query(uri, projection, null, null, sortOrder);
    }

    private final Cursor getContactsWithPhoneCursor()
    {
        final Uri uri = Phone.CONTENT_URI;
        final String[] projection = {
                Phone.CONTACT_ID,
                Phone.DISPLAY_NAME,
                Phone.NUMBER
        };

        final String sortOrder = String.format("%s ASC", Phone.CONTACT_ID);

        return getContentResolver().query(uri, projection, null, null, sortOrder);
    }
    //endregion

    private static final byte[] convertToByteArray(InputStream input)
    {
        // Copies the stream in 4096-byte chunks until read returns -1; on an IOException it
        // returns the bytes read so far.
        byte buffer[] = new byte[IMAGE_BUFFER_SIZE];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try
        {
            int bytesRead;
            while (-1 != (bytesRead = input.read(buffer)))
                baos.write(buffer, 0, bytesRead);

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return baos.toByteArray();
    }
    //endregion
}
