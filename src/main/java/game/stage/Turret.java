/*
 * Turret is a board cell with two modes, drawn with tile 11 and a phase equal to its mode. It
 * accepts only units whose attack value is 4. advance switches mode 0 to 1, and any further
 * advance replaces this cell on its board with an EmptyPageRule and kills the task. The
 * constructor calls pause so the sprite exists before the first render.
 */
package game.stage;

import com.calvotor.mobile.framework.c.Graphics;
import app.engine.Cell;
import app.engine.Unit;
import app.task.ManagedTask;
import app.task.TaskCallback;
import app.task.Vec2;
import game.main.GameScene;
import app.sprite.TileLayer;

public final class Turret extends Cell implements TaskCallback {
    private TileLayer sprite;
    private ManagedTask timer = new ManagedTask(this);
    private int mode;

    public Turret(int initialMode) {
        this.mode = initialMode;
        this.pause();
    }

    @Override
    public final void render(Graphics graphics, int x, int y) {
        Vec2 pos = this.getScreenPosition();
        // The phase is set on every draw, so a mode change from advance shows on the next frame.
        this.sprite.setPhase(this.mode);
        TileLayer tileLayer = this.sprite;
        int offsetX = this.sprite.getOffsetX();
        int offsetY = this.sprite.getOffsetY();
        // The screen position, the sprite's offset and the caller's origin are summed to place the
        // tile.
        tileLayer.renderAt(graphics, pos.getX() + offsetX + x, pos.getY() + offsetY + y);
    }

    @Override
    public final boolean canPlace(Unit actor) {
        return actor.getAttack() == 4;
    }

    @Override
    public final void dispose() {
    }

    public final void advance() {
        // Any mode other than 0 counts as the second step, so a turret built with mode 1 is
        // removed on its first advance.
        if (this.mode == 0) {
            this.mode = 1;
        } else {
            this.getBoard().placeCell(this.getPosition(), new EmptyPageRule());
            this.timer.kill();
        }
    }

    @Override
    public final void pause() {
        this.sprite = new TileLayer(GameScene.getInstance().getSpriteSet(0));
        this.sprite.setTileIndex(11);
        // The offset is half the grid's horizontal spacing and one full vertical spacing.
        this.sprite.setOffset(GameScene.getInstance().getMapGrid().getSpacingX() >> 1, GameScene.getInstance().getMapGrid().getSpacingY());
    }

    public final boolean isActive() {
        return this.mode == 1;
    }

    @Override
    public final void resume() {
    }
}
