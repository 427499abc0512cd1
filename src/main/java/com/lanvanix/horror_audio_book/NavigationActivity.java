/*
 * Sets up the launcher screen: a toolbar acting as the action bar, a drawer whose toggle icon
 * follows the drawer's state, and a content frame swapped from the drawer menu. The book list and
 * favourites replace the fragment in content_frame and retitle the action bar. The offline entry
 * opens DownloadedSongActivity on top of this one.
 */
package com.lanvanix.horror_audio_book;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lanvanix.horror_audio_book.fragment.BookListFragment;
import com.lanvanix.horror_audio_book.fragment.FavBookListFragment;

/**
 * The launcher: a toolbar as the support action bar and a drawer with the book list (shown at
 * start), the favourites and the offline episodes.
 */
public class NavigationActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept so that onNavigationItemSelected can close the drawer after each choice.
     */
    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Sets the toolbar indicator to the drawer's current state; it runs after the toggle is
        // registered as a listener.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Only on first creation: after recreation the fragment manager restores whichever
        // fragment was shown, and running this again would put the book list back in its place.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_books);
            showFragment(BookListFragment.getInstance(), getString(R.string.app_name));
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_books:
                showFragment(BookListFragment.getInstance(), getString(R.string.app_name));
                break;
            case R.id.nav_favourites:
                showFragment(new FavBookListFragment(), item.getTitle());
                break;
            case R.id.nav_offline:
                startActivity(new Intent(this, DownloadedSongActivity.class));
                break;
        }
        // The drawer closes for every item, including the offline entry that leaves this activity.
        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning true shows the chosen item as selected in the NavigationView.
        return true;
    }

    private void showFragment(Fragment fragment, CharSequence title) {
        // commit is asynchronous, so the new fragment's views exist only once the main thread runs
        // the transaction, while the title changes at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        getSupportActionBar().setTitle(title);
    }
}
