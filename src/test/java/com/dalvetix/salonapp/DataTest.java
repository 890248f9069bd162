/*
 * Exercises the app's data layer under Robolectric: DBHandler's upgrade of a version-3 database,
 * its numeric-string check and its queries, which return rows as JSON. It also covers the rules
 * Article follows when saving feed posts and their section links, relative date formatting,
 * Section lookups by rank, and a few helpers from zalsator.streamhub. Every test reaches the
 * database through the application object Robolectric provides. The upgrade test first closes that
 * handle and rebuilds the file by hand in the older layout.
 */
package com.dalvetix.salonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.dalvetix.support.DBHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalsator.streamhub.Helpers;
import zalsator.streamhub.HttpClient;
import zalsator.streamhub.LFSFlag;

@RunWith(RobolectricTestRunner.class)
public class DataTest
{
    /**
     * Robolectric's application object, cast to SalonApp so that its db field and helpers can be
     * used.
     */
    private final SalonApp app = (SalonApp)RuntimeEnvironment.getApplication();

    @Test
    public void upgradeFromVersion3() throws Exception
    {
        // The app's handle is closed so the file can be deleted and rebuilt in the older schema,
        // which DBHandler then has to upgrade.
        app.db.close();
        File f = app.getDatabasePath("salon.db");
        f.delete();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(f, null);
        // Only the version-3 columns are created; articles has no deck column, so the upgrade must
        // add it.
        old.execSQL("CREATE TABLE sections (_id INTEGER PRIMARY KEY, title TEXT, type TEXT, rank INTEGER, active INTEGER)");
        old.execSQL("CREATE TABLE articles (_id INTEGER PRIMARY KEY, author TEXT, content TEXT, created INTEGER, downloaded INTEGER, fullimage TEXT, modified INTEGER, thumbnail TEXT, title TEXT, url TEXT, read INTEGER)");
        old.execSQL("INSERT INTO sections VALUES (1, 'Most Read', 'mostread', 1, 1), (7, 'Business', 'section', 7, 1), (99, 'Social', 'social', 8, 1)");
        // The article is stored with downloaded=1 so the checks below can show that the upgrade
        // resets it.
        old.execSQL("INSERT INTO articles (_id, title, downloaded) VALUES (5, 'T', 1)");
        // The stored version 3 is what makes opening through DBHandler treat the file as an older
        // database.
        old.setVersion(3);
        old.close();

        DBHandler db = DBHandler.getDBHandler(app);
        JSONArray rows = db.query("SELECT _id, rank FROM sections ORDER BY rank");
        // Expected rows in rank order: sections 1 and 7 keep their ranks; sections 111009 and
        // 122794 are added at ranks 8 and 9; Social (id 99) moves from rank 8 to 10 so it stays
        // last.
        int[] ids = {1, 7, 111009, 122794, 99};
        int[] ranks = {1, 7, 8, 9, 10};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], rows.getJSONObject(i).getInt("_id"));
            assertEquals(ranks[i], rows.getJSONObject(i).getInt("rank"));
        }
        JSONObject article = db.query("SELECT downloaded, deck FROM articles").getJSONObject(0);
        assertEquals(0, article.getInt("downloaded"));
        // The added deck column reads back as an empty string rather than missing, even for a row
        // that existed before the upgrade.
        assertEquals("", article.getString("deck"));
    }

    @Test
    public void isNumber()
    {
        assertTrue(DBHandler.isNumber("-12.5"));
        // The 19-digit value fits in a long, while the 20-digit one exceeds Long.MAX_VALUE, so
        // over-long numbers are rejected, not only strings that aren't digits.
        assertTrue(DBHandler.isNumber("1234567890123456789"));
        assertFalse(DBHandler.isNumber("12345678901234567890"));
        assertFalse(DBHandler.isNumber("-"));
        assertFalse(DBHandler.isNumber("1a"));
        assertFalse(DBHandler.isNumber(""));
        assertFalse(DBHandler.isNumber(null));
    }

    @Test
    public void articleSaveRules() throws Exception
    {
        DBHandler db = app.db;
        // Rank 3 resolves to the section whose ID is 3, as the sectionarticles check below shows.
        Section news = Section.sectionForRank(3, db);
        // The thumbnail name ends in -186x124; getImageURL strips that suffix later to give the
        // full-size image.
        JSONObject post = new JSONObject("{id: 5, title: 'T', author: 'Ann', url: 'u', thumbnail: 'http://i/x-186x124.jpg', "
                + "date: '2014-03-05 10:00:00 -0500', modified: '2014-03-05 10:00:00 -0500', priority: 3}");
        // Constructing with a db saves the article and links it to the section. setContent then
        // stores content and deck and marks the article downloaded, which shows as "1" in the row
        // below.
        new Article(db, news, post).setContent(new JSONObject("{content: 'C', deck: 'D'}"));
        // query returns a JSONArray of row objects whose column values come back as strings.
        assertEquals("{\"title\":\"T\",\"downloaded\":\"1\",\"deck\":\"D\"}", db.query("SELECT title, downloaded, deck FROM articles WHERE _id=5").getString(0));

        post.put("modified", "2014-03-06 10:00:00 -0500").put("priority", 7);
        // The post's modified time is now newer than the stored one, so the article is no longer
        // downloaded, though its stored content C is still loaded.
        Article again = new Article(db, news, post);
        assertFalse(again.downloaded);
        assertEquals("C", again.content);
        // Saving the same post under section 4 adds a second link instead of replacing the first,
        // and both links take the new priority 7.
        new Article(db, Section.sectionForRank(4, db), post);
        assertEquals("[{\"sectionID\":\"3\",\"priority\":\"7\"},{\"sectionID\":\"4\",\"priority\":\"7\"}]",
                db.query("SELECT sectionID, priority FROM sectionarticles WHERE articleID=5 ORDER BY sectionID").toString());
        assertEquals("0", db.query("SELECT downloaded FROM articles WHERE _id=5").getJSONObject(0).getString("downloaded"));
        // Storing fresh content marks it downloaded again, so the next construction from the same
        // post sees downloaded true; the stored modified time now equals the post's, in
        // milliseconds.
        again.setContent(new JSONObject("{content: 'C2'}"));
        assertTrue(new Article(db, news, post).downloaded);
        assertEquals(new Article(post).modified.getTime(), db.query("SELECT modified FROM articles WHERE _id=5").getJSONObject(0).getLong("modified"));

        // Byline: the author in upper case, bold and red, then the post's date shown as month, day
        // and year.
        assertEquals("<b><font color='#ff0000'>ANN</font></b> | Mar 5, 2014", again.getByline());
        assertEquals("http://i/x.jpg", again.getImageURL());
        // Built without a database, an article keeps the feed's priority but cannot save, so save
        // returns false.
        Article fromFeed = new Article(post);
        assertEquals(7, fromFeed.priority);
        assertFalse(fromFeed.save());
    }

    @Test
    public void dates()
    {
        Article a = new Article(app.db, null, new JSONObject(), true);
        // Held as a long so that 30 * day, 2,592,000,000, does not overflow int.
        long day = 24 * 3600 * 1000L;
        // With true as the second argument, a time from today shows as a clock time, one from
        // three days ago as a weekday name, and one from a month ago as a short month and day.
        assertTrue(a.getFormattedDate(new Date(), true).matches("\\d+:\\d\\d [AP]M"));
        assertTrue(a.getFormattedDate(new Date(System.currentTimeMillis() - 3 * day), true).matches("[A-Z][a-z]+day"));
        assertTrue(a.getFormattedDate(new Date(System.currentTimeMillis() - 30 * day), true).matches("[A-Z][a-z]{2} \\d+"));
    }

    @Test
    public void sectionQueries()
    {
        // sectionCount and sections differ by one (9 vs 10); the list has Latest at index 1 and
        // ends with the social entry at index 9.
        assertEquals(9, Section.sectionCount(app.db));
        assertEquals("mostread", Section.sectionForRank(1, app.db).type);
        // An unknown rank yields null rather than throwing.
        assertNull(Section.sectionForRank(42, app.db));
        ArrayList<Section> all = Section.sections(app.db);
        assertEquals(10, all.size());
        assertEquals("Latest", all.get(1).title);
        assertEquals("social", all.get(9).type);
    }

    @Test
    public void vendoredParts() throws Exception
    {
        // Checks helpers from zalsator.streamhub: the base64 result for a non-ASCII string, the
        // numeric values of two LFSFlag constants, and that HttpClient's static client exists.
        assertEquals("aMOpbG8=", Helpers.generateBase64String("hélo"));
        assertEquals(3, LFSFlag.OFF_TOPIC.value());
        assertEquals(1, LFSFlag.OFFENSIVE.value());
        assertNotNull(HttpClient.client);
    }
}
