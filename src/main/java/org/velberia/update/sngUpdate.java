/*
 * Runs an in-app update for an Android app. init checks connectivity and sets strict-mode
 * policies, and startDownload fires a task whose completion on the UI thread calls showUpdate,
 * which either prompts the user or, in force mode, goes straight to a progress dialog. A
 * background thread downloads the APK to a temp file under the save path, renames it and posts
 * DOWN_OVER to the handler, which posts a notification and starts the installer only for an
 * archive signed like the running app. One singleton holds the context, URL, version and flags,
 * and the download thread and the handler share the progress value and file names. Calls must go
 * getSingleton, setContext, init, then startDownload.
 */
package org.velberia.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.plugin.InterfaceLog;

/**
 * Logging goes through the inherited setDebugMode, setLogTag and LogW, which init configures.
 */
public class sngUpdate extends InterfaceLog {

	private Context m_context;
	
	private String m_strDownloadUrl;
	private String m_strDownloadVersion;
	/**
	 * When true, showUpdate skips the confirmation prompt and goes straight to the download
	 * dialog.
	 */
	private boolean m_bIsForce = false;
	
	/**
	 * Created once per init. An AsyncTask instance can execute only once, so a second
	 * startDownload with no new init makes execute throw IllegalStateException.
	 */
	private checkUpdateTask m_checkUpdate;
	
	/**
	 * Percentage from 0 to 100, written by the download thread and read by the handler each time
	 * it processes DOWN_UPDATE.
	 */
	private int m_dwProgressDegree = 0; 
	private ProgressBar m_progressBar;  
	private TextView m_TextView;
	private Dialog m_downloadDialog;
	
	private Thread m_downThread;  
	
	/**
	 * Set by the cancel button. The download loop checks it after each write and, once it is set,
	 * stops without renaming the file or posting DOWN_OVER.
	 */
	private boolean m_bInterceptFlag = false; 
	
	/**
	 * Icon resource passed to init and shown on the update notification.
	 */
	private int m_icon;
	
	/**
	 * Message codes for mHandler: DOWN_UPDATE refreshes the progress views, and DOWN_OVER triggers
	 * the signature check and install.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;  

	private static final String m_strSavePath = "/sdcard/updateapp/"; // 保存到仓库路径
	
	/**
	 * Both names are rebuilt from the version in showDownloadDialog before the download thread
	 * reads them. With version "1.2" they become sngUpdate1.2_tmp.apk and sngUpdate1.2.apk under
	 * the save path.
	 */
	private static String m_strTmpSaveFileName;// 本地保存文件
	private static String m_strInstallSaveFileName;
	
	/**
	 * init assigns this instance here, giving static access to the same object that getSingleton
	 * returns.
	 */
	public static sngUpdate m_sngUpdate = null;
	
	/**
	 * Double-checked locking: volatile makes the fully constructed instance visible to threads
	 * that read it outside the lock.
	 */
	private static volatile sngUpdate m_singleton;  
	private sngUpdate()
	{		
		
	}
	
    public static sngUpdate getSingleton() {  
        if (m_singleton == null) {  
            synchronized (sngUpdate.class) {  
                if (m_singleton == null) {  
                	m_singleton = new sngUpdate();
                }  
            }  
        }  
        return m_singleton;  
    }  
	
	/**
	 * Must be called before init, because init, the dialogs, the package checks and the installer
	 * launch all use this context.
	 */
	public void setContext(Activity mainActivity)
	{
		m_context = mainActivity;
	}
	
	/**
	 * Call after setContext and before startDownload, since this creates the task that
	 * startDownload runs. With no network it shows a non-cancelable dialog whose only button ends
	 * the process, and it still applies the strict-mode policies.
	 */
	public void init(int icon)
	{
		m_sngUpdate = this;
		setDebugMode(true);
		setLogTag("sngUpdate");
                
		m_checkUpdate = new checkUpdateTask();
		
		m_icon = icon;
		
		if (!isNetworkConnected(m_context)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setMessage("未连接到网络，检查更新失败，请连接网络后重试，点击“取消”退出游戏。")
			       .setCancelable(false)
			       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();  
			                System.exit(0); 
			           }  
			       });
			builder.show();	
		}	
	
		downStrictMode();
	}

	/**
	 * Only when the parsed release exceeds 2.3, this turns on StrictMode logging of disk and
	 * network access for the calling thread. It also sets a VM policy that logs leaked SQLite
	 * objects and then kills the process. For example, "4.4.2" is cut to "4.4" and parses to 4.4.
	 */
	private void downStrictMode()
	{
		String release = Build.VERSION.RELEASE;
		// release strings such as "9" or "10" are shorter than three characters
		float fv = Float.valueOf(release.substring(0, Math.min(3, release.length())).trim());
		if(fv > 2.3)
		{
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()  
	        .detectDiskReads()  
	        .detectDiskWrites()  
	        .detectNetwork()   // or .detectAll() for all detectable problems  
	        .penaltyLog()  
	        .build());  
	 
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()  
	        .detectLeakedSqlLiteObjects()  
	        .penaltyLog()  
	        .penaltyDeath()  
	        .build());
		}
	}
	
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that builds the
	 * singleton. The download thread posts here so that the progress views and the installer
	 * launch run on that thread.
	 */
	private Handler mHandler = new Handler() {  
        public void handleMessage(Message msg) {
        	
            switch (msg.what) {  
            case DOWN_UPDATE:  
                m_progressBar.setProgress(m_dwProgressDegree);
                m_TextView.setText("已完成：" + m_dwProgressDegree + "%");
                break;  
                
            case DOWN_OVER:  
                // only a package signed like this app reaches the installer; another is removed
                if (isSignedLikeThisApp(m_strInstallSaveFileName)) {
                    showNotify();
                    installApk();  
                } else {
                    new File(m_strInstallSaveFileName).delete();
                }
                break;  
            default:  
                break;  
            }  
        };  
    };
    
    /**
     * Posts a notification whose tap opens the system installer on the finished APK, and returns
     * without posting if the file is missing. Because the id is fixed, a later call replaces the
     * earlier notification.
     */
    private void showNotify() {
		int notify_id = 46709394;
		String ns = Context.NOTIFICATION_SERVICE;

		NotificationManager mNotificationManager = (NotificationManager) m_context.getSystemService(ns);

		CharSequence contentTitle = "游戏版本更新";
		CharSequence contentText = "版本号：" + m_strDownloadVersion;
		
		File apkfile = new File(m_strInstallSaveFileName);
		Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
		if (apkfile.exists()) {
			notificationIntent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		} else {
			return;
		}

		PendingIntent contentIntent = PendingIntent.getActivity(m_context, 0, notificationIntent, 0);
		
		Notification notification = new Notification(m_icon, contentTitle, System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;

		notification.setLatestEventInfo(m_context, contentTitle, contentText, contentIntent);

		mNotificationManager.notify(notify_id, notification);
	}  

    /**
     * If the final APK for this version is already on disk, it skips the download and goes
     * straight to DOWN_OVER. Otherwise it clears leftover temp files, shows a non-cancelable
     * progress dialog and starts the download thread.
     */
    private void showDownloadDialog(){
    	// new Dialog,Notification
    	
    	m_strTmpSaveFileName = m_strSavePath + "sngUpdate" + m_strDownloadVersion + "_tmp.apk"; 
    	m_strInstallSaveFileName = m_strSavePath + "sngUpdate" + m_strDownloadVersion + ".apk"; 
    		
    	File save = new File(m_strInstallSaveFileName);
		if(save.exists() == true)
		{
			mHandler.sendEmptyMessage(DOWN_OVER);
		}else {
	    	File path = new File(m_strSavePath);
	    	// listFiles returns null when the directory does not exist yet, as on a first run, and
	    	// the cleanup loop is then skipped.
	    	File[] files  = path.listFiles();
	    	if(files != null) {
		    	for(int count = 0; count < files.length; count ++){
		    		// Removes the temp files of every version, not just the current one, so
		    		// partial downloads don't build up in the directory.
		    		if(files[count].toString().endsWith("_tmp.apk"))
		    			files[count].delete();
		    	}
	    	}  	
    			
	        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
	        builder.setTitle("版本" + m_strDownloadVersion + "更新下载中，请稍候。点击“取消”停止下载退出游戏。");
	        
	        LinearLayout linearLayout = new LinearLayout(m_context);
	        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
	                ViewGroup.LayoutParams.FILL_PARENT,
	                ViewGroup.LayoutParams.FILL_PARENT);
	        
	        linearLayout.setLayoutParams(layoutParams);
	        linearLayout.setOrientation( LinearLayout.VERTICAL );
	        
	        m_progressBar = new ProgressBar(m_context, null, android.R.attr.progressBarStyleHorizontal);
	        LinearLayout.LayoutParams progressbarParams = new LinearLayout.LayoutParams(
	                ViewGroup.LayoutParams.FILL_PARENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT);
	        progressbarParams.setMargins(20, 20, 20, 0);
	        linearLayout.addView(m_progressBar, progressbarParams);
	        
	        m_TextView = new TextView(m_context);
	        LinearLayout.LayoutParams textviewParams = new LinearLayout.LayoutParams(
	                     ViewGroup.LayoutParams.FILL_PARENT,
	                     ViewGroup.LayoutParams.WRAP_CONTENT);
	        
	        m_TextView.setGravity(Gravity.CENTER);
	        textviewParams.setMargins(0, 10, 0, 10);
	        m_TextView.setText("已完成 0%");
	        linearLayout.addView(m_TextView, textviewParams);

	        linearLayout.setGravity(Gravity.TOP);
	        
	        builder.setView(linearLayout); 
	        // Cancel sets the interception flag before System.exit ends the process.
	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
	        	@Override
				public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						m_bInterceptFlag = true;
						//退出游戏
						System.exit(0);
					}
			});
			
			
		m_downloadDialog = builder.create();
		m_downloadDialog.setCanceledOnTouchOutside(false);
		m_downloadDialog.setCancelable(false);
		m_downloadDialog.show();
		
		downloadApk();
		}
	}
	
    /**
     * An undefined orientation counts as portrait. Any value other than landscape, including one
     * the switch does not list, returns false.
     */
    public static boolean isLandscape(Context ctx) {  
        Configuration config = ctx.getResources().getConfiguration();  

        int original = config.orientation;  

        switch (original) {    
            case Configuration.ORIENTATION_UNDEFINED:    
                original = Configuration.ORIENTATION_PORTRAIT;    
                break;    
            case Configuration.ORIENTATION_LANDSCAPE:    
                original = Configuration.ORIENTATION_LANDSCAPE;    
                break;    
            case Configuration.ORIENTATION_PORTRAIT:    
                original = Configuration.ORIENTATION_PORTRAIT;    
                break;    
        }    

        return original == Configuration.ORIENTATION_LANDSCAPE;
    }
	
	
	/**
	 * Runs downloadThread off the calling thread so the dialog stays responsive, and progress
	 * comes back through mHandler.
	 */
	private void downloadApk(){
		m_downThread = new Thread(downloadThread);  
		m_downThread.start();  
	}
	
	/**
	 * Starts the package installer activity on the final APK through a file URI, and does nothing
	 * if the file is absent.
	 */
	private void installApk(){
		File apkfile = new File(m_strInstallSaveFileName);
		LogW(m_strInstallSaveFileName);
		if (apkfile.exists()) {
			
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
			m_context.startActivity(i);
		}
	}
		
	/**
	 * Returns true only when the archive parses, carries at least one signature, names the same
	 * package as this app, and has a signature array equal to the installed app's element by
	 * element in order. Any exception, such as a missing package, gives false.
	 */
	private boolean isSignedLikeThisApp(String apkPath)
	{
		try
		{
			PackageManager packageManager = m_context.getPackageManager();
			PackageInfo apk = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo app = packageManager.getPackageInfo(m_context.getPackageName(), PackageManager.GET_SIGNATURES);
			return apk != null && apk.signatures != null && apk.signatures.length > 0
					&& app.packageName.equals(apk.packageName) && Arrays.equals(apk.signatures, app.signatures);
		}catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Returns the installed app's versionName, or an empty string if the lookup throws.
	 */
	private String getVersionName()    
	{
		String versionName = "";
		try
		{
			PackageManager packageManager = m_context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(m_context.getPackageName(), 0);
			versionName = packInfo.versionName;
			LogW("current version is :" + versionName);
		}catch(Exception e)
		{
			LogW("current version is wrong!");
			versionName = "";
		}

		return versionName;
	}
	
	/**
	 * Blocking GET with a 5 s connect timeout and a 35 s read timeout. It returns the UTF-8 body
	 * only for status 200, and an empty string for any other status or any exception, so callers
	 * cannot tell an empty body from a failure.
	 */
	public static String HttpGet(String url)
	{
		String result = "";		
		
       org.apache.http.client.methods.HttpGet httpRequest = new org.apache.http.client.methods.HttpGet(url);
       
       try{
    	   HttpClient client = new DefaultHttpClient();
    	   HttpParams conParameters = client.getParams();
           HttpConnectionParams.setConnectionTimeout(conParameters, 5000);
           HttpConnectionParams.setSoTimeout(conParameters, 35000);
    	   
           HttpResponse httpResponse = client.execute(httpRequest);
           if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
           {
        	   result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
        	   Log.w("sngUpdate", "after result get. the result is: "+result);
        	   Log.w("sngUpdate", "http get return code: "+httpResponse.getStatusLine().getStatusCode());
        	   Log.w("sngUpdate", "http get result: "+result);
           }
           else
           {
        	   Log.w("sngUpdate", "http get return code: "+httpResponse.getStatusLine().getStatusCode());
        	   Log.w("sngUpdate", "http get result: "+result);
           }
       }catch(Exception ex)
       {
    	   Log.w("sngUpdate", "http get exception: "+ex.getMessage());
    	   Log.w("sngUpdate", "http get result: "+result);
       }
       
       return result;
	}
	
	
	/**
	 * Stores the target and the mode, then runs the update task only when both URL and version are
	 * non-null. If either is null, the fields are still overwritten but nothing is shown.
	 */
	public void startDownload(String strDownloadUrl, String strDownloadVersion, boolean bForce)
	{
		m_strDownloadUrl = strDownloadUrl;
		m_strDownloadVersion = strDownloadVersion;			
		m_bIsForce = bForce;
			
		if(m_strDownloadUrl != null && m_strDownloadVersion != null)
		{
			m_checkUpdate.execute("");
		}
	}
	
	/**
	 * In force mode the download starts at once. Otherwise a non-cancelable prompt offers either
	 * downloading or exiting the process.
	 */
	public void showUpdate()
	{				
		if (this.m_bIsForce){
			
			// force install
			showDownloadDialog();			
			
		}else {		
		
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setMessage("发现新版本，由于游戏内容比较丰富，建议在wifi环境下进行下载。点击“确认”下载更新，点击“取消”退出游戏。")
			       .setCancelable(false)
			       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			           @Override
					public void onClick(DialogInterface dialog, int id) {
			        	   dialog.dismiss();
			               showDownloadDialog();
			           }
			       })
			       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			                System.exit(0); 
			           }
			       });
			
			builder.show();	
		}		
	}
	
	/**
	 * Returns false for a null context or when there is no active network, and otherwise reports
	 * whether the active network is available.
	 */
	public boolean isNetworkConnected(Context context) {   
	    if (context != null) {   
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context   
	                .getSystemService(Context.CONNECTIVITY_SERVICE);   
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();   
	        if (mNetworkInfo != null) {   
	            return mNetworkInfo.isAvailable();   
	        }   
	    }   
	    return false;   
	}
		
	/**
	 * Streams the URL into the temp file in 1 KB reads and updates the percentage on each pass.
	 * Only after a full, uncancelled read is the temp file renamed to the install name. Any
	 * exception is printed and no DOWN_OVER is posted.
	 */
	private Runnable downloadThread = new Runnable() {

		@Override
		public void run() {
			try  
	        {  
	            URL url = new URL(m_strDownloadUrl);  
	            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();                  
	            httpURLConnection.connect();  
	            int length = httpURLConnection.getContentLength();  
	            InputStream is = httpURLConnection.getInputStream();     
	           
	            File file = new File(m_strSavePath);  
	            // mkdir creates only the last level of the path.
	            if(!file.exists()){  
	                file.mkdir();  
	            } 
	            File apkFile = new File(m_strTmpSaveFileName);  
	            FileOutputStream fos = new FileOutputStream(apkFile);  
	           
	            int count = 0;  
	            byte[] buf = new byte[1024];  
	           
	            do  
	            {  
	                int numread = is.read(buf);  
	                count += numread;
	                // Example: with a length of 2048, the first 1024-byte read brings count to
	                // 1024 and the degree to 50. At 2030 of 2048 it computes 99, which is then
	                // raised to 100.
	                m_dwProgressDegree = (int) (((float)count/length)*100);  
	               
	                if (m_dwProgressDegree >= 99)
	                	m_dwProgressDegree = 100;
	                
	                //更新进度  
	                mHandler.sendEmptyMessage(DOWN_UPDATE);  
	                // The update is posted before this end check, so the pass that reaches the end
	                // of the stream also refreshes the view.
	                if(numread <= 0)
	                {      
	                    // 下载完成  
	                    break;  
	                }  
	               
	                fos.write(buf, 0, numread);  
	            }while(!m_bInterceptFlag);//点击取消就停止下载.  
	           
	            fos.flush();  
	            fos.close();             
	            is.close();  
	            
	            // A cancelled download leaves its partial temp file behind, and the next
	            // showDownloadDialog deletes it.
	            if(m_bInterceptFlag == false)
	            {
		            File srcFile = new File(m_strTmpSaveFileName);
		            File desFile = new File(m_strInstallSaveFileName);
		            srcFile.renameTo(desFile);
		            // install only once the finished file is in place
		            mHandler.sendEmptyMessage(DOWN_OVER);
	            }
	        }catch(MalformedURLException e){   
	            e.printStackTrace();   
	        }catch(IOException e){   
	            e.printStackTrace();   
	        }catch (Exception e) {   
	            e.printStackTrace();   
	        }
		}
	};
	
	/**
	 * doInBackground does no work and returns at once, so running the task only moves the
	 * showUpdate call onto the UI thread through onPostExecute.
	 */
	class checkUpdateTask extends AsyncTask<String, String, String> {

	    @Override
	    protected String doInBackground(String... strs) {

	           	
	           	
	            return "";
	    }
	   

	    // runs on the UI thread after doInBackground and shows the update prompt
	    @Override
	    protected void onPostExecute(String result) {
	    	        
	        showUpdate();	        
	        super.onPostExecute(result);
	    }
	}

}
