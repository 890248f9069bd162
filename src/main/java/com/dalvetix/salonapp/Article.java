/*
 * Builds an article from a feed JSON object, a stored database row or bare JSON, and keeps it in
 * step with the local articles and sectionarticles tables through DBHandler. The feed constructor
 * looks the ID up first: a stored row is reused and only marked stale when the feed's modified
 * date is newer, while an unknown ID is filled by loadJSON and inserted. setContent and markRead
 * change fields, set the pending status and call save, which turns the two statuses into at most
 * one statement per table and then resets them. The remaining methods format the byline, dates and
 * image URL for display.
 */
package com.dalvetix.salonapp;

import android.database.DatabaseUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.dalvetix.support.DBHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One article, built from a feed JSON object or a database row. articleStatus and sectionStatus
 * record what save() must write: DBHandler.NO_CHANGE, NEW_RECORD (insert) or UPDATE.
 */
public class Article {
    public long articleID;      // ID number that matches web site
    public Date created;        // Date of creation
    public Date modified;       // Date that item was modified
    public String author;       // Author of the article
    public String category;     // Category name of the article
    public String thumbnail;    // Thumbnail image URL
    /**
     * Full-size image URL; getImageURL prefers it over the thumbnail.
     */
    public String fullImage;
    public String url;          // Web address of the article
    public String title;        // Title of the article
    public String content;      // Content of the article

    /**
     * Saved with the article; setContent and the row constructors fill it, while loadJSON empties
     * it.
     */
    public String deck;
    /**
     * Ordering value written only to the sectionarticles link for this article's section, not to
     * the articles table.
     */
    public int priority;

    /**
     * True once full content is fetched; stored as 1 or 0 and cleared when the feed reports a
     * newer modification.
     */
    public boolean downloaded;
    /**
     * Stored as 1 or 0; markRead sets it and writes it once.
     */
    public boolean read;

    /**
     * Pending write for the articles row, consumed and reset by save.
     */
    private int articleStatus;
    /**
     * Pending write for the sectionarticles link between this article and its section.
     */
    private int sectionStatus;
    /**
     * Null only for the bare-JSON constructor, in which case save just logs.
     */
    private DBHandler db;
    /**
     * Supplies sectionID for the link table whenever sectionStatus asks save to write.
     */
    private Section section;

    public Article(DBHandler dbh, Section s, JSONObject obj) {
        created = new Date();
        modified = new Date();
        downloaded = false;
        read = false;
        category = "";
        db = dbh;
        section = s;
        // Both statuses start at NO_CHANGE so save writes only what the branches below request.
        articleStatus = DBHandler.NO_CHANGE;
        sectionStatus = DBHandler.NO_CHANGE;
        try {
            boolean save = false;
            // The feed ID keys both the article lookup and the section-link lookup below.
            articleID = obj.getLong("id");
            // Load from local database first
            String sql = "SELECT * FROM articles WHERE _id=" + articleID;
            // A null result is treated as no stored row, so index 0 is read only when the query
            // returned something.
            JSONArray arr = db.query(sql);
            if (arr != null) {
                JSONObject row = (JSONObject) arr.get(0);
                title = row.getString("title");
                author = row.getString("author");
                content = row.getString("content");
                fullImage = row.getString("fullimage");
                thumbnail = row.getString("thumbnail");
                url = row.getString("url");
                deck = row.getString("deck");
                long tm = row.getLong("created");
                created.setTime(tm);
                tm = row.getLong("modified");
                modified.setTime(tm);
                // Integer flags count as true only when they equal 1.
                downloaded = row.getInt("downloaded") == 1;
                read = row.getInt("read") == 1;
                // Mark the content as not downloaded if the modified date is newer
                String buf = obj.getString("modified");
                Date dt = dateFromString(buf);
                // A newer server modified date makes the stored content stale, so it is flagged
                // for download again; the newer date is kept.
                if (dt.compareTo(modified) > 0) {
                    // Example: stored modified at 10:00 and feed modified at 11:00 the same day
                    // give UPDATE; an equal or older feed date leaves articleStatus at NO_CHANGE.
                    articleStatus = DBHandler.UPDATE;
                    downloaded = false;
                    modified = dt;
                }
                // Add article to section, if it doesn't already exist
                sql = "SELECT * FROM sectionarticles WHERE articleID=" + articleID + " AND sectionID=" + section.sectionID;
                arr = db.query( sql);
                // Both branches set save, so a stored article always rewrites its section link on
                // every feed pass even when the article itself is unchanged.
                if (arr == null) {
                    sectionStatus = DBHandler.NEW_RECORD;
                    save = true;
                } else {
                    // Otherwise update its priority
                    sectionStatus = DBHandler.UPDATE;
                    save = true;
                }
                // Priority is set after sectionStatus but before save(), so the insert or update
                // of the section link uses the feed value, or loadJSON's default when it has none.
                priority = obj.has("priority") ? obj.getInt("priority") : 2000000000;
            } else {
                // Nothing in local database, try to create from json
                articleStatus = DBHandler.NEW_RECORD;
                // Neither the article nor its link exists yet, so both tables need inserts.
                sectionStatus = DBHandler.NEW_RECORD;
                save = true;
                // loadJSON fills every field, including priority, straight from the feed.
                loadJSON(obj);
            }
            if (save) {
                save();     // This will insert or update it in the database
            }
        } catch (JSONException e) {
            // A missing required key jumps here before save, so nothing is written for this item
            // and the object is left partly filled.
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds an article from an already stored row without writing anything, since both statuses
     * stay NO_CHANGE.
     */
    public Article(DBHandler dbh, Section s, JSONObject row, boolean dummy) {
        created = new Date();
        modified = new Date();
        downloaded = false;
        read = false;
        category = "";
        db = dbh;
        section = s;
        articleStatus = DBHandler.NO_CHANGE;
        sectionStatus = DBHandler.NO_CHANGE;
        // This will create the object from a database row
        try {
            articleID = row.getLong("_id");
            title = row.getString("title");
            author = row.getString("author");
            content = row.getString("content");
            fullImage = row.getString("fullimage");
            thumbnail = row.getString("thumbnail");
            url = row.getString("url");
            // deck is optional in the row and defaults to an empty string; the other columns are
            // required.
            deck = row.has ("deck") ? row.getString("deck") : "";
            long tm = row.getLong("created");
            created.setTime(tm);
            tm = row.getLong("modified");
            modified.setTime(tm);
            downloaded = row.getInt("downloaded") == 1;
            read = row.getInt("read") == 1;
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a detached article with no database or section, so a later save only logs.
     */
    public Article(JSONObject obj) {
        created = new Date();
        modified = new Date();
        downloaded = false;
        read = false;
        category = "";
        db = null;
        section = null;
        articleStatus = DBHandler.NO_CHANGE;
        sectionStatus = DBHandler.NO_CHANGE;
        loadJSON(obj);
    }

    /**
     * Marks the article downloaded and queues an UPDATE before parsing, so save still issues the
     * UPDATE even when obj lacks content.
     */
    public void setContent(JSONObject obj) {
        try {
            // This is setting the content
            downloaded = true;
            articleStatus = DBHandler.UPDATE;
            content = obj.getString("content");
            deck = obj.has("deck") ? obj.getString("deck") : "";
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        save();
    }

    /**
     * Only the first call writes; later calls find read already true and do nothing.
     */
    public void markRead () {
        if (!read) {
            read = true;
            articleStatus = DBHandler.UPDATE;
            save();
        }
    }

    /**
     * Chooses each statement from the pending statuses, then resets both to NO_CHANGE so a second
     * call writes nothing.
     */
    public boolean save() {
        if (db == null) {
            Log.d("DATABASE", "No database handle!");
        } else {
            String sql = "";
            if (articleStatus == DBHandler.NEW_RECORD) {
                // Insert
                sql = "INSERT INTO articles(_id, author, content, created, downloaded, fullimage, modified, thumbnail, title, url, deck, read) VALUES (";
                // Text columns pass through sqlEscapeString, which quotes and escapes them;
                // numbers go in as raw values and dates as epoch milliseconds.
                sql += articleID + "," + DatabaseUtils.sqlEscapeString(author) + "," + DatabaseUtils.sqlEscapeString(content) + "," + created.getTime() + "," + (downloaded ? 1 : 0);
                // String.valueOf turns a null image or URL into the text null instead of throwing.
                sql += "," + DatabaseUtils.sqlEscapeString(String.valueOf(fullImage)) + "," + modified.getTime() + "," + DatabaseUtils.sqlEscapeString(String.valueOf(thumbnail)) + "," + DatabaseUtils.sqlEscapeString(title) + "," + DatabaseUtils.sqlEscapeString(String.valueOf(url)) + "," + DatabaseUtils.sqlEscapeString(deck) + "," + (read ? 1 : 0) + ")";
            } else if (articleStatus == DBHandler.UPDATE) {
                // Update
                sql = "UPDATE articles SET author=" + DatabaseUtils.sqlEscapeString(author) + ", content=" + DatabaseUtils.sqlEscapeString(content) + ", created=";
                sql += created.getTime() + ", downloaded=" + (downloaded ? 1 : 0) + ", fullimage=" + DatabaseUtils.sqlEscapeString(String.valueOf(fullImage)) + ", modified=" + modified.getTime();
                sql += ", thumbnail=" + DatabaseUtils.sqlEscapeString(String.valueOf(thumbnail)) + ", title=" + DatabaseUtils.sqlEscapeString(title) + ", url=" + DatabaseUtils.sqlEscapeString(String.valueOf(url)) + ", deck=" + DatabaseUtils.sqlEscapeString(deck) + ", read=" + (read ? 1 : 0) + " WHERE _id=" + articleID;
            }
            // An empty string means articleStatus was NO_CHANGE and nothing needs writing.
            if (sql.length() > 0) db.execSQL(sql);

            // Cleared so a NO_CHANGE section status does not re-run the article statement.
            sql = "";
            // Reads section.sectionID, so a section must be set whenever sectionStatus is not
            // NO_CHANGE.
            if (sectionStatus == DBHandler.NEW_RECORD) {
                // Insert
                sql = "INSERT INTO sectionarticles(sectionID, articleID, priority) VALUES (" + section.sectionID + "," + articleID + "," + priority + ")";
            } else if (sectionStatus == DBHandler.UPDATE) {
                // Update
                sql = "UPDATE sectionarticles SET priority=" + priority + " WHERE sectionID=" + section.sectionID + " AND articleID=" + articleID;
            }
            if (sql.length() > 0) db.execSQL(sql);

            // Mark the status as unchanged
            articleStatus = DBHandler.NO_CHANGE;
            // The reset runs only when a handle exists; without db the statuses stay pending.
            sectionStatus = DBHandler.NO_CHANGE;
        }
        // Returns false in every case, whether or not anything was written.
        return false;
    }

    /**
     * Resets content, deck and both flags first, so a feed item always starts undownloaded and
     * unread; id, title, author, url, date and modified are required, other keys fall back to
     * defaults.
     */
    private void loadJSON(JSONObject obj) {
        try {
            content = "";
            deck = "";
            downloaded = false;
            read = false;
            articleID = obj.getLong("id");
            title = obj.getString("title");
            author = obj.getString("author");
            thumbnail = obj.has("thumbnail") ? obj.getString("thumbnail") : "";
            url = obj.getString("url");
            String buf = obj.getString("date");
            created = dateFromString(buf);
            buf = obj.getString("modified");
            modified = dateFromString(buf);
            fullImage = obj.has("fullimage") ? obj.getString("fullimage") : "";
            priority = obj.has("priority") ? obj.getInt("priority") : 2000000000;
            // category is kept only in memory; save writes no category column.
            category = obj.has("category_name") ? obj.getString("category_name") : "";
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Expects year-month-day hour:minute:second followed by a numeric zone offset, and the offset
     * in the text fixes the instant; returns null when parsing fails.
     */
    private Date dateFromString(String dateText) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        fmt.setTimeZone(TimeZone.getDefault());
        Date dt = null;
        try {
            dt = fmt.parse(dateText);
        } catch (ParseException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return dt;
    }

    /**
     * Joins the upper-cased author in red bold HTML and the short creation date with " | " only
     * when both exist; returns an empty string when neither does.
     */
    public String getByline() {
        String res = "";
        if ((author != null) && (author.length() > 0)) res = "<b><font color='#ff0000'>" + author.toUpperCase(Locale.getDefault()) + "</font></b>";
        if ((res.length() > 0) && (created != null)) res += " | ";
        if (created != null) res += getFormattedDate(created, true);
        return res;
    }

    /**
     * Returns an empty string when there is no creation date.
     */
    public String getDateline(boolean shortFormat) {
        String res = "";
        if (created != null) res += getFormattedDate(created, shortFormat);
        return res;
    }

    public String getFormattedDate (Date dt, boolean shortFormat) {
        String res = "";
        SimpleDateFormat fmt = null;
        // Short format picks a pattern by age, counting back from the end of yesterday: today
        // shows only the time, the last seven days the weekday, the year before that month and
        // day, and older dates add the year.
        if (shortFormat) {
            GregorianCalendar cal = new GregorianCalendar(Locale.getDefault());
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 999);
            // The cutoff is the end of yesterday, so anything from today or later shows just the
            // time.
            cal.add(Calendar.DATE, -1);
            Date dt2 = cal.getTime();
            if (dt.after(dt2)) {
                fmt = new SimpleDateFormat("h:mm a", Locale.getDefault());
            } else {
                // The cutoff moves to the end of the day eight days ago, so yesterday and the six
                // days before it show a weekday.
                cal.add(Calendar.DATE, -7);
                dt2 = cal.getTime();
                if (dt.after(dt2)) {
                    fmt = new SimpleDateFormat("EEEE", Locale.getDefault());
                } else {
                    // Within a year the month and day are enough; older dates show the year.
                    cal.add(Calendar.YEAR, -1);
                    dt2 = cal.getTime();
                    if (dt.after(dt2)) {
                        fmt = new SimpleDateFormat("MMM d", Locale.getDefault());
                    } else {
                        fmt = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
                    }
                }
            }
        } else {
            // Long format always shows full month, day, year and 12-hour time.
            fmt = new SimpleDateFormat("MMMM dd, yyyy hh:mm a", Locale.getDefault());
        }
        if (fmt != null) {
            fmt.setTimeZone(TimeZone.getDefault());
            res = fmt.format(dt);
        }
        return res;
    }

    /**
     * Prefers the full image; otherwise strips "-186x124" from the thumbnail, so pic-186x124.jpg
     * becomes pic.jpg; returns an empty string when neither is set.
     */
    public String getImageURL() {
        String res = "";
        if ((fullImage != null) && (fullImage.length() > 0)) {
            res = fullImage;
        } else if ((thumbnail != null) && (thumbnail.length() > 0)) {
            res = thumbnail.replace("-186x124","");
        }
        return res;
    }
}
