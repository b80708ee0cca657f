/*
 * Shows a game's gift-pack claim screen: onCreate reads the game id and name from the intent,
 * fetches the gift detail, and fills the type spinner from its gift types. Choosing a type fetches
 * that type's servers into the server spinner, and submitting sends type, server and user name,
 * then shows the returned message in a dialog. The spinner listeners and network callbacks share
 * typeId, serverId, giftDetail and serversId. Row 0 of each spinner is a hint, so a selected
 * position p maps to array index p-1. One progress dialog is reused by every request.
 */
package com.fenletro.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.gson.Gson;
import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.domain.GiftDetail;
import com.fenletro.sdk.util.FileUtil;
import com.fenletro.sdk.wedgit.MyProgersssDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftDetailActivity extends Activity implements View.OnClickListener {
	private TextView giftTitle;
	private Spinner giftTypeSpinner,giftServerSpinner;
	private Button back,giftSubmit,goback;
	private HttpUtils httpUtils;
	private String gameId,typeId,serverId;
	private GiftDetail giftDetail;
	/**
	 * Holds server ids in the same order as the server spinner rows after the hint row, so spinner
	 * position p reads index p-1.
	 */
	private ArrayList<String> serversId;
	private MyProgersssDialog myProgressDialog;
	/**
	 * android.text.ClipboardManager is the older type; the object returned for CLIPBOARD_SERVICE
	 * is a subclass of it, so the cast in onCreate holds.
	 */
	@SuppressWarnings("deprecation")
	private ClipboardManager cmb;

	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(FileUtil.getResIdFromFileName(this, "layout", "lewan_gift_detail"));
		httpUtils = new HttpUtils();
		gameId=getIntent().getStringExtra("id");
		String gameName=getIntent().getStringExtra("gameName");
		cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// initView must run first: initData's callback rebuilds giftTypeSpinner, which initView
		// looks up.
		initView(gameName);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void finish() {
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		super.finish();
	};
	private void initView(String gameName){
		giftTitle=(TextView) findViewById(FileUtil.getResIdFromFileName(this,"id","lewan_giftdetail_title"));
		giftTypeSpinner=(Spinner) findViewById(FileUtil.getResIdFromFileName(this,"id","lewan_giftdetail_type_spinner"));
		giftServerSpinner=(Spinner) findViewById(FileUtil.getResIdFromFileName(this,"id","lewan_giftdetail_server_spinner"));
		back=(Button) findViewById(FileUtil.getResIdFromFileName(this,"id","lewan_giftdetail_back_btn"));
		giftSubmit=(Button) findViewById(FileUtil.getResIdFromFileName(this,"id","lewan_giftdetail_btn"));
		goback=(Button) findViewById(FileUtil.getResIdFromFileName(this,"id","goback"));
		back.setOnClickListener(this);
		giftSubmit.setOnClickListener(this);
		goback.setOnClickListener(this);
		giftTitle.setText(gameName+"免费礼品卡");
		ArrayList<String> typeHint=new ArrayList<String>();
		ArrayList<String> serverHint=new ArrayList<String>();
		typeHint.add("请选择礼包类型");
		serverHint.add("请选择区服信息");
		// Each spinner starts with only its hint row, and position 0 is ignored by the listener,
		// so nothing is selected until data arrives.
		initDetailSpinner(giftTypeSpinner,typeHint,1);
		initDetailSpinner(giftServerSpinner,serverHint,2);
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		if(v==back){
			finish();
		}else if(v==giftSubmit){
				goToGetGift();
		}else if(v==goback){
			finish();
		}
	}
	private void goToGetGift(){
		// The type is checked before the server, so only one toast shows at a time.
		if(TextUtils.isEmpty(typeId)){
			showToast("请选择礼包类型");
		}else if(TextUtils.isEmpty(serverId)){
			showToast("请选择区服");
		}else{
			showDialog();
			// "-1" is the id of the all-servers row, and it is sent to the server as an empty
			// serverId.
			if(serverId.equals("-1")){
				serverId="";
			}
			// The random call value (0 to 99999) makes each request URL differ; the user name is
			// URL-encoded because it is free text.
			String data="?id="+gameId+"&typeId="+typeId+"&serverId="+serverId+"&code="+Uri.encode(Global.userName)+"&call="+new Random().nextInt(100000);
			httpUtils.send(HttpRequest.HttpMethod.GET,"http://www.sdkhost.example/homejson/Client/doGetGift.html"+data, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					closeDialog();
					try {
						JSONObject json =new JSONObject(responseInfo.result);
						AlertDialog.Builder builder=new AlertDialog.Builder(GiftDetailActivity.this);
						builder.setTitle(json.getString("msg"));
						builder.setNegativeButton("确定", null);
						// The copy button is added only on success; it copies the part of msg
						// after the first colon, so "Code:XYZ1" puts "XYZ1" on the clipboard, and
						// "a:b:c" gives "b".
						if(json.getBoolean("success")){builder.setPositiveButton("复制", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									try {
										cmb.setText(json.getString("msg").split(":")[1]);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
						builder.show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					closeDialog();
					showToast("网络连接失败,请检查您的网络连接是否正常");
				}
			});
		// Runs right after the request is queued and restores "-1", so a second submit without
		// reselecting still passes the empty check and again sends an empty serverId.
		if(TextUtils.isEmpty(serverId)){
			serverId="-1";
		}
		}
	}
	private void initData(){
		showDialog();
		String data="?id="+gameId;
		// Only the game id is sent; the Gson-parsed GiftDetail is kept in a field because the type
		// spinner listener indexes giftDetail.giftTypeList.
		httpUtils.send(HttpRequest.HttpMethod.GET,"http://www.sdkhost.example/homejson/Client/getGiftDetail.html"+data, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
					closeDialog();
				Gson gson=new Gson();
				giftDetail=gson.fromJson(responseInfo.result, GiftDetail.class);
				if(giftDetail.success){
					ArrayList<String> giftTypeList=new ArrayList<String>();
					for(int i=0;i<giftDetail.giftTypeList.length;i++){
						giftTypeList.add(giftDetail.giftTypeList[i].name);
					}
					// The hint goes in after the names, at index 0, so spinner position i matches
					// giftTypeList[i-1].
					giftTypeList.add(0, "请选择礼包类型");
					initDetailSpinner(giftTypeSpinner,giftTypeList,1);
				}else{
					showToast("获取礼包信息失败");
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				closeDialog();
				// Exception codes of 500 and above get the server-busy toast; any lower code gets
				// the network toast.
				if(error.getExceptionCode()>=500){
					showToast("服务器繁忙,请稍后重试");
				}else{
					showToast("网络连接失败,请检查您的网络连接");
				}
			}
		});
	}
	private void showToast(String string) {
		Toast.makeText(this,string, Toast.LENGTH_LONG).show();
	}

	/**
	 * type 1 handles the gift-type spinner and any other value handles the server spinner; each
	 * call replaces both the adapter and the listener.
	 */
	public void initDetailSpinner(Spinner spinner,
			final ArrayList<String> list,final int type) {
		int resultId = FileUtil.getResIdFromFileName(this, "layout",
				"lewan_spinner_item");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, resultId,
				list);
		adapter.setDropDownViewResource(FileUtil.getResIdFromFileName(this,
				"layout", "drop_down_item"));
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (type == 1) {
					if(position!=0){
						// The previous server choice is cleared, so the old type's server cannot
						// be submitted with the new type.
						serverId=null;
						getServers(giftDetail.giftTypeList[position-1].id);
						typeId=giftDetail.giftTypeList[position-1].id;
					}
				}else{
					if(position!=0){
						serverId = serversId.get(position -1);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	/**
	 * The response is read with org.json, but the gameServers array is parsed with fastjson. Each
	 * non-null entry adds a name row and an id. Null entries add a single all-servers row with id
	 * "-1" at the front. For [null,{"id":"7","name":"S1"}], the rows are hint, all-servers, S1 and
	 * the ids are ["-1","7"], so position 2 gives "7".
	 */
	private void getServers(String typeId) {
		String data="?id="+gameId+"&typeId="+typeId+"&security="+new Random().nextInt(100000);
		httpUtils.send(HttpRequest.HttpMethod.GET,"http://www.sdkhost.example/homejson/Client/getNewServers.html"+data, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				closeDialog();
				ArrayList<String> servers = new ArrayList<String>();
				// serversId is rebuilt on every response, so it always matches the spinner that is
				// built at the end.
				serversId = new ArrayList<String>();
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					boolean isSuccess=json.getBoolean("success");
					if(isSuccess){
						String gameServers=json.getString("gameServers");
						JSONArray fJson = JSON.parseArray(gameServers);
						Iterator<Object> iterator = fJson.iterator();
						while (iterator.hasNext()) {
							Object object = iterator.next();
							   if(object!=null){
									// Each fastjson element is turned back into text and parsed
									// again with org.json; a missing id or name throws and stops
									// the loop.
									JSONObject serverJson=new JSONObject(object.toString());
									String id=serverJson.getString("id");
									String name=serverJson.getString("name");
									servers.add(name);
									serversId.add(id);
							   }else{
									// a null entry marks a gift valid on every server
									if(!servers.contains("全服通用")){
										servers.add(0, "全服通用");
										serversId.add(0, "-1");
							   }
							}
						}
						servers.add(0,"请选择区服信息");	
					}else{
						// On failure only this row exists and serversId stays empty; it sits at
						// position 0, which the listener ignores.
						servers.add(0,"没有对应的礼包");	
					}
					initDetailSpinner(giftServerSpinner, servers, 2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				closeDialog();
				if(error.getExceptionCode()>=500){
					showToast("服务器繁忙,请稍后重试");
				}else{
					showToast("网络连接失败,请检查您的网络连接");
				}
			}
		});
	}
/**
 * The dialog is created lazily once and then reshown for later requests.
 */
private void showDialog(){
		if(myProgressDialog==null){
			myProgressDialog=new MyProgersssDialog(this);
		}
		myProgressDialog.show();
	}
	/**
	 * Null-checked because a response may arrive before showDialog has ever created the dialog.
	 */
	private void closeDialog(){
		if(myProgressDialog!=null){
			myProgressDialog.dismiss();
		}
	}
}
