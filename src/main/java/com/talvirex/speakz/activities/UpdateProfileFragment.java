package com.talvirex.speakz.activities;

/**
 * The "update profile" page opened from the side menu and from the settings. It is the nickname
 * and icon page of ProfileSelectionFragment (user/changeNicknameIcon) under the name its callers
 * use.
 */
public class UpdateProfileFragment extends ProfileSelectionFragment {
}
