/*
 * Runs a bottom menu of three tappable entries, indexed 0 (interaction), 1 (user home) and 2
 * (stroll), that marks one entry as selected and shows either its focused or normal icon. Icon
 * bytes come from the shared CommunityActivity.sCategory map, keyed by name with "_FOCUS" appended
 * for the focused variant. When bytes are missing, fetchIcon requests them on a background thread
 * and mHandlerRefreshIcon applies each result only if it still fits the current selection.
 * initView is expected to run first, since it binds the child views and fills the views list;
 * touch-up events also read the flip layout and post to the handler set through the setters.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class FuncMenuView extends LinearLayout {
    
    private FlipLayout mFlipLayout;
    
    /**
     * Appended to a base key, not put in front of it, to form the focused-icon key, e.g. "STROLL"
     * becomes "STROLL_FOCUS".
     */
    private static final String PREFIX = "_FOCUS";
    
    LinearLayout mLnlInteraction;
    LinearLayout mLnlUser;
    LinearLayout mLnlGame;
    
    ImageView mImgInteraction;
    ImageView mImgUser;
    ImageView mImgGame;
    
    Handler handler;
    
    /**
     * -1 means nothing selected yet; only changeBackground updates it, and the refresh handler
     * uses it to decide whether a focused or a normal icon is current.
     */
    private int mSelectedIndex = -1;
    
    /**
     * Holds the three entry containers in index order 0, 1, 2, the same indices used by
     * changeBackground and by the arg1 of the posted touch messages.
     */
    private List views = new ArrayList();
    
    public FuncMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }
    
    public FuncMenuView(Context context) {
        super(context);
    }
    
    public FlipLayout getFlipLayout() {
        return mFlipLayout;
    }
    
    public void setFlipLayout(FlipLayout layout) {
        this.mFlipLayout = layout;
    }
    
    /**
     * Overrides View.getHandler, so callers get the injected handler rather than the view's own,
     * and null before setHandler.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }
    
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    
    /**
     * Decodes the bitmap right away when the chosen variant has bytes; otherwise the image stays
     * as it is and fetchIcon is given the base key, which requests both variants. Example:
     * ("USERHOME", img, true) looks up "USERHOME_FOCUS".
     */
    final void getImgIcon(String key, ImageView img, boolean isFocus) {
        if (isFocus) {
            Category categoryFocus = CommunityActivity.sCategory.get(key + PREFIX);
            if (categoryFocus != null && categoryFocus.getBlob() != null) {
                img.setImageBitmap(Util.getBitmapFromBytes(categoryFocus.getBlob()));
            } else {
                fetchIcon(key);
            }
        } else {
            Category category = CommunityActivity.sCategory.get(key);
            if (category != null && category.getBlob() != null) {
                img.setImageBitmap(Util.getBitmapFromBytes(category.getBlob()));
            } else {
                fetchIcon(key);
            }
        }
    }
    
    public void changeBackground(int index) {
        // An out-of-range index leaves the backgrounds and mSelectedIndex unchanged; the switch
        // below then matches no case, so no icons change either.
        if (index >= 0 && index < views.size()) {
            mSelectedIndex = index;
            for (int i = 0; i < views.size(); i++) {
                if (index == i) {
                    ((View)views.get(i)).setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bottom_icon_selected"));
                } else {
                    ((View)views.get(i)).setBackgroundDrawable(null);
                }
            }
        }
        // Exactly one entry gets its focused icon and the other two their normal icon.
        switch (index) {
        case 0:
            getImgIcon("INTERACTION", mImgInteraction, true);
            getImgIcon("USERHOME", mImgUser, false);
            getImgIcon("STROLL", mImgGame, false);
            break;
        case 1:
            getImgIcon("INTERACTION", mImgInteraction, false);
            getImgIcon("USERHOME", mImgUser, true);
            getImgIcon("STROLL", mImgGame, false);
            break;
        case 2:
            getImgIcon("INTERACTION", mImgInteraction, false);
            getImgIcon("USERHOME", mImgUser, false);
            getImgIcon("STROLL", mImgGame, true);
            break;
        }
        
    }
    
    // Loads the normal and focused icons that have no image data yet, off the UI thread.
    public void fetchIcon(final String type) {
        // Only entries present in the map but still lacking bytes are requested, and
        // mHandlerRefreshIcon is passed so the results come back through it.
        new Thread() {
            @Override
            public void run() {
                Category category = CommunityActivity.sCategory.get(type);
                if (category != null && category.getBlob() == null) {
                    Category.getCategoryIcon(getContext(), mHandlerRefreshIcon, category);
                }
                
                Category categoryFocus = CommunityActivity.sCategory.get(type + PREFIX);
                if (categoryFocus != null && categoryFocus.getBlob() == null) {
                    Category.getCategoryIcon(getContext(), mHandlerRefreshIcon, categoryFocus);
                }
            }
        }.start();
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view, so the
     * icon updates below run there, not on the fetch thread.
     */
    Handler mHandlerRefreshIcon = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj == null || !(msg.obj instanceof Category)) {
                return;
            }
            Category category = (Category) msg.obj;
            String key = category.getKey();
            // Example: key "STROLL_FOCUS" gives isFocus true and key "STROLL" after the suffix is
            // stripped.
            boolean isFocus = key != null && key.endsWith(PREFIX);
            if (isFocus) {
                key = key.substring(0, key.length() - PREFIX.length());
            }
            int index = "INTERACTION".equals(key) ? 0 : "USERHOME".equals(key) ? 1 : "STROLL".equals(key) ? 2 : -1;
            // Drops unknown keys and any variant that no longer fits: a focused icon applies only
            // to the selected index, a normal one only to the others. Example: with mSelectedIndex
            // 1, a normal "USERHOME" icon gives isFocus false but index == mSelectedIndex true, so
            // it is ignored.
            if (index < 0 || isFocus != (index == mSelectedIndex)) {
                return;
            }
            if ("INTERACTION".equals(key)) {
                mImgInteraction.setImageBitmap(Util.getBitmapFromBytes(category.getBlob()));
            } else if ("USERHOME".equals(key)) {
                mImgUser.setImageBitmap(Util.getBitmapFromBytes(category.getBlob()));
            } else if ("STROLL".equals(key)) {
                mImgGame.setImageBitmap(Util.getBitmapFromBytes(category.getBlob()));
            }
            
            return;
        }
    };
    
    /**
     * The game icon's measured size stands for every entry; it is 0 before layout.
     */
    public int getChildHeight() {
        return mImgGame.getHeight();
    }
    
    public int getChildWidth() {
        return mImgGame.getWidth();
    }
    
    public void initView() {
        // Cleared first so that calling initView again does not append the three containers a
        // second time.
        views.clear();
        mLnlInteraction = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlInteraction"));
        mLnlUser = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlUser"));
        mLnlGame = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlGame"));
        
        mImgInteraction = (ImageView) findViewById(ResourcesUtil.getId("gcIvInteraction"));
        mImgUser = (ImageView) findViewById(ResourcesUtil.getId("gcIvUser"));
        mImgGame = (ImageView) findViewById(ResourcesUtil.getId("gcIvGame"));
        
        views.add(mLnlInteraction);
        views.add(mLnlUser);
        views.add(mLnlGame);
        
        // ACTION_DOWN shows the pressed drawable. ACTION_UP chooses focused or normal by the flip
        // layout's current screen at that moment, not by mSelectedIndex, then posts what 0 with
        // arg1 0 for this entry. Returning true consumes every event so that ACTION_UP reaches
        // this listener.
        mLnlInteraction.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLnlInteraction.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bottom_icon_hl"));
                    break;
                case MotionEvent.ACTION_UP:
                    if (getFlipLayout().getCurScreen() == 0) {
                        getImgIcon("INTERACTION", mImgInteraction, true);
                        mLnlInteraction.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bottom_icon_selected"));
                    } else {
                        getImgIcon("INTERACTION", mImgInteraction, false);
                        mLnlInteraction.setBackgroundDrawable(null);
                    }
                    handler.sendMessage(handler.obtainMessage(0, 0, 0));
                    break;
                }
                return true;
            }
        });
        // Same pattern as the interaction entry, tied to screen 1 and sending arg1 1.
        mLnlUser.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLnlUser.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bottom_icon_hl"));
                    break;
                case MotionEvent.ACTION_UP:
                    if (getFlipLayout().getCurScreen() == 1) {
                        getImgIcon("USERHOME", mImgUser, true);
                        mLnlUser.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bottom_icon_selected"));
                    } else {
                        getImgIcon("USERHOME", mImgUser, false);
                        mLnlUser.setBackgroundDrawable(null);
                    }
                    handler.sendMessage(handler.obtainMessage(0, 1, 0));
                    break;
                }
                return true;
            }
        });
        // Same pattern again, tied to screen 2 and sending arg1 2.
        mLnlGame.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLnlGame.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bottom_icon_hl"));
                    break;
                case MotionEvent.ACTION_UP:
                    if (getFlipLayout().getCurScreen() == 2) {
                        getImgIcon("STROLL", mImgGame, true);
                        mLnlGame.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bottom_icon_selected"));
                    } else {
                        getImgIcon("STROLL", mImgGame, false);
                        mLnlGame.setBackgroundDrawable(null);
                    }
                    handler.sendMessage(handler.obtainMessage(0, 2, 0));
                    break;
                }
                return true;
            }
        });
    }
}
