/*
 * Robolectric tests of the home screen's search. Each test launches MenuScreen through Device,
 * opens search by clicking the action bar's menu item view, then drives the SearchView and reads
 * suggestion rows from the home RecyclerView. The helpers build on each other: tapSearch needs a
 * loaded home, clicks the icon, and returns once the top-search title is visible.
 * waitForTypedSuggestions then waits for that same title to go GONE. Two tests stop the backend:
 * one checks the connection toast, the other checks that rotation keeps the typed search.
 */
package com.branozo.gujaratirasoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        // JUnit runs this before every test, so each test starts from Device's setup and not from
        // state left behind by an earlier test.
        Device.setUp();
    }

    /** Taps the search icon on the loaded home screen's action bar. */
    /** Opens search on the loaded home screen and waits for the top searches. */
    static MenuScreen tapSearch(MenuScreen home) throws Exception {
        // HomeTest.loaded runs before the click, so the search icon is only looked for on a home
        // screen that helper has finished with.
        tapSearchIcon(HomeTest.loaded(home));
        // The screen passed in is the one returned, now showing the top searches.
        VideoListTest.waitForVisible(home, R.id.top_search_title);
        return home;
    }

    static void waitForTypedSuggestions(final MenuScreen home) throws Exception {
        Device.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The typed-suggestion state is judged only by the top-search title being GONE. No
                // row text is checked here, so callers read the rows afterwards.
                return home.findViewById(R.id.top_search_title).getVisibility() == View.GONE;
            }
        });
    }

    /**
     * The menu item view is a hidden framework class, so it is found by name through reflection.
     * Class.forName throws ClassNotFoundException if the runtime lacks that class, which is why
     * the method declares it. Whatever view Device.find gives for that class is clicked, so this
     * relies on search being that item.
     */
    static void tapSearchIcon(MenuScreen home) throws ClassNotFoundException {
        ((View) Device.find(home.getWindow().getDecorView(), Class.forName("com.android.internal.view.menu.ActionMenuItemView")))
                .performClick();
    }

    static String row(MenuScreen home, int position) {
        // While search is open, the same RecyclerView that lists playlists holds the suggestions.
        // Each row's text is read from its suggestion_text child.
        return HomeTest.text((RecyclerView) home.findViewById(R.id.playlist_recyclerview), position, R.id.suggestion_text);
    }

    @Test
    public void openingSearchShowsTopSearchesAndClosingItBringsHomeBack() throws Exception {
        MenuScreen home = tapSearch(Device.launch(MenuScreen.class, null));
        // The button panel is hidden while search is open and must be VISIBLE again after the
        // search collapses.
        assertEquals(View.GONE, home.findViewById(R.id.button_panel).getVisibility());
        // The most searched first
        assertEquals(Arrays.asList("dhokla", "undhiyu", "thepla"), Arrays.asList(row(home, 0), row(home, 1), row(home, 2)));

        // The action bar's collapse arrow
        Device.find(Device.find(home.getWindow().getDecorView(), Toolbar.class), ImageButton.class).performClick();
        // Settling before the assertions lets the collapse take effect on the views.
        Device.settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.button_panel).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.top_search_title).getVisibility());
        // After collapsing, the list shows home content again: its first row is a
        // latest_recipe_text row, not a suggestion.
        assertEquals("Khaman Dhokla in 20 Minutes", HomeTest.text((RecyclerView) home.findViewById(R.id.playlist_recyclerview), 0, R.id.latest_recipe_text));
    }

    @Test
    public void typingShowsSuggestionsAndSubmitOrSuggestionOpensResults() throws Exception {
        MenuScreen home = tapSearch(Device.launch(MenuScreen.class, null));
        SearchView searchView = Device.find(home.getWindow().getDecorView(), SearchView.class);

        // One letter asks nothing, so the top searches stay
        searchView.setQuery("k", false);
        Device.settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.top_search_title).getVisibility());

        // The query has surrounding spaces and a capital letter. The first row coming back as
        // "kadhi" shows the text is trimmed and lower-cased before it is used.
        searchView.setQuery("  Kadhi ", false);
        waitForTypedSuggestions(home);
        assertEquals("kadhi", row(home, 0));
        assertEquals("Gujarati Kadhi Sweet and Sour", row(home, 2));
        // Four rows in all: the typed term at position 0 and a video title at position 2.
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.playlist_recyclerview)).getAdapter().getItemCount());

        ((RecyclerView) home.findViewById(R.id.playlist_recyclerview)).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Tapping a suggestion row starts VideoListScreen with the row's text as searchQuery and
        // with FLAG_ACTIVITY_NEW_TASK set.
        Intent suggestion = Device.nextStarted();
        assertEquals(VideoListScreen.class.getName(), suggestion.getComponent().getClassName());
        assertEquals("Gujarati Kadhi Sweet and Sour", suggestion.getStringExtra("searchQuery"));
        assertTrue((suggestion.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Passing true submits the typed text itself as the query, with no suggestion row
        // involved.
        searchView.setQuery("dhokla", true);
        Intent submit = Device.nextStarted();
        assertEquals(VideoListScreen.class.getName(), submit.getComponent().getClassName());
        assertEquals("dhokla", submit.getStringExtra("searchQuery"));
    }

    @Test
    public void playlistsArrivingWhileSearchIsOpenLeaveTheSuggestions() throws Exception {
        // holdNextTask gives back a Runnable that the test runs later. Running it after search has
        // opened makes the playlist load land while the suggestions are showing.
        Runnable playlists = Device.holdNextTask();
        final MenuScreen home = HomeTest.showing(Device.launch(MenuScreen.class, null), 1);
        tapSearchIcon(home);
        VideoListTest.waitForVisible(home, R.id.top_search_title);
        playlists.run();
        Device.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count is read from the videoAdapter field of MenuScreen directly, not
                // through the views.
                return home.videoAdapter.getItemCount() == 4;
            }
        });
        Device.settle();
        // "dhokla", the top search, is still first, so the arriving playlists did not replace the
        // suggestions.
        assertEquals("dhokla", row(home, 0));
    }

    @Test
    public void backendDownShowsTheConnectionToast() throws Exception {
        Device.stopBackend();
        MenuScreen home = HomeTest.loaded(Device.launch(MenuScreen.class, null));
        Device.settle();
        // Toasts are cleared after the home load, so a toast raised during that load cannot
        // satisfy waitForToast. Only a toast raised by opening search counts.
        ShadowToast.reset();
        tapSearchIcon(home);
        assertEquals(home.getString(R.string.internet_connection_error), Device.waitForToast());
    }

    @Test
    public void rotatingKeepsTheOpenSearchWithItsTextAndSuggestions() throws Exception {
        // An ActivityController is used instead of Device.launch so that a configuration change
        // can later be applied to this same activity.
        ActivityController<MenuScreen> controller = Robolectric.buildActivity(MenuScreen.class).setup();
        MenuScreen home = tapSearch(controller.get());
        Device.find(home.getWindow().getDecorView(), SearchView.class).setQuery("kadhi", false);
        waitForTypedSuggestions(home);
        // The backend is stopped before rotating, so the rows asserted afterwards are ones kept
        // from before the change, not fetched again.
        Device.stopBackend();
        MenuScreen rotated = controller.configurationChange(HomeTest.landscape()).visible().get();
        Device.settle();
        // The query text, the hidden button panel, the hidden top-search title and the "kadhi" row
        // must all survive the rotation.
        assertEquals("kadhi", Device.find(rotated.getWindow().getDecorView(), SearchView.class).getQuery().toString());
        assertEquals(View.GONE, rotated.findViewById(R.id.button_panel).getVisibility());
        assertEquals(View.GONE, rotated.findViewById(R.id.top_search_title).getVisibility());
        assertEquals("kadhi", row(rotated, 0));
    }
}
