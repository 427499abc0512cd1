/*
 * Robolectric tests of the book screen and the favourite heart, run against the content server and
 * a NavigationActivity that setUp starts in that order after resetting fragments. tearDown undoes
 * them in reverse: it closes any open book screen, destroys the app, then stops the server.
 * openBook and closeBook keep the book field pointing at the one open PlayListActivity, so a
 * failed assertion still leaves tearDown able to close it. The favourites test relies on heart
 * taps writing a flag to App's SQLite database, and on the favourites list showing that flag.
 */
package com.lanvanix.horror_audio_book;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.florent37.materialviewpager.MaterialViewPager;
import com.lanvanix.horror_audio_book.app.App;
import com.lanvanix.horror_audio_book.fragment.FavBookListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The book screen (header, CONTENT, DESCRIPTION) and the favourite heart and list. */
@RunWith(RobolectricTestRunner.class)
public class BookScreenTest {
    private ContentServer server;
    private ActivityController<NavigationActivity> app;
    /**
     * Null whenever no book screen is open; tearDown checks it, so a screen opened by a test that
     * failed midway is still closed before the app is destroyed.
     */
    private ActivityController<PlayListActivity> book;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.newFragments();
        app = TestSupport.startApp();
    }

    @After
    public void tearDown() {
        // The book screen is closed before the app is destroyed, because TestSupport.closeBook is
        // handed the app controller as well as the book.
        if (book != null) closeBook();
        app.pause().stop().destroy();
        server.stop();
    }

    /**
     * Opens the book in the given row of the app's current list and returns the live activity,
     * keeping its controller for closeBook and tearDown.
     */
    private PlayListActivity openBook(int row) {
        book = TestSupport.openBook(app, row);
        return book.get();
    }

    private void closeBook() {
        TestSupport.closeBook(book, app);
        // Clearing the field stops tearDown from closing the same screen a second time.
        book = null;
    }

    /**
     * Copies each row text into a String, so that assertEquals on lists, which compares elements
     * with equals, can match the texts against plain String literals.
     */
    private static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (CharSequence text : TestSupport.rows(list, textId)) texts.add(text.toString());
        return texts;
    }

    @Test
    public void tappedBooksShowTitleHeaderChaptersAndDescription() {
        // Each checkBook call opens and closes its own screen, so the check of row 2 starts from
        // the book list again rather than from row 0's screen.
        checkBook(0, "The Lantern Keeper", Arrays.asList("The First Signal", "Salt on the Stairs", "What Came Ashore"),
                "A lighthouse keeper's widow keeps the lamp burning");
        checkBook(2, "The Drowned Bell", Arrays.asList("Low Water", "Evensong", "The Bell Ringer"),
                "When the reservoir runs dry");
    }

    private void checkBook(int row, String title, List<String> chapters, String description) {
        PlayListActivity screen = openBook(row);
        MaterialViewPager pager = (MaterialViewPager) screen.findViewById(R.id.materialViewPager);
        TextView logo = (TextView) screen.findViewById(R.id.logo_white);
        assertEquals(title, logo.getText().toString());
        // Sharing the toolbar's parent places the book title inside the pager's toolbar header.
        assertSame(pager.getToolbar().getParent(), logo.getParent());

        ViewGroup tabs = pager.getPagerTitleStrip();
        assertEquals("CONTENT", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(ContextCompat.getColor(screen, R.color.dark_blue), ((ColorDrawable) tabs.getBackground()).getColor());
        assertEquals(chapters, texts((RecyclerView) screen.findViewById(R.id.recyclerViewChapter), R.id.chapterName));

        assertEquals("DESCRIPTION", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        // The tab click only takes effect once the main looper runs, so it is idled before the
        // page index and colour are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getViewPager().getCurrentItem());
        assertEquals(ContextCompat.getColor(screen, R.color.blue), ((ColorDrawable) tabs.getBackground()).getColor());
        // A prefix match, because the description text runs on past the quoted opening.
        assertTrue(((TextView) screen.findViewById(R.id.descriptionText)).getText().toString().startsWith(description));
        closeBook();
    }

    /** Taps the heart of the book in row and returns the flag then stored. */
    private int tapHeart(int row, int heartBefore, int heartAfter) {
        PlayListActivity screen = openBook(row);
        ImageButton heart = (ImageButton) screen.findViewById(R.id.favouriteButton);
        assertEquals(heartBefore, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertEquals(heartAfter, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // The flag is read from the database by the bookId extra of the screen's intent; -1 is the
        // fallback if the extra is absent.
        int stored = App.getsqliteDB().getIsFavouriteBook(screen.getIntent().getIntExtra("bookId", -1));
        closeBook();
        return stored;
    }

    @Test
    public void heartTogglesTheBookInAndOutOfTheFavouritesList() {
        // The drawable ids the heart shows when not favourite (empty) and when favourite (full).
        int empty = R.drawable.ic_favorite_border_white_24dp, full = R.drawable.ic_favorite_white_24dp;
        // An id with no book returns 0, the same value as a book that is not a favourite.
        assertEquals(0, App.getsqliteDB().getIsFavouriteBook(999));
        assertEquals(1, tapHeart(0, empty, full));
        assertEquals(1, tapHeart(4, empty, full));

        NavigationView drawer = (NavigationView) app.get().findViewById(R.id.nav_view);
        // The drawer item is selected by calling the listener directly, and then the looper is
        // idled so the favourites fragment is in place before lvExp is read.
        app.get().onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_favourites));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView favourites = (RecyclerView) app.get().findViewById(R.id.lvExp);
        assertEquals(Arrays.asList("The Lantern Keeper", "Cellar of Hollow Dolls"), texts(favourites, R.id.downFileNameTxt));
        // Alphabetical sort puts "Cellar of Hollow Dolls" ahead of "The Lantern Keeper", reversing
        // the order the books were hearted in.
        shadowOf(app.get()).clickMenuItem(R.id.sort_alphab);
        assertEquals(Arrays.asList("Cellar of Hollow Dolls", "The Lantern Keeper"), texts(favourites, R.id.downFileNameTxt));
        FavBookListFragment fragment = (FavBookListFragment) app.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The lower-case query "cellar" keeps "Cellar of Hollow Dolls", so the filter ignores
        // case.
        fragment.onQueryTextChange("cellar");
        assertEquals(Arrays.asList("Cellar of Hollow Dolls"), texts(favourites, R.id.downFileNameTxt));

        // Given the assertion that follows, row 0 here is the first row of the filtered favourites
        // list, "Cellar of Hollow Dolls". Unhearting it stores 0, and the list drops it, leaving
        // only "The Lantern Keeper".
        assertEquals(0, tapHeart(0, full, empty));
        assertEquals(Arrays.asList("The Lantern Keeper"), texts(favourites, R.id.downFileNameTxt));
    }
}
