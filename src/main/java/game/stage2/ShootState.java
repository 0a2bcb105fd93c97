package game.stage2;

import app.engine.Cell;
import app.task.BoundedCounter;
import app.task.Vec2;
import com.calvotor.mobile.framework.c.Graphics;
import com.calvotor.mobile.framework.c.Platform;
import game.main.GameScene;
import game.stage.AudioManager2;
import game.stage.GameData;
import game.stage.Turret;
import app.sprite.TileLayer;

/**
 * Actor state: forward beam — grows from its position each tick until the
 * counter is full or the host is disposed.
 *
 * <p>Recalculates the beam length every tick: it is shortened in front of an
 * inactive Turret in the following cells, and its tip is drawn with one of two
 * end sprites depending on whether it has reached that limit.
 */
public final class ShootState extends Actor {
    private TileLayer nearSprite;
    private TileLayer farSprite;
    /**
     * Starts true, but computeLayout() in onEnter() overwrites it before the first draw.
     */
    private boolean useFar = true;
    private BoundedCounter counter = new BoundedCounter();
    /**
     * Clip box of the beam: left, top, width, height. The width, index 2, grows by 30 per tick.
     */
    private short[] bounds = new short[4];

    /**
     * Computes the beam extent from the path layout and neighboring cells,
     * grows the clip bounds and sets the attack area.
     */
    private void computeLayout() {
        short[] sections;
        short[] region;

        // The path's box at the current position, in the same left/top/width/height order as
        // bounds.
        sections = getState().getPath().tilesAlt(getState().getPosition().getX(), getState().getPosition().getY());
        // Vec2.ORIGIN is a shared scratch vector; it is overwritten again below, so the values
        // must be read right after each call.
        Vec2.ORIGIN.setX(0);
        Vec2.ORIGIN.setY(getState().getLayer());
        Vec2 cellPos = GameScene.getInstance().getMapGrid().getCellOrigin(Vec2.ORIGIN);

        int cellCount;
        // Without unlock 4 the scan covers 3 cells instead of 4.
        if (GameData.isUnlocked(4)) {
            cellCount = 4;
        } else {
            cellCount = 3;
        }
        // Without unlock 4 the beam's maximum width is also shortened by one cell, e.g. 40 with
        // cell size 40.
        if (sections != null && !GameData.isUnlocked(4)) {
            sections[2] -= GameScene.getInstance().getMapGrid().getSpacingX();
        }
        Vec2 turretPos = GameScene.getInstance().getMapGrid().screenToGrid(getState().getPosition());
        Vec2.ORIGIN.setY(turretPos.getY());
        boolean atmax = false;
        for (int i = 0; i < cellCount; i++) {
            // Scans the cells to the right of the actor's cell: offsets 1 through cellCount.
            Vec2.ORIGIN.setX(turretPos.getX() + i + 1);
            Cell n = GameScene.getInstance().getMapGrid().getCell(Vec2.ORIGIN);
            if (sections != null && n != null && n instanceof Turret && !((Turret) n).isActive()) {
                // The limit is shortened by the cells beyond the blocker. For example, with
                // cellCount 4 and a blocker at i = 1, it drops by 2 cells (80 at cell size 40).
                sections[2] -= (cellCount - 1 - i) * GameScene.getInstance().getMapGrid().getSpacingX();
                // The tip counts as reached when the current width is within 30 of the shortened
                // limit. With no blocking turret, atmax stays false.
                atmax = bounds[2] >= sections[2] - 30;
                break;
            }
        }
        useFar = atmax;
        if (sections != null) {
            bounds[0] = sections[0];
            bounds[1] = sections[1];
            bounds[3] = sections[3];
            // The width grows by 30 per tick, capped at the limit: 30, 60, 90, and so on. The cast
            // keeps it in the short array.
            bounds[2] = (short) Math.min(bounds[2] + 30, sections[2]);

            if (!useFar) {
                region = nearSprite.tilesAlt(0, 0);
            } else {
                region = farSprite.tilesAlt(0, 0);
            }
            // The attack area runs from the beam's left edge to its tip plus the tip sprite's
            // width. It is one row high, starting at the row cell's center Y.
            getView().attackArea(bounds[0], cellPos.getY(), bounds[0] + bounds[2] + region[2], cellPos.getY() + GameScene.getInstance().getMapGrid().getSpacingY());
        }
    }

    /**
     * Holds no resources to release.
     */
    @Override
    public final void release() {}

    /**
     * Sets the counter's maximum to 10, enables looping, allocates the near and
     * far sprite instances (cloned from the current path), and performs the
     * first layout calculation.
     */
    @Override
    public final void onEnter() {
        AudioManager2.playSound("16");
        counter.setMax(10);
        getState().getPath().setLoop(true);
        nearSprite = new TileLayer(getState().getPath().getMap());
        nearSprite.setTileIndex(getState().getPath().getTileIndex());
        // Phase 1 of the same map and tile index is the tip before the limit is reached.
        nearSprite.setPhase(1);
        nearSprite.setLoop(true);
        farSprite = new TileLayer(getState().getPath().getMap());
        farSprite.setTileIndex(getState().getPath().getTileIndex());
        // Phase 2 is the tip drawn once the shortened limit is reached.
        farSprite.setPhase(2);
        farSprite.setLoop(true);
        computeLayout();
    }

    /**
     * Renders the beam clipped to the bounds, then renders either the near or
     * far sprite instance at its tip.
     */
    @Override
    public final void draw(Graphics g, int x, int height) {
        // The clip is converted from map to screen coordinates, so only the grown part of the beam
        // is drawn.
        g.setClip(bounds[0] - GameScene.getInstance().getMapData().getX(),
                bounds[1] - GameScene.getInstance().getMapData().getY(),
                bounds[2],
                bounds[3]);
        getState().getPath().renderAt(g, getState().getPosition().getX() + x, getState().getPosition().getY() + height);
        // The clip is reset to the full screen so later drawing is not cut to the beam box.
        g.setClip(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
        if (useFar) {
            // The tip is drawn at the beam's current end: position plus grown width.
            farSprite.renderAt(g, getState().getPosition().getX() + x + bounds[2], getState().getPosition().getY() + height);
        } else {
            nearSprite.renderAt(g, getState().getPosition().getX() + x + bounds[2], getState().getPosition().getY() + height);
        }
    }

    /**
     * Re-runs layout, advances the matching sprite instance,
     * and increments the counter.
     */
    @Override
    public final void update() {
        // The beam ends as soon as its host is disposed, before any layout that would read the
        // host's cells.
        if (getHost().isDisposed()) {
            getTimer().kill();
        } else {
            computeLayout();
            if (useFar) {
                farSprite.advance();
            } else {
                nearSprite.advance();
            }
            // It gains one per update until it reports full against the maximum of 10 set in
            // onEnter(); then the beam ends.
            if (counter.isFull()) {
                getTimer().kill();
            } else {
                counter.add(1);
            }
        }
    }
}
