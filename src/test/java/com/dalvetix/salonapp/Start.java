/*
 * Builds MainActivity under Robolectric with native graphics, then prints each side-menu title and
 * each loaded article title. It then draws the window's decor view into a bitmap and writes it out
 * as a PNG. The article titles are printed only after polling shows the list's adapter has rows.
 */
package com.dalvetix.salonapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, hosted by Robolectric: SalonApp, then MainActivity, against the feed stand-in.
 * Prints what the screen shows and writes a screenshot (README: "Start the app").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    @Test
    public void start() throws Exception
    {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListAdapter menu = ((ListView)main.findViewById(R.id.lstMenu)).getAdapter();
        for (int i = 0; i < menu.getCount(); i++) System.out.println("Menu: " + ((MenuItem)menu.getItem(i)).title);

        final ListView list = (ListView)main.findViewById(R.id.lstArticles);
        Await.until(new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter().getCount() > 0; }
        });
        ArticleAdapter articles = (ArticleAdapter)list.getAdapter();
        for (int i = 0; i < articles.getArticleCount(); i++) System.out.println("Article: " + ((Article)articles.getItem(i)).title);

        View screen = main.getWindow().getDecorView();
        // Native graphics mode gives the views real sizes and pixels. The output path is relative
        // to the working directory, and its target folder must already exist.
        Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bmp));
        FileOutputStream out = new FileOutputStream("target/salon-screen.png");
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
