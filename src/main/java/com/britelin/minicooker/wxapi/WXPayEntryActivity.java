/*
 * Receives the payment result that the WeChat SDK delivers. On success, it polls the app server
 * for the order's state until the order is reported paid or the query limit is reached. onCreate
 * and onNewIntent pass the incoming intent to the IWXAPI, which calls back onReq or onResp. A zero
 * errCode schedules payFinish, which sends an async request with this activity as the OkHttp
 * Callback. onResponse then either queries again or, once the order is paid, clears the bought
 * cart items, sets OrderActivity's flag and posts this Runnable to update the screen.
 */
package com.britelin.minicooker.wxapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.pay.OrderActivity;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.ShoppingCartManager;
import com.britelin.minicooker.manager.UserInfoManager;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.DBUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler,Callback,Runnable{
	
	private static final String TAG = "WXPayEntryActivity";
	
    private IWXAPI api;
    UserInfo userInfo;
    UserInfoManager userInfoManager;
    /**
     * This caps how many order queries payFinish sends. With max 10, sendCount stops at 10 and
     * every later call returns at once.
     */
    int max = 10;
	int sendCount = 0;//计算发送次数
	/**
	 * The initializer runs at construction, before onCreate, with this activity passed to
	 * DBHelper.getInstance.
	 */
	ShoppingCartManager shoppingCartManager = new ShoppingCartManager(DBHelper.getInstance(this));
	Handler handler = null;
	TextView result = null;
	Button success = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixin_pay_result);
		
		userInfoManager = new UserInfoManager(DBHelper.getInstance(this));
		userInfo = userInfoManager.findUserInfo();
		api = WXAPIFactory.createWXAPI(this, Pay.APP_ID,true);
		// With this activity as the handler, the SDK dispatches the intent to onReq or onResp.
		boolean res = api.handleIntent(getIntent(), this);
		Log.e(TAG, "" + res);
		
		handler = new Handler();
		result = (TextView)findViewById(R.id.result);
		success = (Button)findViewById(R.id.success);
		
		success.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WXPayEntryActivity.this.finish();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent makes later getIntent calls return the newest one.
		setIntent(intent);
        boolean res = api.handleIntent(intent, this);
        Log.e("onNewIntent", "" + res);
	}

	@Override
	public void onReq(BaseReq req) {
		PayReq payReq = (PayReq)req;
		try {
			// extData is expected to be JSON holding orderNo. A parse failure is only printed.
			JSONObject json = new JSONObject(payReq.extData);
			Log.e(TAG, "orderNo:" + json.getString("orderNo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e(TAG, "onPayFinish, errCode = ------------------------" + resp.errCode);
		// Only errCode 0 starts polling. -2 is logged as a user cancel, and other codes are
		// ignored.
		if(resp.errCode == 0){
			//支付成功：主动从服务器取最新的订单状态
			new Handler().postDelayed(new Runnable(){
				public void run() {
					payFinish();
				}}, 500);
		}else if(resp.errCode == -2){
			//用户取消了支付
			Log.e("-----------", "用户取消了支付" + resp.errCode);
		}
	}

	private void payFinish(){
		if(sendCount == max){
			return;
		}
		sendCount++;
		String orderNo = null;
		try {
			// The order number comes from Pay.json. If parsing fails, orderNo stays null and is
			// still sent.
			JSONObject json = new JSONObject(Pay.json);
			orderNo = json.getString("orderNo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	Map<String, String> map = new HashMap<>();
    	map.put("username", userInfo.getUsername());
    	map.put("token", userInfo.getToken());
    	map.put("orderNo", orderNo);
    	// The reply arrives later in onResponse or onFailure, not on this call's stack.
    	AndroidTools.getDataAsync("https://server.example/app/client/find_order", this, map);
	}
	
	//此方法为okhttp框架自带的，用以异步请求的服务器的返回的信息在这里处理
	@Override
	public void onFailure(Call call, IOException e) {
		
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		// A non-successful HTTP reply retries at once and uses up one of the max attempts.
		if(!response.isSuccessful()){
			//请求失败了：继续重试
			payFinish();
			return;
		}
		String resJsonString = response.body().string();//只能用body设一个变量去接收，再string，不能直接在下面方法中body.string它会在第二次调用时报错
		try {
			JSONObject jsonObject = new JSONObject(resJsonString);
			// A status other than 1 ends polling without a retry.
			if(jsonObject.getInt("status") == 1){
				JSONObject orderJson = jsonObject.getJSONObject("order");
			    //订单仍为未支付的话继续查询，最多查询 max 次
				if(orderJson.getBoolean("pay")){
					Log.e("-----------", "支付成功 = ------------------------");
					//pay 为true 代表已经支付成功
					//判断是否为包年会员
					Boolean vipOrder = orderJson.getBoolean("vipOrder");
					if(!vipOrder){
						//清空购物车中被购买的配方
						String formulaCodesStr = orderJson.getString("formulaCodes");
						// formulaCodes is a comma-separated string, turned by DBUtil into the
						// argument for deleting those cart rows.
						shoppingCartManager.deleteShoppingCart(DBUtil.stringConvertIn(formulaCodesStr, ","));
					}
					OrderActivity.isPayFinish = true;
					// The view updates in run() are posted through the handler made in onCreate,
					// not done on the OkHttp callback thread.
					handler.post(this);
					//更新用户vip信息
					userInfoManager.getUserIsVip(userInfo, null);
				}else{
					payFinish();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		success.setVisibility(View.VISIBLE);
		result.setText("支付成功");
		//支付成功后同步到云端
		Intent i = new Intent("com.britelin.minicooker.register.FormulaSyncReceiver.SYNC_FORMULA");
		// Setting an explicit component sends the broadcast only to FormulaSyncReceiver.
		i.setComponent(new ComponentName("com.britelin.minicooker", "com.britelin.minicooker.register.FormulaSyncReceiver"));
		this.sendBroadcast(i);
		Log.e("发送广播", "发送广播");
	}

	@Override
	protected void onDestroy() {
		// This drops a pending run() so it does not update views after the activity is destroyed.
		handler.removeCallbacks(this);
		super.onDestroy();
	}
	
}
