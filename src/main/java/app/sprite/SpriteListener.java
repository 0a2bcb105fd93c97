package app.sprite;

/**
 * Told about the marker layers (rectangles, crosses) a sprite skips when painting; SpriteData
 * only tests whether one is set.
 */
public interface SpriteListener {
}
