/*
 * Base class for grid menu entries: subclasses supply the name and a picture, and a blank flag
 * marks placeholder cells. The picture comes from a method given a Context, not from a stored
 * Drawable, so this class keeps no Drawable in its serialized form.
 */
package wa.android.libs.dragablegrid;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * An entry of a menu grid: a name and a picture, or a blank cell that only fills a place.
 * Serializable, since the function lists are kept in private files.
 */
public abstract class MenuItemVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean isBlank;

    public boolean isBlank() {
        return isBlank;
    }

    public void setBlank(boolean isBlank) {
        this.isBlank = isBlank;
    }

    public abstract String getName();

    /** The picture the grid shows for this entry. */
    public abstract Drawable getPic(Context context);
}
