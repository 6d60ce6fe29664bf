/*
 * Loads the country list with an authorized GET and returns it to the caller's Messenger as
 * FeatureField objects holding id and name. requestCountries starts the call; the async client
 * then calls onSuccess or onFailure on this object. Success and failure share the what code and
 * the countries string resource as TAG, and differ in REQUEST_STATUS and in whether the list is
 * attached.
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

public class CountriesRequest extends ResponseHandler {
	/**
	 * Receives the reply; supplied by the caller.
	 */
	private Messenger replyMessenger;
	private Context context;
	private int messageWhat;
	private Utility utility;

	public CountriesRequest(int messsageWhat, Messenger sourceMessenger,
			Context context) {
		super();
		this.replyMessenger = null;
		this.context  = null;
		this.messageWhat = messsageWhat;
		this.replyMessenger = sourceMessenger;
		this.context = context;
		this.utility = Utility.getInstance(context);
	}

	public void requestCountries() {
		AsyncRequestClient client = new AsyncRequestClient(this);
		String url  = utility.getAllCountryList();
		// Authorization is built from the method and the relative path, before the base URL is
		// prefixed.
		String Authorization = utility.getAuthorization("GET", url);
		client.setAuthorization(Authorization);
		url = utility.getBaseUrl() + url;
		client.get(url);
	}

	@Override
	public void onFailure(int arg0, Header[] arg1, byte[] errorResponse, Throwable e) {
		Log.i("zepo", "Failed to get countries");
		Message msg = Message.obtain(null, messageWhat);
		Bundle b = new Bundle();
		
		b.putBoolean("REQUEST_STATUS", false);
		b.putString("TAG",
				context.getResources().getString(R.string.countries));
		msg.setData(b);
		try {
			replyMessenger.send(msg);
		} catch (Exception ex) {
			
			new ErrorReportTask(context, ex, AppInfo.current.getReportTag(),
					 "",
					this.getClass().getSimpleName());
			
		}
	}

	@Override
	public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
		try {

			Message msg1 = Message.obtain(null, messageWhat);

			Bundle b = new Bundle();
			b.putString("TAG",
					context.getResources().getString(R.string.countries));
			String str = new String(responseBody);
			Log.d("appdebug", "GetCountriesHandler response \n"
					+ str);
			// A body that is not a JSON array throws here; the catch reports it and falls back to
			// onFailure so the caller still receives a failure reply.
			JSONArray countries = new JSONArray(str);

			int size = countries.length();
			ArrayList<FeatureField> countryList = new ArrayList<FeatureField>();
			for (int index = 0; index < size; index++) {
				FeatureField feature = new FeatureField();
				JSONObject jsonCountries = countries.getJSONObject(index);
				// For example, an element with only a name gets an empty id and is still added.
				feature.setId(jsonCountries
						.optString("id"));
				feature.setName(jsonCountries
						.optString("name"));
				countryList.add(feature);
			}

			b.putBoolean("REQUEST_STATUS", true);
			// The list is keyed by the same resource text used as TAG.
			b.putSerializable(
					context.getResources().getString(R.string.countries),
					countryList);
			msg1.setData(b);
			replyMessenger.send(msg1);
		} catch (Exception e) {
			new ErrorReportTask(this.context, e, AppInfo.current.getReportTag(),
					 "",
					this.getClass().getSimpleName()).execute();
			onFailure(arg0, arg1, responseBody, e);
		}

	}
}
