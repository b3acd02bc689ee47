/*
 * Base of the Robolectric tests. Before each test it makes sure CatalogueServer is running and
 * sets the system property fairytales.baseUrl to its URL. It also gives every media source a
 * one-hour length and reports Wi-Fi as the active network. launch builds HomeActivity and then the
 * PlayService that the Application asked to start. The other helpers run the main looper until a
 * condition holds and search a view tree for shown views by id.
 */
package net.briveria.fairytales;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.briveria.fairytales.activity.HomeActivity;
import net.briveria.fairytales.service.AudioPlayer;
import net.briveria.fairytales.service.PlayService;
import stub.catalogue.CatalogueServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does, against the catalogue stand-in, with helpers to wait and look.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public abstract class AppTest {
    protected static CatalogueServer server;
    protected static int port;
    protected Context app;
    protected HomeActivity activity;
    protected PlayService service;

    @Before
    public void startApp() throws Exception {
        if (server == null) {
            server = CatalogueServer.start();
            port = java.net.URI.create(server.url()).getPort();
            System.setProperty("fairytales.baseUrl", server.url());
        }
        // Every media source reports a duration of 3,600,000 ms (one hour) and a preparation delay
        // of 0 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        app = RuntimeEnvironment.getApplication();
        // Wi-Fi by default; a test can switch to cellular afterwards with
        // network(ConnectivityManager.TYPE_MOBILE).
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** HomeActivity started, and the service that the Application starts created as the host would. */
    protected HomeActivity launch() {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Robolectric records startService calls instead of running them. The Intent recorded by
        // FairyTalesApplication.onCreate is taken here, and its service is created by hand.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        this.service = Robolectric.buildService(PlayService.class, service).create().get();
        return activity;
    }

    protected void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks a connected, available network of the given type as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper (where answers from other threads arrive) until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) {
        // Gives up with a failure after 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs everything posted to the main looper, where answers from other threads are
            // delivered, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                // Lets work on other threads move on before the next round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The story tab's page shown now, once its categories and songs are there. */
    protected View storyPage() {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Waits for an adapter, a created page view, and at least one shown song name and one
        // shown category title on that page.
        idleUntil(() -> pager.getAdapter() != null && page(pager) != null && !texts(page(pager), R.id.tv_song_name).isEmpty()
                && !texts(page(pager), R.id.tv_frag_title).isEmpty());
        return page(pager);
    }

    private static View page(ViewPager pager) {
        // getItem gives the fragment of the current page; its view stays null until the fragment
        // has created it.
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return fragment.getView();
    }

    protected static List<String> texts(View view, int id) {
        List<View> found = new ArrayList<>();
        find(view, id, found);
        List<String> texts = new ArrayList<>();
        for (View v : found) {
            // isShown is false when the view or any ancestor is hidden or detached. Every match
            // must be a TextView, or the cast throws.
            if (v.isShown()) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    /** The shown views with this id under root, in layout order. */
    protected static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        find(root, id, found);
        found.removeIf(v -> !v.isShown());
        return found;
    }

    private static void find(View view, int id, List<View> found) {
        // Depth-first search, each node before its children, so matches come out in layout order.
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** The app's one MediaPlayer (Robolectric's), inside AudioPlayer. */
    protected static MediaPlayer mediaPlayer() throws Exception {
        // Read through reflection because the field is private.
        Field field = AudioPlayer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(AudioPlayer.get());
    }

    /** The row (list item) that holds this view. */
    protected static View row(View child) {
        // The immediate parent, so this gives the row only when the view sits directly in the
        // row's root layout.
        return (View) child.getParent();
    }

    /** The RecyclerView inside a PullLoadMoreRecyclerView or other container. */
    protected static RecyclerView recycler(View container) {
        // Depth-first search that returns the first RecyclerView found, or null if there is none.
        // A container that is not itself a RecyclerView must be a ViewGroup, or the cast throws.
        if (container instanceof RecyclerView) {
            return (RecyclerView) container;
        }
        for (int i = 0; i < ((ViewGroup) container).getChildCount(); i++) {
            View child = ((ViewGroup) container).getChildAt(i);
            if (child instanceof ViewGroup) {
                RecyclerView found = recycler(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
