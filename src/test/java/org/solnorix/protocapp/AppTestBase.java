package org.solnorix.protocapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.articles.data.NewsStore;
import billing.Store;
import newsserver.NewsServer;

/**
 * Starts MainActivity as the launcher does, on the sample content, with no product owned and no
 * news server unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetStandIns() {
        Store.own(null);
        Store.approvePurchases(false);
        NewsStore.items.clear();
        NewsStore.itemIndex.clear();
        System.setProperty("solnorix.news.host", "localhost:9");
    }

    public static MainActivity launch(int ownedEdition) {
        if (ownedEdition > 0)
            Store.own(String.format(MainActivity.PRODUCT_ID, ownedEdition));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Starts the news stand-in on src/test/resources/news.tsv, trusts it and points the app at it. */
    public static HttpServer newsServer() throws Exception {
        HttpServer server = NewsServer.start(new File("src/test/resources/news.tsv"), 0);
        HttpsURLConnection.setDefaultSSLSocketFactory(NewsServer.tls().getSocketFactory());
        System.setProperty("solnorix.news.host", "localhost:" + server.getAddress().getPort());
        return server;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(ListView list, int position) {
        list.performItemClick(null, position, position);
        idle();
    }

    /** Picks a row of the drawer by its visible position. */
    public static void drawer(MainActivity main, int position) {
        click(main.navigationDrawerFragment.drawerListView, position);
    }

    /** The text of each row of a list, as its adapter shows it. */
    public static List<String> texts(ListView list) {
        idle();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        return texts;
    }

    @SuppressWarnings("unchecked")
    public static <T> T shown(MainActivity main) {
        idle();
        return (T) main.getShownScreen();
    }
}
