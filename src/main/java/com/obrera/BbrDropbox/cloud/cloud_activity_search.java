/*
 * Screen that sends the keyword typed in a search action bar to the server and lists the returned
 * files in a swipe-enabled RecyclerView, switching a MultiStateView between loading, content,
 * empty and error. Tapping a file row saves a DownDataInfo record in LitePal, then getSingleLink
 * asks the server for that file's link and hands it to the bound DownloadService. The
 * DownloadService binding is made in onCreate and released in onDestroy, and mDownloadBinder is
 * only usable once the connection callback has run. mDataList is shared between searchData, which
 * refills it, and onItemClick, which reads it by position. The handler field delays dialog
 * dismissal and the forced-logout steps on the main thread.
 */
package com.obrera.BbrDropbox.cloud;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrera.BbrDropbox.App.App;
import com.obrera.BbrDropbox.Event.DownloadEvent;
import com.obrera.BbrDropbox.R;
import com.obrera.BbrDropbox.adapter.RecycleAdapter;
import com.obrera.BbrDropbox.adapter.RecycleAdapterforsearch;
import com.obrera.BbrDropbox.callback.ActionShowOpertionListener;
import com.obrera.BbrDropbox.loadingdialog.LoadingDialog;
import com.obrera.BbrDropbox.login.loginActivity;
import com.obrera.BbrDropbox.model.DownDataInfo;
import com.obrera.BbrDropbox.model.MainUserModel;
import com.obrera.BbrDropbox.network.GetRequest_Interface;
import com.obrera.BbrDropbox.service.DownloadService;
import com.obrera.BbrDropbox.utils.CommonConst;
import com.obrera.BbrDropbox.utils.DeviceUuidFactory;
import com.obrera.BbrDropbox.utils.DownloadUtil;
import com.obrera.BbrDropbox.utils.KeyboardHelper;
import com.obrera.BbrDropbox.utils.MultiStateUtils;
import com.obrera.BbrDropbox.utils.Utils;
import com.kennyc.view.MultiStateView;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

import per.goweii.actionbarex.common.ActionBarSearch;
import per.goweii.actionbarex.common.OnActionBarChildClickListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements OnItemClickListener so that row taps reach onItemClick; the adapter's swipe listener
 * at the bottom calls the same method.
 */
public class cloud_activity_search extends Activity implements OnItemClickListener {

    /**
     * Search bar whose right-hand text acts as the search button (see initUi); its EditText is
     * kept in editText.
     */
    ActionBarSearch searchAction;

    private EditText editText;

    /**
     * 存放数据的地点
     */
    protected List<MainUserModel> mDataList = new ArrayList<MainUserModel>();

    /**
     * 设置RecyclerView 布局mLayoutManager
     */
    protected RecyclerView.LayoutManager mLayoutManager;

    /**
     * 设置RecyclerView 适配器
     */
    protected RecycleAdapterforsearch mAdapter;

    /**
     * 设置RecyclerView
     */
    protected SwipeRecyclerView mRecyclerView;

    /**
     * 页面状态管理
     */
    private MultiStateView multiStateView;

    /**
     * Set only in onServiceConnected and stays null until the binding completes; getSingleLink
     * calls startDownload on it.
     */
    private DownloadService.DownloadBinder mDownloadBinder;

    /**
     * Registered with bindService in onCreate and removed with unbindService in onDestroy; the
     * disconnect callback leaves mDownloadBinder as it was.
     */
    private android.content.ServiceConnection mDownloadConnection = new android.content.ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mDownloadBinder = (DownloadService.DownloadBinder) iBinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    private Context context;


    /**
     * 创建布局类型
     *
     * @return RecycleView 布局
     */

    protected RecyclerView.LayoutManager createLayoutManager() {
        // Default LinearLayoutManager gives a vertical, single-column list.
        return new LinearLayoutManager(this);
    }


    /**
     * 创建适配器
     */
    protected RecycleAdapter createAdapter() {

        return new RecycleAdapter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated views take its attributes.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_cloud_search);
        Intent downloadIntent = new Intent(this, DownloadService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the binder arrives later,
        // asynchronously, through mDownloadConnection.
        bindService(downloadIntent, mDownloadConnection, BIND_AUTO_CREATE);
        //获取上下文对象
        this.context = getApplicationContext();
        //初始化页面
        initUi();
        // Puts focus in the search field so typing can start at once.
        editText.requestFocus();
    }

    private void initUi() {
        searchAction = findViewById(R.id.abs_cloud_search);
        mRecyclerView = findViewById(R.id.recycler_view_cloud);
        //拿到 EditTextView
        editText = searchAction.getEditTextView();
        //页面状态管理
        multiStateView = findViewById(R.id.msv);
        //设置布局类型
        mLayoutManager = createLayoutManager();
        // actionShowOpertionListener is declared further down, but as a field initializer it is
        // already set before onCreate runs, so the adapter gets a non-null listener.
        mAdapter = new RecycleAdapterforsearch(actionShowOpertionListener, this);
        //把布局类型,适配器 传进入mRecyclerView以及注册点击事件
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // Passes mDataList to the adapter's list-taking overload; searchData later changes this
        // same list object and notifies the adapter of each change.
        mAdapter.notifyDataSetChanged(mDataList);

        searchAction.setOnRightTextClickListener(new OnActionBarChildClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is ignored; text made only of spaces still has a length
                // above 0 and is sent as the keyword.
                if (editText.getText().length() > 0) {
                    //隐藏键盘
                    KeyboardHelper.hideKeyboard(editText);
                    //请求搜索数据
                    searchData(editText.getText().toString());
                }
            }
        });


    }
    /**
     * Sends a keyword search and lists its hits in mDataList as file rows, in place of earlier
     * results.
     */
    private void searchData(String keyWord) {

        // The loading state is shown first; a JSON array leads to content, a null body or network
        // failure leads to error, and unparsable JSON leads to the empty view.
        MultiStateUtils.toLoading(multiStateView);
        //请求数据步骤1
        Retrofit retrofit = new Retrofit.Builder().baseUrl(CommonConst.comomBaseApi).build();
        //请求数据步骤2
        GetRequest_Interface request = retrofit.create(GetRequest_Interface.class);
        // Sends the keyword, the current user id and Utils.md5 of the stored password.
        Call<ResponseBody> call = request.searchKeyWord(keyWord, App.getCurrentUserId(), Utils.md5(App.getPassworrd()));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit returns a null body() for a non-2xx response, so an HTTP error
                    // status ends here in the error view.
                    if (response.body() == null) {
                        MultiStateUtils.toError(multiStateView);
                        return;
                    }
                    // bytes() reads and consumes the whole body; new String uses the platform
                    // default charset.
                    String result = new String(response.body().bytes());
                    try {
                        // The body must be a top-level JSON array; an object or any other text
                        // throws JSONException and shows the empty view instead.
                        JSONArray jsonArray = new JSONArray(result);
                        MultiStateUtils.toContent(multiStateView);
                        // Old rows are cleared and the adapter is told before new ones are added,
                        // so the position-based inserts below start at 0.
                        mDataList.clear();
                        mAdapter.notifyDataSetChanged();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // optString with a null fallback gives null for a missing key, so any
                            // of these fields can be null on the model.
                            String name = jsonObject.optString("file_name", null);
                            String id = jsonObject.optString("file_id", null);
                            String size = jsonObject.optString("file_size", null);
                            String size2 = jsonObject.optString("file_size2", null);
                            String dateTime = jsonObject.optString("file_time", null);
                            MainUserModel mainUserModel = new MainUserModel();
                            mainUserModel.setId(id);
                            // "0" marks every hit as a file, which sends a tap on it to the
                            // download branch of onItemClick.
                            mainUserModel.setFolder("0");
                            mainUserModel.setName(name);
                            mainUserModel.setSize(size);
                            mainUserModel.setSize2(size2);
                            // The time is only set when the server sent one, leaving the model's
                            // default otherwise.
                            if (dateTime != null) {
                                mainUserModel.setTime(dateTime);
                            }
                            mDataList.add(mainUserModel);
                            // Notifies the position just appended; for example the third hit has
                            // size 3 after add, so position 2 is inserted.
                            mAdapter.notifyItemInserted(mDataList.size() - 1);
                            System.out.println("-------------" + name);
                        }
                    } catch (JSONException e) {
                        System.out.println("解析异常3" + e.getMessage());
                        MultiStateUtils.toEmpty(multiStateView);
                    }
                } catch (IOException e) {
                    System.out.println("异常111");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                System.out.println("异常22");
                MultiStateUtils.toError(multiStateView);
            }
        });
    }

    /**
     * todo 检测权限
     */
    private Boolean checkPermission() {
        // Only checks WRITE_EXTERNAL_STORAGE and never asks for it; the caller shows a toast when
        // it is missing.
        int permission = ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the bindService call in onCreate.
        unbindService(mDownloadConnection);
    }

    /**
     * Requires downDataInfo to be saved already: success adds the url and local path to it, and
     * failure deletes it so that the same file can be added again.
     */
    private void getSingleLink(MainUserModel item, Long identifier, DownDataInfo downDataInfo) {
        // Non-cancelable, so the user waits until the link request either succeeds or fails.
        final LoadingDialog dialog = new LoadingDialog.Builder(this)
                .setMessage("添加成功,正在解析地址...")
                .setCancelable(false)
                .create();
        dialog.show();
        // Dismissal on either path also clears focus and hides the soft keyboard from the search
        // field.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                editText.clearFocus();
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
        //解析单个文件的下载地址
        Retrofit retrofit = new Retrofit.Builder().baseUrl(CommonConst.comomBaseApi).build();
        GetRequest_Interface request = retrofit.create(GetRequest_Interface.class);
        //生成设备唯一标识
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
        String deviceId = deviceUuidFactory.getDeviceUuid().toString();
        Call<ResponseBody> call = request.getOneFileLink(item.getId(), Utils.md5(item.getId() + "YOUR_DOWNLOAD_SALT"), Utils.md5(App.getPassworrd()), App.getCurrentUserId(), deviceId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Dismissal is posted 1 ms later through handler, before the body is checked,
                    // so the dialog closes on both the success and the error path.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 1);
                    if (response.body() == null) {
                        // A null body becomes an IOException so that it goes through the same
                        // catch as a read error, which calls onFailure and deletes the record.
                        throw new IOException("HTTP " + response.code());
                    }
                    String result = new String(response.body().bytes());
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        // Every array element that carries a "link" is handled; elements without
                        // one are skipped.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String url = jsonObject.optString("link", null);
                            if (url != null) {
                                String status = jsonObject.optString("status", null);
                                // Status "2" starts the forced-logout path instead of a download.
                                if ("2".equals(status)) {
                                    Toast.makeText(getApplication(), "您将被挤下线,稍后会自动退出", Toast.LENGTH_LONG).show();
                                    // The 1000 ms delay leaves the long toast visible before all
                                    // downloads are paused through EventBus, stored data is
                                    // cleared, the pending record is deleted and the login screen
                                    // replaces this one.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getDefault().post(new DownloadEvent("pauseAll"));
                                            App.clearPreData();
                                            downDataInfo.delete();
                                            Intent intent = new Intent(getApplication(), loginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }, 1000);
                                    // Returning here skips the download and any remaining array
                                    // elements.
                                    return;
                                }
                                Toast.makeText(getApplication(), "已经添加到下载列表", Toast.LENGTH_SHORT).show();
                                List<String> urlsAll = new ArrayList<String>();
                                // The local target path comes from DownloadUtil, built from the
                                // file id and name.
                                String localUrl = DownloadUtil.getCommonDownPath(item.getId(), item.getName(), getApplicationContext());
                                //下载
                                mDownloadBinder.startDownload(identifier, url, localUrl);

                                downDataInfo.setUrl(url);
                                downDataInfo.setLocalPath(localUrl);
                                // LitePal saves onto the row already stored by onItemClick, adding
                                // the url and local path to it.
                                downDataInfo.save();

                            }
                        }

                    } catch (JSONException e) {
                        System.out.println("解析异常3" + e.getMessage());
                        // A JSON error is passed to onFailure, which dismisses the dialog, shows a
                        // toast and deletes the record.
                        onFailure(call, e);
                    }
                } catch (IOException e) {
                    System.out.println("异常111");
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                System.out.println("异常22");
                dialog.dismiss();
                Toast.makeText(getApplication(), "地址解析异常!请稍后重新添加", Toast.LENGTH_SHORT).show();
                // Removing the record means the FileId/UserId lookup in onItemClick finds nothing,
                // so a later tap can add the file again.
                downDataInfo.delete();
            }
        });
    }

    /**
     * Also called with a null child from actionShowOpertionListener; the view is never read here.
     */
    @Override
    public void onItemClick(View child, int position) {
        //拿到这条数据模型
        MainUserModel item = mDataList.get(position);
        // todo 读取到当前点击项的info
        String id = item.getId();
        // todo 判断数据类型
        if (item.getFolder().equals("1")) {
            //文件夹 open
            Intent intent = new Intent(this, folderActivity.class);
            intent.putExtra("folder_id", id);
            intent.putExtra("folder_name", item.getName());
            startActivity(intent);
        } else {
            // todo 文件  下载
            //检测权限
            if (!checkPermission()) {
                // A missing permission only shows a toast; nothing is saved or requested.
                Toast.makeText(this, "请打开写入本地对应的权限", Toast.LENGTH_SHORT).show();
                return;
            } else {
                //查询是否存在
                List<DownDataInfo> list = LitePal.where("FileId = ? and  UserId=? ", id, App.getCurrentUserId()).find(DownDataInfo.class);
                if (list.size() > 0) {
                    //已经存在
                    Toast.makeText(this, "已经添加到下载列表", Toast.LENGTH_SHORT).show();
                } else {
                    DownDataInfo downDataInfo = new DownDataInfo();
                    // getSize2() must be a numeric string; a null or non-numeric value throws
                    // NumberFormatException here before anything is saved.
                    downDataInfo.setTotalSize(Long.parseLong(item.getSize2()));
                    downDataInfo.setFileId(item.getId());
                    // The current time in milliseconds becomes the record's identifier, which is
                    // later passed to startDownload and matched by upLocalDataIsCompele.
                    downDataInfo.setIdentifier(System.currentTimeMillis());
                    downDataInfo.setFolerType(Integer.parseInt(item.getFolder()));
                    downDataInfo.setIsComplete(0);
                    downDataInfo.setReLocalDt(System.currentTimeMillis());
                    downDataInfo.setReDt(item.getTime());
                    downDataInfo.setFileName(item.getName());
                    downDataInfo.setUserId(App.getCurrentUserId());
                    downDataInfo.setIsToJieYa(0);
                    // The link is fetched only after a successful save, so getSingleLink always
                    // has a stored row to update or delete.
                    boolean isSaveOk = downDataInfo.save();
                    if (isSaveOk) {
                        getSingleLink(item, downDataInfo.getIdentifier(), downDataInfo);
                    }
                }
            }
        }
        // Runs after every tap, including the early return when permission is missing.
        editText.clearFocus();
    }


    //根据唯一标识将下载记录标记为已完成
    private void upLocalDataIsCompele(Long identifier) {
        // The identifier is matched as its decimal string together with the current user; only the
        // first match is marked, and nothing happens when there is none.
        List<DownDataInfo> sources = LitePal.where("identifier = ? and  UserId=? ", Long.toString(identifier), App.getCurrentUserId()).find(DownDataInfo.class);
        if (sources.size() > 0) {
            DownDataInfo downDataInfo = sources.get(0);
            downDataInfo.setIsComplete(1);
            downDataInfo.save();
        }
    }

    /**
     * 创建handler
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Handed to RecycleAdapterforsearch in initUi, so row actions inside the adapter come back to
     * this activity.
     */
    private ActionShowOpertionListener actionShowOpertionListener = new ActionShowOpertionListener() {

        @Override
        public void onShowDeleteAndMore(int pos) {
            // Passes a null view, which is fine because onItemClick only uses the position.
            cloud_activity_search.this.onItemClick(null, pos);
        }

        @Override
        public void onShowSwpButtion(int pos) {
            // Opens the right swipe menu for that row through SwipeRecyclerView.
            mRecyclerView.smoothOpenRightMenu(pos);
        }
    };
}
