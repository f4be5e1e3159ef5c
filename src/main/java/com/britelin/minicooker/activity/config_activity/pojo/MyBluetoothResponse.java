/*
 * Forwards every onResponse callback unchanged, code and Bundle alike, to the inherited
 * onAsyncResponse method.
 */
package com.britelin.minicooker.activity.config_activity.pojo;

import android.os.Bundle;
import android.os.RemoteException;

import com.inuker.bluetooth.library.connect.response.BluetoothResponse;

public abstract class MyBluetoothResponse extends BluetoothResponse {

	@Override
	public void onResponse(int code, Bundle data) throws RemoteException {
		onAsyncResponse(code, data);
	}

}
