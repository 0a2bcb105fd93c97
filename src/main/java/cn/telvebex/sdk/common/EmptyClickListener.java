/*
 * Dialog button listener that does nothing: its view listener is a final field fixed at null, so
 * the guarded forward in onClick never calls anything.
 */
package cn.telvebex.sdk.common;

import android.content.DialogInterface;
import android.view.View;

/**
 * <p>Description: 空点击事件监听器，内部使用</p>
 */
final class EmptyClickListener implements DialogInterface.OnClickListener {

    /**
     * {@inheritDoc}
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick( DialogInterface dialog, int which ) {
        if( listener != null ) {
            listener.onClick( null );
        }
    }
    private final View.OnClickListener listener = null;
}
