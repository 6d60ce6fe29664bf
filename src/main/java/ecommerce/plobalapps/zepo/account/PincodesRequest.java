/*
 * Loads the list of pincodes with an authorized GET and returns them to the caller's Messenger as
 * FeatureField objects carrying only a name. requestPincodes starts the call; the async client
 * then calls onSuccess or onFailure on this object. Both replies use the same what code and the
 * pincode string resource as TAG, and a successful reply also holds the list under that resource
 * text.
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

import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.FeatureField;
import privaza.android.baselib.network.AsyncRequestClient;
import privaza.android.baselib.network.ResponseHandler;

public class PincodesRequest extends ResponseHandler {
	/**
	 * Receives the reply; supplied by the caller.
	 */
	private Messenger replyMessenger;
	private Context context; 
	private int messageWhat;
	private Utility utility;
	public PincodesRequest(int messsageWhat, Messenger sourceMessenger, Context context) {
		super();
		this.replyMessenger = null;
		this.context = null;
		this.messageWhat = messsageWhat;
		this.replyMessenger = sourceMessenger;
		this.context = context;
		this.utility = Utility.getInstance(context);
	}
	public void requestPincodes(){
		AsyncRequestClient client = new AsyncRequestClient(this);
		String url = utility.getPincodes();
		// Authorization is built from the method and the relative path, before the base URL is
		// prefixed.
		String Authorization = utility.getAuthorization("GET", url);
		client.setAuthorization(Authorization);
		url = utility.getBaseUrl() + url;
		client.get(url);
	}
	@Override
	public void onFailure(int arg0, Header[] arg1, byte[] errorResponse, Throwable e) {
		Log.i("zepo", "Failed to get pincodes");
		Message msg = Message.obtain(null, messageWhat);
		Bundle b = new Bundle();
		
		b.putBoolean("REQUEST_STATUS", false);
		b.putString("TAG", context.getResources().getString(R.string.pincode));
		msg.setData(b);
		try {
			replyMessenger.send(msg);
		} catch (Exception ex) {
			
			new ErrorReportTask(context, ex, AppInfo.current.getReportTag(),
					"", this.getClass().getSimpleName());
			
		}
	}

	@Override
	public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
		try{
			
			Message msg1 = Message.obtain(null, messageWhat);
			
			Bundle b = new Bundle();
			b.putString("TAG", context.getResources().getString(R.string.pincode));
			
			String str = new String(responseBody);
			Log.d("appdebug", "GetPincodesHandler response \n" +str);
			// A body that is not a JSON array throws here and the catch falls back to onFailure,
			// so the caller receives a failure reply.
			JSONArray pincodeArray = new JSONArray(str);
			
				int size = pincodeArray.length();
				ArrayList<FeatureField> pincodes = new ArrayList<FeatureField>();
				for(int index = 0; index < size ; index++){
					FeatureField feature = new FeatureField();				
					
					// getString turns non-string values into text, so a numeric entry 560001
					// becomes the name "560001"; the id is never set.
					feature.setName(pincodeArray.getString(index));
					pincodes.add(feature);
				}
			 
				b.putBoolean("REQUEST_STATUS", true);
				// The list is keyed by the same resource text used as TAG.
				b.putSerializable(context.getResources().getString(R.string.pincode), pincodes);
				msg1.setData(b);  
				replyMessenger.send(msg1);
		}catch(Exception e){
			new ErrorReportTask(this.context, e, AppInfo.current.getReportTag(),
					 "", this.getClass().getSimpleName());
			onFailure(arg0, arg1, responseBody, e);
			
		}

		
	}
}
