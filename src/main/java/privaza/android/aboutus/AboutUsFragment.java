/*
 * Shows an about-us page built from JSON in the fragment arguments. onCreateView inflates the
 * layout, reads the image path, the body text and the optional app id, API key and layout id, and
 * then calls loadContent. loadContent renders the text as HTML in a WebView and has Picasso load
 * the image, hiding the progress bar once the image arrives. Any exception is sent to
 * ErrorReportTask along with whichever ids were read before it, and the view is still returned.
 */
package privaza.android.aboutus;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import privaza.android.aboutus.ResourceIds.Id;
import privaza.android.aboutus.ResourceIds.Layout;
import privaza.android.baselib.BaseFragment;
import privaza.android.baselib.utils.ErrorReportTask;

public class AboutUsFragment extends BaseFragment {


    private ImageView imageView;
    private ProgressBar progressBar;
    private String imagePath;
    private String text;
    private View rootView;
    private String layoutId;
    private String appDetails;
    private String apiKey;
    private String appId;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {


        // rootView must be set before loadContent runs, because every child view is found through
        // it.
        rootView = inflater.inflate(Layout.about_us, container, false);
        try {
            Bundle bundle = getArguments();
            String featureDetails = bundle.getString("feature_details");
            JSONObject feature_details = new JSONObject(featureDetails);

            JSONObject elements_json = feature_details.getJSONObject("elements_json");

            // getString throws when a key is missing, so "elements_json", "about_img_path" and
            // "text" are required, while the has() checks below make the other keys optional.
            imagePath = elements_json.getString("about_img_path");
            text = elements_json.getString("text");

            // These are read after the required fields, so a failure above sends the error report
            // without appId, apiKey or layoutId.
            appDetails = bundle.getString("app_details");
            JSONObject app_details = new JSONObject(appDetails);

            if (app_details.has("app_id")) {
                appId = app_details.getString("app_id");
            }
            if (app_details.has("api_key")) {
                apiKey = app_details.getString("api_key");
            }

            if (feature_details.has("layout_id")) {
                layoutId = feature_details.getString("layout_id");
            }


        } catch (Exception e) {
            new ErrorReportTask(
                    context, e, appId, apiKey, layoutId)
                    .execute();
            e.printStackTrace();
        }
        // This runs even after a parse failure and uses whatever fields were set.
        loadContent();
        return rootView;
    }


    private void loadContent() {
        // text is inserted unescaped, so any markup in it is rendered as HTML.
        String htmlText = "<html><body><p align=\"justify\" ><font color=\"black\"><span style=\"font-family:Helvetica; font-size: 15; line-height:1.5\">"
                +
                text
                + "<br/>" +
                "</span></p></body></html>";
        WebView webView = (WebView) rootView.findViewById(Id.about_us_webview);
        webView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
        // Returning true consumes the long press, so no text selection or context menu appears.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
        progressBar = (ProgressBar) rootView.findViewById(Id.about_us_progressBar);
        imageView = (ImageView) rootView.findViewById(Id.about_us_imgVw);
        try {
            Picasso.with(context).load(imagePath).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // Image loaded: hide the loading indicator
                    progressBar.setVisibility(View.GONE);

                }

                // This does nothing on failure, so the progress bar stays visible.
                @Override
                public void onError() {

                }
            });
        } catch (Exception e) {
            new ErrorReportTask(
                    context, e, appId, apiKey, layoutId)
                    .execute();
            e.printStackTrace();
        }

    }


}
