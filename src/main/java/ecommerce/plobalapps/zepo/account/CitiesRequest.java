/*
 * Loads the list of cities with an authorized GET and returns them to the caller's Messenger as
 * FeatureField objects. requestCities starts the call, and the async client then calls onSuccess
 * or onFailure on this object. Both replies use the same what code and the cities string resource
 * as TAG, with REQUEST_STATUS telling them apart; on success the list is stored under that same
 * resource text.
 */
package ecommerce.plobalapps.zepo.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import ecommerce.plobalapps.zepo.R;
import ecommerce.plobalapps.zepo.common.Utility;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.FeatureField;
import privaza.android.baselib.network.AsyncRequestClient;
import privaza.android.baselib.network.ResponseHandler;

public class CitiesRequest extends ResponseHandler {

	/**
	 * Receives the reply; supplied by the caller.
	 */
	private Messenger replyMessenger;
	private Context context;
	private int messageWhat;
	private Utility utility;

	public CitiesRequest(int messsageWhat, Messenger sourceMessenger,
			Context context) {
		super();
		this.replyMessenger = null;
		this.context = null;
		this.messageWhat = messsageWhat;
		this.replyMessenger = sourceMessenger;
		this.context = context;
		this.utility = Utility.getInstance(context);
	}

	public void requestCities() {
		AsyncRequestClient client = new AsyncRequestClient(this);
		String url = utility.getAllCities();
		// Authorization is built from the method and the relative path, before the base URL is
		// prefixed.
		String Authorization = utility.getAuthorization("GET", url);
		client.setAuthorization(Authorization);
		url = utility.getBaseUrl() + url;
		client.get(url);
	}

	@Override
	public void onFailure(int arg0, Header[] arg1, byte[] errorResponse, Throwable e) {
		Log.i("zepo", "Failed to get cities");
		Message msg = Message.obtain(null, messageWhat);
		Bundle b = new Bundle();

		b.putBoolean("REQUEST_STATUS", false);
		b.putString("TAG",
				context.getResources().getString(R.string.cities));
		msg.setData(b);
		try {
			replyMessenger.send(msg);
		} catch (Exception ex) {
			
			new ErrorReportTask(context, ex, AppInfo.current.getReportTag(), "",
					this.getClass().getSimpleName()).execute();
			
		}
	}

	@Override
	public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
		try {

			Message msg1 = Message.obtain(null, messageWhat);

			Bundle b = new Bundle();
			String str = new String(responseBody);
			Log.d("appdebug", "GetCitiesHandler response \n" + str);
			// A body that is not an array throws here; the catch reports the error and calls
			// onFailure so the caller gets a failure reply instead.
			JSONArray cities = new JSONArray(str);

			int size = cities.length();
			ArrayList<FeatureField> cityList = new ArrayList<FeatureField>();
			for (int index = 0; index < size; index++) {
				FeatureField feature = new FeatureField();
				JSONObject jsonCities = cities.getJSONObject(index);
				feature.setId(jsonCities.optString("id"));
				feature.setName(jsonCities
						.optString("name"));
				cityList.add(feature);
			}

			b.putString("TAG",
					context.getResources().getString(R.string.cities));

			b.putBoolean("REQUEST_STATUS", true);
			// The key is the same resource text used as TAG, so a reader can look up the list by
			// its TAG.
			b.putSerializable(context.getResources().getString(
					R.string.cities), cityList);
			msg1.setData(b);
			replyMessenger.send(msg1);
		} catch (Exception e) {
			new ErrorReportTask(this.context, e, AppInfo.current.getReportTag(), "", this
					.getClass().getSimpleName()).execute();
			onFailure(arg0, arg1, responseBody, e);
			
		}

	}
}
