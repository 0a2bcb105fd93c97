package app.engine;

/**
 * Abstract base for view components bound to a sprite.
 *
 * @see Scene
 */
public abstract class View2 {

    private Sprite game;

    /**
     * Creates a drawable for the current state of the view.
     * @return A projectile (game.stage2.Actor)
     */
    public abstract game.stage2.Actor createDrawable();

    /** Assigns the sprite. Called by Scene when binding. */ 
    protected final void setGame(Sprite game) {
        // Scene.setView calls this with the scene's sprite at that moment. The value is null if
        // the scene had none.
        this.game = game;
    }

    /** @return The sprite currently bound to this view */ 
    protected final Sprite getGame() {
        return game;
    }
}
