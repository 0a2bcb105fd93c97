/*
 * Resource keeps two static maps, filled once in a static initializer from each mapped type's
 * getResourceClass. One goes from element name to descriptor, the other from Java class to
 * descriptor. Parsing looks types up by name, while generate and shallowCopy look them up by the
 * object's class. generate walks a descriptor's attributes: primitive values become child
 * elements, a nested resource goes under the attribute key, and a list becomes a wrapper holding
 * each item under its own registered name. The maps are filled as soon as Resource is first used,
 * since that runs the initializer.
 */
package cn.telvebex.gamecommunity.resource;

import android.util.Xml;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.attribute.Attribute;
import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.attribute.PrimitiveAttribute;
import cn.telvebex.gamecommunity.exception.ServerException;
import cn.telvebex.gamecommunity.response.AchievementLeaderboardResponse;
import cn.telvebex.gamecommunity.response.AchievementListResponse;
import cn.telvebex.gamecommunity.response.AchievementPlayerResponse;
import cn.telvebex.gamecommunity.response.AchievementResponse;
import cn.telvebex.gamecommunity.response.AdvertisementResponse;
import cn.telvebex.gamecommunity.response.ApplyListResponse;
import cn.telvebex.gamecommunity.response.CategoryResponse;
import cn.telvebex.gamecommunity.response.ChallengeEndResponse;
import cn.telvebex.gamecommunity.response.ChallengeHistoryResponse;
import cn.telvebex.gamecommunity.response.ChallengeListResponse;
import cn.telvebex.gamecommunity.response.ChallengeResponse;
import cn.telvebex.gamecommunity.response.ChallengeScoreUploadResponse;
import cn.telvebex.gamecommunity.response.ChallengeSituationResponse;
import cn.telvebex.gamecommunity.response.ChallengeUserResponse;
import cn.telvebex.gamecommunity.response.ContentNestedResponse;
import cn.telvebex.gamecommunity.response.GameLevelResponse;
import cn.telvebex.gamecommunity.response.GameOfFriendSharedResponse;
import cn.telvebex.gamecommunity.response.GameOfMyResponse;
import cn.telvebex.gamecommunity.response.GameResponse;
import cn.telvebex.gamecommunity.response.GameScoreLeaderbaordsResponse;
import cn.telvebex.gamecommunity.response.GameStoreResponse;
import cn.telvebex.gamecommunity.response.GameTopicalListResponse;
import cn.telvebex.gamecommunity.response.GameTopicalResponse;
import cn.telvebex.gamecommunity.response.GameUserResponse;
import cn.telvebex.gamecommunity.response.LeaderboardCategoryResponse;
import cn.telvebex.gamecommunity.response.LeaderboardResponse;
import cn.telvebex.gamecommunity.response.ListResponse;
import cn.telvebex.gamecommunity.response.LoginResponse;
import cn.telvebex.gamecommunity.response.MasterCategoryResponse;
import cn.telvebex.gamecommunity.response.MasterListResponse;
import cn.telvebex.gamecommunity.response.MedalPlayerResponse;
import cn.telvebex.gamecommunity.response.MessageListResponse;
import cn.telvebex.gamecommunity.response.ModuleListResponse;
import cn.telvebex.gamecommunity.response.ModuleResponse;
import cn.telvebex.gamecommunity.response.MovementListResponse;
import cn.telvebex.gamecommunity.response.ReplyTopicalListResponse;
import cn.telvebex.gamecommunity.response.ReplyTopicalResponse;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.response.UserCfgResponse;
import cn.telvebex.gamecommunity.response.UserListResponse;
import cn.telvebex.gamecommunity.response.UserResponse;
import cn.telvebex.gamecommunity.response.UserTokenResponse;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Base of every object mapped from and to the server's XML. It keeps the registry that turns an
 * element name or a class into its ResourceClass.
 */
public abstract class Resource {

    /**
     * Raw map from element name to ResourceClass. If a name is registered twice, the later
     * descriptor replaces the earlier one.
     */
    private static final HashMap sNameToClass = new HashMap();

    /**
     * Raw map from Java class to ResourceClass; it also holds descriptors that have no element
     * name.
     */
    private static final HashMap sClassToClass = new HashMap();

    /**
     * Row id in the local database.
     */
    private long mId;

    static {
        // Parents first: each descriptor copies the attributes of its ancestors' descriptors.
        register(getResourceClass());
        register(Response.getResourceClass());
        register(ListResponse.getResourceClass());
        register(ServerException.getResourceClass());
        register(User.getResourceClass());
        register(CurrentUser.getResourceClass());
        // Game's descriptor takes its element name, "game", as an argument rather than fixing it
        // inside.
        register(Game.getResourceClass("game"));
        register(Achievement.getResourceClass());
        register(Advertisement.getResourceClass());
        register(Category.getResourceClass());
        register(Challenge.getResourceClass());
        register(Config.getResourceClass());
        register(GameLevel.getResourceClass());
        register(GameUser.getResourceClass());
        register(LeaderboardCategory.getResourceClass());
        register(MasterCategory.getResourceClass());
        register(Message.getResourceClass());
        register(Module.getResourceClass());
        register(Movement.getResourceClass());
        register(ReplyTopical.getResourceClass());
        register(Score.getResourceClass());
        register(Topical.getResourceClass());
        register(UserGame.getResourceClass());
        register(UserToken.getResourceClass());
        register(AchievementLeaderboardResponse.getResourceClass());
        register(AchievementListResponse.getResourceClass());
        register(AchievementPlayerResponse.getResourceClass());
        register(AchievementResponse.getResourceClass());
        register(AdvertisementResponse.getResourceClass());
        register(ApplyListResponse.getResourceClass());
        register(CategoryResponse.getResourceClass());
        register(ChallengeEndResponse.getResourceClass());
        register(ChallengeHistoryResponse.getResourceClass());
        register(ChallengeListResponse.getResourceClass());
        register(ChallengeResponse.getResourceClass());
        register(ChallengeScoreUploadResponse.getResourceClass());
        register(ChallengeSituationResponse.getResourceClass());
        register(ChallengeUserResponse.getResourceClass());
        register(ContentNestedResponse.getResourceClass());
        register(GameLevelResponse.getResourceClass());
        register(GameOfFriendSharedResponse.getResourceClass());
        register(GameOfMyResponse.getResourceClass());
        register(GameResponse.getResourceClass());
        register(GameScoreLeaderbaordsResponse.getResourceClass());
        register(GameStoreResponse.getResourceClass());
        register(GameTopicalListResponse.getResourceClass());
        register(GameTopicalResponse.getResourceClass());
        register(GameUserResponse.getResourceClass());
        register(LeaderboardCategoryResponse.getResourceClass());
        register(LeaderboardResponse.getResourceClass());
        register(LoginResponse.getResourceClass());
        register(MasterCategoryResponse.getResourceClass());
        register(MasterListResponse.getResourceClass());
        register(MedalPlayerResponse.getResourceClass());
        register(MessageListResponse.getResourceClass());
        register(ModuleListResponse.getResourceClass());
        register(ModuleResponse.getResourceClass());
        register(MovementListResponse.getResourceClass());
        register(ReplyTopicalListResponse.getResourceClass());
        register(ReplyTopicalResponse.getResourceClass());
        register(UserCfgResponse.getResourceClass());
        register(UserListResponse.getResourceClass());
        register(UserResponse.getResourceClass());
        register(UserTokenResponse.getResourceClass());
    }

    /**
     * The class key is always stored, but the name key only when the descriptor has a name. So the
     * base descriptor can be found by class but never by element name.
     */
    private static void register(ResourceClass klass) {
        sClassToClass.put(klass.mObjectClass, klass);
        if (klass.getResourceName() != null) {
            sNameToClass.put(klass.getResourceName(), klass);
        }
    }

    /**
     * The base descriptor: no name, no attributes, and a factory that builds nothing.
     */
    public static ResourceClass getResourceClass() {
        // Its null name keeps it out of sNameToClass, and its factory returns null, so the
        // registry can never build a bare Resource.
        return new ResourceClass(Resource.class, null) {
            @Override
            public Resource factory() {
                return null;
            }
        };
    }

    /**
     * Returns null for an element name that was never registered.
     */
    public static ResourceClass getKlass(String name) {
        return (ResourceClass) sNameToClass.get(name);
    }

    /**
     * Needs an exact class match: an unregistered subclass gives null, since superclasses are not
     * searched.
     */
    public static ResourceClass getKlass(Class klass) {
        return (ResourceClass) sClassToClass.get(klass);
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    /**
     * Writes this resource as XML under its registered name, in the form XmlResourceParser reads.
     */
    public String generate() {
        // The root tag is the registered name of the runtime class, so that class must be in the
        // registry.
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(writer);
            // Writes an XML declaration with UTF-8 encoding and standalone set to true.
            serializer.startDocument("UTF-8", true);
            ResourceClass klass = getKlass(getClass());
            generate(serializer, klass.getResourceName());
            serializer.endDocument();
        } catch (IOException e) {
            // A serializer IOException gives null, never partial text.
            return null;
        }
        return writer.toString();
    }

    /**
     * Called recursively. The tag is chosen by the caller: the registered name at the root, or the
     * attribute key for a nested resource.
     */
    private void generate(XmlSerializer serializer, String tag) throws IOException {
        serializer.startTag("", tag);
        HashMap attributes = getKlass(getClass()).getAttributes();
        // Iteration follows the HashMap, so child elements come out in no fixed order.
        for (Iterator it = attributes.keySet().iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            Attribute attr = (Attribute) attributes.get(key);
            if (attr instanceof PrimitiveAttribute) {
                // A primitive becomes <key>text</key>; the attribute writes its own text between
                // the tags.
                serializer.startTag("", key);
                ((PrimitiveAttribute) attr).generate(this, serializer);
                serializer.endTag("", key);
            } else if (attr instanceof NestedAttribute) {
                Resource nested = ((NestedAttribute) attr).get(this);
                // A null nested resource, like a null list below, is left out entirely rather than
                // written as an empty element.
                if (nested != null) {
                    nested.generate(serializer, key);
                }
            } else if (attr instanceof ArrayAttribute) {
                List list = ((ArrayAttribute) attr).get(this);
                if (list != null) {
                    serializer.startTag("", key);
                    for (int i = 0; i < list.size(); i++) {
                        Resource item = (Resource) list.get(i);
                        // Items are named by their own registered type, not by the key. A key
                        // "scores" holding two Score objects gives a <scores> element wrapping two
                        // elements under Score's registered name.
                        item.generate(serializer, getKlass(item.getClass()).getResourceName());
                    }
                    serializer.endTag("", key);
                }
            }
        }
        serializer.endTag("", tag);
    }

    /**
     * Copies every attribute of other's type from other into this one; nested resources and lists
     * are shared, not cloned.
     */
    public void shallowCopy(Resource other) {
        // The attribute table comes from other's class, and its accessors cast their target to
        // that type, as ServerException's do. So this must be of other's type or a subtype of it.
        HashMap attributes = getKlass(other.getClass()).getAttributes();
        for (Iterator it = attributes.values().iterator(); it.hasNext(); ) {
            Attribute attr = (Attribute) it.next();
            if (attr instanceof PrimitiveAttribute) {
                ((PrimitiveAttribute) attr).copy(this, other);
            } else if (attr instanceof NestedAttribute) {
                NestedAttribute nested = (NestedAttribute) attr;
                // The reference is copied, so afterwards both objects share the same nested
                // instance; lists below are shared the same way.
                nested.set(this, nested.get(other));
            } else if (attr instanceof ArrayAttribute) {
                ArrayAttribute array = (ArrayAttribute) attr;
                array.set(this, array.get(other));
            }
        }
    }

    /**
     * Like shallowCopy, for other being of an ancestor type of this one (a User into a
     * CurrentUser): only the ancestor's attributes are copied.
     */
    public void shallowCopyAncestorType(Resource other) {
        // Passes when other's class equals this class or is one of its superclasses. A User copied
        // into a CurrentUser passes; the reverse throws.
        if (!other.getClass().isAssignableFrom(getClass())) {
            throw new IllegalArgumentException(other.getClass() + " is not an ancestor of " + getClass());
        }
        // With the types checked, the attribute table of other's class covers only fields this
        // object also has.
        shallowCopy(other);
    }

}
