package com.talvirex.speakz.activities;

import android.os.Bundle;
import android.view.View;

import com.talvirex.speakz.R;
import com.talvirex.speakz.model.Batch;

/**
 * Starts a chat with a random loaded friend. It does nothing while no friends are loaded.
 */
class RandomChatClickListener2 implements View.OnClickListener{
	final FriendsFragment fragment;
	RandomChatClickListener2(FriendsFragment fragment){
		this.fragment=fragment;
	}
	@Override
	public void onClick(View view) {	
		Batch mate=fragment.randomMate();
		if(mate!=null){
		Bundle args=new Bundle();
		// The friend's chat id is the chat room id, passed with the profile as the mate
		// details; with no chat yet (-1 or 0) the friend is passed on and ChatFragment creates it.
		if(mate.getChatId()>0){
		args.putInt("chatRoomId", mate.getChatId());
		args.putSerializable("mateDetails",mate.getProfile());
		}else{
		args.putSerializable("chatInfo",mate);
		}
		fragment.activity.handleBack();
		fragment.activity.replaceFragment(R.id.frameLayoutMain, ChatFragment.class.getName(), "chatActivity", args);
		}
	}

}
