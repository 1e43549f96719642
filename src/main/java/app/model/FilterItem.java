/*
 * One named row of an effect panel, with a selected flag that starts false and is its only mutable
 * part.
 */
package app.model;

public class FilterItem
{
    private final String name;
    private boolean selected;

    public FilterItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
