/*
 * Lets the user pick an author from a searchable list and returns the choice to the calling
 * activity. Authors come from a distinct-author query on the Book table, excluding 'Various' and
 * empty names, and feed an adapter. Typing in the toolbar search view filters that adapter.
 * Picking a row returns its name under the "author" extra with RESULT_OK; the header row, the up
 * button and back return an empty string instead.
 */
package com.lanvanix.horror_audio_book;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lanvanix.horror_audio_book.adapter.AuthorFilterListAdapter;
import com.lanvanix.horror_audio_book.app.App;
import com.lanvanix.horror_audio_book.interface3.RecyclerViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class AuthorFilterActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, RecyclerViewClickListener {

    Toolbar mToolbar;
    RecyclerView recyclerView;


    View headerItemView;

    List<String> authorArrayList = new ArrayList<String>();
    AuthorFilterListAdapter listAdapter;
    /**
     * Static, so the last typed query stays readable from other classes after this activity
     * finishes.
     */
    public static String searchText = "";
    int stateID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author_filter);



        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        mToolbar.setTitle("Author");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        headerItemView = findViewById(R.id.headerView);

        recyclerView = (RecyclerView) findViewById(R.id.lvExp);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        // The list is loaded once here and later indexed by row position when a row is clicked.
        authorArrayList = App.getsqliteDB().selectDistictAuthorColumnsOfBook("Book"," where author != 'Various' and author != ''", "", "");
        listAdapter = new AuthorFilterListAdapter(this,authorArrayList,this);
        recyclerView.setAdapter(listAdapter);
        headerItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header row returns an empty name, the same result that back gives.
                activityCallBack("");
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back still delivers RESULT_OK, with an empty author, rather than a cancelled result.
        activityCallBack("");
        super.onBackPressed();

    }

    /**
     * Always reports RESULT_OK and finishes, so callers tell "no author" apart from a real pick
     * only by the empty string.
     */
    private void activityCallBack(String authorName) {


        Intent returnIntent = new Intent();
        returnIntent.putExtra("author", authorName);
        setResult(RESULT_OK, returnIntent);
        finish();
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {


            // The toolbar up arrow goes through onBackPressed so it returns the same empty result.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }


        return result;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.only_search, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search view is built in code with the action bar's themed context and set as the
        // item's collapsible action view; turning off iconified-by-default shows it expanded.
        SearchView sv = new SearchView(getSupportActionBar().getThemedContext());
        MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchItem, sv);

        sv.setOnQueryTextListener(this);
        sv.setIconifiedByDefault(false);
        sv.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.e("tagdev", "Clicked: ");
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Returning true from both callbacks lets the item expand and collapse normally.
                return true; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }
        });
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Submitting is consumed with no further action, since filtering already happens on each text
     * change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Every keystroke records the query in the static field and refilters the adapter.
        searchText = newText;
        listAdapter.filter(newText);

        return false;
    }



    @Override
    public void recyclerViewListClicked(View v, int position) {

        // The name comes from the list loaded in onCreate, at the clicked position.
        activityCallBack(authorArrayList.get(position));
    }

}
