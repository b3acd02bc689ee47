/*
 * Checks the story tab against a stub catalogue: its tabs, a tab page's cells and paged song list,
 * the category and more pages, and the back key. Tests that need failing requests call refusing(),
 * which puts a proxy on the app's port, and must call restore() in a finally block to give the
 * port back. The refusal rule and its count are shared with the proxy's handler thread, so a test
 * can change the rule while the app runs.
 */
package net.briveria.fairytales;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import net.briveria.fairytales.fragment.AiTingFragment;
import stub.catalogue.CatalogueServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends AppTest {
    /**
     * Read on the HTTP server's handler thread and replaced from the test thread mid-test, hence
     * volatile.
     */
    private volatile Predicate<String> refused;
    /**
     * Counts refused requests across threads; tests wait on it to know a failure was served.
     */
    private final AtomicInteger refusals = new AtomicInteger();
    private CatalogueServer catalogue;

    /** Puts on the catalogue's port a server that answers 500 to the queries that refused picks, and the others from a catalogue of its own. */
    private HttpServer refusing(Predicate<String> picks) throws IOException {
        refused = picks;
        catalogue = CatalogueServer.start();
        // The usual catalogue must stop first so the proxy can bind the same port the app already
        // calls.
        server.stop();
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        proxy.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = new byte[0];
            if (refused.test(query)) {
                refusals.incrementAndGet();
            } else {
                // The raw query is forwarded unchanged, so paging parameters such as ptime reach
                // the second catalogue as the app sent them.
                body = new URL(catalogue.url() + "?" + query).openStream().readAllBytes();
            }
            // The status follows the body length: a refused query keeps its empty body and gets
            // 500 with no body (-1); any other gets 200 with the forwarded bytes.
            exchange.sendResponseHeaders(body.length == 0 ? 500 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
        return proxy;
    }

    /**
     * The proxy must stop, freeing the port, before the usual catalogue is started on it again.
     */
    private void restore(HttpServer proxy) throws IOException {
        proxy.stop(0);
        catalogue.stop();
        server = CatalogueServer.start(port);
    }

    @Test
    public void storyTabHasOnePagePerServerTabButTheFirst() {
        launch();
        assertStoryTabs();
        // the tab screen's view made again
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment screen = fm.getFragments().stream().filter(f -> f instanceof AiTingFragment).findFirst().get();
        // commitNow runs each step at once, so the view is destroyed and rebuilt before the next
        // check, which would catch tabs lost or added twice.
        fm.beginTransaction().detach(screen).commitNow();
        fm.beginTransaction().attach(screen).commitNow();
        assertStoryTabs();
    }

    private void assertStoryTabs() {
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        // Tabs appear only after the catalogue answers, so their count is awaited before it is
        // checked exactly.
        idleUntil(() -> tabs.getTabCount() > 0);
        assertEquals(3, tabs.getTabCount());
        assertEquals("故事", tabs.getTabAt(0).getText());
        assertEquals("儿歌", tabs.getTabAt(1).getText());
        assertEquals("古诗", tabs.getTabAt(2).getText());
    }

    @Test
    public void tabPageShowsNineCellsAboveTheTopSongsAndLoadsTheNextPage() {
        launch();
        View page = storyPage();
        assertEquals(Arrays.asList("睡前故事", "童话故事", "寓言故事", "成语故事", "神话故事", "历史故事", "科普故事",
                "动物故事", "查看更多"), texts(page, R.id.tv_frag_title));
        List<String> first = texts(page, R.id.tv_song_name);
        assertEquals("熊猫宝宝不想睡", first.get(0));
        assertEquals("1.8万", texts(page, R.id.tv_download_time).get(1));
        RecyclerView list = recycler(page.findViewById(R.id.list_sounds));
        int count = list.getAdapter().getItemCount();
        // Reaching the last row asks for the next page; count, taken first, tells when it has
        // arrived.
        list.scrollToPosition(count - 1);
        idleUntil(() -> list.getAdapter().getItemCount() > count);
        // This row is scrolled into view so its holder is bound; its number equals its position,
        // count, so numbering carries on from the first page.
        list.scrollToPosition(count);
        idle();
        View next = list.findViewHolderForAdapterPosition(count).itemView;
        assertEquals(String.valueOf(count), texts(next, R.id.tv_song_number).get(0));
        // the next page starts after the last pTime, so the first songs do not come again
        assertFalse(first.contains(texts(next, R.id.tv_song_name).get(0)));
    }

    @Test
    public void failingSongRequestsAreRetriedTwiceThenTheErrorViewAsksAgain() throws Exception {
        launch();
        View page = storyPage();
        RecyclerView list = recycler(page.findViewById(R.id.list_sounds));
        View error = page.findViewById(R.id.ll_errorInfo);
        // With the catalogue down, each round scrolls to the end again so another load is asked
        // for, until the error view replaces the list.
        server.stop();
        try {
            idleUntil(() -> {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return error.isShown();
            });
            assertFalse(list.isShown());
        } finally {
            // Restarted in finally so the port is served even if the wait or an assert fails.
            server = CatalogueServer.start(port);
        }
        int count = list.getAdapter().getItemCount();
        error.performClick();
        idleUntil(() -> list.getAdapter().getItemCount() > count);
        assertTrue(list.isShown());
        assertFalse(error.isShown());
    }

    @Test
    public void songsStayInViewWhenTheCategoriesFail() throws Exception {
        HttpServer proxy = refusing(query -> query.contains("allcategory"));
        try {
            launch();
            // The list view may exist before its songs do, so it is null-checked first; two
            // refusals must have been served.
            idleUntil(() -> activity.findViewById(R.id.list_sounds) != null && refusals.get() >= 2
                    && recycler(activity.findViewById(R.id.list_sounds)).getAdapter().getItemCount() > 1);
            // The proxy answers on its own thread in real time, so the looper is idled for a real
            // second, every 20 ms, before the checks.
            for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                idle(); // the header's second failure arrives
            }
            assertTrue(activity.findViewById(R.id.list_sounds).isShown());
            assertFalse(activity.findViewById(R.id.ll_errorInfo).isShown());
        } finally {
            restore(proxy);
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h480dp")
    public void aCategoryPageThatFailedIsAskedForWhenTheEndShowsAgain() throws Exception {
        launch();
        View page = storyPage();
        // Swapped in after launch, so the story tab loads normally; then only category queries
        // with a non-empty ptime, the pages after the first, are refused.
        HttpServer proxy = refusing(query -> query.contains("categorydata") && query.matches(".*ptime=[^&].*"));
        try {
            row(views(page, R.id.tv_frag_title).get(0)).performClick();
            RecyclerView more = recycler(activity.findViewById(R.id.recycler_more));
            idleUntil(() -> more.getAdapter().getItemCount() == 10);
            more.scrollToPosition(9);
            idleUntil(() -> refusals.get() == 1);
            refused = query -> false;
            // Each round leaves the end and comes back, so it shows again and the failed page is
            // asked for anew; 12 rows means it arrived.
            idleUntil(() -> {
                more.scrollToPosition(0);
                idle();
                more.scrollToPosition(9);
                return more.getAdapter().getItemCount() == 12;
            });
        } finally {
            restore(proxy);
        }
    }

    @Test
    public void categoryCellOpensItsSongsAndMoreListsTheRestWhichPageTheirOwnSongs() {
        launch();
        View page = storyPage();
        row(views(page, R.id.tv_frag_title).get(0)).performClick();
        View more = activity.findViewById(R.id.recycler_more);
        // ten songs fit on the page, so their end is reached at once and the next page follows
        idleUntil(() -> recycler(more).getAdapter().getItemCount() == 12);
        assertEquals("睡前故事", title());

        // Cell 8, the last, lists further categories, numbered from 1, instead of songs.
        activity.onBackPressed();
        row(views(page, R.id.tv_frag_title).get(8)).performClick();
        idleUntil(() -> texts(more, R.id.tv_title_name).size() == 3);
        assertEquals(Arrays.asList("安徒生童话", "格林童话", "民间故事"), texts(more, R.id.tv_title_name));
        assertEquals(Arrays.asList("1", "2", "3"), texts(more, R.id.tv_title_number));
        row(views(more, R.id.tv_title_name).get(1)).performClick();
        idleUntil(() -> recycler(more).getAdapter().getItemCount() == 12);
        assertEquals("格林童话", title());
        // Scrolling to row 11 binds the rows near the end before their names are read.
        recycler(more).scrollToPosition(11);
        idle();
        assertTrue(texts(more, R.id.tv_song_name).containsAll(Arrays.asList("勇敢的小裁缝", "六只天鹅")));
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void backClosesTheMorePageThenThePlayerThenGoesHome() {
        launch();
        shadowOf(activity).getNextStartedActivity(); // the permission request
        row(views(storyPage(), R.id.tv_frag_title).get(0)).performClick();
        activity.findViewById(R.id.ib_home_play).performClick();
        idle();
        assertTrue(activity.findViewById(R.id.recycler_more).isShown());
        activity.onBackPressed();
        idle();
        assertFalse(activity.findViewById(R.id.recycler_more).isShown());
        assertTrue(activity.findViewById(R.id.consl_root).isShown());
        activity.onBackPressed();
        idle();
        assertFalse(activity.findViewById(R.id.consl_root).isShown());
        // Null because the permission request's intent was taken at the start, so neither back so
        // far started anything.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // The third back starts the home screen instead of finishing the activity.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }
}
