/*
 * Backs the phone article list for one Section, filling the shared data list 20 articles a page,
 * either from SalonFeedClient or from the cached articles and sectionarticles tables. The cache is
 * used when the app is offline or a feed request fails. setSection or refresh resets to page 1,
 * clears the list and loads; the load-more row calls loadMore, which bumps page and appends the
 * next page. Rows are a headline at position 0, plain article rows, a most-read ribbon at
 * mostReadRow on phones, and a trailing load-more row while canLoadMore holds. Progress goes to
 * the owning fragment when built from one, otherwise to the activity.
 */
package com.dalvetix.salonapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleAdapter extends SalonAdapter
{
    /**
     * When true and the list is not empty, getCount adds one row for the load-more button; refresh
     * sets it false for sections whose type is "mostread".
     */
    public boolean canLoadMore = true;

    private Section section;
    /**
     * Row index where phones show the most-read ribbon, unless the section's rank is 1.
     */
    private int mostReadRow = 10;
    /**
     * True only when built with a fragment; it decides whether progress calls go to the fragment
     * or to the activity.
     */
    private boolean isFragment = false;

    private ArticleListFragment fragment;
    protected ImageLoader imgLoader = ImageLoader.getInstance();
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * 1-based feed page last requested; page n covers priorities (n-1)*20+1 to n*20 and cache
     * offset (n-1)*20.
     */
    protected int page = 1;
    /**
     * One listener shared by every load-more button.
     */
    protected View.OnClickListener moreHandler;
    protected SalonApp app;
    protected BaseActivity activity;

    /**
     * Only this constructor sets fragment and isFragment; app is taken from the fragment.
     */
    public ArticleAdapter(ArticleListFragment f, BaseActivity act)
    {
        this.fragment = f;
        this.isFragment = true;
        this.activity = act;
        this.app = f.app;

        init();
    }

    public ArticleAdapter(BaseActivity act)
    {
        activity = act;
        app = act.app;

        init();
    }

    /**
     * Leaves activity null, so setActivity must be called before a most-read ribbon cell is
     * tapped, because its click handler starts the activity through it.
     */
    public ArticleAdapter(SalonApp sa)
    {
        app = sa;

        init();
    }

    /**
     * Needs app already set; every constructor assigns it before calling. The context is the
     * application context, used for resources, assets and toasts.
     */
    protected void init()
    {
        this.context = app.getApplicationContext();

        this.inflater = (LayoutInflater)app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.moreHandler = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                loadMore();
            }
        };
    }

    public void addItem(Article a)
    {
        data.add(a);

        notifyDataSetChanged();
    }

    public void clear()
    {
        data.clear();

        notifyDataSetChanged();
    }

    public int getViewTypeCount()
    {
        return 4;
    }

    /**
     * Types match getViewTypeCount's 4: 0 is the headline at position 0 when there is data, 2 is
     * the row just past the last article, 3 is the most-read ribbon, and 1 is everything else.
     * section.rank is read only when position equals mostReadRow, so section must be set once the
     * list reaches that row.
     */
    public int getItemViewType(int position)
    {
        int type = 1;

        if (position == 0 && data.size() > 0)
            type = 0;
        else if (position == data.size())
            type = 2;
        else if (position == mostReadRow && section.rank != 1 && !app.isTablet)
            type = 3;

        return type;
    }

    public int getCount()
    {
        int cnt = data.size();
        // Example: 20 articles with more available give 21 rows, the last being the load-more
        // button; an empty list gets no extra row.
        if (cnt > 0 && canLoadMore) cnt++;

        return cnt;
    }

    public Object getItem(int position)
    {
        Object o;

        // Positions at or past the end map to the last article, so the load-more row still yields
        // an Article; an empty list gives null, and a negative position maps to index 0.
        if (position >= data.size()) {
            if (data.size() == 0)
                o = null;
            else {
                position = data.size() - 1;
                o = data.get(position);
            }
        }
        else {
            if (position < 0) position = 0;
            o = data.get(position);
        }
        return o;
    }

    public long getItemId(int position)
    {
        // The load-more row and anything past it get id 0; article rows use their position.
        return position >= data.size() ? 0 : position;
    }

    public View getView(final int position, View cell, ViewGroup parent)
    {
        Button btn;
        Typeface tf;

        ArticleHolder holder = null;

        // Only fresh cells are classified here; a recycled cell is reused as-is because
        // getItemViewType keeps recycling within one type.
        if (cell == null) {
            // The load-more cell gets no holder tag, so when it is recycled holder stays null and
            // no article is bound to it.
            if (this.canLoadMore && position == data.size()) {
                cell = inflater.inflate(R.layout.article_load_row, null);

                btn = (Button)cell.findViewById(R.id.btnMore);
                btn.setOnClickListener(this.moreHandler);

                // The italic font is loaded from assets each time a load-more cell is inflated.
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/GeorgiaItalic.ttf");
                btn.setTypeface(tf);
                return cell;
            }
            else if (!app.isTablet && section.rank != 1 && position == this.mostReadRow) {
                cell = inflater.inflate(R.layout.mostread_ribbon, null);
                setupMostReadRibbon(cell);
                return cell;
            }
            else {
                // Position 0 gets the larger headline layout, matching view type 0.
                if (position == 0) {
                    cell = inflater.inflate(R.layout.article_headline_row, null);
                }
                else {
                    cell = inflater.inflate(R.layout.article_list_row, null);
                }

                holder = new ArticleHolder();
                holder.imgThumbnail = (ImageView)cell.findViewById(R.id.imgThumbnail);
                holder.txtTitle = (TextView)cell.findViewById(R.id.txtTitle);
                holder.txtByline = (TextView)cell.findViewById(R.id.txtByline);
                cell.setTag(holder);
            }
        }
        else {
            holder = (ArticleHolder)cell.getTag();
        }

        if (holder != null) {
            Article article = (Article)getItem(position);
            if (article != null) {
                holder.txtTitle.setText(article.title);
                if (article.read) {
                    holder.txtTitle.setTextColor(context.getResources().getColor(R.color.cell_read_title));
                }
                else {
                    holder.txtTitle.setTextColor(context.getResources().getColor(R.color.cell_unread_title));
                }
                holder.txtByline.setText(Html.fromHtml(article.getByline()));

                String url;
                // The headline row loads the full-size image; other rows load the thumbnail.
                if (position == 0)
                    url = article.fullImage;
                else
                    url = article.thumbnail;

                imgLoader.displayImage(url, holder.imgThumbnail);
            }
        }
        return cell;
    }

    /**
     * Replaces the section and reloads from page 1, discarding the current items.
     */
    public void setSection(Section s)
    {
        section = s;

        refresh();
    }

    public Section getSection()
    {
        return section;
    }

    public void setActivity(BaseActivity act)
    {
        this.activity = act;
    }

    /**
     * section must be non-null because its type is read here. page and canLoadMore are reset
     * before clear and load, so load fetches page 1.
     */
    public void refresh()
    {
        this.page = 1;
        this.canLoadMore = section.type.compareTo("mostread") == 0 ? false : true;

        clear();
        load();
    }

    /**
     * Appends the next page after the items already shown; for example, page 2 adds articles after
     * the first 20.
     */
    public void loadMore()
    {
        this.page += 1;

        load();
    }

    /**
     * Sets the section without clearing or resetting page, then appends the first cnt cached rows;
     * for example, cnt 40 loads two pages' worth from offset 0.
     */
    public void loadCached(Section s, int cnt)
    {
        section = s;

        loadData(cnt,0);
    }

    public void printTitles()
    {
        Article a;
        int cnt = data.size();
        for(int i=0; i<cnt; i++) {
            a = data.get(i);
            Log.d("SDBG", "Title for row: " + i + ":" + a.title);
        }
    }

    // Reads from the local cache when offline, otherwise fetches the feed
    private void load()
    {
        if (!this.app.isOnline) {
            this.loadData();
        }
        else {
            this.getFeed();
        }
    }

    private void getFeed()
    {
        // Throws an Error rather than an Exception, so ordinary catch (Exception) blocks do not
        // stop it.
        if (section == null)
            throw new Error("No section set for feed!");

        if (this.isFragment) {
            if (this.fragment != null)
                this.fragment.showProgress();
        }
        else {
            if (this.activity != null)
                this.activity.showProgress();
        }

        SalonFeedClient.getFeed(this.section, this.page,
                new Response.Listener<JSONObject>()
                {
                    public void onResponse(JSONObject json)
                    {
                        JSONArray arr;
                        JSONObject obj;
                        Article a;

                        // Example: page 2 gives from 21 and to 40, the priority range of that
                        // page's rows in this section.
                        int from = ((page - 1) * 20) + 1;
                        int to = (page * 20);

                        // Rows in this page's priority range get priority 2000000000 before the
                        // posts are parsed, so in loadData's ascending-priority order they sort
                        // after rows with smaller priorities.
                        String sql = "UPDATE sectionarticles SET priority=2000000000 WHERE priority BETWEEN " +
                                from + " AND " + to + " AND sectionID=" + section.sectionID;
                        app.db.execSQL(sql);

                        if (isFragment) {
                            if (fragment != null)
                                fragment.hideProgress();
                        }
                        else {
                            if (activity != null)
                                activity.hideProgress();
                        }

                        try {
                            // Each post becomes an Article built with the database handle and is
                            // appended through addItem, which notifies the list once per post.
                            arr = (JSONArray)json.get("posts");

                            String buf;
                            for(int i=0, cnt = arr.length(); i<cnt; i++) {
                                obj = arr.getJSONObject(i);
                                a = new Article(app.db, section, obj);

                                addItem(a);

                                buf = obj.getString("posttype");
                                if (buf.compareTo("video") == 0) {
                                    Log.d("ARTICLE", "Video - " + a.title);
                                }
                                else if (buf.compareTo("slide_show") == 0) {
                                    Log.d("ARTICLE", "Slideshow - " + a.title);
                                }
                            }

                            // Progress was already hidden above; fragment owners get hideProgress
                            // again, while activity owners get postLoadData.
                            if (isFragment) {
                                if (fragment != null)
                                    fragment.hideProgress();
                            }
                            else {
                                if (activity != null)
                                    activity.postLoadData();
                            }
                        }
                        catch (JSONException e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    public void onErrorResponse(VolleyError err)
                    {
                        if (isFragment) {
                            if (fragment != null)
                                fragment.hideProgress();
                        }
                        else {
                            if (activity != null)
                                activity.hideProgress();
                        }

                        // On a network error the same page is read from the cache, so offline and
                        // failed requests both fall back to stored articles.
                        loadData();

                        Toast.makeText(context, "Failure! " + err.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    private void loadData()
    {
        if (section == null)
            throw new Error("No section set for feed!");

        int limit = 20;
        // Example: page 3 gives offset 40, which is cached rows 41 to 60.
        int offset = limit * (this.page - 1);

        loadData(limit, offset);
    }

    private void loadData(int limit, int offset)
    {
        // Cached order is section priority ascending, with newer created rows first among equal
        // priorities.
        String sql = "SELECT a.*, s.priority FROM articles a, sectionarticles s" +
                " WHERE a._id=s.articleID AND s.sectionID=" + section.sectionID +
                " ORDER BY priority ASC, created DESC" +
                " LIMIT " + limit +
                " OFFSET " + offset;

        JSONArray arr = this.app.db.query(sql);
        // An empty result only shows a toast; nothing is added and progress is left as it is.
        if (arr == null || arr.length() == 0) {
            Toast.makeText(context, "No more cached articles!", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject obj;
        Article a;
        for (int i=0, cnt=arr.length(); i < cnt; i++) {
            try {
                obj = arr.getJSONObject(i);
                a = new Article(this.app.db, section, obj, false);
                addItem(a);
            }
            catch (JSONException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                // The remaining rows are skipped; rows added so far stay.
                break;
            }
        }

        if (this.isFragment) {
            if (this.fragment != null)
                this.fragment.hideProgress();
        }
        else {
            if (this.activity != null) {
                // Activity owners get postLoadData before the spinner is hidden.
                this.activity.postLoadData();
                this.activity.hideProgress();
            }
        }
    }

    private void setupMostReadRibbon(View vw)
    {
        // With no most-read adapter on the app, the inflated ribbon is left empty.
        if (this.app.mostRead == null) return;

        Article article;
        ImageView img;
        LinearLayout sub;
        final LinearLayout vwContent = (LinearLayout)vw.findViewById(R.id.loContent);

        // Exactly 8 cells are added, one for each index 0 to 7 of app.mostRead.
        for (int i=0; i < 8; i++) {
            article = (Article)this.app.mostRead.getItem(i);
            sub = (LinearLayout)inflater.inflate(R.layout.mosread_ribbon_cell, null);
            img = (ImageView)sub.findViewById(R.id.imageView);
            if (img != null) {
                imgLoader.displayImage(article.thumbnail, img);
            }
            final TextView txt = (TextView)sub.findViewById(R.id.txtTitle);
            if (txt != null) {
                txt.setText(article.title);
                if (article.read) {
                    txt.setTextColor(this.context.getResources().getColor(R.color.cell_read_title));
                }
                else {
                    txt.setTextColor(this.context.getResources().getColor(R.color.cell_unread_title));
                }
            }
            vwContent.addView(sub);

            // Copied into a final local so the click listener can capture the index.
            final int finalI = i;
            sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These app fields carry the selection to ArticleActivity; with
                    // isArticleMostRead set, ArticlePageAdapter pages through app.mostRead.
                    app.articleRow = finalI;
                    app.isArticleMostRead = true;
                    app.section = "MOST READ";

                    Intent intent = new Intent(app, ArticleActivity.class);
                    activity.startActivity(intent);

                    // Marks the title as read right away, without waiting for the list to reload.
                    if (txt != null) {
                        txt.setTextColor(context.getResources().getColor(R.color.cell_read_title));
                    }
                }
            });
        }
    }

    /**
     * Views of one article row, stored as the cell's tag so recycled cells skip findViewById.
     */
    static class ArticleHolder
    {
        TextView txtTitle;
        TextView txtByline;
        ImageView imgThumbnail;
    }
}
