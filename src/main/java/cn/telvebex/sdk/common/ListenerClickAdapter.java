/*
 * Adapts a View.OnClickListener to a dialog button: a click ignores the dialog and button index
 * and calls the wrapped listener with a null view, or does nothing when the listener given was
 * null.
 */
package cn.telvebex.sdk.common;

import android.content.DialogInterface;
import android.view.View;

/**
 * <p>Description: 监听点击适配器，内部使用</p>
 */
final class ListenerClickAdapter implements DialogInterface.OnClickListener {

    ListenerClickAdapter( View.OnClickListener l ) {
        listener = l;
    }

    /**
     * {@inheritDoc}
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick( DialogInterface dialog, int which ) {
        // 以null视图回调监听器
        if( listener != null ) {
            listener.onClick( null );
        }
    }
    private final View.OnClickListener listener;
}
