/*
 * Describes a paged list of leaderboard categories so that generic code can fill it field by
 * field. getResourceClass builds a new ResourceClass named "gameLeaderboardListResponse", whose
 * factory returns a fresh empty instance. It registers one accessor under "leaderboardList" that
 * reads and writes mLeaderboardCategories, paired with the LeaderboardCategory class. Paging
 * fields come from ListResponse.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.LeaderboardCategory;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class LeaderboardCategoryResponse extends ListResponse {

    List mLeaderboardCategories;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(LeaderboardCategoryResponse.class, "gameLeaderboardListResponse") {
            public Resource factory() {
                return new LeaderboardCategoryResponse();
            }
        };
        // The accessor casts its Resource argument to LeaderboardCategoryResponse, so it only
        // works on instances of this class. set stores the given list itself, not a copy.
        rc.getAttributes().put("leaderboardList", new ArrayAttribute(LeaderboardCategory.class) {
            public List get(Resource resource) {
                return ((LeaderboardCategoryResponse) resource).mLeaderboardCategories;
            }

            public void set(Resource resource, List list) {
                ((LeaderboardCategoryResponse) resource).mLeaderboardCategories = list;
            }
        });
        return rc;
    }

    public List getLeaderboardCategories() {
        return mLeaderboardCategories;
    }

    public void setLeaderboardCategories(List leaderboardCategories) {
        mLeaderboardCategories = leaderboardCategories;
    }

}
