package cn.telvebex.gamebilling.view;

/**
 * Scale of the billing screens' art against the screen; {@link Image} scales each bitmap by it.
 */
public class OpeningAnimation {

    public static float sRatio = 1.0f;

}
