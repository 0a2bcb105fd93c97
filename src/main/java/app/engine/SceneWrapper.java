package app.engine;

/**
 * Abstract wrapper that delegates lifecycle methods to an inner scene.
 */
public abstract class SceneWrapper extends Scene {

    private Scene inner;

    /**
     *  An inner scene is set, sharing its node.
     * @param inner The inner scene
     */
    public SceneWrapper(Scene inner) {
        this.inner = inner;
        // Shares the inner scene's node, so the wrapper and the inner scene report the same
        // IndexCounter.
        this.setNode(inner.getNode());
    }

    /** @return The inner wrapped scene */
    public final Scene getInner() {
        return inner;
    }

    @Override
    public final void onEnter() {
        inner.onEnter();
    }

    @Override
    public final void onExit() {
        inner.onExit();
    }

    @Override
    public final boolean isDone() {
        return inner.isDone();
    }

    @Override
    public final void setGame(Sprite game) {
        // The wrapper stores the sprite too, so a view set later through super.setView receives
        // it.
        super.setGame(game);
        inner.setGame(game);
    }

    @Override
    public final void setView(View2 view) {
        super.setView(view);
        inner.setView(view);
    }
}
