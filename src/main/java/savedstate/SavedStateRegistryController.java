/*
 * Connects a SavedStateOwner to its SavedStateRegistry. performAttach must run while the owner's
 * lifecycle is still INITIALIZED; it adds a Recreator observer and passes the lifecycle to the
 * registry. performRestore attaches on demand and then restores, and performSave writes registry
 * state into a bundle. Instances come from create, which delegates to the single Companion
 * factory.
 */
package savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SavedStateRegistryController {
    /**
     * performAttach sets this, so performRestore attaches by itself at most once.
     */
    private boolean restarterAttached;

    private final SavedStateOwner owner;
    private final SavedStateRegistry savedStateRegistry;

    public static final class Factory {

        /**
         * The marker parameter only gives outside code a way to reach the private constructor;
         * Companion is built this way.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final SavedStateRegistryController create(SavedStateOwner owner) {
            Intrinsics.checkNotNullParameter(owner, "owner");
            return new SavedStateRegistryController(owner, null);
        }

        private Factory() {
        }
    }

    private SavedStateRegistryController(SavedStateOwner owner) {
        this.owner = owner;
        this.savedStateRegistry = new SavedStateRegistry();
    }

    public static final SavedStateRegistryController create(SavedStateOwner owner) {
        return Companion.create(owner);
    }

    public final SavedStateRegistry getSavedStateRegistry() {
        return this.savedStateRegistry;
    }

    public final void performAttach() {
        Lifecycle lifecycle = this.owner.getLifecycle();
        // An owner already CREATED fails here, so attaching after initialization always throws.
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        lifecycle.addObserver(new Recreator(this.owner));
        this.savedStateRegistry.performAttach$savedstate_release(lifecycle);
        this.restarterAttached = true;
    }

    public final void performRestore(Bundle savedState) {
        if (!this.restarterAttached) {
            performAttach();
        }
        Lifecycle lifecycle = this.owner.getLifecycle();
        // Restore is allowed only below STARTED. For an owner in RESUMED, the message reads
        // "performRestore cannot be called when owner is RESUMED".
        if (!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            this.savedStateRegistry.performRestore$savedstate_release(savedState);
            return;
        }
        throw new IllegalStateException("performRestore cannot be called when owner is " + lifecycle.getCurrentState());
    }

    public final void performSave(Bundle outBundle) {
        // A null bundle fails here with the parameter name, before the registry is touched.
        Intrinsics.checkNotNullParameter(outBundle, "outBundle");
        this.savedStateRegistry.performSave(outBundle);
    }

    public SavedStateRegistryController(SavedStateOwner savedStateOwner, DefaultConstructorMarker marker) {
        this(savedStateOwner);
    }

    public static final Factory Companion = new Factory(null);
}
