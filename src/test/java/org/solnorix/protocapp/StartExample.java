package org.solnorix.protocapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app as the launcher does, with the stand-ins of stubs/ (no product
 * owned in the store, the news server on src/test/resources/news.tsv), prints the drawer's rows and
 * writes the screen to target/start.png. Run: mvn test -Dtest=StartExample
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        HttpServer news = newsServer();
        MainActivity main = launch(0);
        ListView rows = main.navigationDrawerFragment.drawerListView;
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            System.out.println("drawer row " + i + ": " + main.navigationDrawerFragment.getTitle(i));

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream png = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        System.out.println("screen written to target/start.png");
        news.stop(0);
    }
}
