/*
 * Shows the sign-in screen and, on launch, decides whether the user needs it at all: a stored
 * gesture password sends the user to the gesture screen, and a stored user id plus username sends
 * them straight to MainActivity, carrying any share-link parameters along. Otherwise the screen
 * stays up and checks any incoming share link. The submit button reads both fields and calls
 * loginData, which posts the credentials with Retrofit. On a successful reply it saves the account
 * fields through App and opens MainActivity. The shared handler only delays closing the loading
 * dialog.
 */
package com.obrera.BbrDropbox.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.obrera.BbrDropbox.App.App;
import com.obrera.BbrDropbox.MainActivity;
import com.obrera.BbrDropbox.R;
import com.obrera.BbrDropbox.gesturepassword.GesturePasswordLoginActivity;
import com.obrera.BbrDropbox.loadingdialog.LoadingDialog;
import com.obrera.BbrDropbox.network.GetRequest_Interface;
import com.obrera.BbrDropbox.utils.CommonConst;
import com.obrera.BbrDropbox.utils.DeviceUuidFactory;
import com.obrera.BbrDropbox.utils.Utils;
import com.obrera.BbrDropbox.widget.AccountInputView;
import com.obrera.BbrDropbox.widget.PasswordInputView;
import com.obrera.BbrDropbox.widget.SubmitView;
import com.hb.dialog.myDialog.MyAlertDialog;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import per.goweii.actionbarex.common.ActionBarCommon;
import per.goweii.actionbarex.common.OnActionBarChildClickListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class loginActivity extends Activity {

    PasswordInputView passwordInputView;
    AccountInputView username;
    ActionBarCommon actionBarCommon;
    SubmitView btnSumit;
    /**
     * Built in a field initializer, so it is tied to the looper of the thread that creates the
     * activity, which is the main thread. It handles no messages and is used only for postDelayed.
     */
    private  Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_login);
        actionBarCommon = findViewById(R.id.abc);
        // The right action-bar text opens a fixed registration page in whatever app handles
        // ACTION_VIEW for the URL.
        actionBarCommon.setOnRightTextClickListener(new OnActionBarChildClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setData(Uri.parse("https://www.cloudfiles.example/wap.php?action=register"));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        });

        actionBarCommon.setOnLeftTextClickListener(new OnActionBarChildClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The left action-bar text opens a page whose address is built from the shared API
                // base URL plus a fixed path and query.
                intent.setData(Uri.parse(CommonConst.comomBaseApi+"api/url.php?id=1"));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        });

        // Views must be bound before routing, because both branches below may finish the activity
        // right after this call.
        initUI();

        // Non-null only when the activity was started with a data URI, such as a share link that
        // carries the fileid and key query parameters.
        Uri toSave = getIntent().getData();
        String user_id=App.simplePreferences.getUserId();
        String user_name=App.simplePreferences.getUsername();
        // A gesture password wins over a saved login: even with a stored user id and name, the
        // user goes to the gesture screen first.
        if(App.getGesturepassword()!=null){
            //如果有手势密码
            Intent intent=new Intent(getApplication(),GesturePasswordLoginActivity.class);
            startActivity(intent);
            finish();
        }else if(user_id!=null&&user_name!=null) {
            //已经登陆了
            Intent intent = new Intent(getApplication(), MainActivity.class);
            // The raw query values are passed on unchecked; here the key is renamed to the extra
            // "sharekey" for MainActivity.
            if (toSave != null) {//如果有保存文件到网盘的请求
                String fileId = toSave.getQueryParameter("fileid");
                String key = toSave.getQueryParameter("key");
                intent.putExtra("fileid", fileId);
                intent.putExtra("sharekey", key);
            }
            startActivity(intent);
            finish();
        }else{
            // No saved session, so the link is only checked and a toast shown; the login form
            // stays visible.
            if (toSave != null) {
                String fileId = toSave.getQueryParameter("fileid");
                String key = toSave.getQueryParameter("key");
                // the share key is the md5 of the file id plus a salt
                String keyString = fileId + "SHARE_LINK_SALT";
                // The key must equal md5(fileid + "SHARE_LINK_SALT"); for fileid=42 the page
                // compares md5("42SHARE_LINK_SALT") with the key parameter.
                if (Utils.md5(keyString).equals(key)) {//转存
                    Toast.makeText(this, "校验正常,请先登录!", Toast.LENGTH_SHORT).show();
                } else {//校验失败
                    Toast.makeText(this, "校验失败,请重新获取转存链接！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Shows a three-item list. Picking item 0 or 1 only shows a "log in first" toast. Item 2, like
     * any item, just closes the list, which AlertDialog does by default.
     */
    private void showChoose() {
        final String[] items = { "转存", "下载", "取消" };
        AlertDialog.Builder choiceDialog = new AlertDialog.Builder(this);
        choiceDialog.setTitle("您将以下操作").setIcon(R.mipmap.ic_launcher).setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==0||which==1){
                    Toast.makeText(loginActivity.this,"请先登录！",Toast.LENGTH_SHORT).show();
                }
            }
        });
        choiceDialog.create().show();
    }

    /**
     * Sends the account name, the MD5 of the password, the constant "1" and this device's UUID
     * through GetRequest_Interface.login. The reply is handled asynchronously in the callbacks
     * below, and a non-cancelable loading dialog covers the screen until then.
     */
    private void loginData(String username,String password){
        String uuid = new DeviceUuidFactory(this).getDeviceUuid().toString();
        final LoadingDialog loadingDialog = new LoadingDialog.Builder(this).setMessage("登录中...").setCancelable(false).create();
        loadingDialog. show();
        // Built without a converter factory, so the call can only return a raw ResponseBody, which
        // the callback parses by hand.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(CommonConst.comomBaseApi).build();
        GetRequest_Interface request_interface = retrofit.create(GetRequest_Interface.class);
        Call<ResponseBody> call=request_interface.login(username,Utils.md5(password),"1",uuid);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                try {
                    // The dialog is closed 500 ms after any response arrives, whatever its
                    // outcome. Exceptions are swallowed because the activity may have finished by
                    // then.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{loadingDialog.dismiss();}catch (Exception e){}
                        }
                    },500);
                    // A missing body, as with many non-2xx replies, is turned into an IOException
                    // so that it reaches the same "login error" toast as a read failure.
                    if(response.body()==null){
                        throw new IOException("HTTP "+response.code());
                    }
                    String str=new String(response.body().bytes()) ;
                    try {
                        // The reply must be a JSON array; an object or plain-text error body
                        // throws JSONException, which is reported as wrong credentials. An empty
                        // array matches no branch, so nothing is saved and no message appears.
                        JSONArray jsonArray = new JSONArray(str);
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject_ = jsonArray.getJSONObject(i);
                            String user_id=jsonObject_.optString("userid", null);
                            String user_name=jsonObject_.optString("username", null);
                            String email=jsonObject_.optString("email", null);
                            String vip_end_time=jsonObject_.optString("vip_end_time", null);
                            String status=jsonObject_.optString("status", null);
                            // Status "2" with a non-empty link shows a blocking notice whose
                            // confirm button opens the link. The return stops processing, so
                            // nothing is saved. Status "2" with an empty link falls through and
                            // logs in as normal.
                            if("2".equals(status)){
                                final String text=jsonObject_.optString("text", null);
                                final String link=jsonObject_.optString("link", null);
                                if(link!=null&&link.length()>0){
                                    MyAlertDialog myAlertDialog=new MyAlertDialog(loginActivity.this).builder()
                                            .setTitle("提醒").setMsg(text) .setCancelable(false).setPositiveButton("确认", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Uri uri = Uri.parse(link);
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    getApplicationContext().startActivity(intent);
                                                }
                                            });
                                    myAlertDialog.show();
                                    return;
                                }
                            }
                            // Each array element overwrites the stored fields and starts
                            // MainActivity again, so with several elements the last one's values
                            // remain. The password is saved as typed, not hashed.
                            App.saveEmail(email);
                            App.saveUserId(user_id);
                            App.saveUsername(user_name);
                            App.savePassword(password);
                            App.saveVip_end_time(vip_end_time);
                            Intent intent = new Intent(getApplication(),  MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }  catch (JSONException e) {
                        System.out.println("解析异常3"+e.getMessage());
                        Toast.makeText(getApplication(),"账号或者密码不正确",Toast.LENGTH_SHORT).show();
                    }
                }catch (IOException e){
                    System.out.println("异常111");
                    Toast.makeText(getApplication(),"登录异常",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, final Throwable t) {
                System.out.println("异常22"+t.getMessage());
                loadingDialog.dismiss();
                Toast.makeText(getApplication(),"登录异常"+t.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initUI() {
        username = findViewById(R.id.piv_login_account);
        passwordInputView = findViewById(R.id.piv_login_password);
        btnSumit = findViewById(R.id.sv_login);

        btnSumit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field contents are sent as they are; empty values are not rejected here.
                String user = username.getText().toString();
                String pass = passwordInputView.getText().toString();
                loginData(user,pass);
            }
        });

        // After 500 ms, the account field gets focus and the soft keyboard opens, but only if the
        // field is still empty. If the user has already typed or text was filled in, the field is
        // left alone.
        username.getEditText().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(username.getEditText().getText().length()>0)return;
                username.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getApplication().getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(username.getEditText(), 0);
                }
            }
        },500);

    }

}
