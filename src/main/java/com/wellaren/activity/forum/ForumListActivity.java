/*
 * Loads one forum list on a background task and shows each returned string as a row. Subclasses
 * only name the forum path. onCreate reads the module id from the intent, calls
 * ForumManager.getList off the main thread, then fills the adapter or toasts the error's message.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.util.BackgroundTask;

import java.util.List;

/** The one screen shape of the forum's lists: the list that the forum returns for ARG_MODULE_ID. */
public abstract class ForumListActivity extends AppCompatActivity {
    protected ApplicationContext context;
    protected long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (ApplicationContext) getApplicationContext();
        // Defaults to 0 when the intent has no ARG_MODULE_ID.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        setContentView(list);
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                try {
                    return context.forumManager.getList(moduleId, getPath());
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    // Returning the exception instead of throwing it carries the failure to
                    // onPostExecute, which runs on the main thread and tells the two results apart
                    // by type.
                    return ex;
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object result) {
                if (result instanceof Exception) {
                    Toast.makeText(ForumListActivity.this, ((Exception) result).getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    // The unchecked cast holds because every result that is not an exception is
                    // the List<String> from getList.
                    adapter.addAll((List<String>) result);
                }
            }
        }.execute();
    }

    /** The forum's path of this screen's list. */
    protected abstract String getPath();
}
