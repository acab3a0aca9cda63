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

    private ArrayList<Batch> pendingMessages = null;
    private ArrayList<Batch> secondaryMessages = null;
    private HashMap<Integer, Person> requests = null;

	private ChatCache() {

	}

    public void setPendingMessages(ArrayList<Batch> pendingMessages) {
        instance.pendingMessages = new ArrayList<Batch>(pendingMessages);
    }


    public ArrayList<Batch> getPendingMessages() {
        return instance.pendingMessages;
    }

    public void putRequest(Person person) {
        if (requests == null) {
            requests = new HashMap<Integer, Person>();
            requests.put(Integer.parseInt(person.getSurname()), person);
        }
        else {
            requests.put(Integer.parseInt(person.getSurname()), person);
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

	public void putStatus(int key, ListingResult result) {
		if (statusById == null) {
			statusById = new HashMap<Integer, ListingResult>();
			statusById.put(key, result);

		} else {
			statusById.put(key, result);
		}
	}

	public ListingResult getStatus(int key) {
		if (statusById != null && statusById.containsKey(key))
			return statusById.get(key);

		return null;
	}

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
	private HashMap<Integer, ListingResult> statusById;
	private ArrayList<String> seenIds;
	private List<UserAccount> friends;
	private UserAccount selectedFriend;

	private ArrayList<Integer> approvedUserIds;
    private ArrayList<String> userNames;


	public void setSelectedFriend(UserAccount selectedFriend) {
		this.selectedFriend = selectedFriend;
	}

	public void setFriends(List<UserAccount> friends) {
		this.friends = friends;
	}

	public List<UserAccount> getFriends() {
		return friends;
	}

	public UserAccount getSelectedFriend() {
		return selectedFriend;
	}

	public void release() {
		messagesByChatId = null;
		statusById = null;
		seenIds = null;
		requests = null;
		friends = null;
		selectedFriend = null;
		approvedUserIds = null;
		userNames = null;
		pendingMessages = null;
		secondaryMessages = null;
	}

	public void addApprovedUser(Integer id) {
		if (approvedUserIds == null) {
			approvedUserIds = new ArrayList<Integer>();
		}

		if (!approvedUserIds.contains(id)) {
			approvedUserIds.add(id);
		}
	}

	public boolean isApproved(int id) {
		if (approvedUserIds != null) {
			if (approvedUserIds.contains(id))
				return true;
			else
				return false;
		} else
			return false;
	}

	public void removeApprovedUser(Integer id) {
		if (approvedUserIds != null) {
			if (approvedUserIds.contains(id)) {
				approvedUserIds.remove(id);
			}
		}
	}

    public void clearPendingMessages() {
        if (pendingMessages != null) {
            pendingMessages.clear();
        }
    }

    public void setUserNames(ArrayList<String> userNames) {
        if (instance.userNames == null) {
            instance.userNames = new ArrayList<String>(userNames);
        }
        else {
            instance.userNames.clear();
            instance.userNames = userNames;
        }
    }

    public ArrayList<String> getUserNames() {
        return instance.userNames;
    }

    public ArrayList<Batch> getSecondaryMessages() {
        return secondaryMessages;
    }

    public void setSecondaryMessages(ArrayList<Batch> secondaryMessages) {
        this.secondaryMessages = secondaryMessages;
    }
}
