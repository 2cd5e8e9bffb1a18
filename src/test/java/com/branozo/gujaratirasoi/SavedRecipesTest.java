/*
 * Checks the SavedRecipes screen against the saved_recipes preference it reads. The tests cover
 * row order, the empty and unreadable messages, removing, watching and sharing through each row's
 * popup menu, keeping the list across a rotation, reading the store again in a new process, and
 * binding an ad row. store writes the preference directly and storeOf builds the JSON array, so
 * each test sets its data before open launches the screen and Device.settle lets the screen's work
 * finish.
 */
package com.branozo.gujaratirasoi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SavedRecipesTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    /** Stores the saved recipes as the player writes them, oldest first. */
    static void store(String value) {
        // commit writes synchronously, so the screen launched next sees the new value; a null
        // value removes the key.
        RuntimeEnvironment.getApplication().getSharedPreferences("saved_recipes_store", Context.MODE_PRIVATE).edit()
                .putString("saved_recipes", value).commit();
    }

    /**
     * For example, storeOf("a") gives one entry with recipe-id "a", recipe-title "Title a" and the
     * ytimg thumbnail URL for "a".
     */
    static String storeOf(String... ids) throws Exception {
        JSONArray saved = new JSONArray();
        for (String id : ids)
            saved.put(new JSONObject().put("recipe-id", id).put("recipe-title", "Title " + id)
                    .put("recipe-thumbnail-url", "https://i.ytimg.com/vi/" + id + "/mqdefault.jpg"));
        return saved.toString();
    }

    static SavedRecipes open() throws Exception {
        SavedRecipes screen = Device.launch(SavedRecipes.class, null);
        // Settling lets the screen finish its background work, so its rows or its message are in
        // place before the test looks.
        Device.settle();
        return screen;
    }

    static RecyclerView list(SavedRecipes screen) {
        return (RecyclerView) screen.findViewById(R.id.saved_recipe_list_recyclerview);
    }

    static String title(SavedRecipes screen, int position) {
        return HomeTest.text(list(screen), position, R.id.saved_recipe_title);
    }

    static String message(SavedRecipes screen) {
        // The message layout must be visible before its text is read, so a hidden message cannot
        // pass the check.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.message_layout).getVisibility());
        return ((TextView) screen.findViewById(R.id.message_text)).getText().toString();
    }

    /** Picks an item of a row's menu, as a tap on it would. */
    static void pick(SavedRecipes screen, int position, int item) throws InterruptedException {
        list(screen).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.more_options_button).performClick();
        // The more-options tap shows a popup, and the popup's listener is called directly with the
        // chosen item instead of tapping that item.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        Device.settle();
    }

    @Test
    public void newestFirstAndATappedRecipePlays() throws Exception {
        store(storeOf("basundi0001", "thepla00001"));
        SavedRecipes screen = open();
        // The store holds basundi then thepla, oldest first, and the list shows thepla first.
        assertEquals(Arrays.asList("Title thepla00001", "Title basundi0001"), Arrays.asList(title(screen, 0), title(screen, 1)));
        list(screen).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = Device.nextStarted();
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("thepla00001", play.getStringExtra("videoId"));
    }

    @Test
    public void emptyAndUnreadableStoresShowTheirMessages() throws Exception {
        assertEquals("You have no saved recipes yet.", message(open()));
        store("[]");
        assertEquals("You have no saved recipes yet.", message(open()));
        // Text that is not a JSON array gets its own message, separate from the one for an empty
        // store.
        store("{not a list");
        assertEquals("Your saved recipes could not be read.", message(open()));
    }

    @Test
    public void removeUpdatesTheStoreAndTheListAndTheLastShowsTheMessage() throws Exception {
        store(storeOf("basundi0001", "thepla00001"));
        SavedRecipes screen = open();
        pick(screen, 0, R.id.remove_recipe_menuitem);
        // The store is rewritten without the removed entry and must equal what storeOf gives for
        // the one remaining entry.
        assertEquals(storeOf("basundi0001"), screen.getSharedPreferences("saved_recipes_store", Context.MODE_PRIVATE)
                .getString("saved_recipes", null));
        assertEquals(1, list(screen).getAdapter().getItemCount());
        assertEquals("Title basundi0001", title(screen, 0));
        // Removing the last row must switch the screen to the empty message.
        pick(screen, 0, R.id.remove_recipe_menuitem);
        assertEquals("You have no saved recipes yet.", message(screen));
    }

    @Test
    public void watchAndShareStartTheirIntents() throws Exception {
        store(storeOf("basundi0001"));
        SavedRecipes screen = open();
        pick(screen, 0, R.id.watch_recipe_menuitem);
        Intent watch = Device.nextStarted();
        assertEquals(VideoPlayer.class.getName(), watch.getComponent().getClassName());
        assertEquals("basundi0001", watch.getStringExtra("videoId"));
        pick(screen, 0, R.id.share_recipe_menuitem);
        // Sharing goes through a chooser, so the youtu.be link sits in the wrapped intent.
        Intent share = Device.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://youtu.be/basundi0001", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rotatingKeepsTheListWithoutReadingTheStoreAgain() throws Exception {
        store(storeOf("basundi0001"));
        ActivityController<SavedRecipes> controller = Robolectric.buildActivity(SavedRecipes.class).setup();
        // Clearing the store after launch means the rotated screen can show the row only if it
        // kept the list it had already read.
        store(null);
        SavedRecipes rotated = controller.configurationChange(HomeTest.landscape()).visible().get();
        Device.settle();
        assertEquals("Title basundi0001", title(rotated, 0));
    }

    @Test
    public void restoredInANewProcessReadsTheStoreAgain() throws Exception {
        store(storeOf("basundi0001"));
        Bundle saved = new Bundle();
        // The bundle saved by one activity is handed to a second, newly built one, so that
        // screen's list can only come from reading the store again.
        Robolectric.buildActivity(SavedRecipes.class).setup().saveInstanceState(saved);
        // Its view model is gone with the old process
        SavedRecipes restored = Robolectric.buildActivity(SavedRecipes.class).setup(saved).get();
        Device.settle();
        assertEquals("Title basundi0001", title(restored, 0));
    }

    @Test
    public void anAdEntryIsBoundToTheAdRow() throws Exception {
        store(storeOf("basundi0001"));
        SavedRecipes screen = open();
        NativeAd ad = new NativeAd("Spice Mart", "Fresh masalas delivered", "2k people like this", "Shop Now", "Sponsored");
        // The screen keeps recipes and ads in one list read by its adapter, so an ad added after
        // the single recipe becomes row 1.
        screen.recipes.add(ad);
        screen.adapter.notifyDataSetChanged();
        Device.settle();
        View row = list(screen).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Spice Mart", ((TextView) row.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("Fresh masalas delivered", ((TextView) row.findViewById(R.id.native_ad_body)).getText().toString());
        assertEquals("2k people like this", ((TextView) row.findViewById(R.id.native_ad_social_context)).getText().toString());
        assertEquals("Sponsored", ((TextView) row.findViewById(R.id.native_ad_sponsored_label)).getText().toString());
        assertEquals("Shop Now", ((TextView) row.findViewById(R.id.native_ad_call_to_action)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.native_ad_call_to_action).getVisibility());
        // The row's view must be registered with the ad it shows.
        assertEquals(row, ad.getRegisteredView());
    }
}
