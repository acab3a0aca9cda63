/*
 * Binds contacts to list rows showing a name, an online icon, a gender line and a chat button.
 * Each bind first matches the contact against chats from the shared ChatCache and takes a name and
 * picture from the matching chat. It then sets the presence icon and the distance and gender text,
 * and last overwrites the name and picture from the contact's identified flag. The chat button
 * opens ChatFragment through ContactChatClickListener, which reads the contact back from this
 * adapter's list by position.
 */
package com.talvirex.speakz.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvirex.speakz.R;
import com.talvirex.speakz.activities.HomeActivity;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.Batch;
import com.talvirex.speakz.model.Product;
import com.talvirex.speakz.model.UserAccount;
import com.talvirex.speakz.utils.ChatCache;
import com.talvirex.speakz.utils.DateUtils;
import com.talvirex.speakz.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ContactListAdapter extends ArrayAdapter<Batch> {
    Context context;
    /**
     * Rows are read from this list, which updateContacts replaces.
     */
    ArrayList<Batch> contacts;
    AppConfig session;
    HomeActivity activity;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    ChatCache dataStore;
    /**
     * Chats matched against each contact's user id in getView.
     */
    ArrayList<UserAccount> chats;
    /**
     * Mode of the contact list; in mode 3 the distance is shown before the gender.
     */
    private int mode;

    public ContactListAdapter(Context context, ArrayList<Batch> contacts, HomeActivity activity, int mode) {
        super(context, R.layout.row_contact_list, contacts);
        this.context = context;
        this.mode = mode;
        this.contacts = contacts;
        session = AppConfig.getInstance();
        dataStore = ChatCache.getInstance();
        // Chats are taken from the shared cache when the adapter is built. A null list skips the
        // chat matching below.
        chats = (ArrayList<UserAccount>) dataStore.getChats();
        this.activity = activity;
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_loading_bg)
                .showImageForEmptyUri(R.drawable.ic_loading_bg).showImageOnFail(R.drawable.ic_loading_bg).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(false).build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Batch contact = this.contacts.get(position);
        // The profile supplies the name, picture ids, presence, distance and gender used below.
        final Product mateDetails = this.contacts.get(position).getProfile();

        ContactViewHolder holder = null;
        if (convertView == null) {
            holder = new ContactViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.row_contact_list, parent, false);

            holder.nameView = (TextView) convertView.findViewById(R.id.txtName);
            holder.genderIcon = (ImageView) convertView.findViewById(R.id.imgGender);
            holder.chatButton = (Button) convertView.findViewById(R.id.btnChat);
            holder.genderView = (TextView) convertView.findViewById(R.id.txtGender);
            holder.profileImage = (CircleImageView) convertView.findViewById(R.id.imgProfile);

            applyTypefaces(holder);
            convertView.setTag(holder);

        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        // The avatar index is computed once and serves both the no-match fallback and the
        // non-identified fallback below.
        int avatarIndex = DateUtils.getAvatarIndex(context, mateDetails.getAvatarName());
        Log.d("Identigied", "status: " + contact.getIdentified());
        Log.d("Identigied", "first: " + mateDetails.getFirstName());
        Log.d("Identigied", "NickName: " + mateDetails.getNickname());

        if (chats != null) {
            // For each chat before the match, the row falls back to the nickname and a bundled
            // avatar. The matching chat then sets the name and picture and stops the loop, so with
            // no match the last fallback stays.
            for (int i = 0; i < chats.size(); i++) {

                // A chat matches when its profile's user id equals this contact's user id as text,
                // ignoring case.
                if (chats.get(i).getProfile().getUserId().equalsIgnoreCase(mateDetails.getUserId()+"")) {
                    if (chats.get(i).isAnonymous()) {
                        imageLoader.displayImage("drawable://" + chats.get(i).getAvatarResource(), holder.profileImage, displayOptions);
                        holder.profileImage.setBorderColor(context.getResources().getColor(R.color.transparent));
                    } else {
                        contacts.get(position).getProfile().setIdentified(true);
                        // str_fb_pic_url is a format string filled with the contact's Facebook id.
                        String url = String.format(context.getResources().getString(R.string.str_fb_pic_url), mateDetails.getFacebookId());
                        imageLoader.displayImage(url,
                                holder.profileImage, displayOptions);
                    }
                    holder.nameView.setText(chats.get(i).getDisplayName());
                    break;

                } else {
                    holder.nameView.setText(mateDetails.getNickname());
                    holder.profileImage.setImageResource(DateUtils.getAvatarResource(avatarIndex, context));
                    holder.profileImage.setBorderColor(context.getResources().getColor(R.color.transparent));

                }
            }
        }

        // isOnline selects the online icon; otherwise the offline icon is shown.
        if (!mateDetails.isOnline()) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_offline, 0, 0, 0);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_online, 0, 0, 0);
        }

        // Distance in metres; shown as whole metres below 1 km, otherwise in km
        String distance = "";
        if (mateDetails.getDistance() != null) {
            // Only mode 3 shows a distance; in other modes it stays empty and the gender text
            // stands alone.
            if (mode == 3) {
                double distValue = Double.parseDouble(mateDetails.getDistance());
                // Example: "850.5" parses to 850.5 and is cut at the dot to "850m, ". "1534"
                // becomes 1.534 and is shown as "1.53km, ". A non-numeric distance throws
                // NumberFormatException.
                if (distValue < 1000) {
                    distance = String.valueOf(distValue);
                    distance = distance.substring(0, distance.indexOf('.')) + "m" + ", ";
                } else {
                    distValue = distValue / 1000;
                    String distKm = String.valueOf(distValue);
                    // String.format uses the default locale, so the decimal mark follows the
                    // device setting.
                    distance = String.format("%.2f", distValue) + "km" + ", ";
                }
            }
        }

        // Any value other than the male string, ignoring case, is shown as female. A null gender
        // throws.
        if (mateDetails.getGender().equalsIgnoreCase(context.getResources().getString(R.string.str_male))) {
            holder.genderView.setText(distance + context.getResources().getString(R.string.str_male));
            holder.genderIcon.setImageResource(R.drawable.ic_male);
            // Male rows get the blue chat button and all others the pink one.
            holder.chatButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_chat_contact_list_blue));
        } else {
            holder.genderView.setText(distance + context.getResources().getString(R.string.str_female));
            holder.genderIcon.setImageResource(R.drawable.ic_female);
            holder.chatButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_chat_contact_list_pink));
        }


        // Identified 1 shows the first name with a Graph API picture looked up by the Facebook
        // id. Any other value shows the nickname with a bundled avatar. This step runs after the
        // friend matching and sets both the name and the picture.
        if (contact.getIdentified() == 1) {

            holder.nameView.setText(mateDetails.getFirstName());
            String url = "http://graph.facebook.com/" + mateDetails.getFacebookId() + "/picture";
            imageLoader.displayImage(url, holder.profileImage, displayOptions);
        } else {
            holder.nameView.setText(mateDetails.getNickname());
            holder.profileImage.setImageResource(DateUtils.getAvatarResource(avatarIndex, context));
            holder.profileImage.setBorderColor(context.getResources().getColor(R.color.transparent));
        }


        // A new listener is made on each bind and carries this row's position.
        holder.chatButton.setOnClickListener(new ContactChatClickListener(this, position));
        return convertView;
    }

    /**
     * Loads both fonts from assets. It is called only when a row is inflated, so recycled rows
     * keep their fonts.
     */
    private void applyTypefaces(ContactViewHolder holder) {
        Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSansHebrewBold.ttf");
        Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSansHebrewRegular.ttf");

        holder.nameView.setTypeface(boldTypeface);
        holder.genderView.setTypeface(regularTypeface);
    }

    /**
     * Swaps the list reference only and does not notify the list. After the next data-changed
     * refresh, getCount, getView and the chat button read the new list.
     */
    public void updateContacts(ArrayList<Batch> contactList) {
        this.contacts = contactList;
    }

    // rows are counted in the list that updateContacts last handed in
    @Override
    public int getCount() {
        return contacts.size();
    }

    /**
     * Views of one contact row, stored as the row's tag.
     */
    static class ContactViewHolder {
        TextView nameView, genderView;
        ImageView genderIcon;
        CircleImageView profileImage;
        Button chatButton;
    }

}
