package com.lorbeza.framework.message;

import android.Manifest;
import android.content.pm.PackageManager;

import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;

import java.util.List;

/**
 * Provide access to the address book on the user's device.
 *
 */
public class AddressBookManager
{
	//region private fields
	private int m_mode;
	private final boolean m_hasReadContactsPermission;
	private final ContactsProvider m_contactsProvider;
	//endregion

	private final static int MODE_NONE = 0;
	private final static int MODE_SMS = 1;
	private final static int MODE_EMAIL = 2;

	public AddressBookManager()
	{
		Application.trace("Create AddressBookManager.");

		// Permission is checked once here and kept in a final field, so a grant made after
		// construction is not seen by this instance.
		int permissionCheck = ActivityManager.getActivity().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS);
		m_hasReadContactsPermission = permissionCheck == PackageManager.PERMISSION_GRANTED;

		Application.trace("READ_CONTACTS permission: %s", m_hasReadContactsPermission ? "granted" : "denied");

		m_contactsProvider = new ContactsProvider();

		m_mode = MODE_NONE;
	}
	
	/**
	 * Query the address book for SMS enabled records.
	 * @param useFullSync load the contacts on a background thread
	 */
	public final void setupForSMS(boolean useFullSync)
	{
		Application.trace("Setup AddressBookManager for SMS/Phone.");

		// The reload happens only when the mode changes. Calling this again in the same mode does
		// not refresh the list; use refreshAddressBook for that.
		if(m_mode != MODE_SMS)
		{
			m_mode = MODE_SMS;
			refreshAddressBook(useFullSync);
		}
	}

	/**
	 * Query the address book for Email enabled records.
	 * @param useFullSync load the contacts on a background thread
	 */
	public final void setupForEmail(boolean useFullSync)
	{
		Application.trace("Setup AddressBookManager for Email.");

		if(m_mode != MODE_EMAIL)
		{
			m_mode = MODE_EMAIL;
			refreshAddressBook(useFullSync);
		}
	}

	/**
	 * Reload the contacts for the current mode.
	 * @param fullsync load the contacts on a background thread
	 */
	public final void refreshAddressBook(boolean fullsync)
	{
		Application.trace("Refresh AddressBookManager cache.");

		// Without permission this returns without loading. In debug builds hasPermission throws
		// instead.
		if(!hasPermission())
			return;

		switch (m_mode) {
			case MODE_SMS:
				m_contactsProvider.loadContactsWithPhone(fullsync);
				break;
			case MODE_EMAIL:
				m_contactsProvider.loadContactsWithEmail(fullsync);
				break;
			// Reached when refresh is called before setupForSMS or setupForEmail, while the mode
			// is still MODE_NONE. Nothing is loaded.
			default:
				Application.trace("AddressBook mode must be SMS or Email.");
		}
	}

	protected final boolean hasPermission()
	{
		if (!m_hasReadContactsPermission)
		{
			// Debug builds fail loudly so a missing manifest entry is noticed early. Release
			// builds just report false.
			if (Application.isDebug())
			{
				Application.trace(
						"You need to add this in your AndroidManifest to retrieve contacts: <uses-permission android:name=\"android.permission.READ_CONTACTS\" />");
				throw new RuntimeException(
						"You need to add this in your AndroidManifest to retrieve contacts: <uses-permission android:name=\"android.permission.READ_CONTACTS\" />");
			}
			return false;
		}
		return true;
	}

	//region "Contact list accessors"
	/**
	 * Return the sorted contact list
	 */
	private final List<ContactsProvider.Contact> getContacts()
	{
		return m_contactsProvider.getContacts();
	}

	/**
	 * Return the number of filtered contacts
	 * @return count
	 */
	public final int getRecordCount()
	{
		Application.trace("Request AddressBookManager record count.");
		return getContacts().size();
	}

	/**
	 * Return the name for contact at position
	 * @param position contact
	 * @return name
	 */
	public final String getName(int position)
	{
		// The position must be in 0..getRecordCount()-1. Each load clears the list first, so
		// during a background load the count can change between calls.
		return getContacts().get(position).name;
	}

	/**
	 * Return the recordId for contact at position
	 * @param position contact
	 * @return recordId
	 */
	public final long getRecordID(int position)
	{
		return getContacts().get(position).recordId;
	}

	private final int getIndex(long value)
	{
		return m_contactsProvider.getIndex(value);
	}


	//endregion

	//region "Record accessors"
	/**
	 * Return the contact photo
	 * @param recordId contact
	 * @return image or null
	 */
	public final byte[] getImageDataForRecordId(long recordId)
	{
		return m_contactsProvider.getContactPhoto(recordId);
	}

	/**
	 * Return the email for contact at record Id
	 * @param recordId contact
	 * @return email
	 */
	public final String getEmailForRecord(long recordId)
	{
		int position = getIndex(recordId);
		// getIndex returns -1 when the record is not in the current list, and that maps to an
		// empty string.
		if(position < 0) return "";

		// This is "" when the list was loaded in SMS mode, because only the phone field is filled
		// then.
		return getContacts().get(position).email;
	}

	/**
	 * Return the phone for contact at record Id
	 * @param recordId contact
	 * @return phone
	 */
	public final String getPhoneForRecord(long recordId)
	{
		int position = getIndex(recordId);
		if(position < 0) return "";

		return getContacts().get(position).phone;
	}
	//endregion
}
