/*
 * Static helpers used across the SDK: network checks through ConnectivityManager, template and
 * money-string formatting, asset reading, and response parsing, where a reply body goes either to
 * XmlObjectParser or to a line-based status parser that builds an ErrorResponse. The dialog
 * builders take button labels from ResourceHelper, so ResourceHelper.init should have run first,
 * and they wrap View.OnClickListener callbacks in this package's dialog adapters. Several methods
 * report failures by printing the stack trace and returning a fallback such as null or "0" instead
 * of throwing.
 */
package cn.telvebex.sdk.common;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import cn.telvebex.sdk.response.ErrorResponse;

/**
 * <p>
 * Description: 工具类
 * </p>
 */
public final class SdkUtils {
    
    /**
     * 判断网络连接状态，包括wifi和移动网络
     */
    public static boolean isNetworkConnected( Context context ) {
        // Returns true only when there is an active network and it reports connected; no active
        // network yields false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean isConnected = false;
        if( info != null && info.isConnected() ) {
            isConnected = true;
        }
        if( isConnected ) {
            NetworkType currentNetwork = NetworkManager.getCurrentNetwork();
            String tempString = "network [" + currentNetwork + "] is connected.";
        }
        return isConnected;
    }

    public static boolean isConnectedOrConnecting( NetworkInfo.State state ) {
        // A null state matches neither constant, so it yields false.
        return ( ( state == NetworkInfo.State.CONNECTED ) || ( state == NetworkInfo.State.CONNECTING ) );
    }

    /**
     * 判断WIFI和其他网络是否同时可用
     * 
     * @return boolean
     */
    public static boolean isNetworkAvailable( Context context ) {
        // Both flags are needed: the result is true only when at least one Wi-Fi network and at
        // least one network of another type are CONNECTED at the same time; Wi-Fi alone, mobile
        // alone, a null manager or a null array all give false, and CONNECTING does not count.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService( Context.CONNECTIVITY_SERVICE );

        boolean hasWifi = false;
        boolean hasOther = false;

        if( cm != null ) {
            NetworkInfo[] infoArray = cm.getAllNetworkInfo();
            if( infoArray != null ) {
                for( int i = 0; i < infoArray.length; i++ ) {
                    if( infoArray[ i ].getState() == NetworkInfo.State.CONNECTED ) {
                        if( infoArray[ i ].getType() == ConnectivityManager.TYPE_WIFI ) {
                            hasWifi = true;
                            String tempString = "network [" + NetworkType.WIFI + "] is available";
                        } else {
                            hasOther = true;
                            String tempString =
                                    "network [" + infoArray[ i ].getExtraInfo()
                                            + "] is available";
                        }
                    }
                }
            }
        }

        return hasWifi && hasOther;
    }

    /**
     * 获取格式化的时间
     * 
     * @param pattern 格式化布局
     */
    public static DateFormat createDateFormat( String pattern ) {
        // A fresh instance per call in the default locale, so callers never share one; an invalid
        // pattern throws IllegalArgumentException.
        SimpleDateFormat dateForamt = new SimpleDateFormat( pattern );
        return dateForamt;
    }

    /**
     * 解析文本模板，使用{0}、{1}、{2}……{n} - eg. haha{0}he{1}imeng.{2}
     * 
     * @param template 文本模板
     * @param params 模板参数
     * @return String
     */
    public static String formatTemplate( String template, String... params ) {
        String content = template;
        // With no params the template comes back untouched, placeholders included.
        if( params == null || params.length == 0 ) {
            return template;
        }
        // Placeholders are replaced in index order at every occurrence, so text inserted for one
        // index can be replaced later: "a{0}b{1}{0}" with ("x","y") gives "axbyx", and "{0}" with
        // ("{1}","z") gives "z"; indexes past the last param, such as {2}, stay as they are, and a
        // null param throws NullPointerException from String.replace.
        for( int i = 0; i < params.length; i++ ) {
            // 覆盖所有类似同索引位置内容
            content = content.replace( "{" + i + "}", params[ i ] );
        }
        return content;
    }

    /**
     * 读取assets中txt为字符串
     * 
     * @param mContext Context
     * @param resName String
     * @return String
     */
    public static String readAssetAsString( Context mContext, String resName ) {
        // Stays null when the asset is missing or a read fails, so callers get null after the
        // printed trace.
        String ret = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            is = mContext.getAssets().open( resName );
            baos = new ByteArrayOutputStream();
            byte[] buff = new byte[ 512 ];
            int read = 0;
            // Copies in 512-byte chunks until read returns -1 at end of stream.
            while( ( read = is.read( buff ) ) >= 0 ) {
                baos.write( buff, 0, read );
            }
            // Decoded with the platform default charset.
            ret = new String( baos.toByteArray() );
        } catch( FileNotFoundException e ) {
            e.printStackTrace();
        } catch( IOException e ) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here whether or not reading failed; a failing close is only
            // logged.
            if( is != null ) {
                try {
                    is.close();
                } catch( IOException e ) {
                    e.printStackTrace();
                }
            }
            if( baos != null ) {
                try {
                    baos.close();
                } catch( IOException e ) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * @return Response
     */
    public static Object parseResponse( byte[] res ) {
        Object response = null;
        try {
            // A null array throws inside the try and so also ends with null; trimming matters
            // because the hRet check and the status parser both work on the trimmed text.
            String str = new String( res ).trim();
            String prefix = "Response.xml=";
            String tempstring = prefix + str;
            
            // 含有hRet的为状态码格式，其余按XML解析
            if( TextUtils.isEmpty( str ) || !str.contains( "hRet" ) ) {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput( new StringReader( str ) );
                XmlObjectParser objectParser = new XmlObjectParser( parser );
                response = objectParser.parseDocument();
            } else {
                response = parseStatusResponse( str );
            }
        } catch( Exception e ) {
            // Any failure in either branch, including malformed XML or an unknown root element, is
            // swallowed and the method returns null.
            e.getMessage();
        }
        return response;
    }

    /**
     * 创建带确定和取消按钮的信息对话框
     * 
     * @return Dialog
     */
    public static AlertDialog createBillingDialog( Context context, String message,
            View.OnClickListener onSure ) {
        // Labels are resource IDs looked up by name; before ResourceHelper.init they are 0.
        int sureId = ResourceHelper.getStringId( "gc_billing_dialog_sure" );
        int clearId = ResourceHelper.getStringId( "gc_billing_dialog_clear" );
        // A null message becomes the text "null" through String.valueOf, not an empty message.
        String msg = message == null ? new StringBuilder( String.valueOf( message ) ).toString() : message;
        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        // Not cancelable, so back and outside touches do not dismiss it; the positive button calls
        // onSure with a null view, the negative one runs EmptyClickListener, and either button
        // closes the dialog.
        builder.setTitle( ResourceHelper.getStringId( "gc_billing_dialog_information" ) )
                .setMessage( msg ).setCancelable( false ).setPositiveButton(
                                                                            sureId,
                                                                            new ListenerClickAdapter(
                                                                                    onSure ) )
                .setNegativeButton( clearId, new EmptyClickListener() );
        AlertDialog dialog = builder.create();
        // The dialog is already showing on return; the returned reference lets the caller dismiss
        // it.
        dialog.show();
        return dialog;
    }

    public static AlertDialog createInfoDialog( Context context, String message,
            View.OnClickListener onSure ) {
        // A null message is shown as the text "null".
        String msg = message == null ? new StringBuilder( String.valueOf( message ) ).toString() : message;
        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        // Only a positive button, and with setCancelable(false) that button is the only way to
        // close the dialog.
        builder.setTitle( ResourceHelper.getStringId( "gc_billing_dialog_information" ) )
                .setMessage( msg ).setCancelable( false ).setPositiveButton(
                                                                            ResourceHelper
                                                                                    .getStringId(
                                                                                                  "gc_billing_dialog_sure" ),
                                                                            new ListenerClickWrapper(
                                                                                    onSure ) );
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * 解析状态码格式的消息
     * 
     * @param str
     * @return Object
     */
    private static Object parseStatusResponse( String str ) {
        ErrorResponse er = null;
        try {
            // Splits on carriage returns only: "hRet=0\rstatus=ok" gives status 0 and message
            // "ok", while "hRet=0\nstatus=ok" stays one piece whose text after the first '=' is
            // "0\nstatus=ok", so the status becomes -1.
            String[] strings = str.split( "\r" );
            String status = "";
            String statusCode = "";
            for( int j = 0; j < strings.length; j++ ) {
                if( strings[ j ].contains( "hRet" ) ) {
                    // Takes the text after the first '='; a line without '=' gives indexOf -1 and
                    // so keeps the whole line. A later matching line overwrites an earlier one,
                    // and one line containing both words sets both values.
                    statusCode = strings[ j ].substring( strings[ j ].indexOf( "=" ) + 1 );
                }
                if( strings[ j ].contains( "status" ) ) {
                    status = strings[ j ].substring( strings[ j ].indexOf( "=" ) + 1 );
                }
            }
            er = new ErrorResponse();
            // Only the exact text "0" means success; " 0" or "00" give -1.
            er.setStatus( "0".equals( statusCode ) ? 0 : -1 );
            er.setMessage( status );
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return er;
    }

    /**
     * 将分为单位的金额转化为元
     */
    public static String parseYuan( String yuan ) {
        try {
            // Parses with Float and divides by 100: "150" gives "1.5", and a null or non-numeric
            // string gives "0". Float keeps about seven significant digits and prints values from
            // 10^7 up in exponent form, so "1000000000" gives "1.0E7".
            return String.valueOf( Float.valueOf( yuan ) / 100 );
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * 显示短时提示
     * 
     * @param msg
     */
    public static final void showToast( Context context, int msg ) {
        // msg is a string resource ID, not text.
        Toast.makeText( context, msg, Toast.LENGTH_SHORT ).show();
    }

    /**
     * 将分为单位的金额转化为元
     * 
     * @param cent
     * @return String
     */
    public static String centsToYuan( int cent ) {
        try {
            // The int is widened to float: 250 gives "2.5", and 1000000000 cents print as "1.0E7".
            return String.valueOf( Float.valueOf( cent ) / 100 );
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return "0";
    }
}
