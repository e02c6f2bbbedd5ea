/*
 * Builds the main screen: a navigation drawer that lists the modules from the database and a
 * content area that holds the open module's fragment. onCreate colors the action bar from the
 * theme config, wires the list, then calls refreshNavigation, which reloads the modules and
 * reopens the current position. A tap in the list closes the drawer and opens that module. A
 * successful sign-in or sign-up result reruns the same refresh.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;
import com.kbc.play.along.registration.R;

import java.util.List;

/** Lists the app's modules in a navigation drawer and shows the one that is open. */
public class MainActivity extends AppCompatActivity {
    private ApplicationContext appContext;
    private DrawerLayout drawer;
    private ListView navigation;
    private List<Module> modules;
    /**
     * Index into modules, not a module id; it starts at 0, so the first refresh opens the first
     * module, and the list must hold at least one module.
     */
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        setContentView(R.layout.activity_main);
        // parseColor accepts the theme's "#RRGGBB" string and throws IllegalArgumentException on a
        // string it cannot parse.
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(appContext.config.theme.ActionBarBgColor)));
        drawer = findViewById(R.id.drawer);
        navigation = findViewById(R.id.navigation);
        navigation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawer.closeDrawers();
                open(position);
            }
        });
        refreshNavigation();
    }

    /** Reloads the module list and opens the current module again. */
    public void refreshNavigation() {
        modules = appContext.dbManager.getModules();
        navigation.setAdapter(new ArrayAdapter<Module>(this, android.R.layout.simple_list_item_1, modules));
        // After a reload the same position is opened again; because it is an index, it shows
        // whichever module now sits there.
        open(current);
    }

    private void open(int position) {
        current = position;
        Module module = modules.get(position);
        Fragment fragment;
        Bundle args = new Bundle();
        // The two fragments read the module id under different argument keys, so each branch must
        // use its own key.
        if (module.getType().equals("Forum")) {
            fragment = new ForumAccountFragment();
            args.putLong("ARG_MODULE_ID", module.getId());
        } else {
            fragment = new WebFragment();
            args.putLong("ModuleId", module.getId());
        }
        fragment.setArguments(args);
        // replace drops the previous module's fragment, so reopening the same position builds a
        // fresh one.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button opens the drawer from the start edge; other items go to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            drawer.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // sign in (3) and sign up (7) change what the forum module shows
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            // refreshNavigation reopens the current module, replacing its fragment with a new
            // instance.
            refreshNavigation();
        }
    }
}
