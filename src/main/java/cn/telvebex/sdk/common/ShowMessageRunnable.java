/*
 * Shows an alert with the stored message and one negative button labeled from the "gc_ok" string
 * resource; the null listener means the button just closes the dialog. It reads the host's context
 * through both getContext() and the mContext field, and needs ResourceHelper.init to have run,
 * since an ID of 0 makes getString throw Resources.NotFoundException.
 */
package cn.telvebex.sdk.common;

import android.app.AlertDialog;

/**
 * <p>Description: 显示消息对话框的任务，内部使用</p>
 */
final class ShowMessageRunnable implements Runnable {

    ShowMessageRunnable( NetworkManager ctx, CharSequence msg ) {
        host = ctx;
        message = msg;

    }

    /**
     * {@inheritDoc}
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        new AlertDialog.Builder( host.getContext() ).setMessage( message ).setNegativeButton(
                                                                                              host.mContext.getResources().getString( ResourceHelper.getStringId( "gc_ok" ) ),
                                                                                              null ).show();
    }
    private final CharSequence message;
    private NetworkManager host;

}
