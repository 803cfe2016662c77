package ace.jun.model;

import ace.jun.adapter.ServiceAdapter;
import ace.jun.adapter.ServiceItem;

import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Holder for one pager page. TabPagerAdapter adds grid to the pager as is, so grid must be set before
 * the page is shown.
 */
public class Page {
    public ServiceAdapter serviceAdapter;
    public GridView grid;
    public ArrayList<ShortcutItem> apps;
    public boolean pinned;
    public View pageView;
    public int columns, row, column, index;
    public ArrayList<ServiceItem> services;
    public String title;
    public String name;
    public int id, order, color;
    public String icon;
    public boolean viewed;
}
