/*
 * Builds a centered horizontal row of two buttons labelled with the platform's OK and Cancel
 * strings. Each click first calls the callback, if one is still set, and then closes the host when
 * finishOnChoice was given. destroySplash removes both buttons and drops the callback, so nothing
 * is told of a choice afterwards.
 */
package cn.telvebex.gamebilling.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.telvebex.gamebilling.api.GameInterface;

/**
 * The exit screen: a confirm and a cancel button that hand the choice to the callback. When it
 * is the last screen (finishOnChoice), either choice also closes the hosting Activity.
 */
public class GameExitView extends LinearLayout {

    /**
     * Static, so one value is shared by every instance; changed only through setMoreGameAsk.
     */
    private static boolean sMoreGameAsk = true;

    private GameInterface.GameExitCallback mCallback;

    private boolean mFinishOnChoice;

    public GameExitView(Context context, GameInterface.GameExitCallback callback, boolean finishOnChoice) {
        super(context);
        mCallback = callback;
        mFinishOnChoice = finishOnChoice;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before finishHost, so it still sees the Activity alive.
                if (mCallback != null) mCallback.onConfirmExit();
                finishHost();
            }
        });
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) mCallback.onCancelExit();
                finishHost();
            }
        });
        addView(confirm);
        addView(cancel);
    }

    private void finishHost() {
        // A context that is not itself an Activity, such as a wrapper, leaves the host open even
        // with finishOnChoice set.
        if (mFinishOnChoice && getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Releases the screen's views and callback.
     */
    public void destroySplash() {
        removeAllViews();
        mCallback = null;
    }

    public static void setMoreGameAsk(boolean ask) {
        sMoreGameAsk = ask;
    }

}
