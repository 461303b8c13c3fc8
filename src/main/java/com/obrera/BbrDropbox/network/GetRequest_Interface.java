/*
 * Declares the Retrofit endpoints the app calls on its server: form-encoded POSTs to the space,
 * download-link, login, delete, save-as and search scripts, plus one GET for the update check.
 * Each method only builds a Call, and nothing is sent until the caller runs execute or enqueue on
 * it. Every call returns the raw ResponseBody, so decoding the reply is left to the caller. Most
 * requests carry uid and passwd as form fields alongside the action's own key, such as down_key,
 * del_key or save_key.
 */
package com.obrera.BbrDropbox.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * getInitData and getFolderDetails post to the same script with the same four fields. Retrofit
 * names each field by its annotation, so their different parameter order still produces the same
 * form body.
 */
public interface GetRequest_Interface {
    //获取所有文件列表
    @FormUrlEncoded
    @POST("api/space.php")
    Call<ResponseBody> getInitData(
            @Field("uid") String uid,
            @Field("pg") int pg,
            @Field("passwd") String passwd,
            @Field("folder_id") String folder_id
    );
    //获取所有文件列表
    @FormUrlEncoded
    @POST("api/space.php")
    Call<ResponseBody> getFolderDetails(
            @Field("uid") String uid,
            @Field("folder_id") String folder_id,
            @Field("passwd") String passwd,
            @Field("pg") int pg
    );


    //获取单个文件详情
    @FormUrlEncoded
    @POST("api/apidown.php")
    Call<ResponseBody> getOneFileLink(
            @Field("fileid") String fileid,
            @Field("down_key") String down_key,
            @Field("passwd") String passwd,
            @Field("uid") String uid,
            @Field("agent") String agent
    );


    //登录
    @FormUrlEncoded
    @POST("api/userinfo.php")
    Call<ResponseBody> login(
            @Field("username") String username,
            @Field("passwd") String passwd,
            @Field("login") String login,
            @Field("agent") String agent
    );
    //软件更新接口
    @GET("api/updatecheck.php")
    Call<ResponseBody> updatecheck(@Query("v") String apiVersion);

    //删除文件
    @FormUrlEncoded
    @POST("api/del.php")
    Call<ResponseBody> deleteById(
            @Field("fileid") String fileid,
            @Field("uid") String uid,
            @Field("del_key") String del_key,
            @Field("passwd") String passwd
    );
    /*
     保存到我的网盘
     */
    @FormUrlEncoded
    @POST("api/save_as.php")
    Call<ResponseBody> saveMyself(
            @Field("fileid") String fileid,
            @Field("uid") String uid,
            @Field("save_key") String save_key,
            @Field("passwd") String passwd
    );


    /*
     关键字搜索接口
     /api/search.php
      * uid=[@uid@]&passwd=[@passwd@]&word=[@word@]
     */
    @FormUrlEncoded
    @POST("api/search.php")
    Call<ResponseBody> searchKeyWord(
            @Field("word") String word,
            @Field("uid") String uid,
            @Field("passwd") String passwd
    );
}
