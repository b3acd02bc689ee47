/*
 * Starts the app's launcher activity in Robolectric against a local CatalogueServer. It then
 * drives the main looper until the pager's current page shows song rows, and walks the view tree
 * to print the bottom bar, the tabs and each listed song. The server's URL reaches the app through
 * the fairytales.baseUrl system property, so the property must be set before the activity is
 * built.
 */
package net.briveria.fairytales;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stub.catalogue.CatalogueServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does, under Robolectric: the launcher activity that the manifest
 * names, created through the Application class, against the catalogue stand-in on 127.0.0.1.
 * Prints what the home screen of a 411x891dp phone shows. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        CatalogueServer server = CatalogueServer.start();
        System.setProperty("fairytales.baseUrl", server.url());
        Context app = RuntimeEnvironment.getApplication();
        // The activity is found from the manifest's launcher entry, not from a named class, so the
        // test follows whichever activity the manifest marks.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> home = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and are laid out before they are looked up.
        Activity activity = Robolectric.buildActivity(home, launch).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tablayout);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The wait is capped at 20 seconds. If no song appears by then, the output is printed with
        // whatever is present.
        long end = System.currentTimeMillis() + 20000;
        View page = null;
        // The loop ends once the current page holds at least one song-name view. If the adapter
        // never shows up, page stays null and only the bar and tabs are printed.
        while (System.currentTimeMillis() < end && (page == null || texts(page, R.id.tv_song_name).isEmpty())) {
            // Idling the main looper runs whatever has been posted to the main thread. The short
            // sleep gives other threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            if (pager.getAdapter() != null) {
                // The page is looked up again on every pass, since the adapter and its fragment's
                // view may exist only after some idling.
                page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
            }
        }
        View root = activity.findViewById(android.R.id.content);
        StringBuilder out = new StringBuilder("== " + activity.getTitle() + " (" + home.getSimpleName() + ")\n");
        // The selection flag printed here is the activated state of the first bottom button's text
        // view.
        out.append("bottom bar: ").append(texts(root, R.id.tv_home_btn_aiting)).append(" (selected: ")
                .append(activity.findViewById(R.id.tv_home_btn_aiting).isActivated()).append("), ")
                .append(texts(root, R.id.tv_home_btn_me)).append('\n');
        out.append("tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.append(' ').append(tabs.getTabAt(i).getText()).append(tabs.getTabAt(i).isSelected() ? "*" : "");
        }
        out.append('\n');
        if (page != null) {
            out.append("categories: ").append(texts(page, R.id.tv_frag_title)).append('\n');
            List<String> numbers = texts(page, R.id.tv_song_number);
            List<String> names = texts(page, R.id.tv_song_name);
            List<String> categories = texts(page, R.id.tv_song_category);
            List<String> counts = texts(page, R.id.tv_download_time);
            // Rows are joined by index across four lists gathered separately. This needs every row
            // to have all four text views; if one is missing, the lists differ in length and
            // get(i) can throw.
            for (int i = 0; i < names.size(); i++) {
                // %3s right-aligns the number in three columns, so "7" prints as "  7".
                out.append(String.format("%3s. %s  [%s]  %s\n", numbers.get(i), names.get(i), categories.get(i), counts.get(i)));
            }
        }
        System.out.print(out);
        server.stop();
    }

    /**
     * A depth-first walk that collects the text of every TextView with the given id, in child
     * order. It finds only views currently in the tree, so rows a list has not laid out are not
     * found.
     */
    private static List<String> texts(View view, int id) {
        List<String> found = new ArrayList<>();
        if (view.getId() == id && view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }
}
