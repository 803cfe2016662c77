/*
 * Shows one ready-made GridView per Page in a ViewPager: the pager asks for a count, adds a page's
 * grid when it comes into range, matches it back by identity and removes it when it leaves.
 */
package ace.jun.adapter;

import ace.jun.model.Page;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

public class TabPagerAdapter extends PagerAdapter {
    /**
     * Held as given, not copied; getCount reads its size on each call, so changes to the list must
     * be reported to the pager through notifyDataSetChanged.
     */
    private ArrayList<Page> pages;

    public TabPagerAdapter(ArrayList<Page> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * Adds the page's own grid and returns that grid as the page key. A grid that is still
     * attached to another parent cannot be added again.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView grid = pages.get(position).grid;
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        container.removeView((View) obj);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only when the view is the grid returned as the key.
        return view == object;
    }
}
