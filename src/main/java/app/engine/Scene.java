package app.engine;

import app.task.IndexCounter;

/**
 * Abstract base for scenes bound to a sprite and a view.
 *
 * @see SceneWrapper
 * @see IndexCounter
 * */
public abstract class Scene implements Updatable {

    private Sprite game;

    private View2 view;

    private IndexCounter node;

    /**
     * Assigns a node to the scene.
     * @param node A node.
     */
    protected final void setNode(IndexCounter node) {
        // Null until a subclass sets it; SceneWrapper uses this to share its inner scene's node.
        this.node = node;
    }

    /**
     * Assigns the sprite bound to the scene.
     * @param game The bound sprite.
     */
    public void setGame(Sprite game) {
        this.game = game;
    }

    /**
     * Assigns the view and passes the bound sprite to it.
     * @param view The view.
     */
    public void setView(View2 view) {
        this.view = view;
        // Passes the sprite stored at this moment, so call setGame first or the view gets null. A
        // later setGame does not update the view.
        view.setGame(game);
    }

    /**
     * @return The node attached to this scene.
     */
    public final IndexCounter getNode(){
        return node;
    }

    protected final View2 getView() {
        return view;
    }

    protected final Sprite getGame() {
        return game;
    }

    public abstract void reset();

    public abstract void onEnter();

    public abstract void onExit();

    public abstract boolean isDone();
}
