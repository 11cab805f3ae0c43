/*
 * A lifecycle owner that also exposes the saved-state registry its controller manages.
 */
package savedstate;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

public interface SavedStateOwner extends LifecycleOwner, SavedStateRegistryOwner {
    SavedStateRegistry getSavedStateRegistry();
}
