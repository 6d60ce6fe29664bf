/*
 * Shows a chat thread for one wall item: the item's title, update message and avatar in a header,
 * and a scrolling column of message rows below. Feature and app settings arrive as JSON strings in
 * the launching intent. While a session exists, fetches poll the conversation endpoint. Each
 * finished fetch schedules the next one five seconds later and passes the last known message id as
 * "pull". Sending adds a provisional "Me" row at once, and a successful reply records the message
 * id in sentIds so the later fetch that returns it does not draw it twice. With no session the
 * login screen opens, and a login that does not succeed closes this screen.
 */
package privaza.android.wall;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.BaseActivity;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.DateFormatter;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.session.UserSession;
import privaza.android.login.Login1Activity;
import privaza.android.wall.WallResources.DrawableResources;
import privaza.android.wall.WallResources.IdResources;
import privaza.android.wall.WallResources.LayoutResources;
import privaza.android.wall.WallResources.MenuResources;
import privaza.android.wall.WallResources.StringResources;
import privaza.android.wall.model.ConversationModel;
import privaza.android.wall.model.WallItem;

public class LetsTalkActivity extends BaseActivity implements OnClickListener {

    LinearLayout backButton;
    private LinearLayout chatContainer;
    private EditText commentInput;
    private ImageView sendButton,profileImage;
    /** Held here because the loader keeps its target only weakly. */
    private Target profileTarget;
    /**
     * Taken from the "wallmodel" extra. It supplies the header and the question and location ids
     * sent with requests, and initViews dereferences it without a check.
     */
    private WallItem wallModel;
    private LayoutInflater inflater;
    /**
     * baseUrl comes from preferences and prefixes the "conversation" endpoint. layoutId is only
     * passed along to error reports.
     */
    private String baseUrl, layoutId;
    private ProgressBar progressBar;
    /**
     * Sent as app_feature_id. It stays "" when the feature details lack that key.
     */
    private String featureId = "";
    /**
     * Every message parsed from fetches, in arrival order; rows drawn only when sent are not in
     * it. The last entry gives the pull id, and while the list is empty the next successful fetch
     * clears the column first.
     */
    private ArrayList<ConversationModel> conversations;
    /** Ids of sent messages whose rows are shown but that no fetch has brought yet. */
    private final Set<String> sentIds = new HashSet<>();
    private TextView titleText,updateText;
    private String featureName,appName;
    private ScrollView scrollView;
    private DateFormatter dateFormatter;
    private Timer refreshTimer;
    /**
     * pollActive is set before a fetch starts and cleared only when a timer tick finds no network,
     * which lets onResume or a login start the loop again. destroyed stops any new timer after
     * onDestroy. Both are volatile because the timer thread reads and writes them.
     */
    private volatile boolean pollActive, destroyed;
    private String appId, apiKey;
    private RelativeLayout rootLayout,userLayout;
    /**
     * Matched by case 10 in onActivityResult.
     */
    protected final int requestCode = 10;

    public LetsTalkActivity() {
        conversations = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_lets_talk);
        baseUrl = preferences.getString("base_url", "");
        dateFormatter = DateFormatter.getInstance();

        loadFeatureDetails();   // Load the parameter given for this feature
        // Must run after loadFeatureDetails, because it reads wallModel for the header.
        initViews();
        // However the thread is left, the wall that opened it (request 11) reloads on "error" "0".
        setResult(RESULT_OK, new Intent().putExtra("error", "0"));
    }


    /**
     * feature_name is required, while app_feature_id, layout_id, app_id, app_name and api_key are
     * optional. Any exception, such as a missing extra or malformed JSON, stops parsing at that
     * point and leaves later fields unset. The error report then carries whatever appId and apiKey
     * were read before the failure.
     */
    private void loadFeatureDetails(){
        try {
            Intent i = getIntent();
            if (i != null) {
                wallModel = (WallItem) getIntent().getExtras().getSerializable("wallmodel");
                String featureDetails = i.getStringExtra("feature_details");
                JSONObject objFeatureDetails = new JSONObject(featureDetails);
                featureName = objFeatureDetails.getString("feature_name");
                if (objFeatureDetails.has("app_feature_id")) {
                    featureId = objFeatureDetails.getString("app_feature_id");
                }
                if (objFeatureDetails.has("layout_id")) {
                    layoutId = objFeatureDetails.getString("layout_id");
                }
                String appDetails = i.getStringExtra("app_details");
                JSONObject objAppDetails = new JSONObject(appDetails);
                if (objAppDetails.has("app_id"))
                    appId = objAppDetails.getString("app_id");
                if (objAppDetails.has("app_name"))
                    appName = objAppDetails.getString("app_name");  // app admin name used to show for admin
                if (objAppDetails.has("api_key"))
                    apiKey = objAppDetails.getString("api_key");
            }
        } catch (Exception ex) {
            new ErrorReportTask(this, ex, appId, apiKey, layoutId).execute();
            ex.printStackTrace();
        }
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(IdResources.lets_talk_1_progressBar);
        rootLayout = (RelativeLayout) findViewById(IdResources.relativeLayout_lets_talkUser_root);
        userLayout = (RelativeLayout) findViewById(IdResources.relativeLayout_lets_talkUser);
        // Tiles the background bitmap in both directions across the root layout.
        Bitmap tileBitmap = BitmapFactory.decodeResource(getResources(),DrawableResources.lets_talk_back);
        BitmapDrawable tileDrawable=new BitmapDrawable(getResources(), tileBitmap);
        tileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        rootLayout.setBackgroundDrawable(tileDrawable);
        scrollView = (ScrollView) findViewById(IdResources.scrollView_lets_talk);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titleText = (TextView) findViewById(IdResources.txtTitle_lets_talk);
        profileImage = (ImageView) findViewById(IdResources.imgUserProfile_lets_talk);
        updateText = (TextView) findViewById(IdResources.txtUpdateMsg_lets_talk);
        chatContainer = (LinearLayout) findViewById(IdResources.linearLayoutForAddingChat);

        commentInput = (EditText) findViewById(IdResources.etSendComment_lets_talk);

        // Swaps the input background between its focused and unfocused drawables.
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    v.setBackgroundResource(DrawableResources.edittext_back_hover);
                else
                    v.setBackgroundResource(DrawableResources.edittext_back);

            }
        });
        backButton = (LinearLayout) findViewById(IdResources.linear_lay_back_button_imageview);
        backButton.setOnClickListener(this);
        sendButton = (ImageView) findViewById(IdResources.btnSend_lets_talk);
        sendButton.setOnClickListener(this);

        // Set the wall item title
        titleText.setText(wallModel.getTitle());
        updateText.setText(wallModel.getUpdateMessage());

        // With no URL the default bitmap is set right away. Otherwise it is set only if the load
        // fails, and a loaded bitmap goes through transformBitmap first.
        if(!TextUtils.isEmpty(wallModel.getImageUrl())) {
            profileTarget = new Target() {
                @Override
                public void onBitmapFailed(Drawable drawable) {
                    profileImage.setImageBitmap(analyticsTracker.getDefaultProfileBitmap());
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    profileImage.setImageBitmap(analyticsTracker.transformBitmap(bitmap));
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                }
            };
            Picasso.with(LetsTalkActivity.this).load(wallModel.getImageUrl()).into(profileTarget);

        }else
        {
            profileImage.setImageBitmap(analyticsTracker.getDefaultProfileBitmap());
        }

        // Default colour, kept when the theme colour is empty or cannot be parsed.
        // Color.parseColor throws IllegalArgumentException for an unknown string, which is
        // reported below.
        String sTagColor = "#007771";
        int appBgColor = Color.parseColor(sTagColor);
        if (!TextUtils.isEmpty(AppInfo.instance.getThemeColor())) {
            try {
                appBgColor = Color.parseColor(AppInfo.instance.getThemeColor());
            } catch (Exception ex) {
                new ErrorReportTask(this, ex, appId, apiKey, layoutId).execute();
                ex.printStackTrace();
            }
        }
        userLayout.setBackgroundColor(appBgColor);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuResources.lets_talk, menu);
        return true;

    }

    /**
     * The back control finishes the screen. Send checks for a network first, then for a session.
     * Without a session it opens login under requestCode; with one it sends the input.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == sendButton) {
            if(networkHelper.isNetworkAvailable()) {
                // Check whether user is logged in or not
                if (TextUtils.isEmpty(UserSession.getUserId()) || TextUtils.isEmpty(UserSession.getAccessToken())) {
                    // User is not logged in. Launch Login screen
                    Intent loginIntent = new Intent(this, Login1Activity.class);
                    loginIntent.putExtra("app_id", appId);
                    loginIntent.putExtra("api_key", apiKey);
                    startActivityForResult(loginIntent, requestCode);
                } else {
                    // Whitespace-only input is ignored, but the text sent keeps its surrounding
                    // whitespace.
                    if (!TextUtils.isEmpty(commentInput.getText().toString().trim())) {
                        SendMessageTask aSendConversationTask = new SendMessageTask(commentInput.getText().toString());
                        aSendConversationTask.execute();
                    }
                }
            }
            else
                showMessage("Please check Internet connection!!!");
        }
    }

    /*
    Schedules the next refresh fetch
     */

    private void scheduleRefresh(int delayMillis) {
        // A new Timer replaces the field each time; the previous one is cancelled first.
        if (destroyed) {
            return;
        }
        // Only one timer exists at a time, so a second schedule before the first fires replaces
        // it.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        // Runs on the Timer's own thread.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(networkHelper.isNetworkAvailable()) {
                    FetchConversationTask aFetchConversationTask = new FetchConversationTask();
                    aFetchConversationTask.execute();
                } else {
                    // Without a network the loop ends here. Clearing the flag lets the next resume
                    // or login start it again.
                    pollActive = false;
                }
            }
        }, delayMillis);
    }

    /*
     * Call back method of started activity(forResult)
     * Handles the activity finish
    */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 10 returning RESULT_OK with "error" "0" counts as a finished login. Any
        // other result, such as a cancelled login, finishes this screen.
        boolean isLoginDone = false;
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    String error = data.getStringExtra("error");
                    // hasExtra is evaluated first, so a missing extra (a null error) never reaches
                    // equals.
                    if (data.hasExtra("error") && error.equals("0")) {
                        isLoginDone = true;
                    }
                }
                break;
        }

        if (isLoginDone) {
            if(networkHelper.isNetworkAvailable()) {
                // onActivityResult runs before onResume, so after a login this starts the fetch
                // and the onResume that follows sees pollActive already set and starts none.
                if (!pollActive) {
                    pollActive = true;
                    FetchConversationTask aFetchConversationTask = new FetchConversationTask();
                    aFetchConversationTask.execute();
                }
            }
            else
                showMessage("Please check Internet connection!!!");
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fetch still in flight will call scheduleRefresh on completion, which returns early
        // once this flag is set.
        destroyed = true;
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    /**
     * Every resume either asks for login or starts a fetch, unless the poll loop is already running.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Check whether user is logged in or not
        if(TextUtils.isEmpty(UserSession.getUserId()) || TextUtils.isEmpty(UserSession.getAccessToken()))
        {
            // User is not logged in. Launch Login screen
            Intent loginIntent = new Intent(this,Login1Activity.class);
            loginIntent.putExtra("app_id", appId);
            loginIntent.putExtra("api_key", apiKey);
            startActivityForResult(loginIntent, requestCode);
        }
        else
        {
            if(networkHelper.isNetworkAvailable()) {
                // Keeps resumes from starting a second polling loop while one is pending.
                if (!pollActive) {
                    pollActive = true;
                    FetchConversationTask aFetchConversationTask = new FetchConversationTask();
                    aFetchConversationTask.execute();
                }
            }
            else
                showMessage("Please check Internet connection!!!");
        }
    }

    /**
     * Sends one message. onPreExecute draws a provisional "Me" row and remembers its position,
     * doInBackground posts the text, and onPostExecute stamps that row with the server's time or
     * marks it failed.
     */
    public class SendMessageTask extends AsyncTask<String, Void, String> {

        String message;
        /**
         * Position of the provisional row. onPostExecute finds the row again by this index, and a
         * null child there means the column has since shrunk.
         */
        int childIndex;

        public SendMessageTask(String message) {
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Add the conversation to the chat layout
            childIndex = chatContainer.getChildCount();
            View viewChat = inflater.inflate(LayoutResources.lets_talk_row_me,null);
            TextView messageText = (TextView) viewChat.findViewById(IdResources.tvlets_talkRowMe);
            TextView nameText = (TextView) viewChat.findViewById(IdResources.tvlets_talkRowMe_name);
            TextView timeText = (TextView) viewChat.findViewById(IdResources.tvlets_talkRow_time);
            timeText.setText("Now");
            messageText.setText(message);
            nameText.setText("Me");
            chatContainer.addView(viewChat);
            // The text is already held in message, so the input can be cleared before the request
            // runs.
            commentInput.setText("");

            // Posting defers the scroll until after layout, so getBottom includes the new row.
            scrollView.post(new Runnable() {

                @Override
                public void run() {
                    scrollView.scrollTo(0, chatContainer.getBottom());

                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            // POSTs the session credentials, the text, the item's question and location ids and
            // the feature id.
            String url = baseUrl+"conversation";
            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("user_id", UserSession.getUserId()));
            param.add(new BasicNameValuePair("access_token", UserSession.getAccessToken()));
            param.add(new BasicNameValuePair("message", message));
            param.add(new BasicNameValuePair("question_id", wallModel.getQuestionId()));
            param.add(new BasicNameValuePair("location_id", wallModel.getLocationId()));
            param.add(new BasicNameValuePair("app_feature_id",featureId));
            String response = httpHelper.postRequest(url, param,apiKey,appId);
            Log.i("","Response of SendConversationAsyncTask received: " + (response != null));
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A null reply marks the row as failed, if the screen and the row are still there.
            if (result != null) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    // getString throws if "error" or "message" is missing. The catch below then
                    // reports the failure, and the row stays unmarked.
                    String error = responseObject.getString("error");
                    String message = responseObject.getString("message");
                    if(error.equals("0")) {
                        JSONObject jsonConversation = responseObject.getJSONObject("conversation");
                        ConversationModel aConversationModel = parseConversation(jsonConversation);
                        // The sent message is not the "pull" point: the next fetch brings it after
                        // any earlier ones from others, and skips its row.
                        sentIds.add(aConversationModel.getConversationId());

                        // The row may be gone, for example after the first fetch cleared the
                        // column. In that case only the id is recorded.
                        View chatRow = chatContainer.getChildAt(childIndex);
                        if (chatRow != null) {

                            TextView nameText = (TextView) chatRow.findViewById(IdResources.tvlets_talkRowMe_name);
                            TextView timeText = (TextView) chatRow.findViewById(IdResources.tvlets_talkRow_time);
                            timeText.setText(dateFormatter.formatDate(aConversationModel.getAddedDate()));
                            nameText.setText("Me");
                            // Clears any text the user typed while the request was running.
                            commentInput.setText("");

                            scrollView.post(new Runnable() {

                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, chatContainer.getBottom());

                                }
                            });

                            // Track Event
                            analyticsTracker.trackEvent(AppInfo.instance.getAnalyticsCategory(), "lets_talk_" + getResources().getString(StringResources.analyticstxt_submit_click), featureName, 1);
                        }
                    }
                    else if(error.equals("1"))
                    {
                        // Failed to send message. Show option for retry.....
                        showSendFailure(childIndex);
                    }
                } catch (Exception ex) {
                    new ErrorReportTask(LetsTalkActivity.this, ex, appId, apiKey, layoutId).execute();
                    ex.printStackTrace();
                }

            } else if (!destroyed && chatContainer.getChildAt(childIndex) != null) {
                showSendFailure(childIndex);
            }
        }

    }

    /**
     * One poll. It GETs the thread with the credentials, question id, feature id and, once any
     * message is known, the last one's id as "pull". onPostExecute then hides the spinner,
     * schedules the next poll and appends what came back.
     */
    public class FetchConversationTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = baseUrl + "conversation";
            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("user_id", UserSession.getUserId()));
            param.add(new BasicNameValuePair("access_token", UserSession.getAccessToken()));
            param.add(new BasicNameValuePair("question_id", wallModel.getQuestionId()));
            param.add(new BasicNameValuePair("app_feature_id",featureId));
            // The first fetch sends no pull, so the whole thread is requested.
            if(conversations != null && conversations.size()>0) {
                ConversationModel lastConversation = conversations.get(conversations.size() - 1);
                param.add(new BasicNameValuePair("pull", lastConversation.getConversationId()));

                Log.d("", "Requesting for :" + lastConversation.getAddedDate() + "");
            }
            String paramString = null;
            // param is never null here, so the encoded parameters are always appended to the URL,
            // besides being passed to getRequest.
            if (param != null) {
                paramString = URLEncodedUtils.format(param, "utf-8");
                url += "?" + paramString;
            }
            String response = httpHelper.getRequest(url, param,apiKey,appId);
            Log.i("","Response of GetConversationAsyncTask received: " + (response != null));
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(progressBar != null && progressBar.isShown())
            {
                progressBar.setVisibility(View.GONE);
            }

            // Scheduled before parsing and whatever the result, so an empty, failed or malformed
            // reply still polls again five seconds later.
            scheduleRefresh(5000);

            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    String error = responseObject.getString("error");
                    String message = responseObject.getString("message");
                    if (error.equals("0")) {
                        // First successful fetch: drop every row and pending id. For example, if a
                        // message was sent before this fetch, its provisional row and id are
                        // discarded, and the full thread returned here draws it once from the
                        // server's copy.
                        if(conversations.size() == 0) {
                            chatContainer.removeAllViews();
                            sentIds.clear();
                        }
                        // Everything is fine. Add the conversations
                        appendConversations(responseObject);
                    }
                } catch (Exception ex) {
                    new ErrorReportTask(LetsTalkActivity.this, ex, appId, apiKey, layoutId).execute();
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Adds every message to conversations but draws only those not in sentIds. A message whose
         * user_id matches the session user gets a "Me" row. Any other message gets the other
         * layout, labelled appName when its app_id equals this app's id and the sender's name
         * otherwise. An exception partway keeps the rows already added.
         */
        private void appendConversations(JSONObject responseObject){
            try {
                JSONArray jsonConversations = responseObject.getJSONArray("conversation");
                for (int i = 0; i < jsonConversations.length(); i++) {
                    JSONObject jsonConversation = jsonConversations.getJSONObject(i);
                    ConversationModel aConversationModel = parseConversation(jsonConversation);
                    conversations.add(aConversationModel);
                    // remove succeeds only once per id, so the pending id is used up by the first
                    // fetch that returns the message.
                    if (sentIds.remove(aConversationModel.getConversationId())) {
                        continue; // its row was added when it was sent
                    }
                    // Add the conversation to the chat layout
                    if (aConversationModel.getUserId() != null && aConversationModel.getUserId().equals(UserSession.getUserId())) {
                        View viewChat = inflater.inflate(LayoutResources.lets_talk_row_me,null);
                        TextView messageText = (TextView) viewChat.findViewById(IdResources.tvlets_talkRowMe);
                        TextView nameText = (TextView) viewChat.findViewById(IdResources.tvlets_talkRowMe_name);
                        TextView timeText = (TextView) viewChat.findViewById(IdResources.tvlets_talkRow_time);
                        timeText.setText(dateFormatter.formatDate(aConversationModel.getAddedDate()));
                        messageText.setText(aConversationModel.getMessage());
                        nameText.setText("Me");

                        chatContainer.addView(viewChat);

                    } else {
                        View viewChat = inflater.inflate(LayoutResources.lets_talk_row_you,null);
                        TextView messageText = (TextView) viewChat.findViewById(IdResources.tvlets_talkRowMe);
                        TextView nameText = (TextView) viewChat.findViewById(IdResources.tvlets_talkRowMe_name);
                        messageText.setText(aConversationModel.getMessage());
                        TextView timeText = (TextView) viewChat.findViewById(IdResources.tvlets_talkRow_time);
                        timeText.setText(dateFormatter.formatDate(aConversationModel.getAddedDate()));
                        if(aConversationModel.getAppId() != null && aConversationModel.getAppId().equals(appId)){
                            nameText.setText(appName);
                        }
                        else {
                            nameText.setText(aConversationModel.getName());
                        }

                        chatContainer.addView(viewChat);
                    }
                }
                scrollView.post(new Runnable() {

                    @Override
                    public void run() {
                        scrollView.scrollTo(0, chatContainer.getBottom());

                    }
                });
            } catch (Exception ex) {
                new ErrorReportTask(LetsTalkActivity.this, ex, appId, apiKey, layoutId).execute();
                ex.printStackTrace();
            }
        }

    }

    /**
     * conversation_id and question_id are read first. An entry with user_id must also carry name,
     * email and phone_no; otherwise app_id is read when present. Any missing key stops filling at
     * that point, the exception is discarded, and the partly filled model is still returned. For
     * example, an entry lacking question_id comes back with only its conversation id set.
     */
    public ConversationModel parseConversation(JSONObject jsonConversation){
        ConversationModel aConversation = new ConversationModel();
        try {
            aConversation.setConversationId(jsonConversation.getString("conversation_id"));
            aConversation.setQuestionId(jsonConversation.getString("question_id"));
            if (jsonConversation.has("user_id")) {
                aConversation.setUserId(jsonConversation.getString("user_id"));
                aConversation.setName(jsonConversation.getString("name"));
                aConversation.setEmail(jsonConversation.getString("email"));
                aConversation.setPhoneNo(jsonConversation.getString("phone_no"));
            }
            else if (jsonConversation.has("app_id")) {
                aConversation.setAppId(jsonConversation.getString("app_id"));
            }

            aConversation.setMessage(jsonConversation.getString("message"));
            aConversation.setStatus(jsonConversation.getString("status"));
            aConversation.setAddedDate(jsonConversation.getString("added_date"));
        }
        catch(Exception ex)
        {

        }
        return aConversation;
    }

    /**
     * Shows the failure icon on the row at childIndex and makes a tap on the row copy its text
     * back into the input. The dialog's Retry does the same copy, and the user must press send
     * again to resend. A row must exist at that index, because it is dereferenced without a check.
     */
    private void showSendFailure(final int childIndex) {
        final View chatRow = chatContainer.getChildAt(childIndex);
        ImageView messageFailedText = (ImageView) chatRow.findViewById(IdResources.tvlets_talkRowMe_message_failed);
        messageFailedText.setVisibility(View.VISIBLE);
        chatRow.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                TextView messageText = (TextView) v.findViewById(IdResources.tvlets_talkRowMe);
                commentInput.setText(messageText.getText().toString());
            }
        });
        // Show the dialog to display failed message
        Builder adb = new Builder(this);
        adb.setTitle("Message Sending Failed!!");
        adb.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TextView messageText = (TextView) chatRow.findViewById(IdResources.tvlets_talkRowMe);
                commentInput.setText(messageText.getText().toString());
            }
        });
        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the dialog and leaves the failed row and its icon in place.
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = adb.create();
        alertDialog.show();
    }

}
