package savedstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.savedstate.SavedStateRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {
    static class Owner implements SavedStateOwner {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
        final SavedStateRegistryController controller = SavedStateRegistryController.create(this);

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }

        @Override
        public SavedStateRegistry getSavedStateRegistry() {
            return controller.getSavedStateRegistry();
        }
    }

    @Test
    public void attachesOnlyWhileInitialized() {
        Owner owner = new Owner();
        owner.controller.performAttach();
        Owner late = new Owner();
        late.lifecycle.setCurrentState(Lifecycle.State.CREATED);
        assertThrows(IllegalStateException.class, late.controller::performAttach);
    }

    @Test
    public void savesAndRestoresBelowStarted() {
        Owner first = new Owner();
        first.controller.performRestore(null);
        Bundle state = new Bundle();
        state.putString("v", "kept");
        first.getSavedStateRegistry().registerSavedStateProvider("k", () -> state);
        Bundle out = new Bundle();
        first.controller.performSave(out);

        Owner second = new Owner();
        second.controller.performRestore(out);
        second.lifecycle.setCurrentState(Lifecycle.State.CREATED);
        assertEquals("kept", second.getSavedStateRegistry().consumeRestoredStateForKey("k").getString("v"));

        Owner resumed = new Owner();
        resumed.controller.performRestore(null);
        resumed.lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> resumed.controller.performRestore(out));
        assertEquals("performRestore cannot be called when owner is RESUMED", e.getMessage());
    }

    @Test
    public void setOwnerTagsTheView() {
        View view = new View(RuntimeEnvironment.getApplication());
        Owner owner = new Owner();
        ViewTreeSavedStateOwner.setOwner(view, owner);
        assertSame(owner, view.getTag(ViewTagIds.viewTreeOwnerTagId));
    }
}
