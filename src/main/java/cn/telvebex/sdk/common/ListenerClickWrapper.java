/*
 * Same bridge as ListenerClickAdapter, used by createInfoDialog: a dialog button click calls the
 * wrapped View.OnClickListener with a null view, so that listener must not rely on its argument; a
 * null listener makes the click a no-op.
 */
package cn.telvebex.sdk.common;

import android.content.DialogInterface;
import android.view.View;

/**
 * <p>
 * Description: 监听点击包装器，内部使用
 * </p>
 */
final class ListenerClickWrapper implements DialogInterface.OnClickListener {

    ListenerClickWrapper( View.OnClickListener l ) {
        listener = l;
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
     *      int)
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
