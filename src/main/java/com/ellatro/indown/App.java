/*
 * Configures process-wide services when the application starts: Crashlytics crash reporting
 * through Fabric, then FileDownloader with a URL-connection creator, then the global download
 * monitor.
 */
package com.ellatro.indown;

import android.app.Application;

import app.instagram.media.DownloadCompleteListener;

import com.crashlytics.android.Crashlytics;
import com.liulishuo.filedownloader.FileDownloadMonitor;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;

import io.fabric.sdk.android.Fabric;

public class App extends Application {

    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        DownloadMgrInitialParams.InitCustomMaker builder = FileDownloader.setupOnApplicationOnCreate(this);
        FileDownloadUrlConnection.Configuration configBuilder = new FileDownloadUrlConnection.Configuration();
        // Both timeouts get 15000 before the configuration is wrapped into the connection creator.
        configBuilder.connectTimeout(15000).readTimeout(15000);
        // setupOnApplicationOnCreate returns a builder of init options; the creator passed here,
        // built from the 15000 ms timeouts above, is how FileDownloader will open its HTTP
        // connections.
        builder.connectionCreator(new FileDownloadUrlConnection.Creator(configBuilder));
        // Installs the shared listener instance as the global download monitor.
        FileDownloadMonitor.setGlobalMonitor(DownloadCompleteListener.SingletonHolder.instance);
    }

}
