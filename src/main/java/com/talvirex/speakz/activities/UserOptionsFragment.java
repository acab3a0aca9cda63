/*
 * Drives a screen inside HomeActivity: a four-page ViewPager with one tab button per page, an
 * action bar header with back and invite buttons, and the identification dialogs. Two broadcast
 * receivers feed it. FragmentEventReceiver caches chat messages and calls showIdentifyDialog,
 * showDeclineDialog and showRevokeDialog, while FragmentReloadReceiver swaps in a new pager
 * adapter. The dialog listeners then call sendIdentifyResponse and openChat. The helper classes
 * read the package-private fields directly, so onCreateView must have bound the views before any
 * of them runs.
 */
package com.talvirex.speakz.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.adapters.HomePagerAdapter;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.KeyValuePair;
import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.model.Product;
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.utils.ChatCache;
import com.talvirex.speakz.widgets.CircleImageView;

import de.tavendo.autobahn.WebSocketConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOptionsFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity, cast in onCreateView and null until then; the receivers, dialogs and
     * lifecycle methods all use it.
     */
    HomeActivity activity;
    private ActionBar actionBar;


    /**
     * Tab buttons, package-private so that PageSelectionListener can recolour them; bindViews
     * assigns them.
     */
    ImageButton searchButton;
    ImageButton facebookButton;
    ImageButton phoneContactsButton;
    ImageButton nearbyButton;

    /**
     * FragmentReloadReceiver and PageSelectionListener read these; the reload receiver also
     * replaces the adapter, and pager stays null until bindViews runs.
     */
    ViewPager pager;
    HomePagerAdapter pagerAdapter;
    View rootView = null;

    /**
     * Opens a share chooser for the invitation text. The base intent carries the text as HTML with
     * the app name as subject. Every activity that accepts text/plain is then scanned, and
     * packages whose names contain mms, android.gm or whatsapp each get an explicit intent added
     * as an extra chooser entry.
     */
    public static void shareInvitation(Context context) {
        Resources resources = context.getResources();

        // First create a pure "send" intent
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml((resources.getString(R.string.str_invitation_app_text))));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name));
        shareIntent.setType("message/rfc822");


        // Now we read out all of the apps that can handle the
        // text/plain MIME type
        PackageManager packageManager = context.getPackageManager();
        // Used only as a query to find the activities that accept text/plain; it is never started.
        Intent plainTextIntent = new Intent(android.content.Intent.ACTION_SEND);
        plainTextIntent.setType("text/plain");

        Intent chooser = Intent.createChooser(shareIntent, resources.getString(R.string.share_source));

        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(plainTextIntent, 0);
        List<LabeledIntent> targetedShareIntents = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo resolveInfo = resInfo.get(i);

            String packageName = resolveInfo.activityInfo.packageName;

            // An email package gets no entry of its own; instead the base intent is restricted to
            // that package.
            if (packageName.contains("android.email")) {
                shareIntent.setPackage(packageName);
            } else if (packageName.contains("mms") || packageName.contains("android.gm") || packageName.contains("whatsapp")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                if (packageName.contains("twitter")) {
                    intent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.str_invitation_app_text));
                } else if (packageName.contains("facebook")) {
                    intent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.str_invitation_app_text));

                } else if (packageName.contains("mms") || packageName.contains("whatsapp")) {
                    intent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.str_invitation_app_text));
                } else if (packageName.contains("android.gm")) {
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml((resources.getString(R.string.str_invitation_app_text))));
                    intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name));
                    intent.setType("message/rfc822");
                }
                // Label and icon come from the app's ResolveInfo, and the package name is passed
                // as the label's source package.
                targetedShareIntents.add(new LabeledIntent(intent, packageName, resolveInfo.loadLabel(packageManager), resolveInfo.icon));
            }
        }


        // EXTRA_INITIAL_INTENTS places these entries in front of the chooser's own matches; if no
        // app matched, the array is empty.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new LabeledIntent[targetedShareIntents.size()]));

        context.startActivity(chooser);
    }

    /**
     * Holds this fragment so that a kill broadcast can rebuild its pager; it is unregistered in
     * onDestroyView, not in onPause.
     */
    public BroadcastReceiver killReceiver = new FragmentReloadReceiver(this);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_user_options, null);
        // The host must be a HomeActivity; any other activity makes this cast throw
        // ClassCastException.
        activity = ((HomeActivity) getActivity());
        // touch mode "none": the sliding menu cannot be swiped open here
        activity.getSlidingMenu().setTouchModeAbove(2);
        // The action bar's custom view is reconfigured here: the title becomes the app name, the
        // right button becomes invite and the left becomes back, both routed to onClick, and the
        // profile picture is hidden.
        View customView = getActivity().getActionBar().getCustomView();
        ((TextView) customView.findViewById(R.id.txtHeaderText)).setText(getResources().getString(R.string.app_name));
        ImageButton rightImageButton = (ImageButton) customView.findViewById(R.id.btnPlus);
        rightImageButton.setImageResource(R.drawable.ic_invite);
        rightImageButton.setOnClickListener(this);
        ImageButton leftImageButton = (ImageButton) customView.findViewById(R.id.btnMenu);
        leftImageButton.setImageResource(R.drawable.ic_back);
        leftImageButton.setOnClickListener(this);
        CircleImageView imgProfilePic = (CircleImageView) customView.findViewById(R.id.imgProfilePic);
        imgProfilePic.setVisibility(View.GONE);


        // bindViews must run before the pager is used below, because it assigns pager and the tab
        // buttons.
        bindViews(rootView);
        actionBar = activity.getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);

        pager.setCurrentItem(0);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // Posted rather than run now, so the page listener is attached only after this method
        // returns.
        pager.post(new PageListenerSetup(this));

        new HeaderRefreshTask(this);

        // The flag is cleared every time the view is created, not just the first time.
        PreferenceStore.setBoolean("first_time_login", false);
        return rootView;
    }

    /**
     * Resets the header title and profile picture that onCreateView sets, but leaves the two
     * buttons alone.
     */
    final void refreshHeader() {
        View customView = getActivity().getActionBar().getCustomView();
        ((TextView) customView.findViewById(R.id.txtHeaderText)).setText(getResources().getString(R.string.app_name));
        CircleImageView imgProfilePic = (CircleImageView) customView.findViewById(R.id.imgProfilePic);
        imgProfilePic.setVisibility(View.GONE);
    }

    public void onResume() {
        try {
            // pagerAdapter is null if no view was ever created; the catch prints the error and
            // lets receiver registration go on.
            pagerAdapter.notifyDataSetChanged();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // Receivers are registered before super.onResume; messageReceiver then stays active only
        // until onPause.
        registerReceivers();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Clears the cached Fb friends when the fragment itself is destroyed, not merely its view.
        ChatCache.getInstance().clearFbFriends();
        super.onDestroy();
    }

    /**
     * The action strings must match the senders' actions character for character.
     */
    private void registerReceivers() {
        activity.registerReceiver(messageReceiver, new IntentFilter(
                "MESSAGE_RECIEVED"));

        activity.registerReceiver(killReceiver, new IntentFilter("com.talvirex.speakz.activities.UserOptionsActivity.KILL"));
        Log.d("Receiver", "contacts Rx register");
    }


    public void onPause() {
        Log.d("UserOption", "onPause");
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // onPause relies on onResume having registered it.
        activity.unregisterReceiver(messageReceiver);
        activity.hideKeyboard();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.d("UserOption", "onDestroy");
        // killReceiver is unregistered here, so it keeps working while the fragment is paused.
        activity.unregisterReceiver(killReceiver);
        super.onDestroyView();
    }

    /**
     * Built when the fragment is constructed, with a reference to this fragment; registered in
     * onResume and unregistered in onPause.
     */
    private BroadcastReceiver messageReceiver = new FragmentEventReceiver(this);


    /**
     * Looks up the pager and the four tab buttons, and routes the buttons' clicks to onClick.
     */
    private void bindViews(View rootView) {

        pager = (ViewPager) rootView.findViewById(R.id.fragmentPager);


        searchButton = (ImageButton) rootView.findViewById(R.id.imgBtnSearch);
        facebookButton = (ImageButton) rootView.findViewById(R.id.imgBtnFacebook);
        phoneContactsButton = (ImageButton) rootView.findViewById(R.id.imgBtnPhoneContacts);
        nearbyButton = (ImageButton) rootView.findViewById(R.id.imgBtnNearBy);


        searchButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        phoneContactsButton.setOnClickListener(this);
        nearbyButton.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {


        switch (v.getId()) {

            case R.id.btnMenu:
                activity.handleBack();
                break;

            case R.id.btnPlus:
                shareInvitation(activity);
                break;

            case R.id.imgBtnSearch:
                pager.setCurrentItem(0);
                break;

            case R.id.imgBtnFacebook:
                pager.setCurrentItem(1);
                break;


            case R.id.imgBtnPhoneContacts:
                pager.setCurrentItem(2);
                break;

            case R.id.imgBtnNearBy:
                pager.setCurrentItem(3);
                break;

        }

    }

    /**
     * Not cancelable, so it closes only through accept or decline. The title and message are
     * format strings filled with the requester's mate name, which the message uses twice.
     */
    protected void showIdentifyDialog(final Person request) {
        Resources resources = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(String.format(resources.getString(R.string.str_response_identify), request.getMateName()));
        String message = String.format(resources.getString(R.string.alert_response_info), request.getMateName(), request.getMateName());
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(resources.getString(R.string.str_accept), new FragmentApproveListener(this, request))
                .setNegativeButton(resources.getString(R.string.str_decline), new FragmentDeclineListener(this, request));
        builder.create().show();
    }

    /**
     * Replaces the main frame with a ChatFragment tagged chatActivity. The bundle always holds
     * chatRoomId and isIdentified; mateDetails is added only when non-null, and
     * FragmentApproveListener passes null.
     */
    protected void openChat(int chatRoomId, Product mateDetails, boolean isIdentified) {
        Bundle bundle = new Bundle();

        bundle.putInt("chatRoomId", chatRoomId);

        if (mateDetails != null) {
            if (!mateDetails.isIdentified()) {
                bundle.putSerializable("mateDetails", mateDetails);
            } else
                bundle.putSerializable("mateDetails", mateDetails);
        }
        bundle.putBoolean("isIdentified", isIdentified);
        activity.replaceFragment(R.id.frameLayoutMain, ChatFragment.class.getName(), "chatActivity", bundle);
    }


    /**
     * Sends the answer to an identification request as one JSON text message over the shared
     * ChatProtocol connection. approve becomes "1" or "0", the ids are sent as strings, and the
     * stored fbToken preference is included.
     */
    protected void sendIdentifyResponse(Person request, boolean approve) {
        WebSocketConnection connection = ChatProtocol.getInstance().getConnection();
        final int approved = approve ? 1 : 0;
        JSONObject object = new JSONObject();
        try {
            object.put("chatid", request.getChatId());
            object.put(ChatProtocol.messageTypeKey, ChatProtocol.responseIdentificationType);
            object.put("requesterid", request.getRequesterId() + "");
            object.put("requestid", request.getRequestId() + "");
            object.put("approve", approved + "");
            object.put("fbAccessToken", PreferenceStore.getString("fbToken"));
            connection.sendTextMessage(object + "");
        } catch (JSONException jex) {

        }
    }

    /**
     * Tells the user that a mate declined; OK is the only way to close it, since the dialog is not
     * cancelable.
     */
    protected void showDeclineDialog(Person request) {
        Resources resources = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(resources.getString(R.string.str_identification));
        String message = String.format(resources.getString(R.string.str_decline_identification), request.getMateName());
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(resources.getString(R.string.str_ok), new FragmentOkListener(this));
        builder.create().show();
    }

    protected void showRevokeDialog(KeyValuePair revoke) {
        Resources resources = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(resources.getString(R.string.str_revoke_identification));
        // The message is the mate name, two spaces, then the revoke text; a null mate name prints
        // as "null".
        String message = (revoke.getMateName() + "  " + resources.getString(R.string.str_revoke_identify));
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(resources.getString(R.string.str_ok), new FragmentRevokeOkListener(this));
        builder.create().show();
    }

    /**
     * Vibrates for 600 ms unless the app configuration is muted; FragmentRefreshTask calls it
     * after each event broadcast.
     */
    public void vibrateIfEnabled() {
        final AppConfig configuration = AppConfig.getInstance();
        if (!configuration.isMuted())
            ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(600);
    }
}
