/*
 * Grid variant of the article list for tablets: every cell uses one grid layout, with no headline,
 * ribbon or load-more row. The list is shifted by one, so grid position 0 shows data index 1, and
 * the count is capped by the current page.
 */
package com.dalvetix.salonapp;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import org.json.JSONArray;
import org.json.JSONException;

public class ArticleTabletAdapter extends ArticleAdapter
{
    public ArticleTabletAdapter(BaseActivity act)
    {
        super(act);
    }

    public int getCount()
    {
        int cnt = data.size();
        if (cnt > 0) {
            // Example: page 1 with 20 loaded gives bound 19 and then 18 cells, which are data
            // indexes 1 to 18; 5 loaded give 4 cells.
            int bound = (page * 20) - 1;
            if (cnt > bound) cnt = bound;

            cnt -= 1;
        }
        return cnt;
    }

    public Object getItem(int position)
    {
        Object o;
        // Shifts past data index 0; positions past the end map to the last article, and an empty
        // list yields null.
        position += 1;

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

    public View getView(final int position, View cell, ViewGroup parent)
    {
        ArticleHolder holder = null;

        if (cell == null) {
            cell = inflater.inflate(R.layout.article_grid_cell, null);

            holder = new ArticleHolder();
            holder.imgThumbnail = (ImageView)cell.findViewById(R.id.imgThumbnail);
            holder.txtTitle = (TextView)cell.findViewById(R.id.txtTitle);
            holder.txtByline = (TextView)cell.findViewById(R.id.txtByline);
            cell.setTag(holder);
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

                imgLoader.displayImage(article.thumbnail, holder.imgThumbnail);
            }
        }
        return cell;
    }

    /**
     * Reloads each article's read flag from the articles table, true only when the column is 1.
     * Only the objects in memory change; rows show the new colors the next time getView binds
     * them.
     */
    public void updateReadStatus()
    {
        Article a;
        int cnt = data.size();
        for(int i=0; i<cnt; i++) {
            a = data.get(i);

            String sql = "SELECT read FROM articles WHERE _id=" + a.articleID;
            JSONArray arr = this.app.db.query(sql);
            if (arr != null && arr.length() > 0) {
                try {
                    a.read = arr.getJSONObject(0).getInt("read") == 1;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }
    }
}
