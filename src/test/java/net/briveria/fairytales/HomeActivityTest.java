package net.briveria.fairytales;

import android.Manifest;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTest {

    @Test
    public void homeShowsTheStoryTabAndAsksForStorage() {
        launch();
        assertTrue(activity.findViewById(R.id.iv_home_btn_aiting).isSelected());
        assertTrue(activity.findViewById(R.id.tv_home_btn_aiting).isActivated());
        assertFalse(activity.findViewById(R.id.iv_home_btn_me).isSelected());
        assertTrue(activity.findViewById(R.id.tablayout).isShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewpager).getVisibility());
        assertFalse(activity.findViewById(R.id.recycler_download).isShown());
        assertFalse(activity.findViewById(R.id.consl_root).isShown());
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }
}
