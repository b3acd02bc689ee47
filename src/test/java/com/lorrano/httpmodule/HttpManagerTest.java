/*
 * Runs HttpManager's request path against the app that AppTest starts. It checks the progress
 * dialog while a request runs, the request id passed to onNext, cancelling through the dialog, and
 * a body that is not JSON reaching onError. Each test records what its listener hears in heard as
 * strings. One equality check then shows both what arrived and that nothing else did.
 */
package com.lorrano.httpmodule;

import android.app.Dialog;

import com.google.gson.stream.MalformedJsonException;
import com.ldoublem.loadingviewlib.LVCircular;
import com.lorrano.httpmodule.listener.ResponseOnNextListener;
import com.lorrano.httpmodule.manager.HttpManager;
import com.lorrano.httpmodule.subscribers.MyProgressDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import net.briveria.fairytales.AppTest;
import net.briveria.fairytales.entity.TabItemList;
import net.briveria.fairytales.fragment.Tabs.TabsApi;
import net.briveria.fairytales.fragment.Tabs.TabsRequest;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HttpManagerTest extends AppTest {
    private final List<String> heard = new ArrayList<>();
    private final ResponseOnNextListener<TabItemList> listener = new ResponseOnNextListener<TabItemList>() {
        @Override
        public void onNext(TabItemList tabs, int requestID) {
            // Recorded as requestID:tab count; for example, "7:4" means request id 7 and four
            // tabs.
            heard.add(requestID + ":" + tabs.getData().size());
        }

        @Override
        public void onError(Throwable e) {
            // Recorded as exception class name:message.
            heard.add(e.getClass().getSimpleName() + ":" + e.getMessage());
        }
    };

    /**
     * Launches the app and waits for the story page, so each request starts from a settled
     * HomeActivity; 7 is the request id the tests expect back.
     */
    private TabsApi tabsApi() {
        launch();
        storyPage();
        TabsRequest request = new TabsRequest();
        request.a = "songtab";
        request.c = "song";
        return new TabsApi(activity, 7, request);
    }

    @Test
    public void progressDialogShowsWhileTheRequestRunsAndOnNextGetsTheRequestId() {
        HttpManager.getInstance().getHttpResult(tabsApi(), listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MyProgressDialog);
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(net.briveria.fairytales.R.id.lv_circular) instanceof LVCircular);
        // The answer is delivered on the main looper, which idleUntil keeps running.
        idleUntil(() -> !heard.isEmpty());
        // Exactly one onNext, with id 7 and four tabs, and no onError; the dialog is closed by
        // then.
        assertEquals("[7:4]", heard.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancellingTheDialogDisposesTheRequestAndReportsOnlyTheCancel() throws Exception {
        HttpManager.getInstance().getHttpResult(tabsApi(), listener);
        ShadowDialog.getLatestDialog().cancel();
        // Idle, sleep, then idle again gives a late answer time to arrive. The check can then show
        // that no onNext follows the cancel.
        idle();
        Thread.sleep(500);
        idle();
        // Only the RuntimeException from the cancel is heard.
        assertEquals("[RuntimeException:cancel by yourself]", heard.toString());
    }

    @Test
    public void bodyThatIsNotJsonReachesOnError() throws IOException {
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            // Status 200 with an HTML body, so the failure comes from parsing and not from the
            // status code.
            byte[] body = "<html>busy</html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            TabsApi api = tabsApi();
            // Same Retrofit settings, with only the base URL moved to the local server.
            Retrofit retrofit = HttpManager.getInstance().getRetrofit().newBuilder()
                    .baseUrl("http://127.0.0.1:" + broken.getAddress().getPort() + "/").build();
            HttpManager.getInstance().httpDeal(retrofit, api, listener);
            idleUntil(() -> !heard.isEmpty());
            // Gson's MalformedJsonException; the recorded line is shown as the message if the
            // check fails.
            assertTrue(heard.get(0), heard.get(0).startsWith(MalformedJsonException.class.getSimpleName()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // stop(0) frees the port at once, even when a check above has failed.
            broken.stop(0);
        }
    }
}
