/*
 * A mutable bean with a tag's id, title, checked flag and add-a-tag flag. TagListView reads the
 * title and checked flag to build a view, and reads the checked flag again after each click.
 */
package com.mt.wbl.android.widget.Tag;

/**
 * One item of a {@link TagListView}: an id, a title and a checked flag. The "title" flag marks
 * the special "add a tag" item rather than a normal tag.
 */
public class Tag {

    private int id;
    private String title;
    private boolean checked;
    private boolean isTitle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** @return true when this item is the "add a tag" entry, not a real tag */
    public boolean isTitle() {
        return isTitle;
    }

    public void setIsTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }
}
