/*
 * Process-wide in-memory store for chat data, reached through getInstance. It holds message lists
 * and chat details keyed by numeric chat id, pending requests, seen ids, the chat list, online
 * user ids and friend lists. Every collection is created lazily on its first write, and getters
 * return the live collection, or null when nothing was stored. release drops everything, so the
 * next writes start fresh.
 */
package com.talvirex.speakz.utils;

import com.talvirex.speakz.model.Batch;
import com.talvirex.speakz.model.ListingResult;
import com.talvirex.speakz.model.PageItem;
import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.model.UserAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatCache {

	private static ChatCache instance = null;

    private ArrayList<Batch> fbFriends = null;
    private ArrayList<Batch> contactMates = null;
    private HashMap<Integer, Person> requests = null;

	private ChatCache() {

	}

    /**
     * Stores a copy, so later changes to the caller's list are not seen here; the getter, though,
     * returns the stored list itself.
     */
    public void setFbFriends(ArrayList<Batch> fbFriends) {
        instance.fbFriends = new ArrayList<Batch>(fbFriends);
    }


    public ArrayList<Batch> getFbFriends() {
        return instance.fbFriends;
    }

    /**
     * The key is the person's chatId parsed as an int, so a second request for the same chat
     * replaces the first, and a non-numeric chatId throws NumberFormatException.
     */
    public void putRequest(Person person) {
        if (requests == null) {
            requests = new HashMap<Integer, Person>();
            requests.put(Integer.parseInt(person.getChatId()), person);
        }
        else {
            requests.put(Integer.parseInt(person.getChatId()), person);
        }
    }

    public HashMap<Integer, Person> getRequests() {
        return requests;
    }

    public void removeRequest(int key) {
        if (requests != null)
            requests.remove(key);
    }

	public void putMessages(int key, ArrayList<PageItem> results) {
		if (messagesByChatId == null) {
			messagesByChatId = new HashMap<Integer, ArrayList<PageItem>>();
			messagesByChatId.put(key, results);
		} else {
			messagesByChatId.put(key, results);
		}
	}

    public void removeMessages(int key) {
        if (messagesByChatId != null && messagesByChatId.get(key) != null) {
            messagesByChatId.remove(key);
        }
    }

    /**
     * Appends only to a list already registered with putMessages, and the item is discarded for an
     * unknown chat. The stored list is changed in place, so whoever passed it in sees the new
     * item.
     */
    public void addMessage(int key, PageItem item) {
        if (messagesByChatId != null && messagesByChatId.containsKey(key)) {
            messagesByChatId.get(key).add(item);
        }
    }



	public ArrayList<PageItem> getMessages(int key) {
		if (messagesByChatId != null && messagesByChatId.containsKey(key))
			return messagesByChatId.get(key);

		return null;
	}

	public void putChatDetails(int key, ListingResult result) {
		if (chatDetailsById == null) {
			chatDetailsById = new HashMap<Integer, ListingResult>();
			chatDetailsById.put(key, result);

		} else {
			chatDetailsById.put(key, result);
		}
	}

	public ListingResult getChatDetails(int key) {
		if (chatDetailsById != null && chatDetailsById.containsKey(key))
			return chatDetailsById.get(key);

		return null;
	}

	/**
	 * Duplicates are kept; containsSeenId only checks membership.
	 */
	public void addSeenId(String key) {
		if (seenIds == null)
			seenIds = new ArrayList<String>();

		seenIds.add(key);
	}

	public boolean containsSeenId(String key) {
		if (seenIds != null) {
			return seenIds.contains(key);
		} else
			return false;
	}

	public static ChatCache getInstance() {
		if (instance == null) {
			instance = new ChatCache();

		}

		return instance;
	}

	private HashMap<Integer, ArrayList<PageItem>> messagesByChatId;
	private HashMap<Integer, ListingResult> chatDetailsById;
	private ArrayList<String> seenIds;
	private List<UserAccount> chats;
	private UserAccount recentChat;

	private ArrayList<Integer> onlineUserIds;
    private ArrayList<String> fbFriendIds;


	public void setRecentChat(UserAccount recentChat) {
		this.recentChat = recentChat;
	}

	public void setChats(List<UserAccount> chats) {
		this.chats = chats;
	}

	public List<UserAccount> getChats() {
		return chats;
	}

	public UserAccount getRecentChat() {
		return recentChat;
	}

	/**
	 * Nulls every collection rather than clearing it, so lists already handed out keep their
	 * contents, and getters return null until the next write.
	 */
	public void release() {
		messagesByChatId = null;
		chatDetailsById = null;
		seenIds = null;
		requests = null;
		chats = null;
		recentChat = null;
		onlineUserIds = null;
		fbFriendIds = null;
		fbFriends = null;
		contactMates = null;
	}

	/**
	 * The contains check keeps each id only once, so a single removal in removeOnlineUser is
	 * enough.
	 */
	public void addOnlineUser(Integer id) {
		if (onlineUserIds == null) {
			onlineUserIds = new ArrayList<Integer>();
		}

		if (!onlineUserIds.contains(id)) {
			onlineUserIds.add(id);
		}
	}

	public boolean isOnline(int id) {
		if (onlineUserIds != null) {
			if (onlineUserIds.contains(id))
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * Takes Integer so that ArrayList.remove(Object) runs and drops the matching id; an int
	 * argument would select remove(int) and delete by index instead.
	 */
	public void removeOnlineUser(Integer id) {
		if (onlineUserIds != null) {
			if (onlineUserIds.contains(id)) {
				onlineUserIds.remove(id);
			}
		}
	}

    public void clearFbFriends() {
        if (fbFriends != null) {
            fbFriends.clear();
        }
    }

    /**
     * The first call stores a copy; later calls clear the list held so far and then keep the
     * caller's list itself.
     */
    public void setFbFriendIds(ArrayList<String> fbFriendIds) {
        if (instance.fbFriendIds == null) {
            instance.fbFriendIds = new ArrayList<String>(fbFriendIds);
        }
        else {
            instance.fbFriendIds.clear();
            instance.fbFriendIds = fbFriendIds;
        }
    }

    public ArrayList<String> getFbFriendIds() {
        return instance.fbFriendIds;
    }

    public ArrayList<Batch> getContactMates() {
        return contactMates;
    }

    public void setContactMates(ArrayList<Batch> contactMates) {
        this.contactMates = contactMates;
    }
}
