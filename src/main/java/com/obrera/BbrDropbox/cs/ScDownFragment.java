/*
 * Shows and drives the current user's file downloads. onActivityCreated binds DownloadService,
 * then setUpViews builds the FileAdapter and a Fetch instance that runs one download at a time
 * over OkHttp, and loads the saved downloads of App.GROUP_ID(). Each saved download is removed
 * from Fetch if LitePal marks it complete for this user, sent to getNewLink if it failed, or else
 * added to the list and resumed. fetchListener copies every Fetch event into FileAdapter; it is
 * attached in setUpViews and onResume and detached in onPause. The fetch field must be set by
 * setUpViews before onResume, onPause or any ActionListener callback runs.
 */
package com.obrera.BbrDropbox.cs;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrera.BbrDropbox.App.App;
import com.obrera.BbrDropbox.Event.DownloadEvent;
import com.obrera.BbrDropbox.R;
import com.obrera.BbrDropbox.adapter.FileAdapter;
import com.obrera.BbrDropbox.callback.ActionListener;
import com.obrera.BbrDropbox.model.DownDataInfo;
import com.obrera.BbrDropbox.service.DownloadService;
import com.obrera.BbrDropbox.utils.CommonConst;
import com.obrera.BbrDropbox.utils.Utils;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.DefaultFetchNotificationManager;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.DownloadNotification;
import com.tonyodev.fetch2.EnqueueAction;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2core.Extras;
import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;
import com.tonyodev.fetch2okhttp.OkHttpUtils;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Implements ActionListener so FileAdapter rows can pause, resume, remove or retry through this
 * fragment's Fetch instance, and OnItemClickListener for taps on the swipe list.
 */
public class ScDownFragment extends Fragment implements ActionListener  , OnItemClickListener {
    //下载
    protected SwipeRecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    private View mView = null;

    //下载
    private FileAdapter fileAdapter;
    /**
     * Passed to FileAdapter.update for events that carry no timing data; only onProgress passes
     * real ETA and speed values.
     */
    private static final long UNKNOWN_REMAINING_TIME = -1;
    private static final long UNKNOWN_DOWNLOADED_BYTES_PER_SECOND = 0;
    private static final int STORAGE_PERMISSION_CODE = 200;
    /**
     * Created in setUpViews and shared by the lifecycle methods, fetchListener, the notification
     * manager and the background thread in getNewLink.
     */
    private Fetch fetch;

    /**
     * Set asynchronously when the bound DownloadService connects, so it is null until
     * onServiceConnected runs.
     */
    private DownloadService.DownloadBinder mDownloadBinder;
    /**
     * The same connection object is bound in onActivityCreated and unbound in onDestroy; unbinding
     * needs the instance that was bound.
     */
    private ServiceConnection mDownloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadBinder = (DownloadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Re-attached here because onPause detaches it; resumeAll then restarts the paused
        // downloads of this Fetch instance.
        fetch.addListener(fetchListener);
        fetch.resumeAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("------------1onPause----------");
        // Only the listener is removed here; no pause call is made, so the list stops refreshing
        // while the fragment is paused.
        fetch.removeListener(fetchListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Fetch instance is closed before the DownloadService binding is released.
        fetch.close();
        getActivity().unbindService(mDownloadConnection);
        System.out.println("------------1onDestroy----------");
    }

    //获取新的下载连接
    private void getNewLink(Download download){
        List<DownDataInfo> mData = LitePal.where("identifier = ? and  UserId=? ",
                Long.toString(download.getIdentifier()),App.getCurrentUserId()).find(DownDataInfo.class);
        final String fileid ;

        // With no matching LitePal row, Fetch's own numeric download id is sent as the file id;
        // for example, a download with id 42 sends fileid "42".
        if(mData.size()>0){
            fileid = mData.get(0).getFileId();
        }else{
            fileid = String.valueOf(download.getId());
        }

        // Both passwd and down_key are MD5 hashes; down_key hashes the file id with a fixed string
        // appended, so it changes whenever the file id changes.
        final FormBody body = new FormBody.Builder()
                .add("fileid", fileid)
                .add("uid", App.getCurrentUserId())
                .add("passwd", Utils.md5(App.getPassworrd()))
                .add("down_key", Utils.md5(fileid + "YOUR_DOWN_KEY_SALT"))      //值为 md5(下载的fileid+salt)
                .build();
        String url = CommonConst.comomBaseApi + "api/apidown.php";
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        //开起线程来发起网络请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = client.newCall(request).execute();
                    if (response != null) {
                        // The whole body is read into one string and parsed as a JSON array; any
                        // other shape ends in the JSONException branch below.
                        String result = new String(response.body().bytes());
                        //下面对获取到的JSON格式的数据进行解析
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            // Every array element with a non-empty link triggers its own
                            // updateRequest on the same download id, so a reply with two links
                            // swaps the URL twice.
                            for(int i = 0 ;i < jsonArray.length(); i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String link = jsonObject.optString("link", null);
                                System.out.println("link---11" + link);
                                if (link != null && link.length()>0) {
                                    // The new request keeps the old file path, group and
                                    // identifier, so the download stays in App.GROUP_ID() and
                                    // still matches its LitePal row by identifier.
                                    final com.tonyodev.fetch2.Request downloadRequest = new com.tonyodev.fetch2.Request(link, download.getFile());
                                    downloadRequest.setGroupId( App.GROUP_ID() );
                                    downloadRequest.setIdentifier(download.getIdentifier());
                                    System.out.println("link---1127"+ link );
                                    System.out.println("link---1126"+ downloadRequest.getUrl() );

                                    try{//先把旧的下载从列表中移除（在主线程上）
                                        // This code runs on a worker thread, and onRemoved changes
                                        // the adapter and RecyclerView, which must happen on the
                                        // main looper.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                fetchListener.onRemoved( download );
                                            }
                                        });
                                    }catch (Exception e){
                                    }

                                    try {
                                        //用 updateRequest 替换下载地址
                                        fetch.updateRequest(download.getId(), downloadRequest, true , new Func<Download>() {
                                            @Override
                                            public void call(@NotNull Download download1) {
                                                //由于下载链接发生了变化，实现更新必须先回到初始状态。
                                                fetchListener.onRemoved( download );
                                                fileAdapter.addDownload( download1 );                                //更新列表值
                                                // Retrying restarts the updated download from its
                                                // new URL.
                                                fetch.retry( download1.getId() );
                                                fileAdapter.notifyDataSetChanged();
                                                System.out.println("link---112"+ download1.getUrl() );
                                            }
                                        }, new Func<com.tonyodev.fetch2.Error>() {
                                            @Override
                                            public void call(@NotNull com.tonyodev.fetch2.Error error) {
                                                //替换失败，旧的下载留在列表中
                                                fileAdapter.addDownload( download );
                                                fileAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    } catch (Exception e) {
                                        System.out.println("不知道会不会遇到 测试一下" + e.getMessage());
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            System.out.println("解析异常3" + e.getMessage());
                        }
                    }
                } catch (IOException e) {
                }
            }
        }).start();
    }

    //下载的监听器
    private final FetchListener fetchListener = new AbstractFetchListener() {

        @Override
        public void onAdded(@NotNull Download download) {
            fileAdapter.addDownload( download );
            fileAdapter.notifyDataSetChanged();
        }

        @Override
        public void onQueued( @NotNull Download download, boolean b) {
            System.out.println("----onQueued");
            fileAdapter.update( download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND );
        }

        @Override
        public void onCompleted(@NotNull Download download) {
            System.out.println("----onCompleted");
            fileAdapter.update( download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND );
            fileAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(@NotNull Download download, @NotNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
            super.onError(download, error, throwable);
            System.out.println("----onError");
            System.out.println("link---11234"+ download.getUrl() );
            fileAdapter.update( download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND );
            fileAdapter.notifyDataSetChanged();
        }

        @Override
        public void onProgress( @NotNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond ) {
            System.out.println("--onProgress");
            // The only event that passes Fetch's reported ETA in milliseconds and bytes per second
            // on to the adapter.
            fileAdapter.update( download, etaInMilliSeconds, downloadedBytesPerSecond );
            fileAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPaused(@NotNull Download download) {
            System.out.println("----onPaused");
            fileAdapter.update( download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND );
        }

        @Override
        public void onResumed(@NotNull Download download) {
            System.out.println("----onResumed");
            System.out.println("link---1123"+ download.getUrl() );
            fileAdapter.update( download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND );
            fileAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCancelled(@NotNull Download download) {
            System.out.println("----onCancelled");
            fileAdapter.update( download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND );
            fileAdapter.notifyDataSetChanged();
        }

        @Override
        public void onRemoved(@NotNull Download download) {
            System.out.println("----onRemoved");
            fileAdapter.update( download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND );
            fileAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDeleted(@NotNull Download download) {
            System.out.println("----onDeleted");
            fileAdapter.update( download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND );
            fileAdapter.notifyDataSetChanged();
        }

    };

    /**
     * Must run after onCreateView, because the RecyclerView is found through mView. The adapter is
     * created before Fetch so fileAdapter exists when the first listener callback arrives.
     */
    public void setUpViews() {
        //通过findViewById()来实例化RecyclerView
        mRecyclerView = mView.findViewById( R.id.recycler_view_down ); //这里必须通过 mView.findViewById
        mRecyclerView.setLayoutManager( new LinearLayoutManager( getContext() ) );
        mRecyclerView.setOnItemClickListener( this );
        // A null animator turns off item animations for the frequent updates coming from
        // onProgress.
        mRecyclerView.setItemAnimator( null );

        fileAdapter = new FileAdapter(this);              //本类实现 ActionListener，作为列表操作的回调
        mRecyclerView.setAdapter(fileAdapter);

        //文件下载 OkHttp 长链接
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(90000, TimeUnit.MILLISECONDS)
                .connectTimeout(90000, TimeUnit.MILLISECONDS)
                .writeTimeout(90000, TimeUnit.MILLISECONDS)
                .cache(null)
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .cookieJar(OkHttpUtils.getDefaultCookieJar())
                .build();

        // SEQUENTIAL makes Fetch read each file as a single stream rather than in parallel chunks.
        final OkHttpDownloader okHttpDownloader = new OkHttpDownloader(
                Downloader.FileDownloaderType.SEQUENTIAL
        );

        okHttpDownloader.setClient(okHttpClient);

        // The namespace selects the Fetch store this fragment uses; downloads saved under it are
        // the ones getDownloadsInGroup reads back.
        final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder( getContext())
                .setDownloadConcurrentLimit(1)                                       //同时只下载一个文件
                .setHttpDownloader( okHttpDownloader )
                .setNamespace("DownloadListActivity")
                .setNotificationManager(new DefaultFetchNotificationManager( getContext()) {
                    @NotNull
                    @Override
                    public Fetch getFetchInstanceForNamespace(@NotNull String namespace) {
                        // Returns the fragment's fetch field, which is read only when the
                        // notification manager calls this, after the assignment below has run.
                        return fetch;
                    }

                    @Override
                    public void updateNotification(@NotNull NotificationCompat.Builder builder,
                                                   @NotNull DownloadNotification notification, @NotNull Context context) {
                        // Stops repeated sound or vibration each time the same download
                        // notification is refreshed with new progress.
                        builder.setOnlyAlertOnce(true);
                        super.updateNotification(builder, notification, context);
                    }

                    //从Android O系统以上 新添加的特性,用来去除通知栏的提示声音（空提示音）
                    @Override
                    public void createNotificationChannels(@NotNull Context context, @NotNull NotificationManager manager) {
                        // Notification channels exist only from API 26; the channel is created
                        // once, with low importance and no sound.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            final String channelId = context.getString(R.string.fetch_notification_default_channel_id);
                            if (manager.getNotificationChannel(channelId) == null) {
                                final String channelName = context.getString(R.string.fetch_notification_default_channel_name);
                                final NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                                channel.setSound(null, null);
                                manager.createNotificationChannel(channel);
                            }
                        }
                    }
                })
                .build();
        fetch = Fetch.Impl_2.getInstance( fetchConfiguration );

        //监听下载
        fetch.addListener( fetchListener );

        //不是强制执行网络访问，
        fetch.setGlobalNetworkType( NetworkType.ALL ); //ALL、WIFI_ONLY


        System.out.println( "读取本地111-1" );
        // The callback gets the downloads stored in this group and sorts them by creation time,
        // oldest first; for example, created values 300, 100 and 200 are handled in the order 100,
        // 200, 300.
        fetch.getDownloadsInGroup( App.GROUP_ID(), result -> {
                final ArrayList<Download> downloads = new ArrayList<>(result);
                System.out.println( "hahahh----App.GROUP_ID-------------2" + App.GROUP_ID()+"-----"+downloads.size() );
                //集合按创建日期排序
                Collections.sort(downloads, new Comparator<Download>() {
                    @Override
                    public int compare(Download o1, Download o2) {
                        return Long.compare(o1.getCreated(),o2.getCreated());
                    }
                });

                for (Download download : downloads) {
                    System.out.println("down----1111--" + download.getUrl());
                    // Counts this user's LitePal rows for the same identifier that are flagged
                    // complete; any count above zero sends the download to the else branch, where
                    // it is removed from Fetch.
                    int completeCount = LitePal.where("identifier = ? and isComplete=1 and  UserId=? ",
                            Long.toString(download.getIdentifier()), App.getCurrentUserId()).find(DownDataInfo.class).size();
                    //如果是下载完成的直接在本地删除
                    if (completeCount==0) {
                        //正在下载的先暂停，之后再 resume
                        if(download.getStatus() == Status.DOWNLOADING){
                            // Status is read from the snapshot in result, so the FAILED check
                            // below sees the value from before this pause.
                            fetch.pause( download.getId() );
                        }

                        // Failed downloads are not added here; getNewLink adds them once a new
                        // link has been swapped in.
                        if(download.getStatus() == Status.FAILED){
                            //获取新的下载链接
                            getNewLink(download);
                        }
                        else{
                            fileAdapter.addDownload( download );
                            //继续下载！
                            try{
                                // Exceptions from resume are ignored, so one download that cannot
                                // resume does not stop the rest of the loop.
                                fetch.resume( download.getId() );
                            }catch (Exception e){
                            }
                            fileAdapter.notifyDataSetChanged();
                        }


                    }
                    else {
                        // Removes the Fetch record of a download that LitePal already marks
                        // complete, so it is not shown in the list.
                        fetch.remove( download.getId() );
                    }
                }
        }).addListener(fetchListener);
    }

    /**
     * Order matters: the service is bound, then setUpViews creates the adapter and Fetch, and only
     * then can the empty entry be added to fileAdapter.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        System.out.println( "------------------已经开始-------------2" );
        //开启下载服务
        Intent downintent = new Intent( getContext(), DownloadService.class);
        getContext().bindService( downintent,mDownloadConnection,Context.BIND_AUTO_CREATE );
        //开启监测
        setUpViews();
        //空下载版块
        Download _download = addEmptyDown();
        fileAdapter.addDownload( _download );
        super.onActivityCreated( savedInstanceState );
    }

    /**
     * Builds a Download that is never given to Fetch; every getter returns 0, false or null, and
     * it serves only as the adapter's empty download row.
     */
    private Download addEmptyDown() {
        Download _download = new Download() {
            @Override
            public int getGroup() {
                return 0;
            }

            @NotNull
            @Override
            public Status getStatus() {
                return null;
            }

            @NotNull
            @Override
            public Priority getPriority() {
                return null;
            }

            @NotNull
            @Override
            public EnqueueAction getEnqueueAction() {
                return null;
            }

            @Override
            public boolean getDownloadOnEnqueue() {
                return false;
            }

            @NotNull
            @Override
            public NetworkType getNetworkType() {
                return null;
            }

            @NotNull
            @Override
            public Map<String, String> getHeaders() {
                return null;
            }

            @NotNull
            @Override
            public Extras getExtras() {
                return null;
            }

            @Override
            public long getIdentifier() {
                return 0;
            }

            @NotNull
            @Override
            public Download copy() {
                return null;
            }

            @Nullable
            @Override
            public String getTag() {
                return null;
            }

            @NotNull
            @Override
            public com.tonyodev.fetch2.Error getError() {
                return null;
            }

            @Override
            public long getTotal() {
                return 0;
            }

            @Override
            public long getDownloaded() {
                return 0;
            }

            @Override
            public int getProgress() {
                return 0;
            }

            @Override
            public long getCreated() {
                return 0;
            }

            @NotNull
            @Override
            public String getNamespace() {
                return null;
            }

            @Override
            public long getEtaInMilliSeconds() {
                return 0;
            }

            @Override
            public long getDownloadedBytesPerSecond() {
                return 0;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @NotNull
            @Override
            public String getUrl() {
                return null;
            }

            @NotNull
            @Override
            public String getFile() {
                return null;
            }

            @NotNull
            @Override
            public Uri getFileUri() {
                return null;
            }

            @NotNull
            @Override
            public com.tonyodev.fetch2.Request getRequest() {
                return null;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {

            }

            @Override
            public int getId() {
                return 0;
            }

            @Override
            public int getAutoRetryMaxAttempts() {
                return 0;
            }

            @Override
            public int getAutoRetryAttempts() {
                return 0;
            }
        };
         return _download;
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        System.out.println( "------------------已经开始-------------" );
        // The layout is not attached to the container; the container does that. It is kept in
        // mView for setUpViews.
        mView = inflater.inflate( R.layout.fragment_sc_down, container, false );
        return mView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
    }

    /**
     * Called from FileAdapter rows with a Fetch download id; each of these four methods passes the
     * id straight to the matching Fetch call.
     */
    @Override
    public void onPauseDownload(int id) {
        fetch.pause( id );
    }

    @Override
    public void onResumeDownload(int id) {
        fetch.resume( id );
    }

    @Override
    public void onRemoveDownload(int id) {
        fetch.remove( id );
    }

    @Override
    public void onRetryDownload(int id) {
        fetch.retry( id );
    }

    /**
     * Only the exact text "全部暂停" pauses all downloads; any other value resumes them all. Either
     * way a DownloadEvent is posted on the default EventBus so subscribers learn of the bulk
     * action.
     */
    @Override
    public void operationAll(String ops) {
        if(ops.equals("全部暂停")){
            fetch.pauseAll();
            EventBus.getDefault().post(new DownloadEvent("pauseAll"));
        }
        else{
            fetch.resumeAll();
            EventBus.getDefault().post(new DownloadEvent("resumeAll"));
        }
    }

    /**
     * Called by SwipeRecyclerView when a row is tapped; it reads the context and takes no other
     * action.
     */
    @Override
    public void onItemClick(View itemView, int position) {
        Context context = this.getContext();
    }

}
