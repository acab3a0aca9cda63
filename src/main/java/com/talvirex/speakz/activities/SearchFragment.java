/*
 * Shows a nickname search for chat mates above a list of results, along with a personal link for
 * inviting others. onCreateView builds the list header with the search field, link text and
 * buttons, and hands the listener classes this fragment, whose package-private fields and
 * searchMates they use. Requests go through ContentRetriever with this fragment as callback: a
 * contact filter POST is made once on creation when contacts load and the network is up, and a
 * findMate GET is made per search. callBack routes each reply by the transaction name its parser
 * set, either replacing the result list or caching contact mates. shareText builds the chooser
 * used by every share action.
 */
package com.talvirex.speakz.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvirex.lib.cr.ContentRetriever;
import com.talvirex.lib.cr.data.HttpMethod;
import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskParams;
import com.talvirex.lib.cr.data.TaskProgress;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.ICallbackHandler;
import com.talvirex.lib.cr.manager.IProgressDialogManager;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.lib.cr.manager.URLParameters;
import com.talvirex.speakz.R;
import com.talvirex.speakz.adapters.ContactListAdapter;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.Batch;
import com.talvirex.speakz.model.BatchResult;
import com.talvirex.speakz.services.JsonParser;
import com.talvirex.speakz.utils.ChatCache;
import com.talvirex.speakz.utils.DateUtils;
import com.talvirex.speakz.utils.FacebookAuth;
import com.talvirex.speakz.utils.NetworkChecker;
import com.talvirex.speakz.utils.ProgressHud;
import com.talvirex.speakz.utils.ServerConfig;
import com.talvirex.speakz.widgets.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements ICallbackHandler, IProgressDialogManager {


    /**
     * Set from getActivity in onCreateView, so the host must be a HomeActivity; the listeners and
     * callBack use it as their Context.
     */
    HomeActivity activity;
    EditText nicknameField;
    Button searchButton;
    TextView startSearchingText;
    TextView shareHintText;
    TextView uniqueUrlText;
    TextView shareNoteText;
    Button shareButton;
    /**
     * Rows behind the adapter; the search listeners clear it before each search, and a findMate
     * reply replaces it with the parsed batches.
     */
    ArrayList<Batch> results;
    ListView resultList;
    ContactListAdapter adapter;
    /**
     * Contacts loaded in onCreateView; when null, the contact filter request is not sent.
     */
    private ArrayList<JSONObject> contacts;
    /**
     * Auth headers read once in onCreateView and sent with both the filter and the search
     * requests.
     */
    private List<NameValuePair> requestHeaders;
    /**
     * The nickname encoded for use in the share link text.
     */
    String shareUrl = null;
    /**
     * List header holding the search and share widgets, so they scroll together with the results.
     */
    View headerView;
    //parsers
    IResponseParser findMateParser = new FindMateParser2(this);
    /**
     * Both parsers are created once per fragment and reused; each stamps the transaction name that
     * callBack branches on.
     */
    IResponseParser filterContactsParser = new FilterContactsParser2(this);


    /**
     * Posts the loaded contacts for the current user id. The reply is handled in callBack under
     * "filterContactList/". It is only called after contacts has been checked non-null.
     */
    private void requestContactFilter() {

        // Closes any HUD still showing; this method shows none of its own.
        ProgressHud.dismissHud();
        URLParameters params = new URLParameters();
        AppConfig config = AppConfig.getInstance();
        String userId = config.getUserIdAsString();

        // The user id is the last path segment, for example serverUrl + "user/filterContactList/7"
        // for user 7.
        params.setMainurl(ServerConfig.serverUrl + "user/filterContactList/" + userId);
        // The contact list is serialized by JsonParser into the POST body.
        String appRequestData = JsonParser.buildContactsRequest(contacts);


        Log.d("Request filterContacts", params.getMainurl() + "  \n " + appRequestData);
        Log.d("Request,payload", appRequestData);
        // Sent with the shared auth headers and the JSON body, so the parser tags the reply for
        // callBack.
        TaskParams tParams = new TaskParams(params.getPara(), HttpMethod.POST, this, filterContactsParser, this, null, requestHeaders, appRequestData);
        new ContentRetriever().execute(tParams);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, null);
        activity = (HomeActivity) getActivity();

        requestHeaders = FacebookAuth.getAuthHeaders();
        // The plus button lives in the action bar's custom view, which must already be set on the
        // host activity, or this throws a NullPointerException.
        ImageButton menuInviteFriends = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.btnPlus);
        menuInviteFriends.setOnClickListener(new InviteClickListener2(this));


        // The header is inflated on its own and later added at the top of the list.
        headerView = inflater.inflate(R.layout.search_nickname_header, null);
        // The regular face is used for the labels, and the italic one only for the nickname field.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSansHebrewRegular.ttf");
        Typeface italicTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSansHebrewItalic.ttf");
        startSearchingText = (TextView) headerView.findViewById(R.id.txtViewStartSearching);
        startSearchingText.setTypeface(typeface);
        shareHintText = (TextView) headerView.findViewById(R.id.txtViewShareYourUniqueURL);
        shareHintText.setTypeface(typeface);
        uniqueUrlText = (TextView) headerView.findViewById(R.id.txtLinkUniqueURL);
        uniqueUrlText.setTypeface(typeface);


        //paint the header
        AppConfig config = AppConfig.getInstance();
        String nickname = config.getNickname();
        Log.v("URL", "Before encode: " + config.getNickname());
        try {
            // URLEncoder turns spaces into '+', which is then swapped for '_': a nickname of "My
            // Net" becomes "My_Net". A literal plus is encoded as "%2B" and is not touched. If
            // encoding throws, shareUrl stays null.
            shareUrl = URLEncoder.encode(nickname, "utf-8");
            shareUrl = shareUrl.replace("+", "_");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("URL", "After encode: " + shareUrl);
        // str_share_link is formatted with shareUrl, and a null shareUrl is formatted as "null".
        // The result is both displayed and handed to the share listeners.
        String linkText = getResources().getString(R.string.str_share_link, shareUrl);

        uniqueUrlText.setText(Html.fromHtml("<b" + "http://" + linkText + "</b>" + "<a href=\"" + getResources().getString(R.string.str_share_link_url) + "\">" + "http://" + linkText + "</a> "));
        // LinkMovementMethod makes the anchor respond to taps.
        uniqueUrlText.setMovementMethod(LinkMovementMethod.getInstance());
        // A long press shares the link instead of opening it.
        uniqueUrlText.setOnLongClickListener(new ShareLinkLongClickListener(this, linkText));

        shareNoteText = (TextView) headerView.findViewById(R.id.txtShareNote);
        shareNoteText.setTypeface(typeface);
        nicknameField = (EditText) headerView.findViewById(R.id.editTextEnterName);
        nicknameField.setTypeface(italicTypeface);
        shareButton = (Button) headerView.findViewById(R.id.btnShare);


        shareButton.setOnClickListener(new ShareLinkClickListener(this, linkText));


        searchButton = (Button) headerView.findViewById(R.id.btnSearchNow);

        // The button and the keyboard search action both lead to searchMates, with different
        // checks before it.
        searchButton.setOnClickListener(new SearchClickListener(this));
        nicknameField.setOnEditorActionListener(new SearchEditorActionListener(this));


        resultList = (ListView) v.findViewById(R.id.listSearch);
        // The header is added before refreshResults sets the adapter, the order ListView requires
        // before API 19.
        resultList.addHeaderView(headerView);
        // Starting with an empty list shows just the header until a search returns.
        results = new ArrayList<Batch>();

        refreshResults();
        //make the contact filter request

        contacts = DateUtils.loadContacts();
        // Missing contacts or no connection skips the filter request, and it is not retried here.
        if (contacts != null) {
            NetworkChecker networkChecker = new NetworkChecker(activity);
            if (networkChecker.isConnected()) {
                requestContactFilter();
            }
        }


        new ActionBarUpdater(this);
        // dismiss any progress indicator still showing after 30 seconds
        new Handler().postDelayed(new ProgressDismissTask(this), 30000);
        return v;
    }

    /**
     * Sets the action bar title to the app name in the regular font and hides the profile picture;
     * ActionBarUpdater.run calls it.
     */
    final void updateActionBar() {
        View customNav = getActivity().getActionBar().getCustomView();
        ((TextView) customNav.findViewById(R.id.txtHeaderText)).setText(getResources().getString(R.string.app_name));
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSansHebrewRegular.ttf");
        ((TextView) customNav.findViewById(R.id.txtHeaderText)).setTypeface(typeface);
        ((CircleImageView) customNav.findViewById(R.id.imgProfilePic)).setVisibility(View.GONE);
    }

    /**
     * Looks up mates by the trimmed, URL-encoded nickname and the user's id. For example, "Ann
     * Lee" with user id "3" requests ".../chat/findMate/Ann+Lee/3". Unlike the share URL, '+' is
     * kept here.
     */
    final void searchMates() {
        AppConfig config = AppConfig.getInstance();
        String userId = config.getUserIdAsString();

        // Any earlier HUD is closed first so that a repeated search leaves only one showing;
        // callBack or the 30-second task closes this one.
        ProgressHud.dismissHud();
        ProgressHud.show(getActivity(), "", "");
        URLParameters params = new URLParameters();
        String nickname = null;
        try {
            // UTF-8 is a charset every Java runtime must support, so the catch should not run; if
            // it did, nickname would stay null and the path would read "null/" plus the user id.
            nickname = URLEncoder.encode(nicknameField.getText().toString().trim(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String searchCriteria = nickname + "/" + userId;
        params.setMainurl(ServerConfig.serverUrl + "chat/findMate/" + searchCriteria);

        Log.d("Request data", params.getMainurl());

        // A GET with no body; findMateParser parses the reply and callBack handles it.
        TaskParams tParams = new TaskParams(params.getPara(), HttpMethod.GET, this, findMateParser, this, null, requestHeaders, null);
        new ContentRetriever().execute(tParams);
    }

    /**
     * Progress updates are ignored; this class shows and closes the HUD directly.
     */
    @Override
    public void updateProgress(TaskProgress... values) {

    }

    @Override
    public void callBack(TaskResult result) {

        Log.d("Request", "call back findNickNameScreen");
        // The HUD is closed for every reply, including null ones and those arriving after the
        // fragment is detached.
        ProgressHud.dismissHud();


        ChatCache cache = ChatCache.getInstance();

        // Replies that arrive after the fragment has left its activity are dropped, since
        // getResources throws IllegalStateException when the fragment is not attached.
        if (result != null && isAdded()) {
            if (result.getStatusCode().equals(StatusCode.OK)) {
                if (result.getTxName().equalsIgnoreCase("findMate/")) {
                    BatchResult batchResult = (BatchResult) result;
                    // A null batch list keeps the current results and adapter.
                    if (batchResult.getBatches() != null) {
                        // The parsed list replaces results, and refreshResults builds a new
                        // adapter over it.
                        results = batchResult.getBatches();
                        refreshResults();
                        // Selects the first row after the header.
                        resultList.setSelectionAfterHeaderView();
                    }
                    // Position 0 is the header row, so a non-empty result list smooth-scrolls back
                    // to the top.
                    if (results != null && results.size() > 0) {
                        resultList.setSmoothScrollbarEnabled(true);
                        resultList.smoothScrollToPosition(0);
                    }
                } else if (result.getTxName().equalsIgnoreCase("filterContactList/")) {
                    Log.d("Requesr response", "send contacts to server");
                    ProgressHud.dismissHud();
                    BatchResult batchResult = (BatchResult) result;
                    // A null or empty filter result leaves the cached contact mates
                    // untouched.
                    if (batchResult.getBatches() != null) {
                        ArrayList<Batch> activeContacts = batchResult.getBatches();
                        Log.d("Request", "Active contacts: " + activeContacts.toString() + "size: " + activeContacts.size());
                        //cache results
                        if (activeContacts.size() > 0)
                            cache.setContactMates(activeContacts);
                    }

                }
            } else if (result.getStatusCode() == StatusCode.APP_ERROR) {
                // APP_ERROR shows the mate-not-found toast whichever request it came from,
                // including the contact filter.
                Toast.makeText(activity, R.string.str_mate_not_found, Toast.LENGTH_SHORT).show();
            }else if (result.getStatusCode()==(StatusCode.NETWORK_ERR)){
                // A network error shows the no-connection toast; any other status shows nothing.
                Toast.makeText(activity.getApplicationContext(), getResources().getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
			}


        }
    }

    /**
     * Creates a new ContactListAdapter over whatever list results holds now and sets it on the
     * list, rather than updating the old adapter.
     */
    private void refreshResults() {
        adapter = new ContactListAdapter(activity, results, activity, 0);

        resultList.setAdapter(adapter);
    }

    /**
     * Opens a chooser whose base intent is an email-style send of the HTML text. It adds as extra
     * entries the text/plain senders whose package names contain "mms", "android.gm" or
     * "whatsapp", and leaves other senders out of the extras.
     */
    public static void shareText(Context context, String text) {
        try {
            Resources res = context.getResources();

            // The base intent carries the text converted from HTML, the app name as subject and
            // the message/rfc822 type, so the chooser lists mail handlers.
            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.app_name));
            emailIntent.setType("message/rfc822");


            PackageManager pm = context.getPackageManager();
            // This intent is used only to query which activities accept a text/plain send.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            Intent openInChooser = Intent.createChooser(emailIntent, res.getString(R.string.share_source));

            List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
            for (int i = 0; i < resInfo.size(); i++) {
                // Repackage matching share targets as LabeledIntents
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;

                // A package containing "android.email" becomes the base intent's package rather
                // than an extra entry.
                if (packageName.contains("android.email")) {
                    emailIntent.setPackage(packageName);
                } else if (packageName.contains("mms") || packageName.contains("android.gm") || packageName.contains("whatsapp")) {
                    // Only packages matching "mms", "android.gm" or "whatsapp" get an entry; for
                    // example, "com.whatsapp" matches and receives plain text.
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    if (packageName.contains("twitter")) {
                        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));

                    } else if (packageName.contains("facebook")) {
                        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));

                    } else if (packageName.contains("mms") || (packageName.contains("whatsapp"))) {

                        // toString drops the spans Html.fromHtml produced, so these apps get
                        // unformatted text.
                        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text).toString());
                    } else if (packageName.contains("android.gm")) {

                        // Packages containing "android.gm" get the formatted text, the app name as
                        // subject and the message/rfc822 type.
                        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
                        intent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.app_name));
                        intent.setType("message/rfc822");
                    }

                    // Each entry names the exact activity and shows that app's own label and icon
                    // in the chooser.
                    intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                }
            }

            // convert intentList to array
            LabeledIntent[] extraIntents = intentList
                    .toArray(new LabeledIntent[intentList.size()]);

            // These entries appear in the chooser alongside the targets of the base intent.
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

            context.startActivity(openInChooser);
        } catch (Exception e) {
            // Any failure, such as no activity being able to handle the chooser, is only printed.
            e.printStackTrace();
        }
    }

}
