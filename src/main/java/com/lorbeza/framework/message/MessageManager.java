package com.lorbeza.framework.message;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;

import java.util.List;

/**
 * Helper to open the device SMS and Email composers. The request is ignored if no application on the device
 * can send the message.
 *
 */
public class MessageManager
{
    //region private fields
    private char m_contactSeparator;
    private boolean m_isSmsCapable;
    private boolean m_isEmailCapable;
    private boolean m_isHtmlEmailCapable;
    //endregion

    public MessageManager()
    {
        Application.trace("MessageManager.<ctor>()");

        m_contactSeparator = getContactSeparator();
        checkSmsCapability();
        checkEmailCapability();
    }

    //region private methods
    private final char getContactSeparator()
    {
        // One manufacturer, matched case-insensitively, gets ',' as the recipient separator. All
        // other devices get ';'.
        return Build.MANUFACTURER.compareToIgnoreCase("samsung") == 0 ? ',' : ';';
    }

    private final void checkSmsCapability()
    {
        // The placeholder number only serves to find activities that handle the smsto scheme. No
        // message is sent.
        Uri uri = Uri.parse("smsto:000000");
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
        List<ResolveInfo> smsReceivers = ActivityManager.getActivity().getPackageManager().queryIntentActivities(smsIntent, 0);
        m_isSmsCapable = smsReceivers.size() > 0;
    }

    /**
     * Joins recipients with the device separator. For example, {"a","b"} gives "a;b" or "a,b". An
     * empty array gives "".
     */
    private final String formatRecipients(String[] _recipients)
    {
        String value = new String();

        for(int pos = 0; pos < _recipients.length; ++pos)
        {
            if(pos > 0)
                value += m_contactSeparator;

            value += _recipients[pos];
        }

        return value;
    }

    private final void checkEmailCapability()
    {
        PackageManager packageManager = ActivityManager.getActivity().getPackageManager();
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // Only action and type take part in activity resolution. These extras do not change which
        // activities match.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, "test@mail.example");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        emailIntent.setType("text/plain");
        m_isEmailCapable = packageManager.queryIntentActivities(emailIntent, 0).size() > 0;

        // The same intent is queried again with the HTML type, so plain and HTML capability are
        // tracked separately.
        emailIntent.setType("text/html");
        m_isHtmlEmailCapable = packageManager.queryIntentActivities(emailIntent, 0).size() > 0;
    }
    //endregion

    //region Public methods
    /**
     * Open a default device email composer with given parameters
     * @param recipients to set in the "To" field
     * @param subject of the email message
     * @param body of the email message
     * @param useHtml mode for the email body
     */
    public final void showEmailComposer(String[] recipients, String subject, String body, boolean useHtml)
    {
        // Capability is fixed at construction. An unsupported request is ignored silently, so
        // callers can check isEmailCapable first.
        if((!useHtml && !m_isEmailCapable) || (useHtml && !m_isHtmlEmailCapable))
            return;

        // The joined string is used only for the trace. The intent receives the array itself in
        // EXTRA_EMAIL.
        String joinedRecipients = formatRecipients(recipients);

        Application.trace("Show email composer: \n        recipients:" + joinedRecipients +
                "\n        subj:" + subject +
                "\n        body:" + body);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        if(useHtml)
        {
            emailIntent.setType("text/html");
            // This overload of Html.fromHtml needs API level 24.
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY));
        }
        else
        {
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        }


        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityManager.getActivity().startActivity(emailIntent);
    }

    /**
     * Open a default device SMS composer with given parameters
     * @param recipients to set in the "To" field
     * @param body of the SMS message
     */
    public final void showSMSComposer(String[] recipients, String body)
    {
        if(!m_isSmsCapable)
            return;

        String joinedRecipients = formatRecipients(recipients);

        Application.trace("Show SMS composer\n        recipients:" + joinedRecipients + "\n        body:" + body);

        // Recipients go into the smsto URI joined with the device separator. The body travels
        // separately in the sms_body extra.
        Uri uri = Uri.parse("smsto:" + joinedRecipients);
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, uri);
        smsIntent.putExtra("sms_body", body);
        smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityManager.getActivity().startActivity(smsIntent);
    }

    /**
     * Check the capabilities of the device to send SMS messages
     * @return true if allowed to prompt
     */
    public final boolean isSmsCapable()
    {
        Application.trace("Check if device is SMS capable: " + m_isSmsCapable);
        return m_isSmsCapable;
    }

    /**
     * Check the capabilities of the device to send Email messages
     * @param useHtml mode for the email body
     * @return true if allowed to prompt
     */
    public final boolean isEmailCapable(boolean useHtml)
    {
        Application.trace("Check if device is Email capable: " + m_isEmailCapable + " | HTML Email Capable: " + m_isHtmlEmailCapable);
        return  (useHtml) ? m_isHtmlEmailCapable : m_isEmailCapable;
    }
    //endregion
}
