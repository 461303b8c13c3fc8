/*
 * Shows the signed-in account page: initView fills name, email and formatted VIP end time from
 * App.simplePreferences and wires click handlers for the gesture password, a VIP purchase page, a
 * feedback page, logout and refresh. Refresh repeats the login request through Retrofit and, when
 * the returned VIP end time differs from the stored one, stops and deletes pending downloads
 * before saving the new profile. The fragment registers with EventBus in onCreateView and
 * unregisters in onDestroy, and FirstEvent messages "1", "0" and "-1" toggle the gesture switch or
 * force a logout. The view is cached in mView, so initView runs once per instance.
 */
package com.obrera.BbrDropbox.module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.obrera.BbrDropbox.App.App;
import com.obrera.BbrDropbox.Event.DownloadEvent;
import com.obrera.BbrDropbox.R;
import com.obrera.BbrDropbox.callback.SimpleCallback;
import com.obrera.BbrDropbox.gesturepassword.GesturePasswordSetActivity;
import com.obrera.BbrDropbox.loadingdialog.LoadingDialog;
import com.obrera.BbrDropbox.loadingdialog.TipDialog;
import com.obrera.BbrDropbox.login.loginActivity;
import com.obrera.BbrDropbox.model.DownDataInfo;
import com.obrera.BbrDropbox.network.GetRequest_Interface;
import com.obrera.BbrDropbox.utils.CommonConst;
import com.obrera.BbrDropbox.utils.DisplayUtil;
import com.obrera.BbrDropbox.utils.FirstEvent;
import com.obrera.BbrDropbox.utils.ToastUtil;
import com.obrera.BbrDropbox.utils.Utils;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MyFragment extends Fragment {

    /**
     * editeExte starts logout and editeExte2 opens the feedback page.
     */
    TextView editeExte, editeExte2;
    private View mView = null;
    /**
     * Checked when a gesture password is stored; kept in sync by FirstEvent messages.
     */
    SwitchCompat tapClik;
    RelativeLayout tapRelativeLayout;
    private Context context;
    TextView editText2;
    TextView editText;
    TextView editName;
    TextView btnRefresh, freelogintxv;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, normally
     * the main thread, and is used only to post UI work; handleMessage adds nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    public MyFragment() {
        // Required empty public constructor
    }

    public static MyFragment newInstance(Context context) {
        MyFragment fragment = new MyFragment();
        return fragment;
    }


    /**
     * Called once from onCreateView, only while mView is still null, so the texts show preference
     * values from first creation until a refresh rewrites them.
     */
    public void initView(View view) {

        editText = view.findViewById(R.id.tv_hide_open_desc);
        String email = App.simplePreferences.getEmail();
        editText.setText(email);

        editText2 = view.findViewById(R.id.tv_show_banner_desc);
        // The stored VIP end time is kept raw and converted for display by
        // DisplayUtil.stampToDate.
        String rs = DisplayUtil.stampToDate(App.simplePreferences.getVip_end_time());
        editText2.setText(rs);

        editName = view.findViewById(R.id.tv_show_read_later_title);
        editName.setText(App.simplePreferences.getUsername());

        editeExte = view.findViewById(R.id.txvExite);
        editeExte2 = view.findViewById(R.id.txvExite2);

        tapClik = view.findViewById(R.id.sc_web_swipeback_edge);
        tapRelativeLayout = view.findViewById(R.id.gestTapClck);

        // A non-null stored gesture password counts as enabled; null turns the switch off.
        String Gesturepassword = App.getGesturepassword();
        if (Gesturepassword != null) {
            tapClik.setChecked(true);
        } else {
            tapClik.setChecked(false);
        }
        tapRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-read at click time because the password may have been set or cleared since
                // initView ran. Time 1 asks for the existing password, Time 2 sets a new one.
                String _Gesturepassword = App.getGesturepassword();
                Intent intent_setpassword = new Intent(getContext(), GesturePasswordSetActivity.class);
                if (_Gesturepassword != null) {
                    intent_setpassword.putExtra("Title", "输入原始手势密码");
                    intent_setpassword.putExtra("Time", 1);
                } else {
                    intent_setpassword.putExtra("Title", "设置原始手势密码");
                    intent_setpassword.putExtra("Time", 2);
                }
                startActivity(intent_setpassword);
            }
        });


        btnRefresh = view.findViewById(R.id.btnRefresh);
        freelogintxv = view.findViewById(R.id.nologin_buy);
        freelogintxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uid = App.getCurrentUserId();
                // bkey is the MD5 of the user id followed by a fixed suffix, and is sent with the
                // uid in the query string.
                String bkey = Utils.md5(uid + "YOUR_BKEY_SALT");
                Intent intent = new Intent();
                intent.setData(Uri.parse("https://www.vendor.example/wap.php?action=vip&uid=" + uid + "&bkey=" + bkey));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        });
        editeExte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The logout steps run only when the user confirms the dialog.
                TipDialog.with(getContext())
                        .message("注销将删除所有正在下载的任务")
                        .onYes(new SimpleCallback<Void>() {
                            @Override
                            public void onResult(Void value) {
                                // Pause is posted before delete, and both before the rows are
                                // removed from the database.
                                EventBus.getDefault().post(new DownloadEvent("pauseAll"));
                                EventBus.getDefault().post(new DownloadEvent("deleteAllTask"));
                                // Only unfinished rows (isComplete=0) of the current user are
                                // deleted; completed downloads stay. The query reads the current
                                // user id, so it runs before App.clearPreData.
                                List<DownDataInfo> downDataInfos = LitePal.where("isComplete=0 and  UserId=? ", App.getCurrentUserId()).find(DownDataInfo.class);
                                if (downDataInfos.size() > 0) {
                                    for (int i = 0; i < downDataInfos.size(); i++) {
                                        DownDataInfo downDataInfo = downDataInfos.get(i);
                                        downDataInfo.delete();

                                    }
                                }

                                App.clearPreData();
                                Intent intent = new Intent(getContext(), loginActivity.class);
                                // NEW_TASK together with CLEAR_TASK empties the back stack, so
                                // Back cannot return to this account screen; finish also ends the
                                // host activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        })
                        .show();
            }
        });

        editeExte2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                String uid = App.getCurrentUserId();
                // The feedback page receives only the user id.
                intent.setData(Uri.parse("https://www.vendor.example/fankui.php?url=app&uid=" + uid));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefrshData();
            }
        });

    }

    /**
     * Re-sends login with the stored username and the MD5 of the stored password, then overwrites
     * the saved profile from the reply. The dialog cannot be cancelled and is dismissed on both
     * the response and the failure path.
     */
    private void RefrshData() {
        String username = App.getUserName();
        String password = App.getPassworrd();
        final LoadingDialog dialog1 = new LoadingDialog.Builder(getContext())
                .setMessage("更新数据中...")
                .setCancelable(false)
                .create();
        dialog1.show();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(CommonConst.comomBaseApi).build();
        GetRequest_Interface request = retrofit.create(GetRequest_Interface.class);
        Call<ResponseBody> call = request.login(username, Utils.md5(password), null, null);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Dismissal is posted with a 1 ms delay and wrapped in try, so a failing
                    // dismiss, such as after the host is gone, does not abort parsing the
                    // response.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dialog1.dismiss();
                            } catch (Exception e1) {
                            }
                        }
                    }, 1);

                    // Retrofit leaves body() null for non-success codes; turning that into an
                    // IOException sends it to the same error toast as a read failure.
                    if (response.body() == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String result = new String(response.body().bytes());
                    try {
                        // The reply must be a JSON array; anything else throws JSONException and
                        // shows the error toast. Each element overwrites the saved profile, so
                        // with several the last one wins, and an empty array saves nothing and
                        // shows no toast.
                        JSONArray Data = new JSONArray(result);
                        for (int i = 0; i < Data.length(); i++) {
                            JSONObject jsonObject = Data.getJSONObject(i);
                            String userid = jsonObject.optString("userid", null);
                            String username = jsonObject.optString("username", null);
                            String email = jsonObject.optString("email", null);
                            String vip_end_time = jsonObject.optString("vip_end_time", null);
                            String endTime = DisplayUtil.stampToDate(vip_end_time);

                            // String comparison of stored and returned end times: stored "100"
                            // against returned "200" differ, so downloads are paused, cleared and
                            // their unfinished rows deleted, as in logout. A missing field yields
                            // null, which also counts as different.
                            if (!App.simplePreferences.getVip_end_time().equals(vip_end_time)) {
                                EventBus.getDefault().post(new DownloadEvent("pauseAll"));
                                EventBus.getDefault().post(new DownloadEvent("deleteAllTask"));
                                List<DownDataInfo> downDataInfos = LitePal.where("isComplete=0 and  UserId=? ", App.getCurrentUserId()).find(DownDataInfo.class);
                                if (downDataInfos.size() > 0) {
                                    for (int i1 = 0; i1 < downDataInfos.size(); i1++) {
                                        DownDataInfo sw = downDataInfos.get(i1);
                                        sw.delete();

                                    }
                                }
                            }


                            // The cleanup query above ran before saveUserId, so it targeted the
                            // user id stored before this refresh.
                            App.saveEmail(email);
                            App.saveUserId(userid);
                            App.saveUsername(username);
                            // The plain password read at the start is saved again, not the hashed
                            // value sent to the server.
                            App.savePassword(password);
                            App.saveVip_end_time(vip_end_time);

                            // Views are set directly because Retrofit on Android delivers
                            // callbacks on the main thread.
                            editText.setText(email);
                            editText2.setText(endTime);
                            editName.setText(username);
                            Toast.makeText(getContext(), "更新成功", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e){
                        System.out.println("解析异常3"+e.getMessage());
                        Toast.makeText(getContext(), "更新数据异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    System.out.println("异常111");
                    Toast.makeText(getContext(), "更新数据异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // Network or conversion failures end here; the dialog is dismissed directly and
                // the error text is appended to the toast.
                System.out.println("异常22" + throwable.getMessage());
                dialog1.dismiss();
                Toast.makeText(getContext(), "更新数据异常" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Subscribe
    public void onEventMainThread(FirstEvent event) {
        String msg = event.getMsg();
        // Every message is toasted, including the control values "1", "0" and "-1".
        ToastUtil.showToast(getContext(), msg);
        if ("1".equals(msg)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        tapClik.setChecked(true);
                    } catch (Exception e) {
                    }
                }
            });

        } else if ("0".equals(msg)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        tapClik.setChecked(false);
                    } catch (Exception e) {
                    }
                }
            });

        } else if ("-1".equals(msg)) {
            // Forces the same logout as the logout dialog, but without pausing or deleting
            // download tasks.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        App.clearPreData();
                        Intent _intent = new Intent(getContext(), loginActivity.class);
                        _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(_intent);
                        getActivity().finish();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; unregistering here keeps EventBus from
        // holding and calling a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        System.out.println("------------onCreateView--------------------");
        //注册事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The inflated view is reused across view recreations, so initView and its listeners are
        // set up once.
        if (mView == null) {
            mView =  inflater.inflate(R.layout.fragment_my, null);
            initView(mView);
        }

        //缓存view的判断
        ViewGroup parent = (ViewGroup) mView.getParent();

        // Runs on every view creation, including reuse of the cached view.
        Utils.saveToUpdate(mView.getContext());

        // A cached mView may still be attached to the container of the previous view creation; it
        // must be detached before being returned again.
        if (parent != null) {
            parent.removeView(mView);
        }

        return mView;
    }


}
