package app.engine;

/** Something that can be updated. */
public interface Updatable {
    /**
     * Screen.resume calls StateMachine.update, and Sprite.resume calls Scene.update, through this.
     */
    void update();
}
