/*
 * Searches the current user's downloaded files and the files unpacked from archives, shows the
 * matches in a swipeable list, and opens, plays, extracts or deletes the chosen entry. searchData
 * fills mDataList from two sources: LitePal DownDataInfo rows whose FileName starts with the
 * keyword, and entries two levels below the user's zip directory whose names contain the keyword
 * in any case. onItemClick routes a row by its id and file extension to a folder view, a player
 * activity, the extraction flow or a share chooser. Extraction runs P7ZipApi on a worker thread
 * and sends its outcome to mHandler, which shows a toast on the main thread and repeats the search
 * after a success.
 */
package com.obrera.BbrDropbox.home;

import android.app.Activity;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrera.BbrDropbox.App.App;
import com.obrera.BbrDropbox.MediaPlayer.VLCActivity;
import com.obrera.BbrDropbox.MediaPlayer.VLCActivity2;
import com.obrera.BbrDropbox.R;
import com.obrera.BbrDropbox.adapter.RecycleAdapterforsearch;
import com.obrera.BbrDropbox.callback.ActionShowOpertionListener;
import com.obrera.BbrDropbox.loadingdialog.LoadingDialog;
import com.obrera.BbrDropbox.model.DownDataInfo;
import com.obrera.BbrDropbox.model.MainUserModel;
import com.obrera.BbrDropbox.utils.CommonUtil;
import com.obrera.BbrDropbox.utils.DownloadUtil;
import com.obrera.BbrDropbox.utils.KeyboardHelper;
import com.obrera.BbrDropbox.utils.MapTable;
import com.obrera.BbrDropbox.utils.MultiStateUtils;
import com.obrera.BbrDropbox.utils.Utils;
import com.hb.dialog.myDialog.ActionSheetDialog;
import com.hb.dialog.myDialog.MyAlertInputDialog;
import com.hzy.libp7zip.P7ZipApi;
import com.kennyc.view.MultiStateView;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.litepal.LitePal;

import per.goweii.actionbarex.common.ActionBarSearch;
import per.goweii.actionbarex.common.OnActionBarChildClickListener;

public class localfoldersearchActivity extends Activity implements OnItemClickListener {
    ActionBarSearch searchAction;
    /**
     * Rows the adapter shows; it is handed to the adapter in initUi. Positions reported by the
     * item and swipe-menu listeners are used directly as indexes into this list.
     */
    protected List<MainUserModel> mDataList = new ArrayList<>();
    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecycleAdapterforsearch mAdapter;
    protected SwipeRecyclerView mRecyclerView;
    private EditText searchInput;
    private MultiStateView multiStateView;

    /**
     * Replaced by the overriding handler in handlerTips during onCreate; jieYa's worker thread
     * posts result codes 1 to 6 to it.
     */
    private Handler mHandler = new Handler();
    private Button btnOrderBy;
    /**
     * Picks the comparator branch in searchData: "Time" compares the formatted time strings,
     * "Size" compares getSize2 parsed as long, and any other value compares the folder strings.
     */
    private String orderByWhat = "Time";

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    protected RecycleAdapterforsearch createAdapter() {
        return new RecycleAdapterforsearch(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_localfoldersearch);
        // initUi must run before the focus request, because searchInput is only assigned there.
        initUi();
        handlerTips();
        searchInput.requestFocus();
    }

    private void handlerTips() {
        // The no-argument Handler binds to the looper of the calling thread, which is the main
        // thread because onCreate calls this. Toasts and searchData therefore run on the UI thread
        // even though jieYa sends from its worker thread.
        mHandler = new Handler() {

            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    // On success the list is cleared and the search is repeated with the current
                    // text, so newly extracted files under the zip directory appear. Nothing is
                    // repeated when the search box is empty.
                    case 1:
                        CommonUtil.showToast(getApplication(), "解压成功!");
                        if (searchInput.getText().length() > 0) {
                            mDataList.clear();
                            KeyboardHelper.hideKeyboard(searchInput);
                            searchData(searchInput.getText().toString());
                        }
                        break;
                    // Codes 2 to 6 match jieYa's failure branches, and each one only shows its own
                    // toast.
                    case 2:
                        CommonUtil.showToast(getApplication(), "解压失败,未知错误！");
                        break;
                    case 3:
                        CommonUtil.showToast(getApplication(), "解压出错");
                        break;
                    case 4:
                        CommonUtil.showToast(getApplication(), "解压失败");
                        break;
                    case 5:
                        CommonUtil.showToast(getApplication(), "解压失败,可能手机空间不够！");
                        break;
                    case 6:
                        CommonUtil.showToast(getApplication(), "解压失败,请稍后尝试！");
                        break;
                }
            }

        };
    }

    private void initUi() {
        searchAction = findViewById(R.id.abs_cloud_search);
        mRecyclerView = findViewById(R.id.recycler_view_cloud);
        searchInput = searchAction.getEditTextView();
        multiStateView = findViewById(R.id.msv);
        mLayoutManager = createLayoutManager();
        // The adapter gets actionShowOpertionListener so that its rows can ask the activity to
        // open a row's swipe menu or to act as if the row were tapped.
        mAdapter = new RecycleAdapterforsearch(actionShowOpertionListener, localfoldersearchActivity.this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // SwipeRecyclerView rejects the click listener, the menu creator and the menu click
        // listener once setAdapter has run, which is why they are set before the adapter.
        mRecyclerView.setOnItemClickListener(this);
        mRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        mRecyclerView.setOnItemMenuClickListener(mMenuItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged(mDataList);
        // A search starts only from the bar's right text, and only when the input is non-empty.
        searchAction.setOnRightTextClickListener(new OnActionBarChildClickListener() {
            @Override
            public void onClick(View view) {
                if (searchInput.getText().length() > 0) {
                    KeyboardHelper.hideKeyboard(searchInput);
                    searchData(searchInput.getText().toString());
                }
            }
        });
    }


    /**
     * Runs entirely on the calling thread, which is the UI thread from both callers, so the
     * database query and the directory listing block the screen until they finish.
     */
    private void searchData(String keyword) {
        if (mDataList != null) {
            mDataList.clear();
            mAdapter.notifyDataSetChanged();
        }
        // The loading state is always replaced by either the content or the empty state before the
        // method returns.
        MultiStateUtils.toLoading(multiStateView);
        List<MainUserModel> unzrecords = new ArrayList<>();
        // The bound "keyword%" makes this a prefix match on FileName. For example, "abc" matches
        // "abc.mp4" but not "xabc.mp4". A % or _ typed by the user still acts as a LIKE wildcard.
        List<DownDataInfo> mdownDetailsInfos = LitePal.where("FileName like ? and  UserId=? ", keyword + "%", App.getCurrentUserId()).find(DownDataInfo.class);
        if (mdownDetailsInfos.size() > 0) {
            MultiStateUtils.toContent(multiStateView);
            for (DownDataInfo dataInfo : mdownDetailsInfos) {
                MainUserModel mMainUserModel = new MainUserModel();
                // Database rows keep FileId as their id, so onItemClick can find the same
                // DownDataInfo again by FileId and the current user.
                mMainUserModel.setId(dataInfo.getFileId());
                mMainUserModel.setSize(Utils.byteToMB(dataInfo.getTotalSize()));
                mMainUserModel.setName(dataInfo.getFileName());
                long dataLong = dataInfo.getReLocalDt();
                // The zero-padded, fixed-width pattern lets the "Time" comparator order by plain
                // string comparison. For example, "…-09-…" sorts before "…-10-…".
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dataLong);
                mMainUserModel.setTime(time);
                mMainUserModel.setUrl(dataInfo.getLocalPath());
                mMainUserModel.setFolder(Integer.toString(dataInfo.getFolerType()));
                mDataList.add(mMainUserModel);
                mAdapter.notifyItemChanged(0);
            }
        }

        // zip search

        String zipdir = getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/BbaNetdish/zip/" + App.simplePreferences.getUserId() + "/";
        // Expected layout is <downloads>/BbaNetdish/zip/<userId>/<folder>/<entry>. isDirectory is
        // false when the path is missing, and listFiles returns null on an I/O error; both cases
        // just skip this source.
        File dirPathFile = new File(zipdir);
        if (dirPathFile.isDirectory()) {
            File files[] = dirPathFile.listFiles();
            if (files != null) {
                for (File f : files) {
                    System.out.println("----------------------" + f.getName());
                    if (f.isDirectory()) {
                        // Only the direct children of each first-level folder are listed, whether
                        // they are files or folders. Deeper entries and plain files at the first
                        // level are never matched.
                        File inFiles2[] = f.listFiles();
                        if (inFiles2 != null) {
                            for (File f2 : inFiles2) {
                                System.out.println("----------------------2----" + f2.getAbsoluteFile());
                                System.out.println("----------------------2----" + f2.getName());

                                MainUserModel mMainUserModel = new MainUserModel();
                                // The id is the parent folder's name plus "-zip", for example
                                // folder "42" gives "42-zip". onItemClick looks for this marker to
                                // send such rows straight to the folder view.
                                mMainUserModel.setId(f.getName() + "-zip");
                                mMainUserModel.setName(f2.getName());
                                long dataLong = f2.lastModified();
                                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dataLong);
                                mMainUserModel.setTime(time);
                                // Raw byte length stored as a decimal string. The "Size"
                                // comparator parses it, so every disk entry sorts without a parse
                                // failure, unlike database rows whose size2 is never set here.
                                mMainUserModel.setSize2(String.valueOf(f2.length()));
                                mMainUserModel.setUrl(f2.getAbsolutePath());
                                mMainUserModel.setFolder("1");
                                // Case-insensitive substring test, unlike the database's prefix
                                // test. For example, keyword "Doc" matches "mydoc.txt". The model
                                // is built first and simply dropped when the name does not match.
                                if(f2.getName().toLowerCase().contains(keyword.toLowerCase())){
                                    // Each match goes into both lists so it can later be removed
                                    // from mDataList and appended again in sorted order.
                                    unzrecords.add(mMainUserModel);
                                    mDataList.add(mMainUserModel);
                                    mAdapter.notifyItemChanged(0);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Empty state only when neither the database nor the disk produced a match.
        if (mDataList.size() == 0) {
            MultiStateUtils.toEmpty(multiStateView);
        } else {
            MultiStateUtils.toContent(multiStateView);
            // Only the disk entries are sorted; database rows keep the order the query returned
            // them in.
            Collections.sort(unzrecords, new Comparator<MainUserModel>() {

                public int compare(MainUserModel lhs, MainUserModel rhs) {
                    if (orderByWhat.equals("Time")) {
                        String left = lhs.getTime();
                        String right = rhs.getTime();
                        return left.compareTo(right);

                    } else if (orderByWhat.equals("Size")) {
                        // The long difference is reduced to its sign rather than cast to int, so
                        // byte counts past the int range still compare correctly.
                        long l = Long.parseLong(lhs.getSize2()) - Long.parseLong(rhs.getSize2());
                        if (l > 0) {
                            return 1;
                        } else if (l == 0) {
                            return 0;
                        } else {
                            return -1;
                        }
                    } else {
                        // Every disk entry has folder "1", so this branch finds all pairs equal,
                        // and the stable Collections.sort keeps the directory listing order.
                        String left = lhs.getFolder();
                        String right = rhs.getFolder();
                        return left.compareTo(right);
                    }
                }
            });
            // When at least one disk entry matched, the disk entries move behind the database
            // matches in their sorted order.
            if (unzrecords.size() > 0) {
                mDataList.removeAll(unzrecords);
                mDataList.addAll(unzrecords);
                mAdapter.notifyDataSetChanged();
            }
        }
        // Once results are in place, focus leaves the search box that onCreate focused.
        searchInput.clearFocus();
    }

    /**
     * Shares an existing file through a chooser, or shows a toast when the path is missing.
     */
    public void openFileold(String currentPath) {
        File file = new File(currentPath);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(), "com.obrera.BbrDropbox.fileprovider", file));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            // NEW_TASK is needed because the chooser is started from the application context, not
            // from this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("*/*");
            getApplication().startActivity(Intent.createChooser(intent, "可选择其它进行打开"));
        } else {
            Toast.makeText(getApplication(), "分享文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null path means the download record has no local file, so the user is told to delete and
     * download again. Existence is not checked, and only ActivityNotFoundException is caught.
     */
    public void openFile(String currentPath) {
        if (currentPath == null) {
            Toast.makeText(getApplicationContext(), "文件下载不完整 请删除后重新下载", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            File file = new File(currentPath);
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(), "com.obrera.BbrDropbox.fileprovider", file));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File src = new File(currentPath);
            Uri uri = Uri.fromFile(src);
            String mimetype = MapTable.getMIMEType(src);
            intent.setType("*/*");
            // Started from the activity itself, so no NEW_TASK flag is needed here.
            startActivity(Intent.createChooser(intent, "可选下列应用打开"));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a file by MIME type, or falls back to sharing it as a stream.
     */
    public void openFileokd(String currentPath) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // An empty VmPolicy carries no detections, which turns off the file-URI exposure
                // check so that Uri.fromFile can be passed to another app.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_VIEW);
            File src = new File(currentPath);
            Uri uri = Uri.fromFile(src);
            String mimetype = MapTable.getMIMEType(src);
            // The first branch replaces the intent with a share intent carrying the file as a
            // stream. The second views the file with the MIME type from MapTable.
            if (mimetype == "*/*") {
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(src));
            } else {
                intent.setDataAndType(uri, MapTable.getMIMEType(src));
            }
            startActivity(Intent.createChooser(intent, "可选下列应用打开"));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The password dialog is built up front but only shown when the "with password" item is
     * picked. The no-password item extracts with an empty password, and the third item hands the
     * archive to openFile. desPath is both the extraction target and what jieYa deletes on
     * failure.
     */
    private void chooseShowType(final String sourcePath, final String desPath, final DownDataInfo downDataInfo) {
        final MyAlertInputDialog myAlertInputDialog = new MyAlertInputDialog(this).builder()
                .setTitle("请输入解压密码").setEditText("");
        myAlertInputDialog.setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = myAlertInputDialog.getResult();
                jieYa(sourcePath, desPath, downDataInfo, pwd);
                myAlertInputDialog.dismiss();
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAlertInputDialog.dismiss();
            }
        });
        new ActionSheetDialog(this).builder().setTitle("您将以下操作")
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
                                jieYa(sourcePath, desPath, downDataInfo, "");
                            }
                        })
                .addSheetItem("第三方应用打开", null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                openFile(sourcePath);
                            }
                        })

                .show();
    }

    /**
     * Shows a non-cancelable loading dialog and runs the extraction command from
     * Utils.getExtractCmd on a new thread. The exit code picks which handler message is sent.
     */
    private void jieYa(String sourcePath, String desPath, DownDataInfo downDataInfo, String pwd) {
        final LoadingDialog dialog = new LoadingDialog.Builder(this)
                .setMessage("拼命解压中...")
                .setCancelable(false)
                .create();
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int res = P7ZipApi.executeCommand(Utils.getExtractCmd(sourcePath, desPath, pwd));
                File delfile = new File(desPath);
                switch (res) {
                    // Exit code 0 marks the record as extracted (isToJieYa = 1) and saves it, so a
                    // later tap goes straight to the extracted folder.
                    case 0:
                        dialog.dismiss();
                        mHandler.sendEmptyMessage(1);
                        downDataInfo.setIsToJieYa(1);
                        downDataInfo.save();
                        break;
                    case 1:
                        dialog.dismiss();
                        mHandler.sendEmptyMessage(2);
                        // On failure the target folder is deleted, so that leftover partial output
                        // does not make onItemClick's exists() check treat the archive as
                        // extracted.
                        if (delfile.exists()) {
                            DownloadUtil.deleteDirWihtFile(delfile);
                        }
                        break;
                    case 2:
                        dialog.dismiss();
                        mHandler.sendEmptyMessage(3);
                        if (delfile.exists()) {
                            DownloadUtil.deleteDirWihtFile(delfile);
                        }
                        break;
                    case 7:
                        dialog.dismiss();
                        mHandler.sendEmptyMessage(4);
                        if (delfile.exists()) {
                            DownloadUtil.deleteDirWihtFile(delfile);
                        }
                        break;
                    case 8:
                        dialog.dismiss();
                        mHandler.sendEmptyMessage(5);
                        if (delfile.exists()) {
                            DownloadUtil.deleteDirWihtFile(delfile);
                        }
                        break;
                    // -1 and codes not listed here get the general failure message, as 255 does.
                    case -1:
                    case 255:
                    default:
                        dialog.dismiss();
                        mHandler.sendEmptyMessage(6);
                        if (delfile.exists()) {
                            DownloadUtil.deleteDirWihtFile(delfile);
                        }
                        break;
                }

            }
        }).start();
    }

    /**
     * Callbacks from adapter rows. The first opens the row's right swipe menu. The second runs the
     * same routing as a row tap, passing a null view, which onItemClick never reads.
     */
    private ActionShowOpertionListener actionShowOpertionListener = new ActionShowOpertionListener() {
        @Override
        public void onShowSwpButtion(int position) {
            mRecyclerView.smoothOpenRightMenu(position);
        }

        @Override
        public void onShowDeleteAndMore(int position) {
            onItemClick(null, position);
            mAdapter.notifyDataSetChanged();
        }
    };

    private OnItemMenuClickListener mMenuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // Menu positions follow the order the items were added in swipeMenuCreator: 0 is
            // delete and 1 is more.
            menuBridge.closeMenu();
            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
            if (direction == SwipeRecyclerView.RIGHT_DIRECTION && menuPosition == 1) {
                MainUserModel model = mDataList.get(adapterPosition);
                File filemore = new File(model.getUrl());
                // "More" shares a single file through openFile, so a directory entry, such as an
                // extracted folder found by the disk scan, only gets a toast.
                if (filemore.isDirectory()) {
                    Toast.makeText(getApplicationContext(), "请点击文件进行操作", Toast.LENGTH_SHORT).show();
                } else {
                    openFile(model.getUrl());
                }
            } else if (direction == SwipeRecyclerView.RIGHT_DIRECTION && menuPosition == 0) {
                // The removal is announced before the model is read, but the model is still at
                // that index because the list itself changes only on the next line. The later
                // notifyDataSetChanged rebinds every row.
                mAdapter.notifyItemRemoved(adapterPosition);
                MainUserModel model = mDataList.get(adapterPosition);
                mDataList.remove(adapterPosition);
                File delfile = new File(model.getUrl());
                if (delfile.exists()) {
                    // The folder-aware delete runs first and the single-file delete after it, so
                    // both directory and plain-file entries are removed from disk.
                    DownloadUtil.deleteDirWihtFile(delfile);
                    DownloadUtil.deleteFile(delfile);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onItemClick(View view, int position) {
        // Guards against an empty list only; the position is otherwise used as given.
        if (mDataList.size() > 0) {
            final MainUserModel mMainUserModel = mDataList.get(position);
            // Disk-scan rows open the folder view for their path when it exists, and otherwise do
            // nothing. Either way, the extension routing below is skipped.
            if (mMainUserModel.getId().contains("-zip")) {
                File MfilePathObj = new File(mMainUserModel.getUrl());
                if (MfilePathObj.exists()) { //解压过了
                    Intent mIntent = new Intent(getApplication(), localfolderActivity.class);
                    mIntent.putExtra("currentLocalPath", mMainUserModel.getUrl());
                    mIntent.putExtra("currentLocalName", mMainUserModel.getName());
                    startActivity(mIntent);
                }
                return;
            }

            String tempFileName = mMainUserModel.getName();
            // The suffix keeps its dot and is lowercased, so "movie.MP4" yields ".mp4" for the
            // MapTable checks. A name without a dot, such as "readme", is shared from its database
            // record instead.
            int temIndex = tempFileName.lastIndexOf(".");
            if (temIndex == -1) {
                List<DownDataInfo> downDetailsInfos = LitePal.where("FileId=? and  UserId=? ", mMainUserModel.getId(), App.getCurrentUserId()).find(DownDataInfo.class);
                if (downDetailsInfos.size() > 0) {
                    openFile(downDetailsInfos.get(0).getLocalPath());
                }
                return;
            }
            String postfix = tempFileName.substring(tempFileName.lastIndexOf(".")).toLowerCase();
            // The checks run in order: playable video, archive, shareable, audio, then anything
            // else is shared. The first match wins.
            if (MapTable.enableToPlay(postfix)) {
                final Intent mPostIntent = new Intent(getApplication(), VLCActivity2.class);
                mPostIntent.putExtra("viCurrentPath", mMainUserModel.getUrl());
                mPostIntent.putExtra("viCurrentName", mMainUserModel.getName());
                startActivity(mPostIntent);
            } else if (MapTable.enableToJieYa(postfix)) {
                List<DownDataInfo> downDetailsInfos = LitePal.where("FileId=? and  UserId=? ", mMainUserModel.getId(), App.getCurrentUserId()).find(DownDataInfo.class);
                if (downDetailsInfos.size() > 0) {
                    DownDataInfo downDataInfo = downDetailsInfos.get(0);
                    // An extracted archive is expected at zip/<userId>/<FileId>/<name>/. For
                    // example, FileId "42" with name "a.zip" gives …/zip/<userId>/42/a.zip/, which
                    // is the same two-level layout that searchData scans.
                    if (downDataInfo.getIsToJieYa() == 1) {
                        Toast.makeText(getApplication(), "已经解压过了", Toast.LENGTH_SHORT).show();
                        // Rows with a "-zip" id returned earlier, so realFileId is the plain
                        // FileId here.
                        String realFileId = mMainUserModel.getId().replace("-zip", "");
                        String viPath = getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/BbaNetdish/zip/" + App.simplePreferences.getUserId() + "/" + realFileId + "/" + mMainUserModel.getName() + "/";
                        File MfilePathObj = new File(viPath);
                        if (MfilePathObj.exists()) {
                            //解压过了
                            Intent mIntent = new Intent(getApplication(), localfolderActivity.class);
                            mIntent.putExtra("currentLocalPath", viPath);
                            mIntent.putExtra("currentLocalName", mMainUserModel.getName());
                            startActivity(mIntent);
                        } else {
                            Toast.makeText(getApplication(), "原始解压文件可能已经被操作过了", Toast.LENGTH_SHORT).show();
                            String zipPath = downDataInfo.getLocalPath();
                            if (zipPath == null) {
                                Toast.makeText(getApplicationContext(), "文件下载不完整 请删除后重新下载", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            zipPath = zipPath.replace("BbaNetdish", "BbaNetdish/zip") + "/";
                            chooseShowType(downDataInfo.getLocalPath(), viPath, downDataInfo);

                        }
                    } else {
                        // Not extracted yet. The target is the local path with every "BbaNetdish"
                        // replaced by "BbaNetdish/zip" plus a trailing slash, so a path like
                        // …/BbaNetdish/u/42/a.zip becomes …/BbaNetdish/zip/u/42/a.zip/.
                        String zipPath = downDataInfo.getLocalPath();
                        if (zipPath == null) {
                            Toast.makeText(getApplicationContext(), "文件下载不完整 请删除后重新下载", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        zipPath = zipPath.replace("BbaNetdish", "BbaNetdish/zip") + "/";
                        chooseShowType(downDataInfo.getLocalPath(), zipPath, downDataInfo);
                    }
                }
            } else if (MapTable.enableToShare(postfix)) {
                List<DownDataInfo> downDetailsInfos = LitePal.where("FileId=? and  UserId=? ", mMainUserModel.getId(), App.getCurrentUserId()).find(DownDataInfo.class);
                if (downDetailsInfos.size() > 0) {
                    openFile(downDetailsInfos.get(0).getLocalPath());
                }
            } else if (MapTable.enableToAudio(postfix)) {
                final Intent mAudioIntent = new Intent(getApplication(), VLCActivity.class);
                mAudioIntent.putExtra("raCurrentPath", mMainUserModel.getUrl());
                mAudioIntent.putExtra("raCurrentName", mMainUserModel.getName());
                startActivity(mAudioIntent);
            } else {
                //不能播放 也不能分享
                List<DownDataInfo> downDetailsInfos = LitePal.where("FileId=? and  UserId=? ", mMainUserModel.getId(), App.getCurrentUserId()).find(DownDataInfo.class);
                if (downDetailsInfos.size() > 0) {
                    openFile(downDetailsInfos.get(0).getLocalPath());
                }
            }
        }
    }

    /**
     * Every row, whatever its viewType, gets the same two right-side items, each dp_70 wide and as
     * tall as the row. Adding delete first and more second fixes their menu positions at 0 and 1,
     * which mMenuItemClickListener depends on.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
            int heigth = ViewGroup.LayoutParams.MATCH_PARENT;
            SwipeMenuItem delItem = new SwipeMenuItem(getApplication())
                    .setBackground(R.drawable.selector_red)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(heigth);
            rightMenu.addMenuItem(delItem);
            SwipeMenuItem moreItem = new SwipeMenuItem(getApplication())
                    .setBackground(R.drawable.selector_green)
                    .setText("更多")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(heigth);
            rightMenu.addMenuItem(moreItem);
        }
    };
}
