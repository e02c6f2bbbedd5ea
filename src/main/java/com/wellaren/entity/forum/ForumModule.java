/*
 * Combines a Forum row's fixed settings with mutable state that ForumManager fills in: the forum's
 * config, the signed-in account and the session cookie. The flags are final and come from the row.
 * forumConfig, account and session are public and change as requests run, and isSignedIn checks
 * only whether account is set.
 */
package com.wellaren.entity.forum;

/** A forum module's row, the forum's config and the signed-in account. */
public final class ForumModule {

    public static final class ForumConfig {
        /** "1" when the forum lets new members sign up. */
        public String signUpEnabled;
        /** "1" when guests may see the member list. */
        public String guestViewMembers;
    }

    public static final class Account {
        public long userId;
        public String userName;
        public String avatarUrl;
    }

    public final long id;
    /** The forum's address, ending with a slash. */
    public final String url;
    private final boolean guestSearchEnabled;
    private final boolean messageEnabled;
    private final boolean conversationEnabled;
    private final boolean memberListDisabled;

    /**
     * null until ForumManager.loadConfig has run for this module.
     */
    public ForumConfig forumConfig;
    /**
     * null while signed out; sendAccount sets it and signOut clears it.
     */
    public Account account;
    /** The forum's session cookie. */
    public String session;

    public ForumModule(long id, String url, boolean guestSearchEnabled, boolean messageEnabled,
            boolean conversationEnabled, boolean memberListDisabled) {
        this.id = id;
        this.url = url;
        this.guestSearchEnabled = guestSearchEnabled;
        this.messageEnabled = messageEnabled;
        this.conversationEnabled = conversationEnabled;
        this.memberListDisabled = memberListDisabled;
    }

    public boolean isSignedIn() {
        return account != null;
    }

    public boolean isGuestSearchEnabled() {
        return guestSearchEnabled;
    }

    public boolean isMessageEnabled() {
        return messageEnabled;
    }

    public boolean isConversationEnabled() {
        return conversationEnabled;
    }

    public boolean isMemberListDisabled() {
        return memberListDisabled;
    }
}
