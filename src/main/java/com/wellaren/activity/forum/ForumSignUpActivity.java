/*
 * Reuses the sign-in form and its saving of credentials, but sends them to the forum's signup
 * path.
 */
package com.wellaren.activity.forum;

/** The sign-in form, registering the user name and password as a new member. */
public final class ForumSignUpActivity extends ForumSignInActivity {

    @Override
    protected void send() throws Exception {
        context.forumManager.signUp(moduleId);
    }
}
