package com.lorbeza.framework.helpshift;

import com.helpshift.Helpshift;
import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HelpShiftManagerBase {

    // keys for configuration map
    static final String KEY_TAGS = "tags";
    static final String KEY_FULL_PRIVACY = "fullPrivacy";
    static final String KEY_CUSTOM_METADATA = "customMetadata";
    static final String KEY_USER_NAME = "userName";
    static final String KEY_USER_EMAIL = "userEmail";
    static final String KEY_USER_ID = "userId";
    static final String KEY_CUSTOM_ISSUE_FIELDS = "cifs";
    static final String KEY_CIF_TYPE = "type";
    static final String KEY_CIF_VALUE = "value";
    static final String KEY_CONVERSATION_PREFILL_TEXT = "conversationPrefillText";

    private AndroidHelpshiftDelegate _delegate;

    /**
     * Each instance installs its own delegate as the Helpshift event listener. The manager
     * constructed last is the one whose delegate receives events.
     */
    public HelpShiftManagerBase() {
        _delegate = new AndroidHelpshiftDelegate();
        Helpshift.setHelpshiftEventsListener(_delegate);
    }

    /**
     * set SDK default language.
     *
     * @param language the language setting you'd like, for example "en"
     */
    public void setSDKLanguage(String language) {
        Helpshift.setLanguage(language);
    }

    /**
     * shows the FAQ list screen from native Helpshift SDK
     *
     * @param fullPrivacyEnabled         user desires full privacy
     * @param customMetadataKeysAndValues user definable keys if desired
     * @param tags                       user defines some tag names
     * @param cifKeysTypesAndTitles      user defines cifs with types and values
     */
    public void showFAQs(boolean fullPrivacyEnabled, HashMap<String, String> customMetadataKeysAndValues,
                         String[] tags, HashMap<String, Object> cifKeysTypesAndTitles) {
        Map<String, Object> configMap = getAPIConfig(fullPrivacyEnabled,
                customMetadataKeysAndValues, tags, cifKeysTypesAndTitles);
        Helpshift.showFAQs(ActivityManager.getActivity(), configMap);
    }

    /**
     * shows the conversation screen from native Helpshift SDK.
     *
     * @param fullPrivacyEnabled         user desires full privacy
     * @param customMetadataKeysAndValues user definable key and values
     * @param tags                       user defines some tag names
     * @param cifKeysTypesAndTitles      user defines cifs with titles and types
     * @param prefill_text               user define optional prefill text for initial query screen
     */
    public void showConversation(boolean fullPrivacyEnabled, HashMap<String, String> customMetadataKeysAndValues,
                             String[] tags, HashMap<String, Object> cifKeysTypesAndTitles,
                             String prefill_text) {
        Map<String, Object> configMap = getAPIConfig(fullPrivacyEnabled,
                customMetadataKeysAndValues, tags, cifKeysTypesAndTitles);
        // prefill_text must not be null. An empty string means no prefill key is added to the
        // config.
        if (!prefill_text.isEmpty()) {
            configMap.put(KEY_CONVERSATION_PREFILL_TEXT, prefill_text);
        }

        Helpshift.showConversation(ActivityManager.getActivity(), configMap);
    }

    /**
     * user login
     *
     * @param userId	 user id
     * @param userName	 user name
     * @param userEmail	 user email
     * @return login was successful
     */
    public boolean login(String userId, String userName, String userEmail) {
        // All three values are put under their keys even when null. The return value is whatever
        // Helpshift.login reports.
        Map<String, String> config = new HashMap<String, String>();
        config.put(KEY_USER_ID, userId);
        config.put(KEY_USER_NAME, userName);
        config.put(KEY_USER_EMAIL, userEmail);
        return Helpshift.login(config);
    }

    /**
     * user logout
     */
    public void logout() {
        Helpshift.logout();
        Application.trace("HelpShiftManager-Logout");
    }

    /**
     * if true request fresh notification count, else return stored count
     * results returned when updated via delegate
     * @param force request SDK to ask for value, even if it has not been notified
     */
    public void retrieveNotificationCount(boolean force) {
        Helpshift.requestUnreadMessageCount(force);
    }

    /**
     * leave a breadcrumb
     * @param breadcrumbText text for breadcrumb
     */
    public void leaveBreadCrumb(String breadcrumbText) {
        Helpshift.leaveBreadCrumb(breadcrumbText);
    }

    /**
     * clear breadcrumbs
     */
    public void clearBreadCrumbs() {
        Helpshift.clearBreadCrumbs();
    }

    /**
     * Builds the shared config for showFAQs and showConversation. customIssueFields must not be
     * null. Each of its values must be a list with at least two entries: index 0 is the type and
     * index 1 the value. For example, "level" -> ["number", "12"] becomes "level" -> {"type":
     * "number", "value": "12"}. Any extra entries are dropped.
     */
    private Map<String, Object> getAPIConfig(boolean fullPrivacyEnabled,
                                              HashMap<String, String> customMetadataKeysAndValues,
                                              String[] tags,
                                              HashMap<String, Object> customIssueFields) {

        Map<String, Object> cifKeysTypesAndTitles = new HashMap<>();
        for (Map.Entry<String, Object> entry : customIssueFields.entrySet()) {
            ArrayList valArray = (ArrayList) entry.getValue();
            Map<String, Object> subsetMap = new HashMap<>();
            subsetMap.put(KEY_CIF_TYPE, valArray.get(0));
            subsetMap.put(KEY_CIF_VALUE, valArray.get(1));
            cifKeysTypesAndTitles.put(entry.getKey(), subsetMap);
        }

        Map<String, Object> configMap = new HashMap<>();
        // Metadata and tags go into the map exactly as given, including null.
        configMap.put(KEY_FULL_PRIVACY, fullPrivacyEnabled);
        configMap.put(KEY_CUSTOM_METADATA, customMetadataKeysAndValues);
        configMap.put(KEY_TAGS, tags);
        configMap.put(KEY_CUSTOM_ISSUE_FIELDS, cifKeysTypesAndTitles);
        return configMap;
    }
}
