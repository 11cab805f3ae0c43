/*
 * Stores a saved-state owner as a view tag under the shared key, so it can be fetched with getTag
 * and the same key.
 */
package savedstate;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewTreeSavedStateOwner {
    public static final void setOwner(View view, SavedStateOwner savedStateOwner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(ViewTagIds.viewTreeOwnerTagId, savedStateOwner);
    }
}
