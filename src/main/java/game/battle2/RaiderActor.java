package game.battle2;

import com.calvotor.mobile.framework.c.Graphics;

/**
 * Wolf id 7: drops from the top of the screen onto its lane through a CountdownScene, then walks
 * and fights as kind 0 through ActorView. Obstacle cells slow it like the other wolves.
 */
public final class RaiderActor extends BaseActor {

	public RaiderActor() {
		setScene(new CountdownScene(getBattleFlow()));
		getScene().setView(new ActorView());
		getTimerRef().setListener(new ActorListener(this));
	}

	@Override
	protected final void onUpdate() {
	}

	@Override
	protected final void onPreDraw(Graphics graphics, int x, int y) {
	}
}
