/*
 * Builds a form in code with user-name and password fields and a button; the button sends the two
 * values to the forum on a background task. The credentials are set on the shared ForumManager
 * before send runs and cleared if it throws. On success the main thread saves them per module in
 * Preferences, returns RESULT_OK and closes. Subclasses change only send to choose the forum call.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.util.BackgroundTask;
import com.kbc.play.along.registration.R;

/**
 * A form that signs in to the forum of ARG_MODULE_ID, saves the credentials for the module and
 * returns RESULT_OK; a refusal shows a toast and the form stays.
 */
public class ForumSignInActivity extends AppCompatActivity {
    protected ApplicationContext context;
    protected long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (ApplicationContext) getApplicationContext();
        // Defaults to 0 when the intent has no ARG_MODULE_ID.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        final EditText userName = new EditText(this);
        userName.setHint(R.string.user_name);
        final EditText password = new EditText(this);
        password.setHint(R.string.password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button button = new Button(this);
        // The button reuses the activity's title, so each form's button carries that screen's own
        // label.
        button.setText(getTitle());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(userName.getText().toString(), password.getText().toString());
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(userName);
        layout.addView(password);
        layout.addView(button);
        setContentView(layout);
    }

    private void submit(final String userName, final String password) {
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                try {
                    // signIn and signUp read the credentials from ForumManager's fields, not from
                    // arguments, so they must be set before send.
                    context.forumManager.setCredentials(userName, password);
                    send();
                    // null means success; onPostExecute treats any non-null result as the
                    // exception.
                    return null;
                } catch (Exception ex) {
                    // Clearing them on failure keeps a refused pair from passing a later
                    // hasCredentials check.
                    context.forumManager.setCredentials(null, null);
                    return ex;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null) {
                    Toast.makeText(ForumSignInActivity.this, ((Exception) result).getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                // getModule returns the same cached object that the forum call just updated, so
                // the credentials are stored under that module's id.
                ForumModule module = context.forumManager.getModule(moduleId);
                context.preferences.setUserName(module, userName);
                context.preferences.setPassword(module, password);
                // MainActivity reloads its navigation when this result arrives under its request
                // code 3 or 7.
                setResult(RESULT_OK);
                finish();
            }
        }.execute();
    }

    /** Sends the credentials to the forum. */
    protected void send() throws Exception {
        context.forumManager.signIn(moduleId);
    }
}
