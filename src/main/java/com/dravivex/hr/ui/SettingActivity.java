/*
 * Builds the settings screen, where one click handler sends each row to feedback, update checking,
 * cache clearing, app-store rating or the help and about web pages. The cache size is the summed
 * byte size of four storage folders, formatted and shown under the clear-cache row. Clearing
 * starts after a confirm dialog and deletes those folders' contents in a background AsyncTask.
 * Afterwards a main-thread Handler dismisses the progress dialog and measures the folders again.
 * The delete task and the size calculation list the same four paths, so the two lists must change
 * together.
 */
package com.dravivex.hr.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.entity.RedDot;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.hr.util.AppUtils;
import com.dravivex.hr.util.StorageUtils;
import com.dravivex.hr.util.UpdateChecker;
import com.dravivex.widget.TitleBar;

import java.io.File;
import java.text.DecimalFormat;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    View checkUpdateRedDot;
    Activity activity;
    private TextView cacheSizeText;
    ProgressDialog progressDialog;
    /**
     * Created with the no-argument constructor while the activity is being constructed, so it
     * handles messages on the main looper, where dismissing the dialog and setting the TextView
     * are allowed.
     */
    private Handler cacheHandler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
            if ( progressDialog != null )
                progressDialog.dismiss();
            refreshCacheSize();
        }
    };

    /**
     * Walks the tree depth first, adding each regular file's length and recursing into
     * subdirectories; directories themselves add nothing. listFiles returns null for a path that
     * is not a listable directory, and the resulting exception is left to the caller.
     */
    private long calculateSize( File file ) {
        long size = 0;
        File[] files = file.listFiles();
        for ( int i = 0; i < files.length; i++ ) {
            if ( files[i].isDirectory() )
                size += calculateSize( files[i] );
            else
                size += files[i].length();
        }
        return size;
    }

    private AlertDialog buildClearCacheDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( this )
                .setTitle( "提示" )
                .setMessage( "您需要清理缓存吗？" )
                .setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int which ) {
                        clearCache();
                    }
                } )
                .setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int which ) {

                    }
                } );
        return dialogBuilder.create();

    }

    /**
     * Uses 1024-based units with two decimals. For example, 1536 bytes is 1536 / 1024 = 1.5 and
     * prints as "1.50K", and 500 bytes prints as "500.00B". Zero gives an empty string, so the
     * label shows nothing.
     */
    private String formatSize( long b ) {
        String fmtSizeString = "";
        DecimalFormat df = new DecimalFormat( "#.00" );
        if ( b == 0 )
            fmtSizeString = "";
        else if ( b < 1024 )
            fmtSizeString = df.format( (double) b ) + "B";
        else if ( b < 1048576 )
            fmtSizeString = df.format( (double) b / 1024 ) + "K";
        else if ( b < 1073741824 )
            fmtSizeString = df.format( (double) b / 1048576 ) + "M";
        else
            fmtSizeString = df.format( (double) b / 1073741824 ) + "G";
        return fmtSizeString;
    }

    final void clearCache() {
        progressDialog = new ProgressDialog( this );
        progressDialog.setMessage( "正在清理..." );
        progressDialog.setIndeterminate( true );
        // Being cancelable only hides the dialog; the background deletion keeps running, and the
        // handler still refreshes the size when it ends.
        progressDialog.setCancelable( true );
        progressDialog.show();
        startClearTask();
    }


    private void startClearTask() {
        AsyncTask<String, Void, Long> clearTask = new AsyncTask<String, Void, Long>() {
            @Override
            protected Long doInBackground( String... params ) {
                del(StorageUtils.getStoragePath("/dravivex/children_launcher/cache/"));
                del(StorageUtils.getStoragePath("/dravivex/children_launcher/log/"));
                del(StorageUtils.getStoragePath("/dravivex/children_launcher/tmp/"));
                del(StorageUtils.getStoragePath("/dravivex/children_launcher/article/"));

                return null;
            }

            @Override
            protected void onPostExecute( Long size ) {
                // onPostExecute already runs on the main thread; the message hands the
                // dismiss-and-refresh step to cacheHandler, which also copes with a null dialog.
                cacheHandler.sendMessage( new Message() );
            }

        };
        clearTask.execute();
    }



    final void refreshCacheSize() {
        long cacheSize = 0;
        // Any exception, such as one from a folder that does not exist, stops the summing and
        // keeps the total gathered from the earlier folders, which is then displayed.
        try {
            cacheSize = calculateSize( new File(
                    StorageUtils.getStoragePath( "/dravivex/children_launcher/cache/" ) ) );
            cacheSize += calculateSize( new File(
                    StorageUtils.getStoragePath( "/dravivex/children_launcher/log/" ) ) );
            cacheSize += calculateSize( new File(
                    StorageUtils.getStoragePath( "/dravivex/children_launcher/tmp/" ) ) );
            cacheSize += calculateSize( new File(
                    StorageUtils.getStoragePath( "/dravivex/children_launcher/article/" ) ) );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        final String cacheSizeTextStr = formatSize( cacheSize );
        cacheSizeText.setText( cacheSizeTextStr );
    }

    /**
     * Deletes everything under a directory but keeps the directory itself unless it was empty on
     * entry. For cache/ holding a/x.txt, del(cache) recurses into a, deletes x.txt, then deletes
     * the now-empty a, while cache stays. Missing paths and plain files are ignored.
     */
    public void del( String path ) {
        File dir = new File( path );
        if ( ( !dir.exists() ) || !dir.isDirectory() ) {
            return;
        }
        if ( dir.listFiles().length == 0 ) {
            dir.delete();
        } else {
            File[] files = dir.listFiles();
            int len = files.length;
            for ( int i = 0; i < len; i++ ) {
                if ( files[i].isDirectory() ) {
                    del( files[i].getAbsolutePath() );
                }
                files[i].delete();
            }
        }
    }
    @Override
    public void onClick( View view ) {
        switch ( view.getId() ) {
            case R.id.ll_feedback: {
                startActivity( FeedbackActivity.class );
            }
            break;
            case R.id.ll_set_pw: {
                startActivity( SetUserPasActivity.class );
            }
            break;
            case R.id.ll_checkupdate:
                UpdateChecker checker = new UpdateChecker();
                checker.checkUpdate( context, true );
                // The red dot is hidden as soon as the check starts, whatever the check finds.
                checkUpdateRedDot.setVisibility( View.GONE );
                break;
            case R.id.ll_clear_cache:
                buildClearCacheDialog().show();
                break;
            case R.id.ll_rate:
                // Opens the store listing for this app's own package through a market: URI.
                Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(
                        "market://details?id=" + getPackageName() ) );
                startActivity( intent );
                break;
            case R.id.ll_help:
                BrowserActivity.startBrowser( AppUtils.getBaseUrl() + "page/help",context );
                break;
            case R.id.ll_about:
                BrowserActivity.startBrowser( AppUtils.getBaseUrl() + "page/about?os=android",context );
                break;
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_setting );
        TitleBar titleBar = (TitleBar) findViewById( R.id.v_title );
        titleBar.setTitle("设置");
        this.activity = this;

        findViewById( R.id.ll_about ).setOnClickListener( this );
        findViewById( R.id.ll_help ).setOnClickListener( this );
        findViewById( R.id.ll_clear_cache ).setOnClickListener( this );
        findViewById( R.id.ll_feedback ).setOnClickListener( this );
        findViewById( R.id.ll_checkupdate ).setOnClickListener( this );
        findViewById( R.id.ll_rate ).setOnClickListener( this );
        findViewById( R.id.ll_set_pw ).setOnClickListener( this );

        checkUpdateRedDot = findViewById( R.id.iv_red_dot_check_update );
        // The dot is shown only when RedDot reports the "msgMyUpdata" flag; otherwise it keeps the
        // visibility set in the layout.
        if ( RedDot.hasRedDot( "msgMyUpdata",context ) ) {
            checkUpdateRedDot.setVisibility( View.VISIBLE );
        }
        // The set-password row is hidden; a view set to GONE receives no clicks, so its case in
        // onClick is not reached from this layout.
        findViewById( R.id.ll_set_pw ).setVisibility( View.GONE );
        cacheSizeText = (TextView) findViewById( R.id.tv_cache_size );
        refreshCacheSize();
        ( (TextView) findViewById( R.id.tv_version ) ).setText(
                "版本号:" + AppUtils.getAppVersionName( this ) + "(" + AppUtils.getAppVersionCode( this ) + ")" );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume(this);
    }
}
