/*
 * Actor plays a one-shot sprite animation. create sets the layer and position on a fresh UnitState
 * and then calls pause. pause builds a TileLayer on sprite set 0 at tile 12 and sets the task
 * priority. Each resume call advances that path and kills the task once the path reports finished.
 * dispose drops the task, then resets and releases the state, so no other method may follow it.
 */
package game.stage;

import com.calvotor.mobile.framework.c.Graphics;
import app.task.ManagedTask;
import app.task.TaskCallback;
import game.combat.Unit;
import game.combat.UnitState;
import game.main.GameScene;
import app.sprite.TileLayer;

public final class Actor implements TaskCallback, Unit {
    private ManagedTask timer = new ManagedTask(this);
    private UnitState model = new UnitState();

    public static Actor create(int x, int y, int layer) {
        Actor actor = new Actor();
        actor.model.setLayer(layer);
        actor.model.getPosition().setX(x);
        actor.model.getPosition().setY(y);
        // pause must run after the layer and position are set, because it reads both to compute
        // the priority. For example, layer 1 at y 35 gives 1*10000 + 4000 + 35 = 14035.
        actor.pause();
        return actor;
    }

    @Override
    public final void render(Graphics graphics, int posX, int posY) {
        // The caller's origin is added to the stored position, so the same actor can be drawn
        // inside any scrolled view.
        this.model.getPath().renderAt(graphics, this.model.getPosition().getX() + posX, this.model.getPosition().getY() + posY);
    }

    @Override
    public final void dispose() {
        this.timer = null;
        this.model.reset();
        this.model = null;
    }

    @Override
    public final UnitState getState() {
        return this.model;
    }

    @Override
    public final void pause() {
        this.model.setPath(new TileLayer(GameScene.getInstance().getSpriteSet(0)));
        this.model.getPath().setTileIndex(12);
        // ordered by layer first, then by vertical position
        this.timer.setPriority(this.model.getLayer() * 10000 + 4000 + this.model.getPosition().getY());
    }

    @Override
    public final void resume() {
        this.model.getPath().advance();
        if (this.model.getPath().isFinished()) {
            this.timer.kill();
        }
    }
}
