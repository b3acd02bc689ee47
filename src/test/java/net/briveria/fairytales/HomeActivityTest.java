/*
 * Checks the home activity: its first tab and storage permission request after launch, and after
 * recreation that screens and player listeners are not doubled.
 */
package net.briveria.fairytales;

import android.Manifest;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import net.briveria.fairytales.activity.HomeActivity;
import net.briveria.fairytales.service.AudioPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTest {

    @Test
    public void homeShowsTheStoryTabAndAsksForStorage() {
        launch();
        // The story tab is marked by both its icon's selected state and its label's activated
        // state.
        assertTrue(activity.findViewById(R.id.iv_home_btn_aiting).isSelected());
        assertTrue(activity.findViewById(R.id.tv_home_btn_aiting).isActivated());
        assertFalse(activity.findViewById(R.id.iv_home_btn_me).isSelected());
        assertTrue(activity.findViewById(R.id.tablayout).isShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewpager).getVisibility());
        assertFalse(activity.findViewById(R.id.recycler_download).isShown());
        assertFalse(activity.findViewById(R.id.consl_root).isShown());
        // Both storage permissions are asked in one request, read before write.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void recreatedHomeHasOneSetOfScreensAndThePlayerForgetsTheOldOne() throws Exception {
        // The controller is kept so the same activity can be recreated below.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        // Lets the first activity load its story tab before it is recreated.
        storyPage();
        activity = controller.recreate().get();
        // the four screens, beside the fragments of the permission request and of Glide
        assertEquals(4, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getName().startsWith("net.briveria")).count());
        // The recreated tab loads its songs again.
        assertEquals("熊猫宝宝不想睡", texts(storyPage(), R.id.tv_song_name).get(0));
        // The field is private, so it is read by reflection; a count above two would mean the
        // destroyed activity's screens still listen.
        Field listeners = AudioPlayer.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        // the home screen's and the player screen's
        assertEquals(2, ((List<?>) listeners.get(AudioPlayer.get())).size());
    }
}
