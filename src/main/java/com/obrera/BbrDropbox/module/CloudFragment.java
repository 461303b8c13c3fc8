/*
 * Shows the user's cloud file list as a paged, pull-to-refresh swipe list and turns a tap on an
 * entry into one action: open a folder screen, queue a download, play or share a finished
 * download, or extract an archive with 7-Zip. loadData fetches pages over Retrofit and appends
 * them to mDataList, which the adapter displays and which taps and swipe-deletes index by
 * position. A new download is first saved as a DownDataInfo row in LitePal; getSingleLink then
 * asks the server for a link and hands it to the DownloadService binder, bound in
 * onActivityCreated and unbound in onDestroy. Extraction runs on a worker thread and reports back
 * through mHandler, which shows toasts once handlerTips has replaced it during onCreateView.
 */
package com.obrera.BbrDropbox.module;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrera.BbrDropbox.App.App;
import com.obrera.BbrDropbox.Event.DownloadEvent;
import com.obrera.BbrDropbox.MediaPlayer.VLCActivity;
import com.obrera.BbrDropbox.MediaPlayer.VLCActivity2;
import com.obrera.BbrDropbox.R;
import com.obrera.BbrDropbox.adapter.RecycleAdapter;
import com.obrera.BbrDropbox.callback.ActionShowOpertionListener;
import com.obrera.BbrDropbox.callback.SimpleListener;
import com.obrera.BbrDropbox.cloud.cloud_activity_search;
import com.obrera.BbrDropbox.cloud.folderActivity;
import com.obrera.BbrDropbox.home.localfolderActivity;
import com.obrera.BbrDropbox.loadingdialog.LoadingDialog;
import com.obrera.BbrDropbox.login.loginActivity;
import com.obrera.BbrDropbox.model.DownDataInfo;
import com.obrera.BbrDropbox.model.MainUserModel;
import com.obrera.BbrDropbox.network.GetRequest_Interface;
import com.obrera.BbrDropbox.service.DownloadService;
import com.obrera.BbrDropbox.utils.CommonConst;
import com.obrera.BbrDropbox.utils.CommonUtil;
import com.obrera.BbrDropbox.utils.DeviceUuidFactory;
import com.obrera.BbrDropbox.utils.DisplayUtil;
import com.obrera.BbrDropbox.utils.DownloadUtil;
import com.obrera.BbrDropbox.utils.MapTable;
import com.obrera.BbrDropbox.utils.MultiStateUtils;
import com.obrera.BbrDropbox.utils.Utils;
import com.hb.dialog.myDialog.ActionSheetDialog;
import com.hb.dialog.myDialog.MyAlertInputDialog;
import com.hzy.libp7zip.P7ZipApi;
import com.kennyc.view.MultiStateView;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

import per.goweii.actionbarex.common.ActionBarCommon;
import per.goweii.actionbarex.common.OnActionBarChildClickListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as its own item-click listener. onItemClick is also reached from the adapter through
 * actionShowOpertionListener, which passes a null view, so the method never reads itemView.
 */
public class CloudFragment extends Fragment implements OnItemClickListener {
    /**
     * Filled in by onServiceConnected after bindService completes and null before that.
     * getSingleLink calls it directly once a link arrives, so the service must already be
     * connected by then.
     */
    private DownloadService.DownloadBinder mDownloadBinder;
    private MaterialHeader mMaterialHeader;
    private RefreshLayout mRefreshLayout;
    private MultiStateView multiStateView;

    /**
     * Inflated once and kept for the fragment's lifetime, so later onCreateView calls skip all
     * setup and only detach the view from its old parent.
     */
    private View mView=null;
    protected SwipeRecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecycleAdapter mAdapter;
    /**
     * Rows in the order the server returned them. Positions passed to the tap and swipe-menu
     * listeners index straight into this list, so it must stay in step with the adapter.
     */
    protected List<MainUserModel> mDataList = new ArrayList<>();
    /**
     * Starts as a plain Handler. handlerTips swaps it for one that turns extraction result codes
     * into toasts.
     */
    private Handler mHandler = new Handler();
    /**
     * One-based page of the server listing. Load-more increments it before the request, and
     * loadData steps it back by one when that page fails or is not a JSON array.
     */
    private int currentPage=1;
    /**
     * RV  Item的点击事件
     */

    @Override
    public void onItemClick(View itemView, int position) {

        // Both storage permissions are requested together, but checkPermission tests only the
        // write permission.
        String[] permissions=new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};
        // Without permission the tap only fires the request with request code 1; nothing is opened
        // or queued, so the user has to tap again after granting.
        if(!checkPermission())
        {
            ActivityCompat.requestPermissions(
                    this.getActivity(), permissions,
                    1);
        }else {
            final MainUserModel mainUserModel = mDataList.get(position);
            String file_id = mainUserModel.getId();
            // The server marks folders with the string "1"; any other value is treated as a file.
            // getFolder() must not be null here or equals throws.
            if(mainUserModel.getFolder().equals("1"))
            {
                //如果是文件夹，跳到文件夹
                Intent intent = new Intent(this.getActivity(),
                        folderActivity.class);
                intent.putExtra( "folder_id", file_id);
                intent.putExtra("folder_name", mainUserModel.getName());
                startActivity(intent);
            }else{
                // Both the id and the name later become path segments. A value that is empty, ".",
                // "..", or contains a separator is refused; for example a name "../a.mp4" fails
                // and only the toast is shown.
                if(!isPlainName(file_id) || !isPlainName(mainUserModel.getName())){
                    Toast.makeText(getContext(), "文件名无效", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Looks for an existing download row for this file and the current user; only the
                // first match is used.
                List<DownDataInfo> sources = LitePal.
                        where("FileId = ? and UserId = ?", file_id, App.getCurrentUserId()).
                        find(DownDataInfo.class);
                if(sources.size()>0) {
                    final DownDataInfo sourceInfo=sources.get(0);
                    // isComplete 0 means the download is still queued or running, so the file is
                    // not opened yet.
                    if(sourceInfo.getIsComplete()==0) {
                        Toast.makeText(getContext(), "已经添加到下载列表", Toast.LENGTH_SHORT).show();
                    } else {
                        //去匹配是否已经在文件夹中存在
                        //1.去获取这个文件的后缀名，没有后缀名时直接用第三方应用打开
                        String fileName=mainUserModel.getName();
                        // lastIndexOf takes the last dot, so "movie.part1.rar" yields ".rar". A
                        // name with no dot goes straight to the share chooser.
                        int suffixIndex=fileName.lastIndexOf(".");
                        if(suffixIndex==-1){
                            openFile(sourceInfo.getLocalPath());
                        }else{
                            //有后缀名，2.看文件的后缀名是否属于可以支持的视频文件
                            String suffixName=fileName.substring(fileName.lastIndexOf(".")).toLowerCase();
                            // The MapTable checks run in this order: video, archive, share, audio,
                            // then the fallback. A suffix listed in more than one table gets the
                            // first matching action.
                            if(MapTable.enableToPlay(suffixName)) {
                                //直接播放
                                Intent intent = new Intent(this.getActivity(), VLCActivity2.class);
                                intent.putExtra("viCurrentPath", sourceInfo.getLocalPath());
                                intent.putExtra("viCurrentName", mainUserModel.getName());
                                startActivity(intent);
                            }else if(MapTable.enableToJieYa(suffixName)){
                                if(sources.size()>0){
                                    DownDataInfo downDataInfo=sources.get(0);
                                    //如果已经解压 byIsToJieYa
                                    if(downDataInfo.getIsToJieYa()==1){
                                        Toast.makeText(getContext(), "已经解压过了", Toast.LENGTH_SHORT).show();
                                        //直接跳到解压后文件夹目录进行展示
                                        String zipDirName = mainUserModel.getId().replace("-zip", "");
                                        if(!isPlainName(zipDirName)){
                                            Toast.makeText(getContext(), "文件名无效", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // Builds the extraction folder as downloads dir +
                                        // "/BbaNetdish/zip/" + user id + "/" + folder name + "/" +
                                        // file name + "/". The user id here comes from
                                        // simplePreferences.getUserId().
                                        final String jieYaPath = getContext().
                                                getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) +
                                                "/BbaNetdish/zip/" +
                                                App.simplePreferences.getUserId() +"/"+
                                                zipDirName + "/" +
                                                mainUserModel.getName() + "/";
                                        //校验解压后的文件是否存在
                                        File jieYaDir=new File(jieYaPath);
                                        // If the extracted folder is still on disk, it is browsed
                                        // with the local folder screen instead of extracting
                                        // again.
                                        if(jieYaDir.exists()){
                                            Intent intent = new Intent(CloudFragment.this.getActivity(), localfolderActivity.class);
                                            intent.putExtra("currentLocalPath", jieYaPath);
                                            intent.putExtra("currentLocalName",  mainUserModel.getName());
                                            startActivity(intent);
                                        }else {
                                            Toast.makeText(getContext(), "原始解压文件可能已经被操作过了", Toast.LENGTH_SHORT).show();
                                            // The folder has gone, so the user gets the extraction
                                            // choices again with the same target path.
                                            chooseShowType(downDataInfo.getLocalPath(),jieYaPath,downDataInfo);
                                        }

                                    }else{
                                        //选择无密码解压、密码解压（输入密码）或第三方应用打开
                                        String sourceStr=downDataInfo.getLocalPath();
                                        // String.replace changes every "BbaNetdish" in the path,
                                        // moving the target under a zip branch with a trailing
                                        // slash. For example, ".../BbaNetdish/u/a.zip" becomes
                                        // ".../BbaNetdish/zip/u/a.zip/".
                                        String desPath=sourceStr.replace("BbaNetdish","BbaNetdish/zip")+"/";
                                        chooseShowType(sourceStr,desPath,downDataInfo);
                                    }
                                }

                            }else if(MapTable.enableToShare(suffixName)){
                                if(sources.size()>0){
                                    DownDataInfo downDataInfo=sources.get(0);
                                    openFile(downDataInfo.getLocalPath());
                                }
                            }else if(MapTable.enableToAudio(suffixName)){
                                Intent intent=new Intent(this.getActivity(),VLCActivity.class);
                                intent.putExtra("raCurrentPath",sourceInfo.getLocalPath());
                                intent.putExtra("raCurrentName",mainUserModel.getName());
                                startActivity(intent);
                            } else{
                                if(sources.size()>0){
                                    DownDataInfo downDataInfo=sources.get(0);
                                    openFile(downDataInfo.getLocalPath());
                                }
                            }
                        }
                    }
                }else{
                    //检测是否是vip,非vip的话只能添加一个
                    String vip_time=DisplayUtil.stampToDate(App.simplePreferences.getVip_end_time());
                    // 获取当前时间
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                    String time = simpleDateFormat.format(new java.util.Date(System.currentTimeMillis()));
                    // compareDate is true when the VIP end day is strictly before today. In that
                    // case, any unfinished download row for this user blocks a new one; a day that
                    // is still valid skips the limit.
                    if(compareDate(vip_time,time) && LitePal.
                            where("isComplete = 0 and  UserId=? ",App.getCurrentUserId()).
                            find(DownDataInfo.class)
                            .size()>0) {
                        Toast.makeText(getContext(), "非VIP一次只能添加一个下载任务", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final DownDataInfo downDataInfo=new DownDataInfo();
                    // size2 must parse as a long. A null or non-numeric value throws
                    // NumberFormatException here, before any row is saved.
                    downDataInfo.setTotalSize(Long.parseLong(mainUserModel.getSize2()));
                    downDataInfo.setFileId(mainUserModel.getId());
                    // The current time in milliseconds is the task identifier. The same value goes
                    // to startDownload and is what upLocalDataIsCompele matches on.
                    downDataInfo.setIdentifier(System.currentTimeMillis());
                    downDataInfo.setFolerType(Integer.parseInt(mainUserModel.getFolder()));
                    downDataInfo.setIsComplete(0);
                    downDataInfo.setReLocalDt(System.currentTimeMillis());
                    downDataInfo.setReDt(mainUserModel.getTime());
                    downDataInfo.setFileName(mainUserModel.getName());
                    downDataInfo.setUserId(App.getCurrentUserId());
                    downDataInfo.setIsToJieYa(0);

                    // The row is stored before the link is requested. getSingleLink then fills in
                    // url and local path, or deletes the row if the link cannot be resolved.
                    if(downDataInfo.save()){
                        // 保存成功后再获取下载地址
                        getSingleLink(mainUserModel,downDataInfo.getIdentifier(),downDataInfo);
                    }
                }

            }
        }
    }

    /**
     * 选择显示方式
     * @param sourceStr
     * @param desPath
     * @param downDataInfo
     */
    private void chooseShowType(final  String sourceStr, final  String desPath, final DownDataInfo downDataInfo) {

        // The password dialog is built up front but shown only if the user picks the password
        // option in the action sheet below.
        final MyAlertInputDialog myAlertInputDialog = new MyAlertInputDialog(getContext())
                .builder().setTitle("请输入解压密码")
                .setEditText("");
        myAlertInputDialog.setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getResult is read when confirm is pressed, so it holds whatever the user typed;
                // the dialog closes after extraction has started on its thread.
                jieYa(sourceStr,desPath,downDataInfo,myAlertInputDialog.getResult());
                myAlertInputDialog.dismiss();
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAlertInputDialog.dismiss();
            }
        });
        // Three choices: ask for a password, extract with an empty password, or hand the archive
        // to another app through openFile.
        ActionSheetDialog actionSheetDialog=new ActionSheetDialog(getContext()).builder().setTitle("您将以下操作")
                .addSheetItem("有密码解压", null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                myAlertInputDialog.show();
                            }
                        })
                .addSheetItem("没密码解压", null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                jieYa(sourceStr,desPath,downDataInfo,"");
                            }
                        })
                .addSheetItem("第三方应用打开", null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                openFile(sourceStr);
                            }
                        });
        actionSheetDialog.show();
    }

    /**
     * 设置handler返回结果
     */
    private void handlerTips(){
        // Created on the main thread from onCreateView, so it is bound to the main looper.
        // Messages sent from the extraction thread therefore show their toasts on the UI thread.
        mHandler=new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                // Codes 1 to 6 are chosen by jieYa from the 7-Zip exit status; any other code is
                // ignored.
                switch (msg.what) {
                    case 1:
                        CommonUtil.showToast(getContext(), "解压成功!");
                        break;
                    case 2:
                        CommonUtil.showToast(getContext(), "解压失败,未知错误！");
                        break;
                    case 3:
                        CommonUtil.showToast(getContext(), "解压出错");
                        break;
                    case 4:
                        CommonUtil.showToast(getContext(), "解压失败");
                        break;
                    case 5:
                        CommonUtil.showToast(getContext(), "解压失败,可能手机空间不够！");
                        break;
                    case 6:
                        CommonUtil.showToast(getContext(), "解压失败,请稍后尝试！");
                        break;
                }
            }
        };
    }
    /**
     * 解压
     * @param sourceStr  源路径
     * @param desPath 目标路径
     * @param downDataInfo 数据库对象
     * @param pass 解压密码，无密码时为空
     */
    private void jieYa(String sourceStr, String desPath, DownDataInfo downDataInfo,String pass) {
        // Not cancelable, so the user cannot start another action while extraction runs on the
        // worker thread below.
        LoadingDialog loadingDialog = new LoadingDialog.Builder(getContext())
                .setMessage("拼命解压中...")
                .setCancelable(false).create();
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread until 7-Zip finishes and returns its exit status;
                // Utils.getExtractCmd builds the command line from source, target and password.
                int exeStatus = P7ZipApi.executeCommand(
                        Utils.getExtractCmd(sourceStr,desPath,pass));
                // desPath is the folder 7-Zip writes into. Every non-zero branch deletes it
                // recursively, so a partial extraction is not later found and taken as complete.
                File file=new File(desPath);
                // 失败时删除不完整的解压目录
                switch (exeStatus) {
                    // Exit status mapping: 0 to message 1, 1 to 2, 2 to 3, 7 to 4, 8 to 5, and any
                    // other status to 6. Only 0 marks the row as extracted.
                    case 0:
                        //解压成功
                        loadingDialog.dismiss();
                        mHandler.sendEmptyMessage(1);
                        // Saving isToJieYa=1 makes the next tap on this file open the extracted
                        // folder instead of offering extraction.
                        downDataInfo.setIsToJieYa(1);
                        downDataInfo.save();
                        break;
                    case 1:
                        loadingDialog.dismiss();
                        mHandler.sendEmptyMessage(2);
                        if(file.exists())
                            DownloadUtil.deleteDirWihtFile(file);
                        break;
                    case 2:
                        loadingDialog.dismiss();
                        mHandler.sendEmptyMessage(3);
                        if(file.exists())
                            DownloadUtil.deleteDirWihtFile(file);
                        break;
                    case 7:
                        loadingDialog.dismiss();
                        mHandler.sendEmptyMessage(4);
                        if(file.exists())
                            DownloadUtil.deleteDirWihtFile(file);
                        break;
                    case 8:
                        loadingDialog.dismiss();
                        mHandler.sendEmptyMessage(5);
                        if(file.exists())
                            DownloadUtil.deleteDirWihtFile(file);
                        break;

                    // 255 shares the default branch, so it gets the same "try later" message as
                    // any unlisted status.
                    case 255:
                    default:
                        loadingDialog.dismiss();
                        mHandler.sendEmptyMessage(6);
                        if(file.exists())
                            DownloadUtil.deleteDirWihtFile(file);

                        break;
                }
            }
        }).start();

    }

    /**
     * Sends the file with ACTION_SEND through a chooser, so the user picks any app that accepts a
     * shared stream. A missing file only shows a toast.
     */
    public void openFile(String fileName){
        File file = new File(fileName);
        if (file.exists()){  //判断文件是否存在
            Intent shareIntent = new Intent(Intent.ACTION_SEND);//设置intent的action为ACTION_SEND
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //参数一：上下文,参数二：Provider主机地址和清单文件中保持一致,参数三：共享的文件
                Uri apkURI = FileProvider.getUriForFile(getContext(), "com.obrera.BbrDropbox.fileprovider", file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, apkURI);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            // FLAG_GRANT_READ_URI_PERMISSION is added after setFlags so it is not overwritten; it
            // lets the receiving app read the content URI.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The wildcard type lets any kind of file be offered to any receiver that accepts a
            // stream.
            shareIntent.setType("*/*");//此处可发送多种文件
            getContext().startActivity(Intent.createChooser(shareIntent, "可选择其它进行打开"));
        }else {
            Toast.makeText(getContext(),"分享文件不存在",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开文件
     * @param urlString  文件路径
     */
    public void openFileold(String urlString){
        try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            File file = new File(urlString);
            Uri uri = Uri.fromFile(file);
            if (MapTable.getMIMEType(file)
                    == "*/*") {
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("*/*");//此处可发送多种文件
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                intent.setDataAndType(uri,MapTable.getMIMEType(file));
            }
            startActivity(Intent.createChooser(intent,"可选下列应用打开"));
        }catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // 文件名或id只能是单个路径名称，不能包含目录分隔符或指向上级目录
    private static boolean isPlainName(String name) {
        // Accepts only a single non-empty path entry. It rejects null, "." and "..", and anything
        // containing '/' or the platform separator; for example "a.txt" passes and "sub/a.txt"
        // fails.
        return name != null && !name.isEmpty()
                && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    // 检查存储权限
    private Boolean checkPermission() {

        // Returns true only when the write-storage permission is granted; the read permission is
        // not checked here.
        if (ActivityCompat.checkSelfPermission(
                this.getActivity(),
                "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Item的 RightMenu
     */
    private OnItemMenuClickListener mMenuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {

            // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
            if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {//右侧
                //adapterPosition 就是item的position（位置）
                mAdapter.notifyItemRemoved(adapterPosition);// 删除Item

                // The row's id is read before the entry is dropped from the list and the server
                // delete is sent. A failed server delete only shows a toast; the row is not put
                // back.
                MainUserModel mus=mDataList.get(adapterPosition);
                mDataList.remove(adapterPosition);
                deleteDataById(mus.getId());
            }
        }
    };
    /**
     * Deletes one file on the server. The request carries the file id, the user id, a signature
     * and the md5 of the stored password, and the reply is shown as a toast.
     */
    private void deleteDataById(String fileId){
        // Built without a converter factory, so calls return a raw ResponseBody that is read as
        // text by hand.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonConst.comomBaseApi)
                .build();
        GetRequest_Interface request = retrofit.create(GetRequest_Interface.class);
        // The signature is md5 of the user id, the file id and a fixed salt, concatenated in that
        // order.
        String signIndex = Utils.md5(App.getCurrentUserId()+fileId+"YOUR_DELETE_SIGN_SALT");
        Call<ResponseBody> call = request.deleteById(fileId,
                App.getCurrentUserId(),
                signIndex,
                Utils.md5(App.getPassworrd()));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // With no body, for example on a non-2xx reply where Retrofit puts the payload
                    // in errorBody, the method ends without any toast.
                    if(response.body()==null){
                        return;
                    }
                    String data = new String(response.body().bytes());
                    // The server replies with the literal text "true" on success; any other text
                    // counts as failure.
                    if(data.equals("true")){
                        Toast.makeText(getActivity(),"删除成功",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getActivity(),"删除失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    Toast.makeText(getActivity(),"操作异常,请稍后尝试",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(getActivity(),"操作异常,请稍后尝试",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * RecycleView 右侧  RightMenu   属性
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {

            //动态设置右侧菜单的属性-删除
            int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
            // MATCH_PARENT 自适应高度，保持和内容一样高
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            //添加右侧的，如果不添加，则右侧不会出现菜单。删除菜单
            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                    .setBackground(R.drawable.selector_red)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            swipeRightMenu.addMenuItem(deleteItem);// 添加到侧滑菜单

        }
    };

    public static CloudFragment newInstance(){
        return new CloudFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Vertical linear layout used by onCreateView for the list.
     */
    protected RecyclerView.LayoutManager createLayoutManager(){
        return new LinearLayoutManager(getActivity());
    }
    protected RecycleAdapter createAdapter(){
        return new RecycleAdapter(getContext());
    }

    /**
     *  检测是否为vip会员
     * @param s 到期时间
     * @param e 当前时间
     * @return 是否已经到期时间
     */
    private boolean compareDate(String s, String e) {
        SimpleDateFormat f=new SimpleDateFormat("yyyy年MM月dd日");
        Date date1= null;
        Date date2= null;
        try {
            date2 = f.parse(s);
            date1 = f.parse(e);
        } catch (ParseException ee) {
            ee.printStackTrace();
            return false;
        }
        if(date2.before(date1)){
            return true;
        }
        return false;
    }

    /**
     * Keeps the binder when bindService completes; a disconnect leaves the old reference in place.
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
    /**
     * Marks the row with this identifier and the current user as finished (isComplete 1); does
     * nothing when no row matches.
     */
    private void upLocalDataIsCompele(Long identifier){
        //更新下载任务，设置为下载成功
        List<DownDataInfo> sources = LitePal.
                where("identifier = ? and  UserId=? ", Long.toString(identifier),App.getCurrentUserId()).
                find(DownDataInfo.class);
        if(sources.size()>0) {
            DownDataInfo downDataInfo = sources.get(0);
            downDataInfo.setIsComplete(1);
            downDataInfo.save();
        }
    }
    /**
     * Resolves the download link for one file and starts it. The request carries the file id, md5
     * of the file id plus salt, the md5 password, the user id and a device UUID. A status of "2"
     * logs the user out; a link starts the download and is saved on the row; any error deletes the
     * row.
     */
    private void getSingleLink(MainUserModel mainUserModel, Long identifier, DownDataInfo downDataInfo) {
        final LoadingDialog loadingDialog = new LoadingDialog.Builder(getContext())
                .setMessage("添加成功,正在解析地址...")
                .setCancelable(false)
                .create();
        loadingDialog.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonConst.comomBaseApi)
                .build();
        GetRequest_Interface request = retrofit.create(GetRequest_Interface.class);
        String file_id = mainUserModel.getId();
        String userId = App.getCurrentUserId();
        String userPass = Utils.md5(App.getPassworrd());
        String sign = Utils.md5(mainUserModel.getId()+"YOUR_DOWNLOAD_SIGN_SALT");
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(getContext());
        UUID deviceUuid = deviceUuidFactory.getDeviceUuid();
        String deviceId=deviceUuid.toString();
        Call<ResponseBody> call = request.getOneFileLink(file_id, sign, userPass, userId,deviceId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Dismissal of the loading dialog is posted through the main-thread handler
                    // with a 1 ms delay, so it closes on every reply, whatever the body holds.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    }, 1);
                    if (response.body() == null) {
                        // A null body is turned into an IOException so it takes the same path as a
                        // network failure, which deletes the pending row.
                        throw new IOException("HTTP " + response.code());
                    }
                    String data = new String(response.body().bytes());
                    try {
                        final JSONArray arry = new JSONArray(data);
                        // Each element of the array is handled in turn; a status "2" in any
                        // element returns at once and stops the loop.
                        for (int i=0;i<arry.length();i++) {
                            JSONObject jsonobj = arry.getJSONObject(i);
                            String link = jsonobj.optString("link", null);
                            // Status "2" shows the forced-logout toast. One second later it pauses
                            // all downloads through EventBus, clears stored login data, removes
                            // this pending row, opens the login screen and finishes the activity.
                            if ("2".equals(jsonobj.optString("status", null))){
                                Toast.makeText(getContext(),"您将被挤下线,稍后会自动退出",Toast.LENGTH_LONG).show();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBus.getDefault().post(
                                                new DownloadEvent("pauseAll"));//暂停全部下载
                                        App.clearPreData();
                                        downDataInfo.delete();
                                        Intent intent=new Intent(getContext(),loginActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                },1000);
                                return;
                            }else{
                                Toast.makeText(getContext(),"已成功添加到下载列表中",Toast.LENGTH_SHORT).show();
                            }
                            // An element without a link starts nothing, but the row stays saved
                            // with isComplete 0.
                            if(link!=null){
                                List<DownDataInfo> downDataInfos=new ArrayList<>();
                                // The local path comes from the file id and name. The same path is
                                // stored on the row, so later taps can open or extract the
                                // finished file.
                                String downPath=DownloadUtil.getCommonDownPath(
                                        mainUserModel.getId(),
                                        mainUserModel.getName(),getContext());
                                // mDownloadBinder is null until the service has connected; the
                                // download runs in the service under this identifier.
                                mDownloadBinder.startDownload(identifier,link,downPath);
                                // 存数据到本地数据库
                                downDataInfo.setUrl(link);
                                downDataInfo.setLocalPath(downPath);
                                downDataInfo.save();
                            }

                        }
                    } catch (JSONException  e) {
                        System.out.println("解析异常3" + e.getMessage());
                        // JSON errors are routed through onFailure, so the dialog closes, an error
                        // toast appears and the incomplete row is deleted.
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
                loadingDialog.dismiss();
                Toast.makeText(getContext(),"地址解析异常!请稍后重新添加",Toast.LENGTH_SHORT).show();
                // Deleting the row saved in onItemClick lets the user queue the same file again
                // with a new tap.
                downDataInfo.delete();
            }
        });

    }
    /**
     * Plain main-thread handler, used by getSingleLink only for delayed posts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 在 CloudFragment 中重写 onDestroy 方法
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onActivityCreated.
        getActivity().unbindService(mDownloadConnection);
    }

    /**
     * 在onActivityCreated 方法中连接 DownLoadService
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Intent intent = new Intent(getActivity(), DownloadService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. mDownloadBinder is filled
        // later, in onServiceConnected, not by this call.
        getActivity().bindService(intent, mDownloadConnection, Context.BIND_AUTO_CREATE);//绑定
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs setup on the first call only: inflate, wire the list, swipe menu and refresh
        // listeners, show the loading state and request page 1.
        if(mView==null)
        {
            // Inflated with no parent; the fragment manager attaches the returned view.
            mView=inflater.inflate(R.layout.fragment_cloud,null);

            // 布局视图
            mRecyclerView=mView.findViewById(R.id.recycler_view_cloud);
            multiStateView=mView.findViewById(R.id.msv);
            mLayoutManager=createLayoutManager();
            // Passing the listener lets the adapter trigger onItemClick and open a row's swipe
            // menu.
            mAdapter= new RecycleAdapter(actionShowOpertionListener,getContext());
            //布局关联
            mRecyclerView.setLayoutManager(mLayoutManager);
            //侧滑工具
            mRecyclerView.setSwipeMenuCreator(swipeMenuCreator);//侧滑菜单属性
            //侧滑菜单的功能action
            mRecyclerView.setOnItemMenuClickListener(mMenuItemClickListener);
            //适配
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged(mDataList);

            mRefreshLayout = mView.findViewById(R.id.refreshLayout_Cloud);
            mMaterialHeader = (MaterialHeader) mRefreshLayout.getRefreshHeader();
            //下拉刷新
            mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                    // Refresh resets to page 1, and the list is cleared when that response
                    // arrives. finishRefresh runs right away, not when the data returns.
                    currentPage=1;
                    loadData(currentPage);
                    mRefreshLayout.finishRefresh();
                }
            });
            //上拉加载
            mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                    // Increments before the request; loadData steps currentPage back by one when
                    // this page fails.
                    loadData(++currentPage);
                    mRefreshLayout.finishLoadMore();
                }
            });
            MultiStateUtils.toLoading(multiStateView);
            loadData(currentPage);
        }
        ActionBarCommon actionBarCommon=mView.findViewById(R.id.abc_search);
        actionBarCommon.setOnRightIconClickListener(new OnActionBarChildClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        cloud_activity_search.class );
                startActivity(intent);
            }
        });
        // Runs on every view creation, replacing mHandler with the toast handler.
        handlerTips();
        // Because mView is reused, it may still be attached to the previous container. It is
        // removed before returning, since adding a view that already has a parent throws
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) mView.getParent();
        Utils.saveToUpdate(mView.getContext());
        if (parent != null) {
            parent.removeView(mView);
        }
        return  mView;
    }

    /**
     * Requests one page of file entries for the current user and appends them to mDataList. Page 1
     * replaces the list and switches the state view to content. A body that is not a JSON array is
     * treated as the end of the data.
     */
    private void loadData(final int page) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonConst.comomBaseApi)
                .build();
        GetRequest_Interface request = retrofit.create(GetRequest_Interface.class);
        final String userId = App.getCurrentUserId();
        final String pass = Utils.md5(App.getPassworrd());
        final Call<ResponseBody> call = request.getInitData(userId, page, pass, "0");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() == null) {
                        throw new IOException("HTTP " + response.code());
                    }

                    String data = new String(response.body().bytes());
                    try {
                        JSONArray arry = new JSONArray(data);
                        // The list is cleared only after a valid array arrives, so the old rows
                        // stay on screen when a refresh fails.
                        if (page == 1) {
                            MultiStateUtils.toContent(multiStateView);
                            mDataList.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                        for (int i = 0; i < arry.length(); i++) {
                            JSONObject jsonobj = arry.getJSONObject(i);
                            String name = jsonobj.optString("name", null);
                            String id = jsonobj.optString("id", null);
                            String folder = jsonobj.optString("folder", null);
                            String size = jsonobj.optString("size", null);
                            String size2 = jsonobj.optString("size2", null);
                            String time = jsonobj.optString("time", null);
                            String total_num = jsonobj.optString("total_num", null);
                            MainUserModel mainUserModel = new MainUserModel();
                            mainUserModel.setId(id);
                            mainUserModel.setFolder(folder);
                            mainUserModel.setName(name);
                            mainUserModel.setSize(size);
                            mainUserModel.setSize2(size2);
                            // A missing time leaves the model's default value unchanged.
                            if(time!=null){
                                mainUserModel.setTime(time);
                            }
                            mainUserModel.setTotal_num(total_num);
                            mDataList.add(mainUserModel);
                            // Each row is announced on its own, at the new last index, so rows
                            // from earlier pages are not redrawn.
                            mAdapter.notifyItemInserted(mDataList.size() - 1);
                            System.out.println("-------------"+time);
                        }
                    } catch (JSONException e) {
                        // A body that is not a JSON array shows "all data loaded" and steps the
                        // page counter back. For example, a load-more for page 3 that fails leaves
                        // currentPage at 2, so the next pull asks for page 3 again.
                        System.out.println("解析异常3" + e.getMessage()+"--"+page);
                        try{
                            Toast.makeText(getContext(),"数据已经加载完！", Toast.LENGTH_SHORT).show();
                        }catch(Exception ey){
                            System.out.println("解析异常返回非json数据--显示数据1--"+ey.getMessage());
                        }
                        currentPage--;
                        if(page==1){
                            MultiStateUtils.toError(multiStateView);
                            // The retry closure reloads the same page number it captured and shows
                            // the loading state first.
                            MultiStateUtils.setEmptyAndErrorClick(multiStateView, new SimpleListener() {
                                @Override
                                public void onResult() {
                                    MultiStateUtils.toLoading(multiStateView);
                                    loadData(page);
                                }
                            });
                        }

                    }
                } catch (IOException e) {
                    System.out.println("异常111");
                    // Only page 1 shows the error state with a retry; a later page just undoes its
                    // increment.
                    if(page==1){
                        MultiStateUtils.toError(multiStateView);
                        MultiStateUtils.setEmptyAndErrorClick(multiStateView, new SimpleListener() {
                            @Override
                            public void onResult() {
                                MultiStateUtils.toLoading(multiStateView);

                                loadData(page);
                            }
                        });
                    } else {
                        currentPage--;
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                System.out.println("异常22");
                // Network failure follows the same rule: an error state with a retry for page 1, a
                // page-counter rollback otherwise.
                if(page==1){
                    MultiStateUtils.toError(multiStateView);
                    MultiStateUtils.setEmptyAndErrorClick(multiStateView, new SimpleListener() {
                        @Override
                        public void onResult() {
                            MultiStateUtils.toLoading(multiStateView);
                            loadData(page);
                        }
                    });
                } else {
                    currentPage--;
                }
            }
        });
    }

    /**
     * Adapter callbacks. The first treats the given row as tapped and then redraws every row; the
     * second slides open that row's right-hand delete menu.
     */
    private ActionShowOpertionListener actionShowOpertionListener=new ActionShowOpertionListener() {
        @Override
        public void onShowDeleteAndMore(int position) {
            onItemClick(null,position);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onShowSwpButtion(int position) {
            mRecyclerView.smoothOpenRightMenu(position);
        }
    };

}
