/*
 * A lazily created singleton that builds a Retrofit client with a Gson converter for BASE_URL and
 * exposes the CloudService endpoints. These endpoints list and fetch scripts, report downloads,
 * upload a script and upload an image. It also turns lists of NodeData into JSON script content
 * and back. The multipart photo part is built once, at construction, from a fixed file name in
 * external storage, and getPhoto returns that same part on every call.
 */
package com.dallero.tankcar.manager;

import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallero.tankcar.model.NodeData;
import com.dallero.tankcar.model.ResponseBody;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public class CloudManager {
	public static CloudManager instance;
	/**
	 * Read once when the class loads and can be overridden with the system property
	 * tankcar.cloud.url; Retrofit needs it to end with "/" so that relative paths such as "script"
	 * resolve under it.
	 */
	public static final String BASE_URL = System.getProperty("tankcar.cloud.url", "http://203.0.113.71/cloud/");
	/**
	 * The OPTION_ values are sent as the "op" query parameter of the script calls.
	 */
	public static final int OPTION_TIMES = 1;
	public static final int OPTION_USER = 2;
	public static final int OPTION_HOT = 3;
	public static final int OPTION_KEY = 4;
	public static final int OPTION_ALL = 5;
	private MultipartBody.Part mPhoto;
	private CloudService mCloudService;
	private Gson mGson;
	private CloudManager(){
		init();
	}
	public static CloudManager getInstance(){
		// Created on the first call, after which the same instance is returned.
		if(instance == null){
			instance = new CloudManager();
		}
		return instance;
	}
	
	private void init(){
		mGson = new Gson();
		creatRetrofit();
		creatPhoto();
	}
	
	private void creatRetrofit(){
		Retrofit retrofit = new Retrofit.Builder()
									    .addConverterFactory(GsonConverterFactory.create())
									    .baseUrl(BASE_URL)
									    .build();
		
		mCloudService = retrofit.create(CloudService.class);
	}
	
	public CloudService getCloudService(){
		return mCloudService;
	}
	
	/**
	 * 上传图片需要 要一个MultipartBody.Part对象
	 */
	private void creatPhoto(){
		File file = new File(Environment.getExternalStorageDirectory().getPath()+File.separator+"odev_capture.png");
		// An OkHttp body created from a File reads the file when the request is written, so the
		// upload sends the file's content at that moment, not at construction.
		RequestBody photoRequestBody  = RequestBody.create(MediaType.parse("application/octet-stream"),file);
		// "photo" is the multipart field name, and the file's own name is sent as the filename.
		mPhoto = MultipartBody.Part.createFormData("photo",file.getName(), photoRequestBody);
	}
	
	public MultipartBody.Part getPhoto(){
		return mPhoto;
	}
	
	public interface CloudService{
		/**
		 * All four GET calls use the same "script" path and differ only in their query parameters.
		 */
		@GET("script")
	    public Call<ResponseBody> getScripts(@Query("op") int op ,@Query("from")int from, @Query("take")int take, @Query("inverse")int inverse);
		@GET("script")
	    public Call<ResponseBody> getScriptByUserId(@Query("op") int op ,@Query("userId") String userId, @Query("from")int from,
	    							@Query("take")int take, @Query("inverse")int inverse);
		@GET("script")
		public Call<ResponseBody> getScriptByShareId(@Query("op") int op ,@Query("shareId")String shareId);
		@GET("script")
	    public Call<ResponseBody> sendDownTimes(@Query("op") int op ,@Query("scriptId")int scriptId);
		/**
		 * The parameters are sent form-encoded in the POST body.
		 */
		@FormUrlEncoded
		@Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8;")
		@POST("node")
	    public Call<ResponseBody> uploadNode(@Field("scriptId") int scriptId ,
	    										@Field("name") String name,
	    										@Field("des") String des,
	    										@Field("userId") String userId,
	    										@Field("scriptContent") String scriptContent);
		@Multipart
		@POST("img")
	    public Call<ResponseBody> uploadImage(@Part MultipartBody.Part photo);
	}
	
	public String creatScriptContent(ArrayList<NodeData>pNodeDatas){
		// The inverse of praseScriptContent.
		return mGson.toJson(pNodeDatas);
	}
	
	public ArrayList<NodeData> praseScriptContent(String scriptContent){
		Log.i("test", "scriptContent" + scriptContent);
		Type type = new TypeToken<ArrayList<NodeData>>(){}.getType();
		// Gson returns null for null or empty input.
		return mGson.fromJson(scriptContent, type);
	}
	
}
