/*
 * Holds one leaderboard page: the current user's own best Score plus a list of high scores, with
 * paging inherited from ListResponse. getResourceClass returns a new ResourceClass named
 * "leaderboardResponse" whose factory makes an empty instance. It registers two accessors,
 * "currentUserHighScore" as a single nested Score and "highScores" as an array paired with Score.
 * Each accessor reads and writes its field directly.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.Score;

import java.util.List;

public class LeaderboardResponse extends ListResponse {

    Score currentUserHighScore;
    List highScores;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(LeaderboardResponse.class, "leaderboardResponse") {
            public Resource factory() {
                return new LeaderboardResponse();
            }
        };
        rc.getAttributes().put("currentUserHighScore", new NestedAttribute(Score.class) {
            public Resource get(Resource resource) {
                return ((LeaderboardResponse) resource).currentUserHighScore;
            }

            // The value is cast to Score, so a nested resource of any other class makes set throw
            // ClassCastException.
            public void set(Resource resource, Resource value) {
                ((LeaderboardResponse) resource).currentUserHighScore = (Score) value;
            }
        });
        rc.getAttributes().put("highScores", new ArrayAttribute(Score.class) {
            public List get(Resource resource) {
                return ((LeaderboardResponse) resource).highScores;
            }

            // Assigns the list reference as given, so later changes to that list show through
            // getHighScores.
            public void set(Resource resource, List list) {
                ((LeaderboardResponse) resource).highScores = list;
            }
        });
        return rc;
    }

    public Score getCurrentUserHighScore() {
        return currentUserHighScore;
    }

    public List getHighScores() {
        return highScores;
    }

    public void setCurrentUserHighScore(Score currentUserHighScore) {
        this.currentUserHighScore = currentUserHighScore;
    }

    public void setHighScores(List highScores) {
        this.highScores = highScores;
    }

}
