package app.engine;

import java.util.Vector;

/**
 * Manages a collection of open Screens. Acts as a factory
 * for creating new screens with automatic manager propagation.
 *
 * Typical lifecycle:
 * 1. Create ScreenManager
 * 2. Call openScreen(type) to create and register screens
 * 3. Screens remove themselves via removeScreen() on dispose()
 *
 * @see Screen
 */
public abstract class ScreenManager {

    /**
     * Raw Vector of Screen in insertion order; getScreen indices shift after a removal.
     */
    private Vector screens = new Vector();

    /** @return The number of currently managed screens */
    public final int getCount() {
        return screens.size();
    }

    /** @return The screen at the given index, or null if out of range */
    public final Screen getScreen(int i) {
        if (i < 0 || i >= screens.size()) {
            return null;
        }
        return (Screen)screens.elementAt(i);
    }

    /** Factory method that creates a screen of the given type. */
    protected abstract Screen createScreen(int type);

    /**
     * Creates a new screen of the given type and registers it with this manager.
     * @param type Screen identifier passed to the subclass factory
     * @return The newly created screen
     */
    public final Screen openScreen(int type) {
        Screen s = createScreen(type);
        // setManager calls back into addScreen, so the screen is listed before it is returned. A
        // null from createScreen throws here.
        s.setManager(this);
        return s;
    }

    /**
     * Adds a screen to the collection if not already present.
     * @param scr The screen to add
     */
    protected final void addScreen(Screen scr) {
        // Skipping duplicates means a repeated setManager call does not list a screen twice.
        if (screens.contains(scr)) {
            return;
        }
        screens.addElement(scr);
    }

    /**
     * Removes a screen from the collection.
     * Called by Screen.dispose() during teardown.
     * @param scr The screen to remove
     */
    protected final void removeScreen(Screen scr) {
        // Has no effect if the screen is absent.
        screens.removeElement(scr);
    }
}
