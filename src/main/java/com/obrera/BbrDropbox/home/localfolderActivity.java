/*
 * Lists the entries of one local directory, whose path and title arrive as intent extras, in a
 * swipeable list the user can sort, open, rename, delete or extract. initCurrentFile reads the
 * directory into MainUserModel rows, sorts them by the mode held in orderByWhat, and replaces
 * mDataList, which the swipe menu and the adapter callbacks index by position. Tapping a folder
 * starts a new instance of this activity for it, while files go to a media player, a system
 * chooser, or the archive flow. Extraction runs 7-Zip on a worker thread and posts its result code
 * to mHandler, which shows a toast and reloads the list on success.
 */
package com.obrera.BbrDropbox.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrera.BbrDropbox.MediaPlayer.VLCActivity;
import com.obrera.BbrDropbox.MediaPlayer.VLCActivity2;
import com.obrera.BbrDropbox.R;
import com.obrera.BbrDropbox.adapter.RecycleAdapter;
import com.obrera.BbrDropbox.callback.ActionShowOpertionListener;
import com.obrera.BbrDropbox.loadingdialog.LoadingDialog;
import com.obrera.BbrDropbox.model.MainUserModel;
import com.obrera.BbrDropbox.utils.CommonUtil;
import com.obrera.BbrDropbox.utils.DisplayUtil;
import com.obrera.BbrDropbox.utils.DownloadUtil;
import com.obrera.BbrDropbox.utils.MapTable;
import com.obrera.BbrDropbox.utils.ToastUtil;
import com.obrera.BbrDropbox.utils.Utils;
import com.hb.dialog.myDialog.ActionSheetDialog;
import com.hb.dialog.myDialog.MyAlertInputDialog;
import com.hzy.libp7zip.P7ZipApi;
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

import me.majiajie.swipeback.SwipeBackActivity;

import per.goweii.actionbarex.common.ActionBarCommon;
import per.goweii.actionbarex.common.OnActionBarChildClickListener;

/**
 * Serves as its own child screen: opening a folder starts another instance with that folder's
 * path, so each nested level is a separate activity on the back stack.
 */
public class localfolderActivity extends SwipeBackActivity implements OnItemClickListener {

    private ActionBarCommon actionBarCommon;
    /**
     * Replaced in handlerTips during onCreate by a Handler that turns extraction result messages
     * into toasts.
     */
    private Handler mHandler = new Handler();
    /**
     * Sort mode read by the comparator in initCurrentFile: "Time", "Size", "FileName" or "File";
     * any value other than the first three sorts by the folder flag.
     */
    private String orderByWhat = "Time";
    protected RecyclerView.LayoutManager mLayoutManager;
    protected SwipeRecyclerView mRecyclerView;
    protected RecycleAdapter mAdapter;
    /**
     * Rows shown by the list; swipe menu and adapter callbacks pass positions that are looked up
     * here, so it must stay in the displayed order.
     */
    protected List<MainUserModel> mDataList = new ArrayList<>();

    /**
     * 初始化LayoutManager.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * 初始化Adapter.
     */
    protected RecycleAdapter createAdapter() {
        return new RecycleAdapter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_localfolder);
        // initUI must run first, since initCurrentFile writes to the title view and the adapter
        // that it assigns; the list starts empty here, so no clear is needed, unlike the reload
        // paths.
        initUI();
        initCurrentFile();
        handlerTips();
    }

    /**
     * Callbacks from the adapter rows: a row tap opens the entry through onItemClick2, and the
     * other callback slides open that row's right swipe menu.
     */
    private ActionShowOpertionListener actionShowOpertionListener = new ActionShowOpertionListener() {
        @Override
        public void onShowDeleteAndMore(int position) {
            onItemClick2(null, position);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onShowSwpButtion(int position) {
            mRecyclerView.smoothOpenRightMenu(position, 1);
        }
    };
    private void initUI() {
        actionBarCommon = findViewById(R.id.abc);
        mRecyclerView = findViewById(R.id.recycler_view_cloud);
        mLayoutManager = createLayoutManager();
        mAdapter = new RecycleAdapter(actionShowOpertionListener,this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Item clicks are left to the adapter's callbacks instead of the recycler's own listener.
        mRecyclerView.setOnItemClickListener(null);
        mRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        mRecyclerView.setOnItemMenuClickListener(mMenuItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged(mDataList);

        actionBarCommon.setOnRightIconClickListener(new OnActionBarChildClickListener() {
            @Override
            public void onClick(View v) {
                // Sorting an empty list is refused with a toast.
                if (mDataList.size() == 0) {
                    Toast.makeText(localfolderActivity.this, "当前列表为空，无法进行排序选择！", Toast.LENGTH_SHORT).show();
                } else {
                    ActionSheetDialog builder = new ActionSheetDialog(localfolderActivity.this).builder();
                    // Each sheet item stores its sort mode, empties the list and rereads the
                    // directory so the comparator runs again; clearing first matters because
                    // initCurrentFile appends rows while it reads.
                    builder.setTitle("您将以下操作").addSheetItem("按记录时间排序", null, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int arg0) {
                            orderByWhat = "Time";
                            if (mDataList != null) {
                                mDataList.clear();
                                initCurrentFile();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }).addSheetItem("按文件大小排序", null, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int arg0) {
                            orderByWhat = "Size";
                            if (mDataList != null) {
                                mDataList.clear();
                                initCurrentFile();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }).addSheetItem("按文件排序", null, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int arg0) {
                            orderByWhat = "File";
                            if (mDataList != null) {
                                mDataList.clear();
                                initCurrentFile();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }).addSheetItem("按文件名称排序", null, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int arg0) {
                            orderByWhat = "FileName";
                            if (mDataList != null) {
                                mDataList.clear();
                                initCurrentFile();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }).show();
                }

            }
        });
    }

    /**
     * 处理解压的返回消息
     */
    private void handlerTips() {
        // Created with no looper argument during onCreate, so it is bound to the main thread, and
        // the toasts and reload it triggers run there even though jieYa posts from a worker
        // thread. Message 1 clears and rereads the directory so the extracted folder appears;
        // messages 2 to 6 only show a toast.
        mHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case 1:
                        CommonUtil.showToast(getApplication(), "解压成功");
                        mDataList.clear();
                        initCurrentFile();
                        break;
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

    /**
     * Rebuilds the rows from the directory named by the currentLocalPath extra, which must be a
     * non-null string. Each child becomes a model whose id and url are its path, with the raw byte
     * count in size2 for sorting and a "1" or "0" folder flag. Rows are appended to mDataList
     * while reading, then the sorted copy replaces them; if the directory is missing or empty,
     * mDataList is left as it was, which is why callers clear it first.
     */
    private void initCurrentFile() {
        Intent intent = getIntent();
        List<MainUserModel> mList = new ArrayList<>();
        String currentLocalPath = intent.getStringExtra("currentLocalPath");
        String currentLocalName = intent.getStringExtra("currentLocalName");
        actionBarCommon.getTitleTextView().setText(currentLocalName);
        if (currentLocalPath.length() > 0) {
            File file = new File(currentLocalPath);
            if (file.exists()) {
                File[] files = file.listFiles();
                // listFiles returns null when the path is not a readable directory; an empty array
                // is used then, giving no rows.
                for (File f : files != null ? files : new File[0]) {
                    String filename = f.getName();
                    Long timeStamp = f.lastModified();
                    String thisPath = f.getPath();
                    long fileSize = f.length();
                    MainUserModel model = new MainUserModel();
                    model.setId(thisPath);
                    model.setSize(Utils.byteToMB(fileSize));
                    model.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeStamp));
                    model.setSize2(String.valueOf(fileSize));
                    model.setName(filename);
                    model.setTime(DisplayUtil.getDateToString(timeStamp));
                    model.setUrl(thisPath);
                    if (f.isDirectory()) {
                        model.setFolder("1");
                    } else {
                        model.setFolder("0");
                    }
                    mList.add(model);
                    mDataList.add(model);
                    mAdapter.notifyItemChanged(0);
                }
            }
        }
        // Time compares the formatted time strings lexicographically; FileName compares lowercased
        // names with o2 first, so "b" sorts before "a"; the fallback puts folder flag "0" before
        // "1", so files come ahead of folders.
        Collections.sort(mList, new Comparator<MainUserModel>() {
            @Override
            public int compare(MainUserModel o1, MainUserModel o2) {
                if (orderByWhat.equals("Time")) {
                    return o1.getTime().compareTo(o2.getTime());
                } else if (orderByWhat.equals("Size")) {
                    // The difference is reduced to its sign rather than cast to int, which could
                    // overflow for large byte counts; sizes 5 and 3 give c = 2 and return 1.
                    long c = Long.parseLong(o1.getSize2()) - Long.parseLong(o2.getSize2());
                    if (c > 0) {
                        return 1;
                    } else if (c == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else if (orderByWhat.equals("FileName")) {
                    return o2.getName().toLowerCase().compareTo(o1.getName().toLowerCase());
                }
                return o1.getFolder().compareTo(o2.getFolder());
            }
        });
        // Only a non-empty listing replaces mDataList, now in sorted order.
        if (mList.size() > 0) {
            mDataList.clear();
            mDataList.addAll(mList);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Menu positions follow the order items are added in swipeMenuCreator: 0 delete, 1 more, 2
     * rename; only the right menu is populated.
     */
    private OnItemMenuClickListener mMenuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            menuBridge.closeMenu();
            int direction = menuBridge.getDirection();
            int menuPosition = menuBridge.getPosition();
            if (direction == SwipeRecyclerView.RIGHT_DIRECTION && menuPosition == 1) {
                MainUserModel model = mDataList.get(position);
                // The "more" action hands only files to openFile; folders get a toast instead.
                if (new File(model.getUrl()).isDirectory()) {
                    Toast.makeText(getApplicationContext(), "请点击文件进行操作", Toast.LENGTH_SHORT).show();
                } else {
                    openFile(model.getUrl());
                }
                // Returning here ends handling; the rename branch instead falls through to the
                // delete check, which cannot match position 2.
                return;
            } else if (direction == SwipeRecyclerView.RIGHT_DIRECTION && menuPosition == 2) {
                final MyAlertInputDialog myAlertInputDialog = new MyAlertInputDialog(localfolderActivity.this)
                        .builder()
                        .setTitle("请输入新的名称")
                        .setEditText("");
                myAlertInputDialog.setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myAlertInputDialog.dismiss();
                        String newName = myAlertInputDialog.getResult();
                        // An empty name does nothing beyond closing the dialog.
                        if (newName.length() > 0) {
                            MainUserModel model = mDataList.get(position);
                            String path = model.getUrl();
                            File file = new File(path);
                            String postfix = "";
                            // Only files keep a suffix, and a file name with no dot gets none.
                            if (!file.isDirectory()) {
                                String name = model.getName();
                                if (name.lastIndexOf(".") != -1) {
                                    postfix = name.substring(name.lastIndexOf(".")).toLowerCase();
                                }
                            }
                            System.out.println("path-----------1" + path);
                            // The new name takes the place of the last path segment only. The old
                            // extension, lowercased, is then appended. For example, "/d/a.TXT"
                            // renamed to "b" becomes "/d/b.txt", and renamed to "b.txt" it becomes
                            // "/d/b.txt.txt". Directories get no suffix.
                            path = new File(file.getParentFile(), newName).getPath() + postfix;
                            System.out.println("path-----------2" + path);
                            File descFile = new File(path);
                            boolean renamed = false;
                            try {
                                // A thrown exception leaves renamed false, so it is reported as a
                                // failure just like a false return.
                                renamed = file.renameTo(descFile);
                            } catch (Exception e) {

                            }
                            // The list is reread whether or not the rename worked, so the rows
                            // reflect what is on disk.
                            mDataList.clear();
                            initCurrentFile();
                            mAdapter.notifyDataSetChanged();
                            Toast.makeText(getApplication(), renamed ? "重命名成功" : "重命名失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myAlertInputDialog.dismiss();
                    }
                });
                myAlertInputDialog.show();

            }
            if (direction == SwipeRecyclerView.RIGHT_DIRECTION && menuPosition == 0) {
                // Delete needs no confirmation: the row is dropped from mDataList and, if the path
                // still exists, it is passed to both DownloadUtil delete helpers in turn.
                mAdapter.notifyItemRemoved(position);
                MainUserModel model = mDataList.get(position);
                mDataList.remove(position);
                File file = new File(model.getUrl());
                if (file.exists()) {
                    DownloadUtil.deleteDirWihtFile(file);
                    DownloadUtil.deleteFile(file);
                }
                // A full refresh follows the removal notice so the positions bound to later rows
                // are renumbered.
                mAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Every row gets the same three right-side items of equal width; their add order defines the
     * menu positions checked in mMenuItemClickListener.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int width = getResources().getDimensionPixelSize(R.dimen.dp_75);
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplication())
                    .setBackground(R.drawable.selector_red)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(deleteItem);
            SwipeMenuItem moreItem = new SwipeMenuItem(getApplication())
                    .setBackground(R.drawable.selector_green)
                    .setText("更多")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(moreItem);
            SwipeMenuItem renameItem = new SwipeMenuItem(getApplication())
                    .setBackground(R.color.short_white)
                    .setText("重命名")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(renameItem);
        }
    };

    /**
     * 解压缩弹出框
     */
    private void chooseShowType(final String sourcePath, final String desPath) {
        // The password dialog is built up front but shown only if the first sheet item is picked;
        // its confirm button extracts with whatever was typed, empty input included.
        final MyAlertInputDialog myAlertInputDialog = new MyAlertInputDialog(localfolderActivity.this)
                .builder()
                .setTitle("请输入解压密码")
                .setEditText("");
        myAlertInputDialog.setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = myAlertInputDialog.getResult();
                jieYa(sourcePath, desPath, password);
                myAlertInputDialog.dismiss();
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAlertInputDialog.dismiss();
            }
        });
        ActionSheetDialog builder = new ActionSheetDialog(localfolderActivity.this).builder();
        builder.setTitle("您将以下操作").addSheetItem("有密码解压", null, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int arg0) {
                myAlertInputDialog.show();
            }
        }).addSheetItem("没密码解压", null, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int arg0) {
                // Extraction without a password passes an empty string to the command builder.
                jieYa(sourcePath, desPath, "");
            }
        }).addSheetItem("第三方应用打开", null, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int arg0) {
                // The path is shown as a toast before the file is handed to the chooser.
                ToastUtil.showToast(getApplicationContext(), sourcePath);
                openFile(sourcePath);
            }
        }).show();
    }

    /**
     * 根据文件绝对路径获取不包含扩展名的路径
     */
    public static String getFileNameNoEx(String filePath) {
        // Cuts at the last dot anywhere in the string, so "/d/a.zip" gives "/d/a"; a null, empty
        // or dotless path is returned unchanged.
        if ((filePath != null) && (filePath.length() > 0)) {
            int dot = filePath.lastIndexOf('.');
            if ((dot > -1) && (dot < (filePath.length()))) {
                return filePath.substring(0, dot);
            }
        }
        return filePath;
    }


    /**
     * 构建分享本地文件的Intent（不启动）
     */
    public void buildShareIntent(String path) {
        // Builds the same content or file URI as openFile and a stream intent aimed at this
        // activity, but nothing is started; a missing file only shows a toast.
        final File file = new File(path);
        if (file.exists()) {
            Intent intent = new Intent(this, localfolderActivity.class);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getApplication(), "com.obrera.BbrDropbox.fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("*/*");
        } else {
            Toast.makeText(getApplication(), "分享文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 调用第三方程序打开本地文件
     */
    public void openFile(String path) {
        try {
            final File file = new File(path);
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getApplication(), "com.obrera.BbrDropbox.fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 设置允许打开的应用程序可以读取Uri指向的文件的权限
            File filurl = new File(path);
            Uri.fromFile(filurl);
            MapTable.getMIMEType(filurl);
            // The wildcard type lets the chooser offer any app that accepts a stream.
            intent.setType("*/*");
            startActivity(Intent.createChooser(intent, "可选下列应用打开"));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始解压
     */
    private void jieYa(final String sourcePath, final String desPath, final String password) {
        // The non-cancelable loading dialog stays up until the worker thread dismisses it, which
        // each branch of the result switch does.
        final LoadingDialog loadingDialog = new LoadingDialog.Builder(this)
                .setMessage("拼命解压中...")
                .setCancelable(false)
                .create();
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The command string comes from Utils and is run by P7ZipApi off the main thread;
                // the call returns 7-Zip's exit code when it finishes.
                String cmd = Utils.getExtractCmd(sourcePath, desPath, password);
                int result = P7ZipApi.executeCommand(cmd);
                File file = new File(desPath);
                // The six listed 7-Zip result codes are mapped to messages 1 to 6 in handlerTips,
                // any other code as 255. On every failure code, the partially written target
                // directory is removed. On success it is kept, and message 1 reloads the list.
                switch (result) {
                    case 0://成功
                        loadingDialog.dismiss();
                        mHandler.sendEmptyMessage(1);
                        break;
                    case 1:
                        loadingDialog.dismiss();
                        mHandler.sendEmptyMessage(2);
                        if (file.exists()) {
                            DownloadUtil.deleteDirWihtFile(file);
                        }
                        break;
                    case 2:
                        loadingDialog.dismiss();
                        mHandler.sendEmptyMessage(3);
                        if (file.exists()) {
                            DownloadUtil.deleteDirWihtFile(file);
                        }
                        break;
                    case 7:
                        loadingDialog.dismiss();
                        mHandler.sendEmptyMessage(4);
                        if (file.exists()) {
                            DownloadUtil.deleteDirWihtFile(file);
                        }
                        break;
                    case 8:
                        loadingDialog.dismiss();
                        mHandler.sendEmptyMessage(5);
                        if (file.exists()) {
                            DownloadUtil.deleteDirWihtFile(file);
                        }
                        break;
                    case 255:
                    default:
                        loadingDialog.dismiss();
                        mHandler.sendEmptyMessage(6);
                        if (file.exists()) {
                            DownloadUtil.deleteDirWihtFile(file);
                        }
                        break;
                }
            }
        }).start();
    }

    /**
     * Row taps reach onItemClick2 through the adapter callback, not through this method.
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * Opens the tapped entry by kind. Folders that still exist start a new instance of this
     * activity with their path and name; files go by lowercased extension to the video player, the
     * audio player, the share chooser or the extraction flow, with the chooser as the fallback.
     */
    public void onItemClick2(View view, int position) {
        // Guards against a tap arriving after the list has been emptied.
        if (mDataList.size() > 0) {
            MainUserModel model = mDataList.get(position);
            if (model.getFolder().equals("1")) {
                if (new File(model.getUrl()).exists()) {
                    Intent intent = new Intent(localfolderActivity.this, localfolderActivity.class);
                    intent.putExtra("currentLocalPath", model.getUrl());
                    intent.putExtra("currentLocalName", model.getName());
                    startActivity(intent);
                }
            } else {
                String name = model.getName();
                // A name with no dot has no extension to test and goes straight to openFile.
                if (name.lastIndexOf(".") == -1) {
                    openFile(model.getUrl());
                    return;
                }
                String postfix = name.substring(name.lastIndexOf(".")).toLowerCase();
                // The MapTable checks are tried in order, so an extension accepted by more than
                // one goes to the first match.
                if (MapTable.enableToPlay(postfix)) {
                    Intent intent = new Intent(localfolderActivity.this, VLCActivity2.class);
                    intent.putExtra("viCurrentPath", model.getUrl());
                    intent.putExtra("viCurrentName", model.getName());
                    startActivity(intent);
                } else if (MapTable.enableToAudio(postfix)) {
                    Intent intent = new Intent(localfolderActivity.this, VLCActivity.class);
                    intent.putExtra("raCurrentPath", model.getUrl());
                    intent.putExtra("raCurrentName", model.getName());
                    startActivity(intent);
                } else if (MapTable.enableToShare(postfix)) {
                    openFile(model.getUrl());
                } else if (MapTable.enableToJieYa(postfix)) {
                    // The archive extracts to a folder beside it, named by its path without the
                    // extension.
                    String path = getFileNameNoEx(model.getUrl());
                    String finlName = "";
                    File file = new File(path);
                    // 目标目录已存在时，找一个未被占用的带序号的目录名
                    if (file.exists()) {
                        // For "/d/a.zip" with "/d/a" taken, "/d/a(0)" is tried, then "/d/a(1)",
                        // and so on up to "/d/a(999)"; if all exist, the loop ends holding
                        // "/d/a(999)", which is then used.
                        for (int k = 0; k < 1000; k++) {
                            finlName = path + "(" + k + ")";
                            File candidate = new File(finlName);
                            if (!candidate.exists()) {
                                break;
                            }
                        }
                    } else {
                        finlName = path;
                    }
                    // An empty name can only remain when path itself is empty and missing, and
                    // then it falls back to path.
                    if (finlName.length() == 0) {
                        finlName = path;
                    }
                    // The user then picks extraction with a password, without one, or opening in
                    // another app.
                    chooseShowType(model.getUrl(), finlName);
                } else {
                    openFile(model.getUrl());
                }
            }
        }
    }
}
