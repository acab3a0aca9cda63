/*
 * Shows the phone-book contacts that the server has matched as mates, along with buttons to invite
 * friends and to start a random chat. onCreateView first shows the mates cached in ChatCache. It
 * then loads the phone book into DateUtils' shared contact list if that list is absent, and posts
 * the contacts to the filterContactList endpoint through OfflineCache. FilterContactsParser turns
 * the reply into a BatchResult, and callBack stores it in the cache and shows it through
 * showMateList. The mates and homeActivity fields are read by the listener classes, so they hold
 * values only after onCreateView has run. A progress HUD is shown while loading and filtering and
 * is closed by callBack, showMateList or a DelayedInitRunnable after 15 seconds.
 */
package com.talvirex.speakz.activities;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvirex.lib.cr.data.HttpMethod;
import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskProgress;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.ICallbackHandler;
import com.talvirex.lib.cr.manager.IProgressDialogManager;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.lib.cr.manager.URLParameters;
import com.talvirex.offline.OfflineCache;
import com.talvirex.cache.policy.FetchMode;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Fragment that handles the contact list screen
 */
public class ContactListFragment extends Fragment implements
        View.OnClickListener, ICallbackHandler, IProgressDialogManager {

    /**
     * Host activity, cast in onCreateView; InviteFriends, Plus and RandomChat listeners read it
     * directly, so it is null until the view has been created.
     */
    HomeActivity homeActivity;
    /**
     * ListView instance to display list of filtered contacts
     */
    ListView mateListView;

    /**
     * Informs network connection status
     */
    NetworkChecker networkChecker;
    /**
     * Text view holds screen label
     */
    TextView contactTypesText;
    /**
     * LinearLayout holds layout when noT friends in list
     */
    LinearLayout noFbFriendsLayout;
    /**
     * LinearLayout holds the view of contact list
     */
    LinearLayout listLayout;
    /**
     * Display no FB friend in list
     */
    TextView noFbFriendsText;
    /**
     * List to hold all contacts in phone
     */
    ArrayList<JSONObject> contacts;
    /**
     * Headers for server requests
     */
    private List<NameValuePair> requestHeaders;
    /**
     * Instance for ContactListAdapter to shoe mate list
     */
    ContactListAdapter adapter;
    /**
     * Array list holds mates fetched from filtering
     */
    ArrayList<Batch> mates;

    /**
     * Chat store instance
     */
    ChatCache mateStore;

    /**
     * Built with the fragment so the parser holds this instance; its results carry the transaction
     * name that callBack matches.
     */
    IResponseParser responseParser = new FilterContactsParser(this);
    /**
     * Response for filter contact request from server
     */
    BatchResult filterResponse;

    /**
     * Share app with 3rd party
     */
    public static void shareApp(final Context context) {
        // Two intents are built: email (rfc822, HTML text plus subject) is the chooser's main
        // target, while emailIntent (text/plain) serves only to ask PackageManager which apps
        // accept a plain-text send.
        Intent email = new Intent();
        Resources res = context.getResources();

        email.setAction(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(res.getString(R.string.str_invitation_app_text)));
        email.putExtra(Intent.EXTRA_SUBJECT,
                res.getString(R.string.app_name));
        email.setType("message/rfc822");
        PackageManager pm = context.getPackageManager();

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(email,
                res.getString(R.string.share_source));

        List<ResolveInfo> resInfo = pm.queryIntentActivities(emailIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        // Each resolved activity is sorted by package name: one containing 'android.email' becomes
        // the package of the main email intent, ones containing 'mms', 'android.gm' or 'whatsapp'
        // get an explicit intent of their own, and all others are left out.
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            if (packageName.contains("android.email")) {
                email.setPackage(packageName);
            } else if (packageName.contains("mms")
                    || packageName.contains("android.gm")
                    || packageName.contains("whatsapp")) {

                Intent intent = new Intent();
                intent.setComponent(new ComponentName(
                        packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Gmail ('android.gm') gets HTML text, a subject and the rfc822 type; the other
                // matched packages get the invitation as plain text.
                if (packageName.contains("twitter")) {
                    intent.putExtra(Intent.EXTRA_TEXT, res.getString(R.string.str_invitation_app_text));

                } else if (packageName.contains("facebook")) {
                    intent.putExtra(Intent.EXTRA_TEXT, res.getString(R.string.str_invitation_app_text));
                } else if (packageName.contains("mms") || packageName.contains("whatsapp")) {
                    intent.putExtra(Intent.EXTRA_TEXT, res.getString(R.string.str_invitation_app_text));
                } else if (packageName.contains("android.gm")) {
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(res.getString(R.string.str_invitation_app_text)));
                    intent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.app_name));
                    intent.setType("message/rfc822");
                }
                // LabeledIntent carries the app's own label and icon, so the added entry looks
                // like that app in the chooser.
                intentList.add(new LabeledIntent(
                        intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        // EXTRA_INITIAL_INTENTS lists these explicit entries ahead of the apps the chooser
        // resolves for the email intent.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                intentList.toArray(new LabeledIntent[intentList.size()]));

        context.startActivity(openInChooser);
    }


    /**
     * Public no-argument constructor so the framework can re-create the fragment.
     */
    public ContactListFragment() {
    }

    /**
     * Initialize fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_contact_list, null);
        homeActivity = (HomeActivity) getActivity();

        homeActivity.getSlidingMenu().setTouchModeAbove(2);

        // Auth headers are fetched once per view creation and reused by the filter request.
        requestHeaders = FacebookAuth.getAuthHeaders();

        ActionBar actionBar = getActivity().getActionBar();
        View customView = actionBar.getCustomView();

        // The action bar custom view is shared, so the menu button is given a back icon and
        // rewired to this fragment, whose onClick calls handleBack.
        ImageButton btnMenu = (ImageButton) customView.findViewById(R.id.btnMenu);
        btnMenu.setImageResource(R.drawable.ic_back);

        ImageButton btnAdd = (ImageButton) customView.findViewById(R.id.btnPlus);

        (btnAdd).setOnClickListener(new PlusClickListener(this));

        setupHeader();

        btnMenu.setOnClickListener(this);

        networkChecker = new NetworkChecker(homeActivity);

        mateStore = ChatCache.getInstance();

        TextView headerText = (TextView) customView.findViewById(R.id.txtHeaderText);
        headerText.setText(getResources().getString(R.string.app_name));

        // Views must be bound before loadPhoneContacts and callBack run, since both toggle
        // noFbFriendsLayout and listLayout.
        bindViews(view);

        homeActivity.getSlidingMenu().setTouchModeAbove(2);

        mates = new ArrayList<Batch>();

        // Cached mates are shown at once so the screen is not blank while the server filter runs;
        // null or empty shows the no-friends layout instead.
        mates = mateStore.getContactMates();
        if (mates == null || mates.size() == 0) {
            noFbFriendsLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        } else {
            showMateList();
            noFbFriendsLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
        // if phone book not yet loaded contact list not present
        if (DateUtils.getContacts() == null) {
            // The phone book is queried only when DateUtils holds no list, so later views reuse
            // the first load.
            loadPhoneContacts();
        }

        // Re-read from DateUtils: if the load failed and nothing was stored, contacts is null and
        // no filter request is sent.
        contacts = DateUtils.getContacts();

        // The filter request needs at least one contact and a connection; offline, only a toast is
        // shown and the cached list stays.
        if (contacts != null && contacts.size() > 0) {
            if (networkChecker.isConnected()) {
                filterContacts();
            } else {
                Toast.makeText(homeActivity,
                        getResources().getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT)
                        .show();

            }
        }

        ((Button) view.findViewById(R.id.btnRandomChat)).setOnClickListener(new RandomChatClickListener(this));

        // Closes the HUD 15 s later whatever state the loads are in, including a phone-book load
        // that threw before its own dismiss.
        new Handler().postDelayed(new DelayedInitRunnable(this), 15000);
        return view;
    }

    /**
     * Uniform pick from the mates last set here, e.g. size 3 gives index 0, 1 or 2; returns null
     * when the list is null or empty.
     */
    final Batch randomMate() {
        if (mates != null && !mates.isEmpty()) {
            int idx = new Random().nextInt(mates.size());
            return mates.get(idx);
        }
        return null;
    }

    /**
     * Binds views
     *
     * @param view main View
     */
    private void bindViews(View view) {

        mateListView = (ListView) view.findViewById(R.id.searchedMateList);

        contactTypesText = (TextView) view.findViewById(R.id.txtViewContactTypes);
        noFbFriendsText = (TextView) view.findViewById(R.id.txtNoFbFriends);
        noFbFriendsLayout = (LinearLayout) view.findViewById(R.id.layoutNofbFriends);
        listLayout = (LinearLayout) view.findViewById(R.id.layoutList);

        ImageView inviteFriendsButton = (ImageView) view.findViewById(R.id.btnInviteFriends);
        inviteFriendsButton.setOnClickListener(new InviteFriendsClickListener(this));
        contactTypesText.setText(homeActivity.getResources().getString(R.string.str_get_contacts));
        contactTypesText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connect_with_sms, 0, 0, 0);
    }

    /**
     * Display app name on custom header.
     */
    private void setupHeader() {
        ActionBar actionBar = getActivity().getActionBar();
        View customView = actionBar.getCustomView();

        // Get Header label
        TextView headerText = (TextView) customView.findViewById(R.id.txtHeaderText);
        headerText.setText(getResources().getString(R.string.app_name));

        ((CircleImageView) customView.findViewById(R.id.imgProfilePic)).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Only the back-styled menu button is handled; other ids fall through.
        switch (view.getId()) {
            case R.id.btnMenu:
                homeActivity.handleBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ContactFrag", "OnResume");
    }

    /**
     * Load phone contacts in phone book
     */
    private void loadPhoneContacts() {
        // Any open HUD is dismissed first so only one is shown.
        ProgressHud.dismissHud();
        ProgressHud.show(getActivity(), "", "");
        Cursor phones = null;

        try {

            // Phone.CONTENT_URI gives one row per number, so a contact with two numbers yields two
            // entries.
            phones = homeActivity.getContentResolver().query(Phone.CONTENT_URI,
                    null, null, null, null);
            int indexName = phones
                    .getColumnIndex(Phone.DISPLAY_NAME);
            int indexNo = phones.getColumnIndex(Phone.NUMBER);

            contacts = new ArrayList<JSONObject>();

            while (phones.moveToNext()) {

                String contact = phones.getString(indexName);
                String number = phones.getString(indexNo);
                // Removes every character that is not a letter, digit, underscore or whitespace,
                // e.g. '+1 (555) 123-4567' becomes '1 555 1234567'; trim then drops outer spaces.
                number = number.replaceAll("[^\\w\\s]", "");
                number = number.trim();
                Log.d("contacts list ", "contact : " + contact + " num : "
                        + number);
                JSONObject contactObj = new JSONObject();
                // Each entry is a one-key object mapping display name to number; duplicate names
                // remain separate objects.
                contactObj.put(contact, number);

                contacts.add(contactObj);

            }

            // Stored globally so later fragment instances skip this query.
            DateUtils.setContacts(contacts);

            ProgressHud.dismissHud();

        } catch (Exception e) {
            // On failure DateUtils is not updated and the no-friends layout is shown; the HUD
            // stays until the delayed runnable closes it.
            e.printStackTrace();
            noFbFriendsLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        } finally {
            if (phones != null) {
                phones.close();
            }
        }

    }

    /**
     * Filter contact list to find out mate
     */
    private void filterContacts() {

        ProgressHud.dismissHud();
        ProgressHud.show(getActivity(), "", "");
        URLParameters urlParams = new URLParameters();
        final AppConfig config = AppConfig.getInstance();

        // The user id from AppConfig is appended as the last path segment.
        String url = ServerConfig.serverUrl + "user/filterContactList/"
                + config.getUserId();
        // The user id is the last path segment, e.g. id 42 gives serverUrl +
        // 'user/filterContactList/42'.
        urlParams.setMainurl(url);

        // The whole contact list goes into the POST body as built by JsonParser.
        final String payload = JsonParser
                .buildContactsRequest(contacts);

        Log.d("Req.filterCont URL", urlParams.getMainurl());
        Log.d("Req.,payload", payload);

        OfflineCache cache = new OfflineCache(homeActivity);

        cache.setCacheMode(FetchMode.LOCAL_THEN_UPDATE);
        // 'filterContactList/' must equal the name FilterContactsParser sets and callBack
        // compares, or OK results are ignored.
        cache.request("filterContactList/", urlParams.getPara(), HttpMethod.POST, ContactListFragment.this, responseParser, this, null, requestHeaders, payload);

    }

    @Override
    public void updateProgress(TaskProgress... progress) {
    }

    @Override
    public void callBack(TaskResult result) {

        // The HUD is dismissed for every result, null included.
        ProgressHud.dismissHud();
        if (result != null) {

            if (result.getStatusCode().equals(StatusCode.OK)) {
                if (result.getTxName().equalsIgnoreCase("filterContactList/")) {
                    filterResponse = (BatchResult) result;
                    // Null batches leave the current views and mates unchanged.
                    if (filterResponse.getBatches() != null) {
                        mates = filterResponse.getBatches();
                        Log.d("Req.callback", "List size: " + mates.size());

                        if (mates != null && mates.size() > 0) {
                            // The cache is overwritten only with a non-empty list, so an empty
                            // reply hides the list and makes randomMate return null but keeps
                            // older cached mates for the next view.
                            mateStore.setContactMates(mates);
                            noFbFriendsLayout.setVisibility(View.GONE);
                            listLayout.setVisibility(View.VISIBLE);
                            showMateList();
                        } else {
                            noFbFriendsLayout.setVisibility(View.VISIBLE);
                            listLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (result.getStatusCode() == StatusCode.APP_ERROR) {
                // application errors are ignored here
            } else if (result.getStatusCode() == StatusCode.NETWORK_ERR) {
                // The toast needs an attached fragment for its text, so it is skipped once detached.
                if (isAdded()) {
                    Toast.makeText(
                            homeActivity,
                            getResources().getString(
                                    R.string.error_no_internet_connection),
                            Toast.LENGTH_SHORT).show();
                }
            }

        }

    }

    /**
     * Set mate list as Adapter
     */
    private void showMateList() {
        ProgressHud.dismissHud();

        // The adapter is created on the first call; later calls hand it the new list and refresh,
        // keeping the same ListView adapter.
        if (adapter == null) {
            adapter = new ContactListAdapter(homeActivity,
                    mates, homeActivity, 2);
            mateListView.setAdapter(adapter);
        } else {
            adapter.updateContacts(mates);
            adapter.notifyDataSetChanged();
        }

    }
}
