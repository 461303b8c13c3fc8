/*
 * Lists the current user's finished downloads and the folders extracted from downloaded archives,
 * and lets the user open, share, extract, rename, delete and re-sort them. createDataList builds
 * rows from LitePal DownDataInfo records plus a scan of the user's zip directory, then sorts them
 * by orderByWhat. loadNewData merges those rows into mDataList, the list handed to the adapter in
 * initView. A row tap goes through onItemClick, which picks a player, a folder view, extraction
 * via chooseShowType and jieYa, or a share chooser from the file's extension. Extraction runs on a
 * worker thread and reports back through mHandler, which handlerTips must have replaced before any
 * extraction so the result toasts appear.
 */
package com.obrera.BbrDropbox.module;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrera.BbrDropbox.App.App;
import com.obrera.BbrDropbox.MediaPlayer.VLCActivity;
import com.obrera.BbrDropbox.MediaPlayer.VLCActivity2;
import com.obrera.BbrDropbox.R;
import com.obrera.BbrDropbox.adapter.RecycleAdapter;
import com.obrera.BbrDropbox.callback.ActionShowOpertionListener;
import com.obrera.BbrDropbox.home.localfolderActivity;
import com.obrera.BbrDropbox.home.localfoldersearchActivity;
import com.obrera.BbrDropbox.loadingdialog.LoadingDialog;
import com.obrera.BbrDropbox.model.DownDataInfo;
import com.obrera.BbrDropbox.model.MainUserModel;
import com.obrera.BbrDropbox.utils.CommonUtil;
import com.obrera.BbrDropbox.utils.DownloadUtil;
import com.obrera.BbrDropbox.utils.MapTable;
import com.obrera.BbrDropbox.utils.Utils;
import com.hb.dialog.myDialog.ActionSheetDialog;
import com.hb.dialog.myDialog.MyAlertInputDialog;
import com.hzy.libp7zip.P7ZipApi;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.litepal.LitePal;

import per.goweii.actionbarex.common.ActionBarCommon;
import per.goweii.actionbarex.common.OnActionBarChildClickListener;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * Home页面
 */
public class HomeFragment extends Fragment implements OnItemClickListener {
    /**
     * Inflated once and kept across onCreateView calls, so the list, its listeners and the handler
     * survive view recreation.
     */
    private View mView = null;
    protected SwipeRecyclerView mRecyclerView;
    private RefreshLayout mRefreshLayout;
    /**
     * Replaced by handlerTips in onCreateView; jieYa's worker thread posts its result code to
     * whichever handler this field holds when extraction ends.
     */
    private Handler mHandler = new Handler();
    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecycleAdapter mAdapter;
    /**
     * Rows in display order. Extracted-folder rows have ids ending in "-zip"; every other row
     * carries a download record's file id, which the tap and menu handlers use to find its
     * DownDataInfo record.
     */
    protected List<MainUserModel> mDataList;
    private MaterialHeader mMaterialHeader;
    private ActionBarCommon actionBarCommon;
    private Button btnOrderBy = null ;

    /**
     * Read by createDataList's comparator on each rebuild, so a change only takes effect once
     * mDataList is cleared and reloaded.
     */
    private String  orderByWhat  = "Time";  //排序方式：Time/Size/File/FileName
    /**
     * Handles a row tap; itemView is never read, which lets the adapter callback pass null. The
     * empty-list guard keeps a stale position from indexing an empty list. "-zip" rows and names
     * without a dot return early, because the extension below is cut at the last dot and
     * substring(-1) would throw.
     */
    @Override
    public void onItemClick(View itemView, int position) {
        if(mDataList.size()>0){
            MainUserModel model = mDataList.get(position);
            // An extracted-folder row: its url is the folder itself, which is opened in
            // localfolderActivity only if it still exists on disk.
            if(model.getId().contains("-zip")){
                String oldPathZip = model.getUrl();
                File fileOldPath = new File(oldPathZip);
                if(fileOldPath.exists()){
                    Intent intent =  new Intent(getActivity(), localfolderActivity.class);
                    intent.putExtra("currentLocalPath", oldPathZip);
                    intent.putExtra("currentLocalName", model.getName());
                    startActivity(intent);
                }
                return;
            }

            String sourcefileName = model.getName() ;
            // With no extension to classify, the download record is looked up and its local file
            // offered through openFile; nothing happens if no record matches.
            if(sourcefileName.lastIndexOf(".")==-1){
                List<DownDataInfo> ldmTasks = LitePal.where("FileId=? and  UserId=? ",model.getId(),App.getCurrentUserId())
                        .find(DownDataInfo.class);
                if(ldmTasks.size()>0){
                    DownDataInfo downDataInfo = ldmTasks.get(0);
                    String localPath = downDataInfo.getLocalPath();
                    openFile(localPath);
                }
                return;
            }
            int indexDot = sourcefileName.lastIndexOf(".");
            // Extension with its dot, lowercased, e.g. "Clip.MP4" gives ".mp4". The MapTable
            // checks run in order, so an extension accepted by more than one goes to the first
            // branch that accepts it.
            String fileEndOfOri = sourcefileName.substring(indexDot).toLowerCase();
            if(MapTable.enableToPlay(fileEndOfOri)){
                // Video goes straight to the player with the row's url, which createDataList set
                // to the recorded local path, with no record lookup.
                Intent intent =  new Intent(getActivity(), com.obrera.BbrDropbox.MediaPlayer.VLCActivity2.class);
                intent.putExtra("viCurrentPath", model.getUrl());
                intent.putExtra("viCurrentName", model.getName());
                startActivity(intent);
            } else if(MapTable.enableToJieYa(fileEndOfOri)){
                List<DownDataInfo> ldmTasks = LitePal.where("FileId=? and UserId = ?",model.getId(),App.getCurrentUserId()).find(DownDataInfo.class);
                // Nothing happens when the archive has no matching record for this user.
                if(ldmTasks.size()>0){
                    DownDataInfo downDataInfo = ldmTasks.get(0);
                    // isToJieYa becomes 1 after a successful jieYa, and the extracted folder is
                    // then expected under the user's zip root.
                    if(downDataInfo.getIsToJieYa() == 1){
                        Toast.makeText(getContext(),"已经解压过了",Toast.LENGTH_SHORT).show();
                        String zipDirName = model.getId().replace("-zip","");
                        String currentLocalPath = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/BbaNetdish/zip/"+App.simplePreferences.getUserId()+"/"+zipDirName+"/"+model.getName()+"/";
                        File fileOldPath = new File(currentLocalPath);
                        if(fileOldPath.exists()){
                            Intent intent =  new Intent(getActivity(), localfolderActivity.class);
                            intent.putExtra("currentLocalPath", currentLocalPath);
                            intent.putExtra("currentLocalName", model.getName());
                            startActivity(intent);
                        }else{
                            // The record says extracted but the folder is gone, so the user is
                            // offered extraction again into the expected folder.
                            Toast.makeText(getContext(),"原始解压文件可能已经被操作过了",Toast.LENGTH_SHORT).show();
                            String  sourcePath = downDataInfo.getLocalPath();
                            chooseShowType(sourcePath,currentLocalPath,downDataInfo);
                        }
                    }else{
                        String  sourcePath = downDataInfo.getLocalPath();
                        // The destination mirrors the archive path under a zip branch with a
                        // trailing slash, e.g. ".../BbaNetdish/u/f/a.zip" becomes
                        // ".../BbaNetdish/zip/u/f/a.zip/". String.replace changes every occurrence
                        // of "BbaNetdish" in the path.
                        String desPath =  sourcePath.replace("BbaNetdish","BbaNetdish/zip")+"/";
                        chooseShowType(sourcePath,desPath,downDataInfo);
                    }
                }
            } else if(MapTable.enableToShare(fileEndOfOri)){
                // Shareable types, like any extension no check accepts, are handed to openFile
                // from the recorded local path.
                List<DownDataInfo> ldmTasks = LitePal.where("FileId=? and UserId=? ",model.getId(),App.getCurrentUserId())
                        .find(DownDataInfo.class);
                if(ldmTasks.size()>0){
                    DownDataInfo downDataInfo = ldmTasks.get(0);
                    String localPath = downDataInfo.getLocalPath();
                    openFile(localPath);
                }
            } else if(MapTable.enableToAudio(fileEndOfOri)){
                // Audio uses the other player activity and its own extra keys.
                Intent intent =  new Intent(getActivity(), com.obrera.BbrDropbox.MediaPlayer.VLCActivity.class);
                intent.putExtra("raCurrentPath", model.getUrl());
                intent.putExtra("raCurrentName", model.getName());
                startActivity(intent);
            } else{
                List<DownDataInfo> ldmTasks = LitePal.where("FileId=? and  UserId=? ",model.getId(),App.getCurrentUserId())
                        .find(DownDataInfo.class);
                if(ldmTasks.size()>0){
                    DownDataInfo downDataInfo = ldmTasks.get(0);
                    String localPath = downDataInfo.getLocalPath();
                    System.out.println("path---"+localPath);
                    openFile(localPath);
                }
            }
        }
    }



    public  void  openFile(String localPath){
        File file = new File(localPath);
        if(file.exists()){
            //文件存在才打开
            Intent  intent = new Intent(Intent.ACTION_SEND);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getContext(), "com.obrera.BbrDropbox.fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("*/*");
            getContext().startActivity(Intent.createChooser(intent, "可选择其它进行打开"));
        }else{
            Toast.makeText(getContext(),"分享文件不存在",Toast.LENGTH_SHORT).show();
        }

    }

    private Uri forceGetFileUri(File target) {
        //从 Android 7.0 开始, 直接使用本地真实路径的 Uri 访问文件会抛出异常: android.os.FileUriExposedException
        //通过反射忽略该异常
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method method = StrictMode.class.getDeclaredMethod("disableDeathOnFileUriExposure");
                method.invoke(null);
            } catch (Exception e) {
                Log.e("Constraints", Log.getStackTraceString(e));
            }
        }
        String path = "file://" + target.getAbsolutePath();
        return Uri.parse(path);
    }



    public  void  openFileold(String localPath){
        File file = new File(localPath);
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            }
            Intent  intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "com.obrera.BbrDropbox.fileprovider", file));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setAction(Intent.ACTION_VIEW);
            File f = new File(localPath);
            Uri uriSend = Uri.fromFile(f);
            if(MapTable.getMIMEType(f)=="*/*"){
                // This branch builds a new intent, so the extras, category and flags set above do
                // not carry over.
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
            }
            else {
                intent.setDataAndType( uriSend,  MapTable.getMIMEType(f));
            }

            startActivity(Intent.createChooser(intent, "可选下列应用打开"));
        } catch (android.content.ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    //item中菜单创建器，在Item要创建菜单的时候调用。
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // Adds the same three right-side buttons to every row whatever its viewType; their order
        // fixes the positions mMenuItemClickListener checks: 0 delete, 1 more, 2 rename. No left
        // menu is added, so a left swipe opens nothing.
        @Override
        public  void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // All buttons share one width, the dp_75 dimension converted to pixels.
            int width = getResources().getDimensionPixelSize(R.dimen.dp_75);
            // 注意：哪边不想要菜单，那么不要添加即可。
            // 1. 添加右侧的。
            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext())
                    .setBackground(R.drawable.selector_red)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(MATCH_PARENT);
            swipeRightMenu.addMenuItem(deleteItem);// 添加一个按钮到右侧。


            SwipeMenuItem addItem = new SwipeMenuItem(getContext())
                    .setBackground(R.drawable.selector_green)
                    .setText("更多")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(MATCH_PARENT);
            swipeRightMenu.addMenuItem(addItem);// 添加一个按钮到右侧。

            SwipeMenuItem addItemRenmae = new SwipeMenuItem(getContext())
                    .setBackground(R.color.short_white)
                    .setText("重命名")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(MATCH_PARENT);
            swipeRightMenu.addMenuItem(addItemRenmae);// 添加一个按钮到右侧。


        }
    };

    // RecyclerView的Item的Menu点击监听。
    private OnItemMenuClickListener mMenuItemClickListener = new OnItemMenuClickListener() {
        // Dispatches a swipe-menu tap by its position. The menu is closed first so it does not
        // stay open over a row that the delete or rename branch removes. Every branch indexes
        // mDataList with adapterPosition, so the list must still match the rows shown.
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            menuBridge.closeMenu();


            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
            // More: a download row's url is its recorded local path and is shared via openFile;
            // extracted folders are not shared.
            if(direction == SwipeRecyclerView.RIGHT_DIRECTION && menuPosition ==1){
                MainUserModel model = mDataList.get(adapterPosition);

                if(!model.getId().contains("-zip")){
                    openFile(model.getUrl());
                }else{
                    Toast.makeText(getActivity(),"请选择文件操作",Toast.LENGTH_SHORT).show();
                }

            }


            // Rename: the dialog's confirm callback runs later and re-reads mDataList at
            // adapterPosition at that time.
            if(direction == SwipeRecyclerView.RIGHT_DIRECTION && menuPosition == 2){
                final MyAlertInputDialog myAlertInputDialog = new MyAlertInputDialog(getContext()).builder()
                        .setTitle("请输入新的名称")
                        .setEditText("");
                myAlertInputDialog.setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myAlertInputDialog.dismiss();
                        String input = myAlertInputDialog.getResult();
                        // Empty input only closes the dialog.
                        if(input.length()>0){
                            MainUserModel model = mDataList.get(adapterPosition);
                            // Extracted entries are renamed on disk by replacing the last
                            // segment of their path with the new name.
                            if(model.getId().contains("-zip")){
                                String  oldPath = model.getUrl();
                                File file = new File(oldPath);

                                System.out.println("path-----------1"+oldPath);
                                // The new name replaces the last segment, e.g. ".../f9/a.zip"
                                // renamed to "b" becomes ".../f9/b".
                                String   newPath =  new File(file.getParentFile(),input).getPath();
                                System.out.println("path-----------2"+newPath);

                                File file2 = new File(newPath);
                                boolean renamed = false;
                                try {
                                    // renameTo reports failure by returning false and an exception
                                    // leaves renamed false, so both show the failure toast; the
                                    // row is removed and reloaded either way.
                                    renamed = file.renameTo(file2);
                                }catch (Exception e){
                                }

                                mDataList.remove(adapterPosition);
                                loadNewData();
                                mAdapter.notifyDataSetChanged();
                                Toast.makeText(getContext(), renamed ? "重命名成功" : "重命名失败", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            List<DownDataInfo> ldmTasks = LitePal.where("FileId=? and  UserId=? ",model.getId(),App.getCurrentUserId()).find(DownDataInfo.class);
                            if(ldmTasks.size()>0){
                                DownDataInfo downDataInfo = ldmTasks.get(0);

                                String sourcefileName = model.getName() ;
                                int indexDot = sourcefileName.lastIndexOf(".");
                                // The original extension is kept, lowercased, e.g. "Movie.MP4"
                                // renamed to "clip" is stored as "clip.mp4"; a name without a dot
                                // takes the input as is. Only the record's FileName changes; the
                                // file at the local path keeps its name.
                                if(indexDot!=-1){
                                    String fileEnd = sourcefileName.substring(indexDot).toLowerCase();
                                    String finaFileName = input + fileEnd;
                                    downDataInfo.setFileName(finaFileName);
                                }else{
                                    downDataInfo.setFileName(input);
                                }

                                downDataInfo.setReLocalDt(System.currentTimeMillis()); //修改记录时间
                                downDataInfo.save();

                                // Removing the row and reloading re-adds only this record, and
                                // loadNewData inserts missing rows at index 0, so the renamed row
                                // appears at the top whatever the sort order.
                                mDataList.remove(adapterPosition);
                                loadNewData();
                                mAdapter.notifyDataSetChanged();
                                Toast.makeText(getContext(), "重命名成功", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                myAlertInputDialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myAlertInputDialog.dismiss();
                    }
                });
                myAlertInputDialog.show();
            }



            // Delete. notifyItemRemoved is sent before the row leaves mDataList; the list is
            // refilled afterwards in most paths.
            if(direction == SwipeRecyclerView.RIGHT_DIRECTION && menuPosition == 0){
                if(mDataList.size()>0){
                    mAdapter.notifyItemRemoved(adapterPosition);
                    MainUserModel model = mDataList.get(adapterPosition);
                    mDataList.remove(adapterPosition);

                    //删除时请删除对应压缩文件
                    if(model.getId().contains("-zip")){
                        File file = new File(model.getUrl());
                        if(file.exists()){
                            // The extraction folder is rebuilt from the row id minus "-zip" plus
                            // the row name, and the record matching that file id and name gets
                            // isToJieYa reset to 0, so tapping the archive offers extraction
                            // again.
                            String compressFileName = model.getId().replace("-zip","");
                            String  zipPath = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/BbaNetdish/zip/"+App.simplePreferences.getUserId()+"/"+compressFileName+"/"+model.getName()+"/";
                            File fileZips = new File(zipPath);
                            if(fileZips.exists()){
                                DownloadUtil.deleteDirWihtFile(fileZips);
                                List<DownDataInfo> ldmTasks = LitePal.where("FileId=? and  UserId=? and FileName=? ",compressFileName,App.getCurrentUserId(),model.getName()).find(DownDataInfo.class);
                                if(ldmTasks.size()>0){
                                    DownDataInfo downDataInfo= ldmTasks.get(0);
                                    downDataInfo.setIsToJieYa(0);
                                    downDataInfo.save();
                                    mAdapter.clearAllData();
                                    loadNewData(); //重新加载本地列表
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // Returning here skips the reload below; if the folder or record is
                        // missing, the row is already gone from mDataList but the adapter is
                        // neither cleared nor reloaded.
                        return;
                    }else{

                        // Matched on FileId and the current user.
                        List<DownDataInfo> ldmTasks = LitePal.where("FileId=? and  UserId=? ",model.getId(),App.getCurrentUserId()).find(DownDataInfo.class);
                        if(ldmTasks.size()>0){
                            DownDataInfo downDataInfo = ldmTasks.get(0);
                            // The stored path's directory is deleted with all its contents, e.g.
                            // "/d/BbaNetdish/7/a.zip" deletes "/d/BbaNetdish/7/".
                            String  devicePath = new File(downDataInfo.getLocalPath()).getParent();
                            File fileout = new File(devicePath);
                            if(fileout.exists()){
                                DownloadUtil.deleteDirWihtFile(fileout);
                            }

                            // The record is deleted after its files, so later createDataList calls
                            // no longer list it.
                            downDataInfo.delete();
                        }


                    }
                }
                // Clears the adapter and refills from disk and database so the rows match what is
                // left.
                mAdapter.clearAllData();
                loadNewData(); //重新加载本地列表
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    private ActionShowOpertionListener actionShowOpertionListener = new ActionShowOpertionListener() {
        @Override
        public void onShowDeleteAndMore(int position) {
             onItemClick(null,position);
             mAdapter.notifyDataSetChanged();

        }
        @Override
        public void onShowSwpButtion(int position) {
           // Opens the row's right-hand swipe menu in code, giving the same delete, more and
           // rename choices as a swipe.
           mRecyclerView.smoothOpenRightMenu(position);
        }
    };


    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * 更新加载数据
     */
    private void loadNewData() {
        // Merges a fresh createDataList result into mDataList by id: a row is added only when no
        // listed row has the same id, and each addition goes to index 0, so added rows end up in
        // the reverse of createDataList's order. With an empty list and sorted rows A, B, C the
        // result is C, B, A. Extracted folders under one file id share one "-zip" id, so only the
        // first of them in sorted order gets a row.
        List<MainUserModel> newDatas = createDataList();
        if(newDatas.size()>0){
            for (MainUserModel mus1 : newDatas) {
                Boolean isHas = false;
                for (MainUserModel mus : mDataList) {
                    if(mus1.getId().equals(mus.getId())){
                        isHas = true;
                    }
                }

                if(!isHas){
                    mDataList.add(0,mus1);
                }
            }
        }
        mAdapter.notifyDataSetChanged();

    }
    private void AddNewDataToList(){

    }

    /**
     * Wires the list, swipe menu, pull-to-refresh, search and sort controls. The refresh and sort
     * handlers clear and refill this same mDataList rather than replacing it.
     */
    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recycler_view);
        actionBarCommon = view.findViewById(R.id.abc);
        mLayoutManager = createLayoutManager();
        // Filled by the loadNewData call in onCreateView, in the same order as a refresh.
        mDataList = new ArrayList<>();
        mAdapter = new RecycleAdapter(actionShowOpertionListener,getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // 设置菜单创建器。
        mRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        // 菜单点击监听。
        mRecyclerView.setOnItemMenuClickListener(mMenuItemClickListener);
        //添加适配器
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged(mDataList);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mMaterialHeader = (MaterialHeader) mRefreshLayout.getRefreshHeader();
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh rebuilds the list from scratch; the load is synchronous, so the
                // refresh indicator is finished right after.
                if(mDataList!=null){
                    mDataList.clear();
                    loadNewData();
                }
                mRefreshLayout.finishRefresh();
            }
        });

        TextView btnSearch = view.findViewById(R.id.tv_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =  new Intent(getActivity(), localfoldersearchActivity.class);
                startActivity(intent);

            }
        });

        actionBarCommon.setOnRightIconClickListener(new OnActionBarChildClickListener() {
            @Override
            public void onClick(View v) {
                // Sorting is refused while the list is empty.
                if(mDataList.size()==0){
                    Toast.makeText(getContext(), "当前列表为空，无法进行排序选择！", Toast.LENGTH_SHORT).show();
                    return;
                }

                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getContext()).builder()
                        .setTitle("您将以下操作")
                        .addSheetItem("按记录时间排序", null, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Each option only sets orderByWhat and rebuilds; clearing the
                                // list first makes loadNewData re-add every row in the new order.
                                orderByWhat = "Time";
                                if(mDataList!=null){
                                    mDataList.clear();
                                    loadNewData();
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }).addSheetItem("按文件大小排序", null, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                orderByWhat = "Size";
                                if(mDataList!=null){
                                    mDataList.clear();
                                    loadNewData();
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }).addSheetItem("按文件排序", null, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // "File" has no branch of its own in the comparator and falls
                                // through to the folder-string comparison.
                                orderByWhat = "File";
                                if(mDataList!=null){
                                    mDataList.clear();
                                    loadNewData();
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }).addSheetItem("按文件名称排序", null, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                orderByWhat = "FileName";
                                if(mDataList!=null){
                                    mDataList.clear();
                                    loadNewData();
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                actionSheetDialog.show();
            }
        });
    }



    /**
     * Offers three ways to handle an archive: extract with a password, extract without one, or
     * pass it to openFile. The password dialog is built up front but shown only from the first
     * option; confirming passes whatever was typed, even empty text, to jieYa before the dialog
     * closes.
     */
    private  void  chooseShowType(final String sourcePath,final String desPath,final DownDataInfo downDataInfo){

        final MyAlertInputDialog myAlertInputDialog = new MyAlertInputDialog(getContext()).builder()
                .setTitle("请输入解压密码")
                .setEditText("");
        myAlertInputDialog.setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = myAlertInputDialog.getResult();
                jieYa(sourcePath,desPath,downDataInfo,input);
                myAlertInputDialog.dismiss();
            }
        });
        myAlertInputDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAlertInputDialog.dismiss();
            }
        });

        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getContext()).builder()
                .setTitle("您将以下操作")
                .addSheetItem("有密码解压", null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        myAlertInputDialog.show();
                    }
                }).addSheetItem("没密码解压", null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                       jieYa(sourcePath,desPath,downDataInfo,"");
                    }
                }).addSheetItem("第三方应用打开", null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        openFile(sourcePath);
                    }
                });
        actionSheetDialog.show();
    }


    /**
     * Extracts sourcePath into desPath with the p7zip library on a new thread, behind a loading
     * dialog that cannot be cancelled. The command comes from Utils.getExtractCmd, and the
     * returned code picks the message sent to mHandler. Every nonzero code deletes desPath with
     * whatever was partly written, so a failed run leaves no folder for createDataList to list.
     */
    private  void  jieYa(final String sourcePath,final String desPath,final DownDataInfo downDataInfo,final String passWord){
        final LoadingDialog loadingDialog = new LoadingDialog.Builder(getContext())
                .setMessage("拼命解压中...")
                .setCancelable(false)
                .create();
        loadingDialog.show();
        new Thread(new Runnable()
        {
            @Override
            public void run(){
                int result = P7ZipApi.executeCommand(Utils.getExtractCmd(sourcePath, desPath, passWord));
                File fileout = new File(desPath);
                // 按7z返回码提示结果，失败时删除解压目录
                switch(result){
                    // Codes map to handler messages: 0 to 1, 1 to 2, 2 to 3, 7 to 4, 8 to 5, and
                    // 255 or any other value to 6; handlerTips turns each into a toast.
                    case 0:
                        loadingDialog.dismiss();
                        mHandler.sendEmptyMessage(1);
                        // Setting isToJieYa to 1 is what makes a later tap on the archive open the
                        // extracted folder instead of prompting again.
                        downDataInfo.setIsToJieYa(1);
                        downDataInfo.save();
                        break;
                    case 1:
                        loadingDialog.dismiss();
                        mHandler.sendEmptyMessage(2);
                        if(fileout.exists()){
                            DownloadUtil.deleteDirWihtFile(fileout);
                        }
                        break;
                    case 2:
                        loadingDialog.dismiss();
                        mHandler.sendEmptyMessage(3);
                        if(fileout.exists()){
                            DownloadUtil.deleteDirWihtFile(fileout);
                        }
                        break;
                    case 7:
                        loadingDialog.dismiss();
                        mHandler.sendEmptyMessage(4);
                        if(fileout.exists()){
                            DownloadUtil.deleteDirWihtFile(fileout);
                        }
                        break;
                    case 8:
                        loadingDialog.dismiss();
                        mHandler.sendEmptyMessage(5);
                        if(fileout.exists()){
                            DownloadUtil.deleteDirWihtFile(fileout);
                        }
                        break;
                    case 255:
                    default:
                        loadingDialog.dismiss();
                        mHandler.sendEmptyMessage(6);
                        if(fileout.exists()){
                            DownloadUtil.deleteDirWihtFile(fileout);
                        }
                        break;
                }
            }
        }).start();
    }


    /**
     * Replaces mHandler with one bound to the calling thread's looper; it is called from
     * onCreateView on the main thread, so jieYa's messages are handled where toasts and list
     * updates can run. Only message 1 reloads the list so the new folder appears, and numbers
     * without a case are ignored.
     */
    private void handlerTips(){
        mHandler  = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case 1:
                        CommonUtil.showToast(getContext(), "解压成功!");
                        loadNewData(); //重新加载本地列表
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





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only the first time; later calls reuse mView.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_home, null);
            initView(mView) ;
            handlerTips();
        }
        // A view that still has a parent cannot be attached elsewhere, so it is detached from its
        // old container before being returned.
        ViewGroup parent = (ViewGroup) mView.getParent();
        Utils.saveToUpdate(mView.getContext());
        if (parent != null) {
            parent.removeView(mView);
        }
        // Runs on every call but adds only ids not already listed.
        loadNewData();
        return mView;
    }

    /**
     * Hook for subclasses to choose the layout; a vertical LinearLayoutManager here.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * Builds all rows from two sources: the current user's completed downloads in LitePal, and
     * folders found two levels under the user's zip directory. The query's reLocalDt order is
     * overridden by the sort at the end, which follows orderByWhat.
     */
    protected List<MainUserModel> createDataList() {
        List<MainUserModel> tempDatalist = new ArrayList<>();
        List<DownDataInfo> ldmTasks = LitePal.where("isComplete=1 and  UserId=? ",App.getCurrentUserId())
                .order("reLocalDt desc").find(DownDataInfo.class);
        if(ldmTasks.size()>0){
            for (DownDataInfo downDataInfo:ldmTasks) {
                MainUserModel mum = new MainUserModel();
                mum.setId(downDataInfo.getFileId());
                // Size starts from the recorded total and is replaced by the real length when the
                // local path is an existing regular file; size2 keeps the recorded byte count as
                // text for the Size sort.
                mum.setSize(Utils.byteToMB(downDataInfo.getTotalSize()));
                String sourcefileName = downDataInfo.getFileName() ;
                mum.setName(sourcefileName);
                long reLocalDt = downDataInfo.getReLocalDt();
                // reLocalDt is epoch milliseconds; the zero-padded pattern makes the text sort in
                // time order.
                mum.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(reLocalDt));
                mum.setUrl(downDataInfo.getLocalPath());
                mum.setSize2(String.valueOf(downDataInfo.getTotalSize()));
                File file = new File(downDataInfo.getLocalPath());
                if(file.exists() && file.isFile()){
                    mum.setSize(Utils.byteToMB(file.length()));
                }
                mum.setFolder(Integer.toString(downDataInfo.getFolerType()));
                tempDatalist.add(mum);
            }
        }
        //读取zip
        String zipPath = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/BbaNetdish/zip/"+App.simplePreferences.getUserId()+"/";
        File  filesRoot = new File(zipPath);
        if(filesRoot.isDirectory()){
            File[] zipDirs = filesRoot.listFiles();
            if(zipDirs!=null){
                //内容为对应的文件 就是1个1个的文件夹
                for (File zipDir : zipDirs){
                    System.out.println("----------------------"+zipDir.getName());
                    if(zipDir.isDirectory()){
                        File[] entries = zipDir.listFiles();
                        if(entries!=null){
                            for (File entry : entries){
                                MainUserModel mum = new MainUserModel();
                                // The parent folder's name plus "-zip" is how the tap and menu
                                // handlers tell these rows from downloads and recover the file id.
                                mum.setId(zipDir.getName()+"-zip");
                                System.out.println("----------------------2----"+entry.getAbsoluteFile());
                                System.out.println("----------------------2----"+entry.getName());
                                mum.setName(entry.getName());
                                long lastModified = entry.lastModified();
                                mum.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lastModified));
                                mum.setSize2(String.valueOf(entry.length()));
                                mum.setUrl(entry.getAbsolutePath());
                                // Every extracted row gets folder "1", which only the "File" sort
                                // reads.
                                mum.setFolder("1");
                                tempDatalist.add(mum);
                            }
                        }
                    }
                }
            }
        }
        // 排序
        Collections.sort(tempDatalist, new Comparator<MainUserModel>() {
            @Override
            public int compare(MainUserModel o1, MainUserModel o2) {
                // Ascending by the formatted text, oldest first; loadNewData's reversal then puts
                // the newest on top.
                if(orderByWhat.equals("Time")){
                    return o1.getTime().compareTo(o2.getTime()); //从小到大 最新的是大的 所以从大到小
                }
                if(orderByWhat.equals("Size")){
                    // Parses size2 as a long and returns only the sign of the difference, e.g.
                    // "2048" against "512" gives 1536, so 1; parseLong throws on text that is not
                    // a number.
                    long o1Size = Long.parseLong(o1.getSize2());
                    long o2Size = Long.parseLong(o2.getSize2());
                    long compareResult = (o1Size-o2Size);  //从小到大 大的放后面 所以从小到到
                    if (compareResult > 0) {
                        return 1;
                    } else if (compareResult == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
                if(orderByWhat.equals("FileName")){
                    // Case-insensitive, e.g. "b.txt" sorts before "A.txt"; after loadNewData's
                    // reversal the list reads from A to Z.
                    return o2.getName().toLowerCase().compareTo(o1.getName().toLowerCase()); //按文件名称倒序比较
                }


                // Fallback, reached for "File": ascending by folder text, so "10" sorts before
                // "2".
                return o1.getFolder().compareTo(o2.getFolder()) ; //从小到大
            }

        });

        return tempDatalist;
    }

}
