/*
 * Runs a bound service that owns one Fetch download manager and exposes it to clients through
 * DownloadBinder. onCreate builds an OkHttp client, wraps it in a sequential downloader, and
 * creates the Fetch instance with a one-at-a-time queue and a notification manager that reads back
 * the same fetch field. Binder calls enqueue, pause, resume, retry and remove downloads on that
 * instance, tagging new requests with App.GROUP_ID() so the group query can list them. When a
 * download finishes, the listener marks the matching DownDataInfo row for the current user as
 * complete in LitePal.
 */
package com.obrera.BbrDropbox.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.obrera.BbrDropbox.App.App;
import com.obrera.BbrDropbox.R;
import com.obrera.BbrDropbox.model.DownDataInfo;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.DefaultFetchNotificationManager;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.DownloadNotification;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;
import com.tonyodev.fetch2okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.litepal.LitePal;

public class DownloadService extends Service {

    /**
     * Set in onCreate and closed in onDestroy. Every binder method dereferences it, so they only
     * work while the service is alive.
     */
    private Fetch fetch;
    private DownloadBinder downloadBinder = new DownloadBinder();

    /**
     * Only onCompleted changes stored state; every other callback just prints a log line.
     */
    private final FetchListener fetchListener = new AbstractFetchListener() {
        @Override
        public void onAdded(@NotNull Download download) {
            System.out.println("hahahh-----------------1-onAdded");
        }

        @Override
        public void onQueued(@NotNull Download download, boolean b) {
            System.out.println("hahahh--onQueued");
        }

        @Override
        public void onCompleted(@NotNull Download download) {
            System.out.println("hahahh--onCompleted");

            // Matches on the identifier passed to startDownload, turned into a string, and on the
            // current user. The DownDataInfo row must have been saved with that same identifier
            // for completion to be recorded.
            List<DownDataInfo> down_Data_List= LitePal.where("identifier = ? and  UserId=? ", Long.toString(download.getIdentifier()), App.getCurrentUserId()).find(DownDataInfo.class);
            // If no row matches, nothing is saved; if several match, only the first is marked.
            if (down_Data_List.size()>0){
                DownDataInfo downDataInfo = down_Data_List.get(0);
                downDataInfo.setIsComplete(1);
                downDataInfo.save();
            }

        }

        @Override
        public void onError(@NotNull Download download, @NotNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
            super.onError(download, error, throwable);
            System.out.println("hahahh--onError");
        }

        @Override
        public void onProgress(@NotNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
            System.out.println("hahahh--onProgress--" +Long.toString(download.getIdentifier()));

        }

        @Override
        public void onPaused(@NotNull Download download) {

            System.out.println("hahahh--onPaused");

        }

        @Override
        public void onResumed(@NotNull Download download) {

            System.out.println("hahahh--onResumed");
        }

        @Override
        public void onCancelled(@NotNull Download download) {

            System.out.println("hahahh--onCancelled");
        }

        @Override
        public void onRemoved(@NotNull Download download) {

            System.out.println("hahahh--onRemoved");
        }

        @Override
        public void onDeleted(@NotNull Download download) {

            System.out.println("hahahh--onDeleted");

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        //Fetch实例化，设置Fetch参数(同时下载的数量、下载链接、储存路径、监听等)
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(90000, TimeUnit.MILLISECONDS)//读取连接时间
                .connectTimeout(90000, TimeUnit.MILLISECONDS)//设置连接时间
                .writeTimeout(90000, TimeUnit.MILLISECONDS)//设置写入连接时间
                .cache(null)//禁止缓存下载的文件
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .cookieJar(OkHttpUtils.getDefaultCookieJar())//需要导包的  import com.tonyodev.fetch2okhttp.OkHttpUtils;
                .build();

        //Http下载器，自定义的OkHttpClient
        final OkHttpDownloader okHttpDownloader = new OkHttpDownloader(Downloader.FileDownloaderType.SEQUENTIAL);
        // Makes the downloader use the client above, with its 90-second timeouts, disabled cache,
        // redirect following and no retry on connection failure.
        okHttpDownloader.setClient(okHttpClient);

        // A concurrent limit of 1 means queued downloads run strictly one after another.
        final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(1)//多个任务同时下载的进行数量
                .setHttpDownloader(okHttpDownloader)//传入自定义的Downloader
                .setNamespace("DownloadListActivity")//请求在Activity离开时或重新启动后/重新启动后重新排队下载队列
                .setNotificationManager(new DefaultFetchNotificationManager(this) {
                    @NotNull
                    @Override
                    public Fetch getFetchInstanceForNamespace(@NotNull String namespace) {
                        // Returns the service's field at the moment it is asked for, which is the
                        // instance assigned by getInstance below.
                        return fetch;
                    }

                    @Override
                    public void createNotificationChannels(@NotNull Context context, @NotNull NotificationManager notificationManager) {

                        final String channelId = context.getString(R.string.fetch_notification_default_channel_id);
                        final String channelName = context.getString(R.string.fetch_notification_default_channel_name);
                        // Notification channels exist only from API 26; on older versions nothing
                        // is created here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Checked first so the channel is created just once.
                            if (notificationManager.getNotificationChannel(channelId) == null) {
                                final NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
                                        NotificationManager.IMPORTANCE_LOW);
                                // A null sound keeps the frequent progress updates silent.
                                notificationChannel.setSound(null, null);
                                notificationManager.createNotificationChannel(notificationChannel);
                            }


                        }
                    }

                    @Override
                    public void updateNotification(@NotNull final NotificationCompat.Builder builder, @NotNull final DownloadNotification notificationItem, @NotNull final Context context) {


                        // Set before the base class fills in the notification, so repeated
                        // progress updates for the same download alert only the first time.
                        builder.setOnlyAlertOnce(true);


                        super.updateNotification(builder, notificationItem, context);
                    }
                })
                .build();


        //Fetch实例化(context客户端,namespace描述下载配置的命名空间命名空间（请求在Activity离开时或重新启动后重新排队下载队列），Downloader下载器，logging日志)
        fetch = Fetch.Impl_2.getInstance(fetchConfiguration);  //需要导包的  import com.tonyodev.fetch2.Fetch;

        //Fetch 添加监听功能
        //当前Fetch从下载队列中的下载添加、删除和更新的侦听器。
        fetch.addListener(fetchListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Fetch instance's resources when the service is destroyed.
        fetch.close();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return downloadBinder;
    }


    /**
     * Clients call these methods on the binder returned by onBind, and each one forwards to the
     * service's fetch.
     */
    public class DownloadBinder extends Binder {

        //开始下载
        public void startDownload(Long identifier, String down_url, String filePath) {
            //Priority.HIGH先下载，传递给Downloader调用方法downloadFile(request)进行实现

            final List<Request> requests = new ArrayList<>();

            Request request = new Request(down_url, filePath);  //下载地址，文件路径

            // The group id ties the request to getAllDownTask, which lists downloads only from
            // this group.
            request.setGroupId(App.GROUP_ID());
            request.setPriority(Priority.HIGH);

            System.out.println("hahahh----App.GROUP_ID-------------"+App.GROUP_ID());

            //一个应用中唯一的随机Id或由您分配的标识符，用来标记下载唯一性
            request.setIdentifier(identifier);
            // Enqueueing is asynchronous. The download starts when Fetch takes it from the queue,
            // and the empty callback does nothing on success.
            requests.add(request);
            //下载Down()
            fetch.enqueue(requests, updatedRequests -> {
                //  Request successfully enqueued for download
            });


        }


        //暂停
        public void pause(int id) {
            // These methods take Fetch's int download id, not the Long identifier given to
            // startDownload.
            fetch.pause(id);

        }

        //恢复
        public void resume(int id) {
            fetch.resume(id);

        }

        //重试
        public void retry(int id) {
            fetch.retry(id);

        }

        //继续队列中的所有下载
        public void resuAll() {
            fetch.resumeAll();

        }

        //暂停队列中的所有下载
        public void pauseAll() {
            fetch.pauseAll();

        }

        //删除所有下载
        public void deleteAllTask() {

            // Removes every download this Fetch instance manages, not only those in
            // App.GROUP_ID().
            fetch.removeAll();
        }

        //删除单个下载
        public void remove(int id) {

            fetch.remove(id);
        }

        /**
         * Returns the list right away and fills it inside the Fetch callback, so its contents
         * appear only once Fetch has delivered the group's downloads.
         */
        public ArrayList<Download> getAllDownTask() {
            final ArrayList<Download> downloads_list = new ArrayList<>();
            if (fetch == null) {
                // Calling onCreate directly rebuilds the client, the configuration and the fetch
                // instance when the field is still unset.
                onCreate();
            }
            fetch.getDownloadsInGroup(App.GROUP_ID(), downloads -> {
                // downloads are sorted by time in ascending order
                final ArrayList<Download> sortedDownloads = new ArrayList<>(downloads);
                // Sorts by creation time in ascending order, so downloads created at 200 and 100
                // come out as 100 then 200.
                Collections.sort(sortedDownloads, (first, second) -> Long.compare(first.getCreated(), second.getCreated()));

                for (Download download : sortedDownloads) {
                    downloads_list.add(download);

                }

            });

            return downloads_list;
        }

    }
}
