/*
 * Shows the contents of one cloud folder as a swipeable list and lets the user open subfolders,
 * queue files for download, or delete entries. onCreate binds DownloadService, then initUI wires
 * the list and initData fetches the folder named by the "folder_id" extra, appending each JSON
 * entry to mDataList, which backs the adapter. Tapping a folder starts another instance of this
 * activity, while tapping a file checks permission and local LitePal records, saves a DownDataInfo
 * row, and calls getSingleLink to fetch a link and pass it to the bound download binder. Tapping
 * the right swipe menu removes the entry locally and asks the server to delete it.
 */
package com.obrera.BbrDropbox.cloud;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrera.BbrDropbox.App.App;
import com.obrera.BbrDropbox.Event.DownloadEvent;
import com.obrera.BbrDropbox.R;
import com.obrera.BbrDropbox.adapter.RecycleAdapter;
import com.obrera.BbrDropbox.callback.ActionShowOpertionListener;
import com.obrera.BbrDropbox.callback.SimpleListener;
import com.obrera.BbrDropbox.loadingdialog.LoadingDialog;
import com.obrera.BbrDropbox.login.loginActivity;
import com.obrera.BbrDropbox.model.DownDataInfo;
import com.obrera.BbrDropbox.model.MainUserModel;
import com.obrera.BbrDropbox.network.GetRequest_Interface;
import com.obrera.BbrDropbox.service.DownloadService;
import com.obrera.BbrDropbox.utils.CommonConst;
import com.obrera.BbrDropbox.utils.DeviceUuidFactory;
import com.obrera.BbrDropbox.utils.DisplayUtil;
import com.obrera.BbrDropbox.utils.DownloadUtil;
import com.obrera.BbrDropbox.utils.MultiStateUtils;
import com.obrera.BbrDropbox.utils.Utils;
import com.kennyc.view.MultiStateView;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.majiajie.swipeback.SwipeBackActivity;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

import per.goweii.actionbarex.common.ActionBarCommon;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * onItemClick is also called directly by actionShowOpertionListener with a null view, so its body
 * must never use itemView.
 */
public class folderActivity extends SwipeBackActivity implements OnItemClickListener {
	private ActionBarCommon actionBarCommon;
	protected SwipeRecyclerView mRecyclerView;
	protected RecyclerView.LayoutManager mLayoutManager;
	protected RecycleAdapter mAdapter;
	/**
	 * The adapter is given this same list in initUI, and every position from the click and menu
	 * listeners indexes into it, so list order must match the adapter rows.
	 */
	protected List<MainUserModel> mDataList = new ArrayList<MainUserModel>();
	/**
	 * Created during construction, so it posts to the thread that built the activity; it is used
	 * only for postDelayed runnables from the Retrofit callbacks.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	/**
	 * Null until the service connects; getSingleLink calls startDownload on it, so it relies on
	 * the connection having completed before a link arrives.
	 */
	private DownloadService.DownloadBinder mDownloadBinder;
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
	 * Gives a vertical, single-column list; initUI uses it for mRecyclerView.
	 */
	protected RecyclerView.LayoutManager createLayoutManager() {
		return new LinearLayoutManager(this);
	}
	private MultiStateView multiStateView;
	protected RecycleAdapter createAdapter() {
		return new RecycleAdapter(this);
	}
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppTheme);
		setContentView(R.layout.activity_folder);

		multiStateView= findViewById(R.id.msv);
		//开启下载服务
		Intent downIntent = new Intent(this, DownloadService.class);
		// BIND_AUTO_CREATE creates DownloadService if it is not running; onDestroy releases this
		// binding. initUI must run before initData, because initData sets the title on
		// actionBarCommon right away and its callbacks fill mAdapter.
		bindService(downIntent, mDownloadConnection, BIND_AUTO_CREATE);
		initUI();
		initData();

	}
	/**
	 * Only WRITE_EXTERNAL_STORAGE is checked, and the permission is never requested here; on false
	 * the caller shows a toast and stops.
	 */
	private Boolean checkPermission(){
		//用于判断运行时权限

			if (ActivityCompat.checkSelfPermission(this, Manifest.permission
					.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				return false;
			}else {
				return true;
			}

	}
	@Override
	protected void onPause() {
		super.onPause();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the binding made in onCreate, pairing each bindService with one unbindService.
		unbindService(mDownloadConnection);
	}
	/*
   * @Description 判断 begin 日期是否早于 end 日期
   * @params begin 开始日期
   * @params end 结束日期
   * @return 早于时为 true，解析失败时为 false
   */
	private boolean compareDate(String begin, String end) {
		// Both strings must match this year-month-day pattern with Chinese unit characters; any
		// other form throws ParseException, and the method returns false.
		SimpleDateFormat fdf = new SimpleDateFormat("yyyy年MM月dd日");
		try {
			// before is strict, so two equal days also give false.
			if (fdf.parse(begin).before(fdf.parse(end))) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	@Override
	public void onItemClick(View itemView, int position) {

		MainUserModel mainUserModel=mDataList.get(position);
		String file_id=mainUserModel.getId();

		// A folder flag of "1" opens a new folderActivity on top of this one, passing the same two
		// extras that initData reads.
		if(mainUserModel.getFolder().equals("1")){
			Intent intent=new Intent(this,folderActivity.class);
			intent.putExtra("folder_id",file_id);
			intent.putExtra("folder_name",mainUserModel.getName());
			startActivity(intent);
		}else{
			if(checkPermission()==false){
				Toast.makeText(this,"请打开写入本地对应的权限",Toast.LENGTH_SHORT).show();
				return;
			}

			// Any existing row with this FileId for the current user, finished or not, counts as
			// already queued, so the same file is never added twice.
			if(LitePal.where("FileId = ? and  UserId=? ",file_id, App.getCurrentUserId()).find(DownDataInfo.class).size() > 0){
				Toast.makeText(this,"已经添加到下载列表",Toast.LENGTH_SHORT).show();
			}else{
				//如果当前账号不是VIP账号
				if(compareDate(DisplayUtil.stampToDate(App.simplePreferences.getVip_end_time()),new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis())))
						&&LitePal.where("isComplete = 0 and  UserId=? ", App.getCurrentUserId()).find(DownDataInfo.class).size() > 0){//不是vip的判断
					// Reached when the stored VIP end time, formatted by DisplayUtil.stampToDate,
					// is before today in the same format and the user already has a row with
					// isComplete = 0; such users get one unfinished download at a time.
					Toast.makeText(this, "非VIP一次只能添加一个下载任务", Toast.LENGTH_SHORT).show();
				}else{
					// The record is saved before the link is known, and getSingleLink fills in url
					// and localPath later. The identifier is the current time in milliseconds and
					// is the key passed to startDownload and matched by upLocalDataIsCompele.
					// size2 must be a decimal byte count, or parseLong throws before anything is
					// saved.
					DownDataInfo downDataInfo=new DownDataInfo();
					downDataInfo.setTotalSize(Long.parseLong(mainUserModel.getSize2()));
					downDataInfo.setFileId(mainUserModel.getId());
					downDataInfo.setIdentifier(System.currentTimeMillis());
					downDataInfo.setFolerType(Integer.parseInt(mainUserModel.getFolder()));
					downDataInfo.setIsComplete(0);
					downDataInfo.setReLocalDt(System.currentTimeMillis()) ;
					downDataInfo.setReDt(mainUserModel.getTime());
					downDataInfo.setFileName(mainUserModel.getName());
					downDataInfo.setIsToJieYa(0);
					downDataInfo.setUserId(App.getCurrentUserId());
					// The link is requested only when the local save succeeds; a failed save does
					// nothing visible.
					if(downDataInfo.save()){
						getSingleLink(mainUserModel,downDataInfo.getIdentifier(),downDataInfo);
					}
				}
			}
		}
	}


	/**
	 * Resolves a download link for the record onItemClick just saved. A non-cancelable dialog
	 * blocks input until a response arrives, and every failure path deletes downloadinfo so the
	 * duplicate check lets the user add the file again.
	 */
	private void getSingleLink(final MainUserModel mainUserModel, final Long identifier, final DownDataInfo downloadinfo){
		final LoadingDialog loadingDialog=new LoadingDialog.Builder(folderActivity.this)
						.setMessage("添加成功,正在解析地址...")
						.setCancelable(false)
						.create();

		loadingDialog.show();
		String file_id=mainUserModel.getId();
		// Built without converter factories, so responses arrive as raw ResponseBody and are
		// parsed by hand below.
		Retrofit retrofit=new Retrofit.Builder().baseUrl(CommonConst.comomBaseApi).build();
		DeviceUuidFactory deviceUuidFactory=new DeviceUuidFactory(folderActivity.this);
		String device_id=deviceUuidFactory.getDeviceUuid().toString();

		GetRequest_Interface request=retrofit.create(GetRequest_Interface.class);
		// The second argument is an MD5 of the file id joined to a fixed suffix. The password is
		// sent only as its MD5 hash, and device_id identifies this install to the server.
		Call<ResponseBody> call=request.getOneFileLink(file_id,Utils.md5(file_id+"downvawsvnopwqv"),Utils.md5(App.getPassworrd()),App.getCurrentUserId(),device_id);
		call.enqueue(new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				System.out.println("异常22");
				loadingDialog.dismiss();
				Toast.makeText(folderActivity.this.getApplication(),"地址解析异常!请稍后重新添加",Toast.LENGTH_SHORT).show();
				downloadinfo.delete();
			}

			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					// The dialog is dismissed after any response, before the body is read, so
					// parsing errors still reach onFailure with the dialog closing.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
						}
					}, 1);
					// Retrofit leaves body() null for non-success responses, so this turns them
					// into an IOException carrying the HTTP code and sends them to onFailure.
					if(response.body()==null){
						throw new IOException("HTTP "+response.code());
					}
					String listStr=new String(response.body().bytes());
					try {
						JSONArray array = new JSONArray(listStr);
						// Each element with a "link" starts a download under the same identifier
						// and path, and elements without one are skipped. If no element has a
						// link, the saved row stays without a URL.
						for(int i=0;i<array.length();i++){
							JSONObject obj=array.getJSONObject(i);
							final String url=obj.optString("link",null);
							if(url!=null){
								final String status= obj.optString("status",null);
								// Status "2" shows a toast saying the user is being logged out.
								// After one second it pauses all downloads over EventBus, clears
								// login data, deletes the pending row, opens the login screen and
								// finishes; return skips the rest of the array.
								if("2".equals(status)){
									Toast.makeText(folderActivity.this.getApplication(),"您将被挤下线,稍后会自动退出",Toast.LENGTH_LONG).show();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											EventBus.getDefault().post(new DownloadEvent("pauseAll"));
											//清除前面登录所有数据
											App.clearPreData();
											downloadinfo.delete();
											Intent intent=new Intent(folderActivity.this.getApplication(),loginActivity.class);
											startActivity(intent);
											folderActivity.this.finish();
										}
									},1000);
									return;
								}
								Toast.makeText(folderActivity.this.getApplication(),"已经添加到下载列表",Toast.LENGTH_SHORT).show();
								List<String> permissions=new ArrayList<String>();
								// The local target path is built by DownloadUtil from the file id
								// and name.
								String down_url=DownloadUtil.getCommonDownPath(mainUserModel.getId(),mainUserModel.getName(),folderActivity.this.getApplication());
								//开启下载任务
								mDownloadBinder.startDownload(identifier,url,down_url);
								// save() on an already stored LitePal model updates that row, so
								// the record from onItemClick gains its URL and local path in
								// place.
								downloadinfo.setUrl(url);
								downloadinfo.setLocalPath(down_url);
								downloadinfo.save();
							}
						}

					} catch (JSONException e) {
						System.out.println("解析异常3"+e.getMessage());
						// Malformed JSON is handled like a network failure, so the pending row is
						// deleted.
						onFailure(call, e);
					}
				} catch (IOException e) {
					System.out.println("异常111");
					onFailure(call, e);
				}
			}
		});
	}
	private void initUI(){
		actionBarCommon = findViewById(R.id.abc);
		mRecyclerView = findViewById(R.id.recycler_view_cloud);

		mLayoutManager = createLayoutManager();
		// Row actions from the adapter come through actionShowOpertionListener. The recycler's own
		// item click listener is cleared below, so taps are not routed to onItemClick by
		// SwipeRecyclerView.
		mAdapter = new RecycleAdapter(actionShowOpertionListener,this);

		// 设置布局管理器。
		mRecyclerView.setLayoutManager(mLayoutManager);
		// 清除Item点击监听。
		mRecyclerView.setOnItemClickListener(null);
		// 设置菜单创建器。
		mRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
		// 设置菜单Item点击监听。
		mRecyclerView.setOnItemMenuClickListener(mMenuItemClickListener);
		mRecyclerView.setAdapter(mAdapter);
		// 必须调用，才能更新数据。
		mAdapter.notifyDataSetChanged(mDataList);
	}
	/**
	 * The sign is an MD5 of the user id, the item id and a fixed suffix. Only a body of exactly
	 * "true" counts as success, and a null body shows no message at all.
	 */
	private void deleteDataById(final String id) {
		final  String sign= Utils.md5(App.getCurrentUserId()+ id+"dnqwg13g8q1p13");
		Retrofit retrofit=new Retrofit.Builder().baseUrl(CommonConst.comomBaseApi).build();
		GetRequest_Interface request=retrofit.create(GetRequest_Interface.class);
		Call<ResponseBody> call=request.deleteById(id, App.getCurrentUserId(),sign, Utils.md5(App.getPassworrd()));
		call.enqueue(new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					if(response.body()!=null) {
						String listStr = new String(response.body().bytes());
						if (listStr.equals("true")) {
							Toast.makeText(folderActivity.this.getApplication(), "删除成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(folderActivity.this.getApplication(), "删除失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (IOException e) {

					Toast.makeText(folderActivity.this.getApplication(), "操作异常,请稍后尝试", Toast.LENGTH_SHORT).show();

				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Toast.makeText(folderActivity.this.getApplication(), "操作异常,请稍后尝试", Toast.LENGTH_SHORT).show();
			}
		});

	}
	/**
	 * Also re-run by the retry handlers below, each time starting from the loading state and
	 * reading the folder from the same intent extras.
	 */
	private void initData(){
		MultiStateUtils.toLoading(multiStateView);
		Intent intent=getIntent();
		String folder_id=intent.getStringExtra("folder_id");
		String folder_name=intent.getStringExtra("folder_name");
		actionBarCommon.getTitleTextView().setText(folder_name);
		Retrofit retrofit=new Retrofit.Builder().baseUrl(CommonConst.comomBaseApi).build();


		GetRequest_Interface request=retrofit.create(GetRequest_Interface.class);
		// Sends the user id, the folder id, the MD5 of the password and the fixed value 1.
		Call<ResponseBody> call=request.getFolderDetails(App.getCurrentUserId(),folder_id,Utils.md5(App.getPassworrd()),1);
		call.enqueue(new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					if(response.body()!=null) {
						String listStr = new String(response.body().bytes());
						try {
							JSONArray array = new JSONArray(listStr);
							// Content state is set as soon as the array parses, so an empty folder
							// shows an empty list rather than the empty view.
							MultiStateUtils.toContent(multiStateView);
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								String name = obj.optString("name", null);
								String id = obj.optString("id", null);
								String folder = obj.optString("folder", null);
								String size = obj.optString("size", null);
								String size2 = obj.optString("size2", null);
								String time = obj.optString("time", null);
								String total_num = obj.optString("total_num", null);
								MainUserModel mainUserModel = new MainUserModel();
								mainUserModel.setId(id);
								mainUserModel.setFolder(folder);
								mainUserModel.setName(name);
								mainUserModel.setSize(size);
								mainUserModel.setSize2(size2);
								// Missing fields become null through optString; only time is
								// guarded, so the model keeps its default time when the field is
								// absent.
								if (time != null) {
									mainUserModel.setTime(time);
								}
								mainUserModel.setTotal_num(total_num);
								mDataList.add(mainUserModel);
								// 通知列表更新
								mAdapter.notifyItemInserted(mDataList.size() - 1);
								System.out.println("-------------" + name);

							}
						} catch (JSONException e) {
							System.out.println("解析异常3" + e.getMessage());
							// Unparseable JSON shows the empty state with no retry handler
							// attached, unlike the null-body and failure paths.
							MultiStateUtils.toEmpty(multiStateView);

						}
					}else {
						// A null body shows the error view, and tapping it reloads through
						// initData.
						MultiStateUtils.toError(multiStateView);
						MultiStateUtils.setEmptyAndErrorClick(multiStateView, new SimpleListener() {
							@Override
							public void onResult() {
								MultiStateUtils.toLoading(multiStateView);
								initData();
							}
						});
					}
				}  catch (IOException e) {
					System.out.println("异常111");
					onFailure(call, e);
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				System.out.println("异常22");
				MultiStateUtils.toError(multiStateView);
				MultiStateUtils.setEmptyAndErrorClick(multiStateView, new SimpleListener() {
					@Override
					public void onResult() {
						MultiStateUtils.toLoading(multiStateView);
						initData();
					}
				});
			}
		});
	}
	/**
	 * onShowDeleteAndMore runs the same tap logic as a row click, then refreshes every row.
	 * onShowSwpButtion opens that row's right swipe menu.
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
	/**
	 * The menu is closed first; only right-side menu taps are handled.
	 */
	private OnItemMenuClickListener mMenuItemClickListener = new OnItemMenuClickListener() {
		@Override
		public void onItemClick(SwipeMenuBridge menuBridge, int position) {
			// 任何操作必须先关闭菜单，否则可能出现Item菜单打开后不关闭的问题。
			menuBridge.closeMenu();

			int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
			int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

			if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
				mAdapter.notifyItemRemoved(position);// 删除操作
				// The model is read before removal so its id is still available for the server
				// delete; list and adapter drop the same position.
				MainUserModel mainUserModel=mDataList.get(position);
				mDataList.remove(position);
				deleteDataById(mainUserModel.getId());
			}
		}
	};
	/**
	 * 菜单创建器。在Item要创建菜单的时候调用。
	 */
	private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
		@Override
		public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
			// The dp_70 dimension resource is resolved to pixels for the button width.
			int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			// 1. MATCH_PARENT 自适应高度，保持和Item一样高;
			// 2. 指定具体的高，比如80;
			// 3. WRAP_CONTENT，自身高度，不推荐;

			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplication())
					.setBackground(R.drawable.selector_red)
					.setText("删除")
					.setTextColor(Color.WHITE)
					.setWidth(width)
					.setHeight(height);
			// The right menu holds only this delete button, so any right-direction tap in
			// mMenuItemClickListener means delete.
			swipeRightMenu.addMenuItem(deleteItem);// 添加一个按钮到右侧菜单。

		}
	};

	/**
	 * Finds the current user's row whose identifier equals the given millisecond value and marks
	 * it complete. Only the first match is updated, and no match changes nothing.
	 */
	private void upLocalDataIsCompele(Long id){
		List<DownDataInfo> sources=LitePal.where("identifier = ? and  UserId=? ",Long.toString(id), App.getCurrentUserId()).find(DownDataInfo.class);
		if(sources.size()>0){
			DownDataInfo downDataInfo=sources.get(0);
			downDataInfo.setIsComplete(1);
			downDataInfo.save();
		}
	}
}
