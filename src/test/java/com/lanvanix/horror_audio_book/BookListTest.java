/*
 * Robolectric tests for the book list. A local ContentServer, started before each test, serves the
 * catalogue and records every requested path; countRequests uses these paths to tell a download
 * from a database read. Tests build NavigationActivity and read row titles out of the
 * RecyclerView. They cover offline start, pull to refresh, search ranking and highlighting,
 * sorting, filtering by author through AuthorFilterActivity, and the adapter's ranking rule.
 * tearDown destroys any activity held in app and stops the server.
 */
package com.lanvanix.horror_audio_book;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lanvanix.horror_audio_book.adapter.BookListAdapter;
import com.lanvanix.horror_audio_book.app.App;
import com.lanvanix.horror_audio_book.fragment.BookListFragment;
import com.lanvanix.horror_audio_book.model.BookModel;
import com.lanvanix.horror_audio_book.tinydb.CustomDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookListTest {
    /**
     * Requests whose path ends with this name count as catalogue downloads.
     */
    private static final String DATA = "libra_horror_outputfileName.json";
    /**
     * The five titles in default order, expected wherever the full list is shown.
     */
    private static final List<String> CATALOGUE = Arrays.asList("The Lantern Keeper", "Whispers in the Cellar",
            "The Drowned Bell", "Midnight Tales from the Marsh", "Cellar of Hollow Dolls");

    private ContentServer server;
    /**
     * Set when a test keeps an activity running, so tearDown can take it through pause, stop and
     * destroy.
     */
    private ActivityController<NavigationActivity> app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        if (app != null) {
            app.pause().stop().destroy();
        }
        server.stop();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Reads the R.id.downFileNameTxt text of each row in order.
        for (CharSequence title : TestSupport.rows(list(), R.id.downFileNameTxt)) {
            titles.add(title.toString());
        }
        return titles;
    }

    private RecyclerView list() {
        return (RecyclerView) app.get().findViewById(R.id.lvExp);
    }

    private int tapAndOpenedBookId(int row) {
        titles();
        list().getChildAt(row).performClick();
        // The tap must start PlayListActivity; its bookId extra, or -1 if absent, is returned for
        // checking.
        Intent started = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(PlayListActivity.class.getName(), started.getComponent().getClassName());
        return started.getIntExtra("bookId", -1);
    }

    @Test
    public void newVersionDownloadsAndStoresThenSameVersionReadsTheDatabase() throws Exception {
        // The list is left before its load runs: the load still stores the books and the version.
        List<Runnable> loads = new ArrayList<>();
        // Collecting the AsyncTask runnables instead of running them lets the activity be
        // destroyed before the load starts.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        TestSupport.newFragments();
        Robolectric.buildActivity(NavigationActivity.class).setup().pause().stop().destroy();
        // Restores the default executor so later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Running the queued load after destroy must still store all five books, with exactly one
        // request.
        loads.get(0).run();
        assertEquals(5, App.getsqliteDB().selectColumnsOfBook("Book", "", "", "").size());
        assertEquals(1, countRequests(DATA));

        app = TestSupport.startApp();
        assertEquals(CATALOGUE, titles());
        // A second start with the same stored version reads the database, so the request count
        // stays at 1.
        assertEquals(1, countRequests(DATA));

        // Another stored version than the server's: downloaded again.
        CustomDB.putStringValueFromSharedPreference("dataMovVersion", "0", app.get());
        // The activity is recreated so the changed version is read on start.
        app.pause().stop().destroy();
        app = TestSupport.startApp();
        assertEquals(CATALOGUE, titles());
        // The second download raises the count to 2.
        assertEquals(2, countRequests(DATA));
    }

    @Test
    public void offlineShowsTheWarningAndAnEmptyList() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        TestSupport.newFragments();
        app = Robolectric.buildActivity(NavigationActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("internet connection"));
        assertEquals(0, list().getAdapter().getItemCount());
        // No request reaches the server while offline.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void pullToRefreshLoadsAnEmptyListAndStopsOnceLoaded() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = manager.getActiveNetworkInfo();
        // The activity starts offline so the first load is skipped and only the refresh fills the
        // list; the network is restored afterwards.
        shadowOf(manager).setActiveNetworkInfo(null);
        TestSupport.newFragments();
        app = Robolectric.buildActivity(NavigationActivity.class).setup();
        shadowOf(manager).setActiveNetworkInfo(online);

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) app.get().findViewById(R.id.activity_main_swipe_refresh_layout);
        // The refresh listener is read from SwipeRefreshLayout's private field by reflection so
        // onRefresh can be called directly, as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Waits until the refresh has filled all five rows; by then the spinner must be off.
        TestSupport.idleUntil(() -> list().getAdapter().getItemCount() == 5);
        assertFalse(swipe.isRefreshing());

        // A second refresh while marked refreshing, with the list already loaded, turns the
        // spinner off without a new request, so the count stays at 1.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertFalse(swipe.isRefreshing());
        assertEquals(1, countRequests(DATA));
    }

    @Test
    public void searchRanksAndColoursMatchesAndOpensTheTappedBook() throws Exception {
        app = TestSupport.startApp();
        BookListFragment fragment = BookListFragment.getInstance();
        // The query matches regardless of case; the title where the match comes earlier is listed
        // first.
        fragment.onQueryTextChange("cellar");
        assertEquals(Arrays.asList("Cellar of Hollow Dolls", "Whispers in the Cellar"), titles());
        Spanned second = (Spanned) TestSupport.rows(list(), R.id.downFileNameTxt).get(1);
        // The first colour span in the second row covers exactly the matched word, in the title's
        // own case.
        ForegroundColorSpan span = second.getSpans(0, second.length(), ForegroundColorSpan.class)[0];
        assertEquals("Cellar", second.subSequence(second.getSpanStart(span), second.getSpanEnd(span)).toString());
        // Row 0 after filtering opens book 5, so taps follow the filtered order rather than the
        // catalogue order.
        assertEquals(5, tapAndOpenedBookId(0));

        fragment.onQueryTextChange("no such book");
        assertTrue(titles().isEmpty());
        // An empty query restores the full default list.
        fragment.onQueryTextChange("");
        assertEquals(CATALOGUE, titles());
    }

    @Test
    public void sortsAtoZAndBackToTheDefaultOrder() throws Exception {
        app = TestSupport.startApp();
        // Sorting A to Z compares whole titles, so titles starting with "The" sort under T.
        shadowOf(app.get()).clickMenuItem(R.id.sort_alphab);
        assertEquals(Arrays.asList("Cellar of Hollow Dolls", "Midnight Tales from the Marsh", "The Drowned Bell",
                "The Lantern Keeper", "Whispers in the Cellar"), titles());
        assertEquals(5, tapAndOpenedBookId(0));
        // Sorting by popularity returns to the catalogue order.
        shadowOf(app.get()).clickMenuItem(R.id.sort_popularity);
        assertEquals(CATALOGUE, titles());
    }

    @Test
    public void filtersByThePickedAuthorAndTheHeaderGivesAll() throws Exception {
        app = TestSupport.startApp();
        // The author's two books keep their catalogue order.
        assertEquals(Arrays.asList("The Lantern Keeper", "The Drowned Bell"), pickAuthor("Mara Lindqvist"));
        // Row 1 of the filtered list opens book 3.
        assertEquals(3, tapAndOpenedBookId(1));
        assertEquals(CATALOGUE, pickAuthor(null));
    }

    /** Opens the author filter from the menu, taps the author (null: the header) and returns the titles. */
    private List<String> pickAuthor(String author) {
        shadowOf(app.get()).clickMenuItem(R.id.action_filter_byauthor);
        Intent request = shadowOf(app.get()).getNextStartedActivity();
        // The filter screen is built from the exact intent the menu started, so it gets the extras
        // the list sent.
        AuthorFilterActivity filter = Robolectric.buildActivity(AuthorFilterActivity.class, request).setup().get();
        if (author == null) {
            filter.findViewById(R.id.headerView).performClick();
        } else {
            RecyclerView authors = (RecyclerView) filter.findViewById(R.id.lvExp);
            List<CharSequence> names = TestSupport.rows(authors, R.id.nameTxt);
            // The author list's order is checked before tapping.
            assertEquals(Arrays.<CharSequence>asList("Mara Lindqvist", "Edgar Hollow", "Ruth Ashgrove"), names);
            authors.getChildAt(names.indexOf(author)).performClick();
        }
        // A tap must finish the filter screen; its result intent is then handed to the list
        // through receiveResult with the original request.
        assertTrue(filter.isFinishing());
        shadowOf(app.get()).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        return titles();
    }

    @Test
    public void filterRanksByFirstMatchThenCountThenGapThenTitle() {
        List<BookModel> books = new ArrayList<>();
        for (String title : new String[]{"xab", "ab", "ab-ab", "Ab b", "abab", "none"}) {
            books.add(new BookModel(books.size(), title, "a", "", "", 0, 0));
        }
        BookListAdapter adapter = new BookListAdapter(RuntimeEnvironment.getApplication(), books, null);
        // The filter reorders the passed list in place and drops titles without a match, which is
        // why books is read back afterwards.
        adapter.filter("ab");
        List<String> ranked = new ArrayList<>();
        for (BookModel book : books) {
            ranked.add(book.getTitle());
        }
        // Trace: abab and ab-ab both match twice starting at 0, and abab's zero gap beats ab-ab's
        // one-character gap. ab and Ab b match once at 0, with case ignored, and fall back to
        // title order. xab's match at 1 puts it last, and none is dropped.
        assertEquals(Arrays.asList("abab", "ab-ab", "ab", "Ab b", "xab"), ranked);
    }

    private int countRequests(String name) {
        int count = 0;
        // Iterates over a copy of the recorded paths so requests added during the loop do not
        // disturb it.
        for (String path : new ArrayList<>(server.requests)) {
            count += path.endsWith(name) ? 1 : 0;
        }
        return count;
    }
}
