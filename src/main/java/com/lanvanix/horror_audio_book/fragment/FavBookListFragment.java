/*
 * Shows the favourite books in the shared fragment_book_list layout and reloads them from SQLite
 * in every onResume, so favourites changed elsewhere appear on return. The search field in the
 * options menu filters through the adapter, and its text is also kept in the static searchText. A
 * tap stores the chosen book in CustomDB, opens PlayListActivity with its id and image URL, counts
 * the click and may load an interstitial ad.
 */
package com.lanvanix.horror_audio_book.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lanvanix.horror_audio_book.NavigationActivity;
import com.lanvanix.horror_audio_book.PlayListActivity;
import com.lanvanix.horror_audio_book.R;
import com.lanvanix.horror_audio_book.adapter.FavBookListAdapter;
import com.lanvanix.horror_audio_book.app.App;
import com.lanvanix.horror_audio_book.interface3.RecyclerViewClickListener;
import com.lanvanix.horror_audio_book.model.BookModel;
import com.lanvanix.horror_audio_book.tinydb.CustomDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the favourite books (favourite = 1), read again from the database each time it shows.
 * favBookList is the list the adapter shows and filters in place, so a tap opens that row's book.
 */
public class FavBookListFragment extends Fragment implements SearchView.OnQueryTextListener, RecyclerViewClickListener {

    /**
     * Static, so the last query outlives this fragment and is shared by every instance.
     */
    public static String searchText = "";
    public FavBookListAdapter listAdapter;
    List<BookModel> favBookList = new ArrayList<>();
    /**
     * Stays null until onCreateOptionsMenu runs, which is why onResume checks it before reading
     * the query.
     */
    SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_list, container, false);
        // Favourites come from the database only: nothing to pull.
        ((SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout)).setEnabled(false);
        RecyclerView favListView = (RecyclerView) rootView.findViewById(R.id.lvExp);
        favListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with the empty favBookList; rows appear only once onResume loads
        // them.
        listAdapter = new FavBookListAdapter(getActivity(), favBookList, this);
        favListView.setAdapter(listAdapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked and no search field exists.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        // The favourites query below passes a where text that starts with a space, because
        // SqliteDb appends it right after the table name; the empty order and limit texts add
        // nothing.
        super.onResume();
        // setSongList copies a different list object into favBookList; a query still in the
        // search box is applied again.
        listAdapter.setSongList(App.getsqliteDB().selectColumnsOfBook("Book", " where favourite = 1", "", ""));
        if (searchView != null && searchView.getQuery().length() > 0) {
            listAdapter.filter(searchView.getQuery().toString());
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void recyclerViewListClicked(View v, int position) {
        App.countEpisodeClick++;
        App.SONG_NUMBER = position;
        // The book is stored before PlayListActivity starts, so screens that read
        // CustomDB.getBook, such as DescriptionFragment, see this book.
        CustomDB.putBook(getActivity(), favBookList.get(position));
        Intent intent = new Intent(getActivity(), PlayListActivity.class);
        intent.putExtra("bookId", favBookList.get(position).getBookId());
        intent.putExtra("bookImageUrl", favBookList.get(position).getImageUrl());
        startActivity(intent);
        // The episode counter is raised before this call, so the click that passes
        // App.MAX_EPISODE_CLICK already tries an ad.
        showInterstitialAds();
    }

    public void showInterstitialAds() {
        // As in BookListFragment: tried after a download click or from the second book click on.
        if (App.countDownloadClick > App.MAX_DOWNLOAD_CLICK || App.countEpisodeClick > App.MAX_EPISODE_CLICK) {
            // A new ad is requested on every click that meets the condition; nothing is shown if
            // loading fails.
            final InterstitialAd interstitial = new InterstitialAd(getActivity());
            interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                        // The counters are reset only after an ad actually shows, so after a
                        // failed load they stay high and the next click requests again.
                        App.countDownloadClick = 0;
                        App.countEpisodeClick = 0;
                    }
                }
            });
            interstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_search, menu);
        menu.findItem(R.id.action_filter_byauthor).setVisible(false);
        MenuItem item = menu.findItem(R.id.action_search);
        // The SearchView uses the action bar's themed context so that it matches the toolbar; the
        // cast needs NavigationActivity as the host.
        searchView = new SearchView(((NavigationActivity) getActivity()).getSupportActionBar().getThemedContext());
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(item, searchView);
        searchView.setOnQueryTextListener(this);
        // Not iconified: the text field shows open as soon as the item is expanded.
        searchView.setIconifiedByDefault(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.sort_alphab:
                listAdapter.sortAlphabetically();
                return true;
            case R.id.sort_popularity:
                listAdapter.sortDefaultPopularity();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true treats submit as handled, so SearchView starts no search of its own;
        // filtering already follows every change.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        searchText = newText;
        listAdapter.filter(newText);
        // Returning false leaves SearchView free to do its default handling, such as showing
        // suggestions.
        return false;
    }
}
