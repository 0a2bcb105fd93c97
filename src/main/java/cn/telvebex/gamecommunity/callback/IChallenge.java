package cn.telvebex.gamecommunity.callback;

/**
 * Told by the community screens when the player accepts a challenge, so the game can start it.
 */
public interface IChallenge {

    void challenge();

}
