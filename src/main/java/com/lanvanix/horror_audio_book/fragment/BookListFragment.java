/*
 * Shows the book catalogue in a RecyclerView with pull-to-refresh, search, sorting and an author
 * filter, and opens a book's playlist screen on tap. A background task first fetches a small
 * version file. If its dataVersion matches the one kept in shared preferences, the books come from
 * the local database. Otherwise the full catalogue is downloaded as Base64 text of gzip-compressed
 * JSON, unpacked, written to the database, and then the new version is stored. The adapter is the
 * shared state: the task, search box, sort menu and author filter each replace, filter or reorder
 * its contents.
 */
package com.lanvanix.horror_audio_book.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.lanvanix.horror_audio_book.AuthorFilterActivity;
import com.lanvanix.horror_audio_book.NavigationActivity;
import com.lanvanix.horror_audio_book.PlayListActivity;
import com.lanvanix.horror_audio_book.R;
import com.lanvanix.horror_audio_book.adapter.BookListAdapter;
import com.lanvanix.horror_audio_book.app.App;
import com.lanvanix.horror_audio_book.condetector.ConnectionDetector;
import com.lanvanix.horror_audio_book.interface3.MiniPlayerClickListener;
import com.lanvanix.horror_audio_book.interface3.RecyclerViewClickListener;
import com.lanvanix.horror_audio_book.model.BookModel;
import com.lanvanix.horror_audio_book.model.ChapterModel;
import com.lanvanix.horror_audio_book.tinydb.CustomDB;
import com.lanvanix.horror_audio_book.util.PlayerConstants;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListFragment extends Fragment implements SearchView.OnQueryTextListener, RecyclerViewClickListener, MiniPlayerClickListener {

    RecyclerView expListView;
    public  BookListAdapter listAdapter;
    List<BookModel> bookArrayList=new ArrayList<>();

    ConnectionDetector cd;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Lazily created shared instance for getInstance; newInstance does not touch it and always
     * builds a separate fragment.
     */
    private static BookListFragment bookListFragment=null;

    public static BookListFragment getInstance(){
        if (bookListFragment==null)
            bookListFragment=new BookListFragment();
        return bookListFragment;
    }


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";



    /**
     * Stores the two strings under param1 and param2 in the new fragment's arguments bundle.
     */
    public static BookListFragment newInstance(String param1, String param2) {
        BookListFragment fragment = new BookListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_book_list, container, false);


        cd = new ConnectionDetector(getActivity());
        mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Set the color scheme of the SwipeRefreshLayout by providing 3 color resource ids
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.orange,
                R.color.green,
                R.color.blue);


        // Get the ListViews
        expListView = (RecyclerView) rootView.findViewById(R.id.lvExp);
        expListView.setHasFixedSize(true);

        expListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        gson = new Gson();
        // mSwipeRefreshLayout must already be assigned here, because starting the task runs
        // onPreExecute at once on this thread and turns the spinner on.
        if (cd.isConnectingToInternet())
            prepareListData();
        else {
            cd.AlertDialogToOutOrExit(getActivity(), "Warning", "To play online episodes you need internet connection," +
                    " still you can play offline episodes which you need to download first.",false);
        }
        // The adapter is created after the task starts; this works because onPostExecute is posted
        // to the main thread and so runs after onCreateView has returned.
        listAdapter = new BookListAdapter(getActivity(), bookArrayList, this);
        expListView.setAdapter(listAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (cd.isConnectingToInternet())
                    prepareListData();
                else {
                    // The spinner is stopped here by hand because no task is started that would
                    // stop it.
                    mSwipeRefreshLayout.setRefreshing(false);
                    cd.AlertDialogToOutOrExit(getActivity(), "Warning", "To play online episodes you need internet connection," +
                            " still you can play offline episodes which you need to download first.",false);
                }
            }
        });


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rows are redrawn whenever a book item is current, so the adapter marks the playing
        // book, or unmarks it once playback is stopped.
        if(App.getBookPlaylistManager().getCurrentItem() != null){
            listAdapter.notifyDataSetChanged();
        }
    }

    private void prepareListData() {

        // The list is fetched only while it is empty; once it is loaded, later calls do not reload
        // it, and the refresh spinner is stopped.
        if(bookArrayList.size()<=0) {
            new MyTask().execute("");
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * One client is reused for every request this fragment makes.
     */
    OkHttpClient client = new OkHttpClient();

    /**
     * Blocks until the whole body has been read, so it must run off the main thread, as
     * doInBackground does; network failures surface as IOException.
     */
    String requestAllData(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = client.newCall(request).execute();
        return response.body().string();

    }

    /**
     * Loads the catalogue off the main thread and hands it to the adapter on the main thread; the
     * result string is "success" when books were loaded and "" after a JSON or I/O failure.
     */
    private class MyTask extends AsyncTask<String, Integer, String> {

        // The loaded books; onPostExecute copies them into bookArrayList, the adapter's own list.
        List<BookModel> loadedBooks;

        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner shows for pull-to-refresh and first loads alike; onPostExecute hides it
            // whatever the result.
            mSwipeRefreshLayout.setRefreshing(true);

        }

        @Override
        protected String doInBackground(String... params) {


            String result="";

            String urlGetVersionName = PlayerConstants.CONTENT_URL + "libra_horror_version.json";
            String urlGetAllData= PlayerConstants.CONTENT_URL + "libra_horror_outputfileName.json";

            try {
                String resultVersionName = requestAllData(urlGetVersionName);

                long start =System.currentTimeMillis();
                Log.e("dev"," time diff for read = "+(System.currentTimeMillis()-start));

                JSONObject jsonVersionObject = new JSONObject(resultVersionName);
                // getString throws JSONException when the key is missing, which ends the task with
                // an empty result.
                String dataVersion =jsonVersionObject.getString("dataVersion");
                // Use the local database if the stored data version is current. The preferences
                // are reached through App, as the fragment may be detached while this runs.
                if (CustomDB.getStringValueFromSharedPreference("dataMovVersion",App.getApplication())!=null
                        &&CustomDB.getStringValueFromSharedPreference("dataMovVersion",App.getApplication())
                        .equals(dataVersion)){
                    start =System.currentTimeMillis();
                    loadedBooks=App.getsqliteDB().selectColumnsOfBook("Book","","","");
                    Log.e("dev"," time diff for class conversion = "+(System.currentTimeMillis()-start));

                }else {

                    String data = requestAllData(urlGetAllData);

                    JSONObject jsonObject = new JSONObject(data);
                    // The payload sits under "data" as Base64 text of gzip bytes; decompress turns
                    // it back into the JSON that holds both arrays.
                    String listOfCompressedData = jsonObject.getString("data");
                     data = decompress(listOfCompressedData);

                    JSONObject origData = new JSONObject(data);
                    JSONArray jsonBookArray =new JSONArray(origData.getString("bookModels"));
                    JSONArray jsonChapterArray = new JSONArray(origData.getString("chapterModels"));

                    // Arrays.asList returns a fixed-size list; it is only read and copied.
                    loadedBooks = Arrays.asList(gson.fromJson(jsonBookArray.toString(), BookModel[].class));
                    List<ChapterModel> chapterArrayList = Arrays.asList(gson.fromJson(jsonChapterArray.toString(), ChapterModel[].class));

                    App.getsqliteDB().insertBookItemList(loadedBooks);
                    App.getsqliteDB().insertChapterItemList(chapterArrayList);
                    // The version is written only after both inserts return, so a JSON or I/O
                    // failure earlier in this branch keeps the old version and the next load
                    // downloads again.
                    CustomDB.putStringValueFromSharedPreference("dataMovVersion",dataVersion,App.getApplication());
                }
                // Reached only when no exception was thrown, so an empty but well-formed catalogue
                // still counts as success.
                result="success";

            } catch (JSONException e) {
                e.printStackTrace();
                result="";
            } catch (IOException e) {
                e.printStackTrace();
                result="";
            }

            return result;
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // An empty result keeps the adapter's current rows, so a failed refresh leaves the old
            // list on screen.
            if (!result.equals("")) {

                listAdapter.setSongList(loadedBooks);
                listAdapter.notifyDataSetChanged();
            }

            // Logs 7 after a success, the length of "success", and 0 after a failure.
            Log.e("dev", " data downloaded "+result.length());
            mSwipeRefreshLayout.setRefreshing(false);

        }

    }

    @Override
    public void recyclerViewListClicked(View v, int position) {
        // Each book tap counts toward the episode threshold tested in showInterstitialAds.
        App.countEpisodeClick++;
        // position indexes bookArrayList, which the following lines read for the saved book, its
        // id and its image URL.
        App.SONG_NUMBER=position;               //Global song position
        // Saves the tapped book so the chapter screen can read it back with CustomDB.getBook.
        CustomDB.putBook(getActivity(), bookArrayList.get(position));
        Intent intent = new Intent(getActivity(), PlayListActivity.class);
        intent.putExtra("bookId", bookArrayList.get(position).getBookId());
        intent.putExtra("bookImageUrl", bookArrayList.get(position).getImageUrl());
        startActivity(intent);
        // Runs after startActivity, so an ad, once its threshold is passed, loads while the
        // playlist screen opens.
        showInterstitialAds();
    }

    @Override
    public void changeCurrentSong(int position) {
        // Ignores a position past the end of the list, as when the list is still empty.
        if(bookArrayList.size() > position) {
            listAdapter.setPlaySongPositionID(bookArrayList.get(position).getBookId());
            listAdapter.notifyDataSetChanged();
        }
    }



    private String readFromFile() throws IOException {
        return null;
    }

    public void showInterstitialAds() {
        // With the thresholds set in App, any download click, or a second episode click since the
        // last shown ad, passes this test.
        if (App.countDownloadClick>App.MAX_DOWNLOAD_CLICK || App.countEpisodeClick>App.MAX_EPISODE_CLICK) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Create the interstitial.
            final InterstitialAd interstitial = new InterstitialAd(getActivity());
            interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The counters are reset only when an ad is actually shown, so after a failed
                    // load the next tap tries again.
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                        App.countDownloadClick=0;
                        App.countEpisodeClick=0;
                    }
                }
                @Override
                public  void onAdFailedToLoad(int errorCode){}
                @Override
                public void onAdLeftApplication(){}
                @Override
                public void onAdClosed(){}
            });

            interstitial.loadAd(adRequest);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the host activity never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    // menu inflater

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.fragment_search, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        // Casts the host to NavigationActivity to reach its support action bar, so this fragment
        // must be hosted there; the themed context makes the SearchView match the toolbar.
        SearchView sv = new SearchView(((NavigationActivity) getActivity()).getSupportActionBar().getThemedContext());
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(item, sv);
        sv.setOnQueryTextListener(this);
        sv.setIconifiedByDefault(false);

        sv.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("tagdev", "Clicked: ");
            }
        });
        MenuItemCompat.setOnActionExpandListener(item,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        // Both callbacks return true so the search view is allowed both to open
                        // and to collapse.
                        return true;  // Return true to expand action view
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return true;
                    }
                });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle item selection
        switch (menuItem.getItemId()) {

            case R.id.sort_alphab:
                listAdapter.sortAlphabetically();
                return true;

            case R.id.sort_popularity:
                listAdapter.sortDefaultPopularity();
                return true;

            case R.id.action_filter_byauthor:

                Intent intent = new Intent(getActivity(),AuthorFilterActivity.class);
                // Request code 200 is matched in onActivityResult to apply the chosen author.
                startActivityForResult(intent,200);

                return true;

            default:
                return super.onOptionsItemSelected(menuItem);


        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {

                String auth = data.getStringExtra("author");
                String wClause="";

                if (auth!=null && !auth.equals("")){
                    // sqlEscapeString wraps the value in single quotes and doubles any quote
                    // inside, so a'b becomes 'a''b' and cannot end the SQL string early.
                    wClause+=" Where author = "+DatabaseUtils.sqlEscapeString(auth);
                }
                // A null or empty author leaves the clause empty, so every book is listed again.
                listAdapter.setSongList(App.getsqliteDB().selectColumnsOfBook("Book",wClause,"",""));
                listAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Public and static, so the latest query outlives this fragment instance; it is updated on
     * every keystroke.
     */
    public static String searchText="";
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks submit as handled; filtering already happens as the text changes.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        searchText=newText;
        listAdapter.filter(newText);
        // Returning false leaves the SearchView free to run its default handling after the filter
        // is applied.
        return false;
    }

    Gson gson;

    public static String decompress(String compressed) throws IOException {
        // Base64.decode throws IllegalArgumentException on malformed text, and the GZIPInputStream
        // constructor throws an IOException when the bytes do not start with a gzip header.
        ByteArrayInputStream is = new ByteArrayInputStream(Base64.decode(compressed,Base64.DEFAULT));
        GZIPInputStream gis = new GZIPInputStream(is);

        BufferedReader br = new BufferedReader(new InputStreamReader(gis, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        // readLine drops line terminators, so lines are joined with nothing between them: "a\nb"
        // comes back as "ab".
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        gis.close();
        is.close();
        return sb.toString();
    }

}
