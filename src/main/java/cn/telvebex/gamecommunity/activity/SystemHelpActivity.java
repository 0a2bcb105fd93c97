/*
 * Shows the help screen with a title built from a resource string plus fixed text, and a body
 * rendered from an HTML resource.
 */
package cn.telvebex.gamecommunity.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.TextView;

import cn.telvebex.gamecommunity.utility.ResourcesUtil;

/**
 * 系统帮助页面
 */
public class SystemHelpActivity extends BaseActivity {

    private void initControl() {
        TextView tvTitle = (TextView) findViewById(ResourcesUtil.getId("gcTvTitle"));
        tvTitle.setText(getString(ResourcesUtil.getString("gc_system_help_title")).replace("{0}", "") + "2.0.0.3");

        CharSequence content = getText(ResourcesUtil.getString("gc_system_help_content"));
        TextView tvContent = (TextView) findViewById(ResourcesUtil.getId("gcTvContent"));
        // The resource text is turned into a String and parsed as HTML, so its markup is rendered
        // rather than shown as text.
        tvContent.setText(Html.fromHtml(String.valueOf(content)));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置无Title
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        // The no-title feature is requested above because a window feature must be requested
        // before setContentView adds content.
        setContentView(ResourcesUtil.getLayout("gc_activity_system_help"));
        initTitle(getString(ResourcesUtil.getString("gc_help")));
        
        initControl();
    }

    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();

        // Fills the title and content views again after the landscape layout reset.
        initControl();
    }

    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }
    
}
