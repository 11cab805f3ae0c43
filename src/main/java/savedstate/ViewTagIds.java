/*
 * Holds the view-tag key used to attach a saved-state owner to a view.
 */
package savedstate;

public abstract class ViewTagIds {
    public static final int viewTreeOwnerTagId = 2131362441;
}
