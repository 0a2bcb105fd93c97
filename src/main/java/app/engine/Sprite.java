package app.engine;

import app.task.BoundedCounter;
import app.task.ManagedTask;
import app.task.TaskCallback;
import com.calvotor.mobile.framework.c.Graphics;
import game.combat.Bullet;
import game.combat.Mover;
import game.combat.Tower;
import game.combat.UnitState;

/**
 * Abstract base for renderable game objects in a scene.
 * Implements TaskCallback and game.combat.Unit to participate in the task scheduler and rendering pipeline.
 *
 * @see Scene
 * @see NodeList
 */
 public abstract class Sprite implements TaskCallback, game.combat.Unit {

    private Mover timer = new Mover(this);

    private Bullet effects = new Bullet(this);

    private Tower sound = new Tower(this);

    private UnitState input = new UnitState();

    private BoundedCounter triggers = new BoundedCounter();

    private BoundedCounter sensors = new BoundedCounter();

    private ManagedTask animator = new ManagedTask(this);

    private NodeList parentList;

    private int index;

    private Scene scene;

    /**
     * @return The Mover component instance.
     */
    public final Mover getTimerRef() {
        return timer;
    }

    /**
     * @return The Tower component instance.
     */
    public final Tower getSound() {
        return sound;
    }

    /**
     * @return The Bullet (effect) component instance.
     */
    public final Bullet getEffectsRef() {
        return effects;
    }

    /**
     * @return The animator task of this sprite.
     */
    public final ManagedTask getAnimator() {
        return animator;
    }

    /**
     * @return The index of the sprite.
     */
    public final int getIndex() {
        return index;
    }

    /**
     * @return The scene of the sprite.
     */
    public final Scene getScene() {
        return scene;
    }

    /**
     * Assigns the scene to the sprite and binds the sprite to the scene.
     * @param scene The parent scene.
     */
    public final void setScene(Scene scene) {
        this.scene = scene;
        // Scene.setView passes along whatever sprite it holds at that moment, so call this before
        // the scene's setView.
        scene.setGame(this);
    }

    /**
     * Assigns the index to the sprite.
     * @param index An identifying index.
     */
    public final void setIndex(int index) {
        this.index = index;
    }

    /**
     * Assigns a parent list to the Sprite and registers the sprite in it.
     * @param parentList The parent list of the sprite.
     */
    protected final void setParentList(NodeList parentList) {
        this.parentList = parentList;
        // addNode skips duplicates. A list set earlier keeps this sprite, because it is not
        // removed here.
        parentList.addNode(this);
    }

    /**
     * Activates the animator and resets the scene.
     */
    public final void activate() {
        animator.setActive(true);
        // Needs setScene first. The scene is null before that and after dispose.
        scene.reset();
    }

    /**
     * Removes the sprite from its parent list and releases all components.
     */
    @Override
    public final void dispose() {
        // Needs a parent list, so a sprite never obtained through NodeList.getNode throws here.
        // Removal runs before the fields are nulled.
        parentList.removeNode(this);

        parentList = null;
        scene = null;

        // timer, effects, input and sound are each released before being nulled. The animator is
        // dropped without any call on it.
        animator = null;
        timer.clearOwner();
        timer = null;
        effects.kill();
        effects = null;
        input.reset();
        input = null;
        sound.dispose();
        sound = null;
    }

    @Override
    public final void pause() {
        onTick();
    }

    @Override
    public final UnitState getState() {
        return input;
    }

    /**
     * Advances the path, updates the scene, sets the animator priority
     * from the layer and Y position, then calls onUpdate().
     */
    @Override
    public final void resume() {
        input.getPath().advance();
        // The scene updates after the path advances and before the priority is set.
        scene.update();
        // Same banding as Screen: layer 2, Y 80 gives 20000 + 2000 + 80 = 22080.
        animator.setPriority(
            input.getLayer() * 10000
            + 2000
            + input.getPosition().getY());
        onUpdate();
    }

    /**
     * Draws onPreDraw(), the path at the sprite's position offset by x and y, then onPostDraw().
     */
    @Override
    public final void render(Graphics g, int x, int y) {
        // onPreDraw and onPostDraw receive the raw offsets, not the sprite's position.
        onPreDraw(g, x, y);
        input.getPath().renderAt(g, input.getPosition().getX() + x, input.getPosition().getY() + y);

        onPostDraw(g, x, y);
    }

    /**
     * Called at the end of resume().
     */
    protected abstract void onUpdate();

    /**
     * Called when the sprite is paused.
     */
    protected abstract void onTick();

    /**
     * Draws after the path.
     *
     * @param g - renderer used to draw the sprite.
     * @param x - the x offset passed to render().
     * @param y - the y offset passed to render().
     */
    protected abstract void onPostDraw(Graphics g, int x, int y);

    /**
     * Draws before the path.
     *
     * @param g - renderer used to draw the sprite.
     * @param x - the x offset passed to render().
     * @param y - the y offset passed to render().
     */
    protected abstract void onPreDraw(Graphics g, int x, int y);

}
