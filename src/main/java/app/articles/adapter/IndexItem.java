package app.articles.adapter;

/**
 * One row of a ChapterAdapter: a section header (type 1) or an item of that section.
 */
public class IndexItem {
    public int type;
    public int row;
    public int id;
    public int parentId;
    public String name;
    public String title;
    public String hashKey;
    public int color;
}
