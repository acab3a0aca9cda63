/*
 * Turns the server's encrypted JSON replies into the app's result objects and builds encrypted
 * JSON request bodies. Every parser except parseCountryList first runs its input through
 * AesCipher.decrypt. It then treats a top-level "status" equal to "success", ignoring case, as
 * success and maps "data" into a result. The private helpers parseUser, parseMessage and
 * parseChatItem convert single records, and parseChatItem calls parseUser for the chat partner.
 * Some parses also write shared state: the stored account status, ChatCache's online users and the
 * verified user id. The builders assemble a JSONObject and return its encrypted text.
 */
package com.talvirex.speakz.services;

import android.app.Activity;
import android.util.Log;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.activities.HomeActivity;
import com.talvirex.speakz.model.AccountResult;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.Article;
import com.talvirex.speakz.model.ArticleListResult;
import com.talvirex.speakz.model.Batch;
import com.talvirex.speakz.model.BatchResult;
import com.talvirex.speakz.model.Contact;
import com.talvirex.speakz.model.CountResult;
import com.talvirex.speakz.model.EmptyResult;
import com.talvirex.speakz.model.ListingResult;
import com.talvirex.speakz.model.MessageResult;
import com.talvirex.speakz.model.PageItem;
import com.talvirex.speakz.model.PageListResult;
import com.talvirex.speakz.model.Product;
import com.talvirex.speakz.model.ProductResult;
import com.talvirex.speakz.model.StatusResult;
import com.talvirex.speakz.model.TextResult;
import com.talvirex.speakz.model.UserAccount;
import com.talvirex.speakz.utils.AesCipher;
import com.talvirex.speakz.utils.ChatCache;
import com.talvirex.speakz.utils.DateUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class is used without instances and keeps no per-call state of
 * its own. Any shared state lives in PreferenceStore, ChatCache and AppConfig.
 */
public class JsonParser {

	/**
	 * Request keys shared by the builders. friendsKey is used by buildFriendsRequest, contactsKey
	 * by buildProfilePictureWithFriends and buildContactsRequest, and the two file keys by
	 * buildFileUploadRequest. None of them is reassigned in this class.
	 */
	private static String friendsKey = "friends";
	private static String contactsKey = "contacts";
	private static String fileDataKey = "filedata";
	private static String fileNameKey = "filename";

	
	/**
	 * Response analyzer
	 */
	
	public static ProductResult parseLogin(String strResult) {
		// On success the "data" object becomes the Product through parseUser. When "data" is
		// missing, the result still carries an empty Product. On a non-success status the server's
		// "message" is copied; if that key is missing, getString throws and the catch leaves
		// APP_ERROR with no message.
		ProductResult result = new ProductResult();
		try {
			strResult = AesCipher.decrypt(strResult);
			// Both log calls run before any field is checked, so they show the whole reply even
			// when parsing fails later.
			Log.d("##JsonParser##", "Decrypted Response: "+strResult);
			JSONObject response = new JSONObject(strResult);
			Log.v("Login", "Response: " + response.toString());
			Product product = new Product();
			// With no "status" key, no branch runs: the result keeps the status code it was
			// constructed with and no product is set.
			if (response.has("status")) {
				if (response.getString("status").equalsIgnoreCase("success")) {
	                	result.setStatusCode(StatusCode.OK);	                	
						if (response.has("data")) {
							JSONObject data = response.getJSONObject("data");
							if (data != null) {
								product = parseUser(data);
								// Only the user's own record sets the stored account status; chat
								// partners' records are parsed by parseUser too.
								if(data.has("account_status")) {
									// account_status arrives as text and is parsed with
									// Integer.parseInt. A non-numeric value throws after the
									// status was already set to OK but before setProduct, so the
									// catch turns the result into APP_ERROR without a product.
									PreferenceStore.setInt("status", Integer.parseInt(data.getString("account_status")));
								}
							}
						}
						result.setProduct(product);
				} else {
					result.setStatusCode(StatusCode.APP_ERROR);
					result.setStatusMessage(response.getString("message"));
				}
            }				
	        
		} catch (Exception e) {	
			result.setStatusCode(StatusCode.APP_ERROR);
		}
		return result;
	}
	
	/**
	 * Copies the known keys of one user record into a new Product, and absent keys keep the
	 * Product's defaults. Values are read with getString, which turns JSON numbers into text, so
	 * ids and flags arrive as strings. Any exception stops the copy at that key and returns the
	 * partly filled Product; the method never returns null.
	 */
	private static Product parseUser(JSONObject record) {
		Product product = new Product();
		try {
			if (record.has("id")) {
				String userId = record.getString("id");
				if (userId != null) {
					product.setUserId(userId);
				}
			}
			
			// When a record has both "id" and "userId", the value of "userId" wins because it is
			// written second.
			if (record.has("userId")) {
				String userId = record.getString("userId");
				if (userId != null) {
					product.setUserId(userId);
				}
			}
			
			if (record.has("firstname")) {
				String firstName = record.getString("firstname");
				if (firstName != null) {
					product.setFirstName(firstName);
				}
			}
			
			
			if (record.has("lastname")) {
				String lastname = record.getString("lastname");
				if (lastname != null) {
					product.setLastName(lastname);
				}
			}
			
			if (record.has("nickname")) {
				String nickname = record.getString("nickname");
				if (nickname != null) {
					product.setNickname(nickname);
				}
			}
			
			if (record.has("email")) {
				String emailAddress = record.getString("email");
				if (emailAddress != null) {
					product.setEmail(emailAddress);
				}
			}
			if (record.has("fbid")) {
				String fbid = record.getString("fbid");
				if (fbid != null) {
					product.setFacebookId(fbid);					
				}
			}
			
			if (record.has("phone")) {
				String phone = record.getString("phone");
				if (phone != null) {
					product.setPhone(phone);					
				}
			}
			
			if (record.has("icon")) {
				String avatarName = record.getString("icon");
				if (avatarName != null) {
					product.setAvatarName(avatarName);	
				}
			}

			// Only "1" sets muted to true. Any other text sets false, except "null" in any case,
			// which leaves the default untouched. Example: "0" gives false, while "NULL" changes
			// nothing.
			if (record.has("muted")) {
				String muted = record.getString("muted");
				if (muted != null && !muted.equalsIgnoreCase("null")) {								
					if (muted.equals("1")) {
						product.setMuted(true);
					} else {
						product.setMuted(false);
					}
				}
			}
			
			// Follows the same rule as muted: "1" gives true, "null" in any case is ignored, and
			// anything else gives false.
			if (record.has("hidden")) {
				String hidden = record.getString("hidden");
				if (hidden != null && !hidden.equalsIgnoreCase("null")) {								
					if (hidden.equals("1")) {
						product.setHidden(true);
					} else {
						product.setHidden(false);
					}
				}
			}
			
			if (record.has("gender")) {
				String gender = record.getString("gender");
				if (gender != null) {
					product.setGender(gender);					
				}
			}

			if (record.has("birthday")) {
				String bday = record.getString("birthday");
				if (bday != null) {
					product.setBirthday(bday);					
				}
			}
			
			if (record.has("fbpic")) {
				String fbPic = record.getString("fbpic");
				if (fbPic != null) {
					// The picture URL is URL-decoded as UTF-8, so percent escapes become their
					// characters and "+" becomes a space. A malformed escape throws
					// IllegalArgumentException, which ends the copy at this key.
					fbPic = URLDecoder.decode(fbPic, "utf-8");
					product.setPictureUrl(fbPic);
				}
			}
			
			if (record.has("age")) {
				// getInt accepts either a JSON number or a numeric string. Anything else throws
				// and stops parsing here, which leaves the later keys such as distance and online
				// unset.
				product.setAge(record.getInt("age"));
			}
			
			if (record.has("account_type")) {
				product.setAccountType(record.getString("account_type"));
			}
			
			if (record.has("distance")) {
				String distance = record.getString("distance");
				if (distance != null) {
					// The distance is formatted with two decimals in the default locale. Example:
					// "3.14159" becomes "3.14", or "3,14" in locales that use a comma. A
					// non-numeric distance throws NumberFormatException.
					String formattedDistance = String.format("%.2f", Double.parseDouble(distance));
					Log.d("Distance: ", formattedDistance + "");
					if(formattedDistance != null && !formattedDistance.isEmpty()) {
						product.setDistance(formattedDistance);						
					}
				} else {
					product.setDistance("0");
				}
			}
			
			if (record.has("last_seen")) {
				String lastSeen = record.getString("last_seen");
				// An empty last_seen is skipped. Otherwise the value is converted once with
				// DateUtils.toLocalTime, and that same converted text is stored and also fed to
				// formatLastSeen for the display text.
				if (lastSeen != null && !lastSeen.equalsIgnoreCase("")) {
					String dateString = DateUtils.toLocalTime(lastSeen);
					product.setLastSeen(dateString);
					product.setLastSeenText(DateUtils.formatLastSeen(dateString));
				}
			}
			
			if (record.has("online")) {
				String online = record.getString("online");
				if (online != null) {								
					// Only "1" counts as online. Only online users are passed to ChatCache here;
					// an offline record makes no ChatCache call.
					product.setOnline(online.equals("1"));
					if (product.isOnline()) {
						// This reuses the id stored by setUserId above, so "id" or "userId" must be
						// parsed before "online". If neither was present or the id is not numeric,
						// parseInt throws and the exception is caught below.
						ChatCache.getInstance().addOnlineUser(Integer.parseInt(product.getUserId()));
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return product;
	}
	
	/**
	 * Builds one message item. Any exception is swallowed silently, so a bad field leaves the
	 * remaining fields unset and skips setDelivered(true) at the end.
	 */
	private static PageItem parseMessage(JSONObject record) {
		PageItem item = new PageItem();
		try {			
			//id
			if (record.has("id")) {
				String id = record.getString("id");
				if (id != null) {
					item.setMessageId(id);
				}
			}
			//chat_id
			if (record.has("chat_id")) {
				String chatId = record.getString("chat_id");
				if (chatId != null) {
					item.setChatId(chatId);
				}
			}
			//user_id
			if (record.has("user_id")) {
				String userId = record.getString("user_id");
				if (userId != null) {
					item.setSenderId(userId);
				}
			}
			//content
			if (record.has("content")) {
				String content = record.getString("content");
				if (content != null) {
					// The text is URL-decoded as UTF-8. A malformed escape throws into the silent
					// catch, so time, removed, read, file and the delivered flag all stay unset
					// for that item.
					item.setText(URLDecoder.decode(content, "utf-8"));
				}
			}
			//time
			if (record.has("time")) {
				String time = record.getString("time");
				if (time != null) {
					// Message times are stored after conversion by DateUtils.toLocalTime, not as
					// the server sent them.
					time = DateUtils.toLocalTime(time);
					item.setTime(time);
				}
			}
			//removed
			if (record.has("removed")) {
				String removed = record.getString("removed");
				if (removed != null) {
					// Both removed and read are kept as the raw strings from the record, with no
					// conversion to flags.
					item.setRemoved(removed);
				}
			}
			//read
			if (record.has("read")) {
				String read = record.getString("read");
				if (read != null) {
					item.setReadState(read);
				}
			}
			//file
			if (record.has("file")) {
				String fileUrl = record.getString("file");
				// An empty file value clears the picture flag, while a record with no "file" key
				// leaves the flag at the PageItem default.
				if (fileUrl != null && !fileUrl.equalsIgnoreCase("")) {				 
					item.setHasPicture(true);
					// A non-empty file name marks the item as a picture, and its URL becomes the
					// fixed app base URL with the file name appended.
					item.setPictureUrl("http://m.chat.example/app/" + fileUrl);
				} else {
					item.setHasPicture(false);
					
				}
			}
			// This line is reached only when every field above parsed without an exception, so a
			// delivered item is also a fully parsed one.
			item.setDelivered(true);
		} catch (Exception e) {
			
		}
		return item;
	}
	
	public static ListingResult parseChat(String strResult) {
		// Parses one chat into a ListingResult: its header fields, its message list and the
		// partner's profile. Unlike parseLogin, a failed status copies no server message. A
		// success reply without "data" stays OK with nothing filled in.
		ListingResult result = new ListingResult();
		try {
			strResult = AesCipher.decrypt(strResult);
			JSONObject response = new JSONObject(strResult);
			if (response.has("status")) {
				if (response.getString("status").equalsIgnoreCase("success")) {
	                	result.setStatusCode(StatusCode.OK);
	                	JSONObject data;
						if (response.has("data")) {
							data = response.getJSONObject("data");
										
							//id
							if (data.has("id")) {
								String id = data.getString("id");
								if (id != null) {
									result.setChatId(id);
								}
							}
							//usera
							if (data.has("usera")) {
								String usera = data.getString("usera");
								if (usera != null) {
									result.setUserA(usera);
								}
							}
							//userb
							if (data.has("userb")) {
								String userb = data.getString("userb");
								if (userb != null) {
									result.setUserB(userb);
								}
							}
							
							//startTime
							if (data.has("startTime")) {
								String startTime = data.getString("startTime");
								if (startTime != null) {
									result.setStartTime(startTime);
								}
							}
							
							//start_time
							if (data.has("start_time")) {
								// When both "startTime" and "start_time" are present, "start_time"
								// wins because it is read second.
								String startTime = data.getString("start_time");
								if (startTime != null) {
									result.setStartTime(startTime);
								}
							}
							
							//identified
							if (data.has("identified")) {
								String identified = data.getString("identified");
								if (identified != null) {
									result.setIdentified(identified);
								}
							}
							//blocked
							if (data.has("blocked")) {
								String blocked = data.getString("blocked");
								if (blocked != null) {
									result.setBlocked(blocked);
								}
							}
							//unread
							if (data.has("unread")) {
								// unread becomes an int only when the text is neither "null" in
								// any case nor empty. Example: "3" gives 3 and "" is skipped.
								// "abc" throws, which turns the whole result into APP_ERROR even
								// though it was already set to OK.
								if(data.getString("unread") != null && !data.getString("unread").equalsIgnoreCase("null") && !data.getString("unread").equals("")) {
									result.setUnread(Integer.parseInt(data.getString("unread")));
								}
							}
							//unreadb
							if (data.has("unreadb")) {
								// Unlike unread, the unreadb and unreada values are stored as text
								// without any parsing.
								String unreadb = data.getString("unreadb");
								if (unreadb != null) {
									result.setUnreadB(unreadb);
								}
							}
							//unreada
							if (data.has("unreada")) {
								String unreada = data.getString("unreada");
								if (unreada != null) {
									result.setUnreadA(unreada);
								}
							}
							//block
							if (data.has("block")) {
								String block = data.getString("block");
								if (block != null) {
									result.setBlock(block);
								}
							}
							
							//ownMessage
							if (data.has("ownMessage")) {
								// Each element of "ownMessage" becomes a PageItem, in array order.
								// A non-object element makes getJSONObject throw and fails the
								// whole parse. A bad field inside a record only leaves that one
								// item partly filled.
								JSONArray messageRecords = data.getJSONArray("ownMessage");
								List<PageItem> messages = new ArrayList<PageItem>();
								for (int i=0; i<messageRecords.length(); i++) {
									messages.add(parseMessage(messageRecords.getJSONObject(i)));
								}
									result.setMessages(messages);
								}
							
							
							//mate
							if (data.has("mate")) {
								JSONObject userRecord = data.getJSONObject("mate");
								// parseUser always returns an object, so when "mate" is present
								// the profile list always holds exactly one entry.
								Product product = parseUser(userRecord);
								if (product != null) {
									List<Product> profiles = new ArrayList<Product>();
									profiles.add(product);
									result.setProfiles(profiles);
								}
							}	
						}
						
              } else {
            	  result.setStatusCode(StatusCode.APP_ERROR);
              }
		   }	
		} catch (Exception e) {	
			result.setStatusCode(StatusCode.APP_ERROR);
		}
		return result;
	}
	
	public static ArticleListResult parseBlockList(String strResult) {
		// Parses the blocked users and the user's chat settings into an ArticleListResult. Both
		// are read only when the status is success.
		ArticleListResult result = new ArticleListResult();
		try {
			strResult = AesCipher.decrypt(strResult);
			JSONObject response = new JSONObject(strResult);
			
			if (response.has("status")) {
				if (response.getString("status").equalsIgnoreCase("success")) {
	                	result.setStatusCode(StatusCode.OK);
	                	JSONObject data;
						if (response.has("data")) {
							data = response.getJSONObject("data");
										
							ArrayList<Article> blockedUsers = new ArrayList<Article>();
							// Once "data" is present, "blocklist" is required: getJSONArray throws
							// when it is missing or not an array, and the result becomes
							// APP_ERROR.
							JSONArray blockArray = data.getJSONArray("blocklist");
							
							for (int i=0; i<blockArray.length(); i++) {
								Article blockedUser = new Article();
								JSONObject blockRecord = blockArray.getJSONObject(i);
								//blocked
								if (blockRecord.has("blocked")) {
									String userId = blockRecord.getString("blocked");
									if (userId != null) {
										blockedUser.setUserId(userId);
									}
								}
								//nickname
								if (blockRecord.has("nickname")) {
									String nickname = blockRecord.getString("nickname");
									if (nickname != null) {
										blockedUser.setNickname(nickname);
									}
								}
								//fbid
								if (blockRecord.has("fbid")) {
									String fbid = blockRecord.getString("fbid");
									// An empty fbid is skipped here, whereas the other fields
									// accept empty strings as they are.
									if (fbid != null && !fbid.equals("")) {
										blockedUser.setFacebookId(fbid);
									}
								}
								//icon
								if (blockRecord.has("icon")) {
									String icon = blockRecord.getString("icon");
									if (icon != null) {
										blockedUser.setAvatarName(icon);
									}
								}
								blockedUsers.add(blockedUser);
							}
							result.setBlockedUsers(blockedUsers);
						}
												
						// "settings" sits at the top level of the reply, next to "data", not
						// inside it. optJSONObject returns null when the value is not an object.
						// Replacing that null with an empty object makes the key checks below find
						// nothing instead of throwing.
						if (response.has("settings")) {
							JSONObject settings = response.optJSONObject("settings");
							if (settings == null) {
								settings = new JSONObject();
							}
							//hidden
							if (settings.has("hidden")) {
								String hidden = settings.getString("hidden");
								if (hidden != null) {								
									// Only "1" sets the flag. Any other text, including "null",
									// sets false, which differs from parseUser, where "null" is
									// ignored.
									if (hidden.equals("1")) {
										result.setHidden(true);
									} else {
										result.setHidden(false);
									}
								}
							}
							//muted
							if (settings.has("muted")) {
								String muted = settings.getString("muted");
								if (muted != null) {								
									if (muted.equals("1")) {
										result.setMuted(true);
									} else {
										result.setMuted(false);
									}
								}
							}	
						}
						
              } else {
            	  result.setStatusCode(StatusCode.APP_ERROR);
              }
		   }	
		} catch (Exception e) {	
			result.setStatusCode(StatusCode.APP_ERROR);
		}
		return result;
	}
	
	public static BatchResult parseChatData(String strResult) {
		// Builds one Batch for each element of "chat_data". A decryption failure returns at once
		// with APP_ERROR. Unlike most parsers here, a success reply with no "data" key is also
		// reported as APP_ERROR.
		BatchResult result = new BatchResult();
		try {
			try {
				strResult = AesCipher.decrypt(strResult);
			} catch (Exception e) {
				e.printStackTrace();
				result.setStatusCode(StatusCode.APP_ERROR);
				return result;
			}
			JSONObject response = new JSONObject(strResult);
			if (response.has("status")) {
              if (response.getString("status").equalsIgnoreCase("success")) {
            		  result.setStatusCode(StatusCode.OK);
            		  JSONObject data;
            		  if (response.has("data")) {
            			  data = response.getJSONObject("data");
            			  if (data.has("chat_data")) {
            				  JSONArray chatData = data.getJSONArray("chat_data");
            				  ArrayList<Batch> batches = new ArrayList<Batch>();
            				  for (int i=0; i<chatData.length(); i++) {
            					  JSONObject chatObj = chatData.getJSONObject(i);
            					  Batch batch = new Batch();
            					  if (chatObj.has("chat_id")) {
            						  // chat_id goes straight to Integer.parseInt with no empty
            						  // check, so an empty or non-numeric chat_id fails the whole
            						  // parse. By contrast, blocked, id and identified are skipped
            						  // when they are empty.
            						  batch.setChatId(Integer.parseInt(chatObj.getString("chat_id")));
            					  }
            					  if (chatObj.has("blocked") && !chatObj.getString("blocked").equalsIgnoreCase("")) {
            						  batch.setBlocked(Integer.parseInt(chatObj.getString("blocked")));
            					  }
            					  if (chatObj.has("id") && !chatObj.getString("id").equalsIgnoreCase("")) {
            						  batch.setId(Integer.parseInt(chatObj.getString("id")));
            					  }
            					  if (chatObj.has("identified") && !chatObj.getString("identified").equalsIgnoreCase("")) {
            						  batch.setIdentified(Integer.parseInt(chatObj.getString("identified")));
            					  }
            					  if (chatObj.has("mate")) {
            						  batch.setProfile(parseUser(chatObj.getJSONObject("mate")));
            					  }
            					  if (chatObj.has("ownMessage")) {
            						  JSONArray messageArray = chatObj.getJSONArray("ownMessage");
            						  // Only the first record of ownMessage is parsed and kept. An
            						  // empty array leaves the batch's messages unset.
            						  if(messageArray.length() > 0) {
            							  JSONObject messageObject = messageArray.getJSONObject(0);
            							  List<PageItem> messages = new ArrayList<PageItem>();
            							  messages.add(parseMessage(messageObject));
            							  batch.setMessages(messages);
            						  }
            					  }
            					  // Only "startTime" is read here; the "start_time" spelling that
            					  // parseChat also accepts is not.
            					  if (chatObj.has("startTime")) {
            						  String startTime = chatObj.getString("startTime");
            						  if (startTime != null) {
            							  batch.setStartTime(startTime);
            						  }
            					  }
            					  if (chatObj.has("usera")) {
            						  String userA = chatObj.getString("usera");
            						  if (userA != null) {
            							  batch.setUserA(userA);
            						  }
            					  }
            					  if (chatObj.has("userb")) {
            						  String userB = chatObj.getString("userb");
            						  if (userB != null) {
            							  batch.setUserB(userB);
            						  }
            					  }
            					  
            					  batches.add(batch);
            				  }
            				  // setBatches runs only after the loop finishes, so a failure in any
            				  // element discards every batch and leaves APP_ERROR.
            				  result.setBatches(batches);
            			  }
            		  } else {
            			  result.setStatusCode(StatusCode.APP_ERROR);
            		  }
              } else {
            	  result.setStatusCode(StatusCode.APP_ERROR);
              }
			}
			
		} catch (Exception e) {
			result.setStatusCode(StatusCode.APP_ERROR);
			e.printStackTrace();
		}
		return result;
	}
	
	public static int parseResultCode(String strResult) {
		// Returns the integer in "data" for a success reply and -1 in every other case, including
		// a decryption or JSON failure or a missing status. Example:
		// {"status":"success","data":"7"} yields 7, because getInt accepts numeric strings, while
		// {"status":"failed"} yields -1.
		int returnValue = -1;
		try {
			strResult = AesCipher.decrypt(strResult);
			JSONObject response = new JSONObject(strResult);
			if (response.has("status")) {
              if (response.getString("status").equalsIgnoreCase("success")) {
            		  if (response.has("data")) {
            			  returnValue = response.getInt("data");
            		  }
              }
		   }
		} catch (Exception e) {
		}
		return returnValue;
	}
	
	public static CountResult parseCountResponse(String strResult) {
		// Works like parseResultCode but wraps the number in a CountResult with a status code. A
		// non-numeric "data" makes getInt throw, so the code ends as APP_ERROR after first being
		// set to OK.
		CountResult result = new CountResult();
		try {	
			strResult = AesCipher.decrypt(strResult);
			JSONObject response = new JSONObject(strResult);
			if (response.has("status")) {
              if (response.getString("status").equalsIgnoreCase("success")) {
            	  result.setStatusCode(StatusCode.OK);
            		  if (response.has("data")) {
            			  result.setCount(response.getInt("data"));
            		  }
              } else {
            	  result.setStatusCode(StatusCode.APP_ERROR);
              }
			}				
				
	    
		} catch (Exception e) {	
			result.setStatusCode(StatusCode.APP_ERROR);
		}
		return result;
	}
	
	public static PageListResult parseMessageList(String strResult) {
		// Here "data" is an array of message records rather than an object. Each element goes
		// through parseMessage, and a non-object element fails the whole list.
		PageListResult result = new PageListResult();
		try {
			strResult = AesCipher.decrypt(strResult);
			JSONObject response = new JSONObject(strResult);
			
			if (response.has("status")) {
				if (response.getString("status").equalsIgnoreCase("success")) {
	                	result.setStatusCode(StatusCode.OK);	                	
						if (response.has("data")) {
							JSONArray messageArray = response.getJSONArray("data");
							List<PageItem> items = new ArrayList<PageItem>();
							for (int i=0; i<messageArray.length(); i++) {
								items.add(parseMessage(messageArray.getJSONObject(i)));
							}
							result.setMessages(items);
						}
				} else {
					result.setStatusCode(StatusCode.APP_ERROR);
				}
            }				
	        
		} catch (Exception e) {	
			result.setStatusCode(StatusCode.APP_ERROR);
		}
		return result;
	}
	
	public static EmptyResult parseStatus(String strResult) {
		// Reports only whether the status is success and ignores any payload. A reply without
		// "status" keeps the EmptyResult's initial code.
		EmptyResult result = new EmptyResult();
		try {
			strResult = AesCipher.decrypt(strResult);
			JSONObject response = new JSONObject(strResult);
			if (response.has("status")) {
              if (response.getString("status").equalsIgnoreCase("success")) {
            	  result.setStatusCode(StatusCode.OK);
              } else {
            	  result.setStatusCode(StatusCode.APP_ERROR);
              }
		   }	
		} catch (Exception e) {	
			result.setStatusCode(StatusCode.APP_ERROR);
		}
		return result;
	}
	
	public static MessageResult parseBlockId(Activity activity, String strResult) {
		// The Activity is used only to look up the localized error_server_response text when
		// anything throws. On a failed status the server's "message" is used. If that key is
		// missing, the catch replaces it with the localized text.
		MessageResult result = new MessageResult();
		try {
			strResult = AesCipher.decrypt(strResult);
			JSONObject response = new JSONObject(strResult);
			if (response.has("status")) {
              if (response.getString("status").equalsIgnoreCase("success")) {
                result.setStatusCode(StatusCode.OK);              
				JSONObject data;
				if (response.has("data")) {
					data = response.getJSONObject("data");
					if (data.has("block_id")) {
						// block_id is read with getInt, so a numeric string also works. A missing
						// block_id leaves the result's default block id.
						result.setBlockId(data.getInt("block_id"));
					}	
				}
              } else {
            	  result.setStatusCode(StatusCode.APP_ERROR);
            	  result.setMessage(response.getString("message"));
              }
			}	
		} catch (Exception e) {	
			result.setStatusCode(StatusCode.APP_ERROR);
			result.setMessage (activity.getResources().getString(R.string.error_server_response));
		}
		return result;
	}
	
	public static TaskResult parseResult(String strResult) {
		// Reduces the reply to OK or APP_ERROR in a plain TaskResult. A reply without "status"
		// keeps the initial code.
		TaskResult result = new TaskResult();
		try {
			strResult = AesCipher.decrypt(strResult);
			JSONObject response = new JSONObject(strResult);
			if (response.has("status")) {
				if (response.getString("status").equalsIgnoreCase("success")) {
					result.setStatusCode(StatusCode.OK);
				} else {
					result.setStatusCode(StatusCode.APP_ERROR);
				}
			}	
		} catch (Exception e) {	
			result.setStatusCode(StatusCode.APP_ERROR);
		}
		return result;
	}
	
    public static TaskResult parseProfileResponse(String source) throws JSONException {
        TaskResult taskResult = new TaskResult();
        JSONObject object;

        try {
            source = AesCipher.decrypt(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the other parsers, this one lets failures escape. If decryption throws, the
        // original text is parsed as is. If that text is not JSON, the JSONException from this
        // constructor reaches the caller.
        object = new JSONObject(source);

        try
        {
            if (object.has("status"))
            {

                // Only "success" and "failed" set a status code; any other status value leaves the
                // default. A failed reply without "message" throws before its status is set, and
                // the catch still records APP_ERROR.
                if (object.getString("status").equalsIgnoreCase("success"))
                    taskResult.setStatusCode(StatusCode.OK);
                else if (object.getString("status").equalsIgnoreCase("failed")) {
                    taskResult.setStatusMessage(object.getString("message"));
                    taskResult.setStatusCode(StatusCode.APP_ERROR);
                }
            }
        } catch (Exception e) {
            taskResult.setStatusCode(StatusCode.APP_ERROR);
        }
        return taskResult;
    }

	public static StatusResult parseRequest(String strResult) {
		// Copies the request record's fields into a StatusResult as text. Only time is
		// transformed, converted by DateUtils.toLocalTime.
		StatusResult result = new StatusResult();
		try {
			strResult = AesCipher.decrypt(strResult);
			JSONObject response = new JSONObject(strResult);
			if (response.has("status")) {
              if (response.getString("status").equalsIgnoreCase("success")) {
            	  result.setStatusCode(StatusCode.OK);
            	  JSONObject data;
            	  if (response.has("data")) {
					data = response.getJSONObject("data");
					if(data.has("id")) {
	            		String id = data.getString("id"); 
	            		if (id != null) result.setRequestId(id); 
	            	}
	            
		            if(data.has("chat_id")) {
		            	String chatId = data.getString("chat_id"); 
		            	 if (chatId != null) result.setChatId(chatId); 
		            }
		            
		            if(data.has("request_from")) {
		            	String requestFrom = data.getString("request_from"); 
		            	if (requestFrom != null) result.setRequesterId(requestFrom); 		
		            }
		            
		            if(data.has("request_to")) {
		            	String requestTo = data.getString("request_to"); 
		            	if (requestTo != null) result.setRequestedId(requestTo); 	
		            }
		           
		            if(data.has("type")) {
		            	String type = data.getString("type"); 
		            	if (type != null) result.setType(type); 
		            }
		            
		            if(data.has("time")) {
		            	String time = data.getString("time"); 
		            	if (time != null) {
		            		time = DateUtils.toLocalTime (time);
		            		result.setTime(time);
		            	}	
		            }
            	  }
                } else {
                	result.setStatusCode(StatusCode.APP_ERROR);
	            }
			}	
		} catch (Exception e) {	
			result.setStatusCode(StatusCode.APP_ERROR);
		}
		return result;
	}
	
	public static TextResult parseMessageResponse(Activity activity, String strResult) {
		// Copies the server's "message" on both success and failure when it is present. The
		// Activity supplies the localized fallback text when decryption or parsing throws.
		TextResult result = new TextResult();
		try {
			strResult = AesCipher.decrypt(strResult);
			JSONObject response = new JSONObject(strResult);
			if (response.has("status")) {
              if (response.getString("status").equalsIgnoreCase("success")) {
            	  result.setStatusCode(StatusCode.OK);   
            	  if (response.has("message"))
            		  result.setMessage(response.getString("message"));
              } else {
            	  result.setStatusCode(StatusCode.APP_ERROR);
            	  if (response.has("message"))
            		  result.setMessage(response.getString("message"));
              }
			}	
		} catch (Exception e) {	
			result.setStatusCode(StatusCode.APP_ERROR);
			result.setMessage(activity.getResources().getString(R.string.error_server_response));
		}
		return result;
	}
	
	public static AccountResult parseChatList(String strResult, HomeActivity activity) {
		// Fills the recent chat and the chat list from one reply. The HomeActivity is used only to
		// resolve avatars through DateUtils.lookupProfile and getProfileText.
		AccountResult result = new AccountResult();
		try {

			strResult = AesCipher.decrypt(strResult);
			Log.d("##JsonParser##","callback response: "+ strResult.toString());
			JSONObject response = new JSONObject(strResult);
			
			if (response.has("status")) {
				if (response.getString("status").equalsIgnoreCase("success")) {
	                	result.setStatusCode(StatusCode.OK);
	                	JSONObject data;
						if (response.has("data")) {
							data = response.getJSONObject("data");
										
							if (data.has("recent_chat")) {
								JSONObject record = data.getJSONObject("recent_chat");
								UserAccount user = parseChatItem(record);
								// The recent chat is accepted only when its partner has a
								// non-empty nickname.
								if (user.getProfile() != null && user.getProfile().getNickname() != null && !user.getProfile().getNickname().equals("")) {								
									if (user.getProfile() != null) {
										// The partner's avatar name is mapped to a profile by
										// lookupProfile, and getProfileText turns that into the
										// value stored as the avatar resource.
										user.setAvatarResource( DateUtils.getProfileText(DateUtils.lookupProfile(activity, user.getProfile().getAvatarName()), activity));														
									}
									
									// An "identified" value of "1" means the chat is shown
									// under the first name; any other value means anonymously
									// under the nickname. The value is compared directly,
									// so "identified" must be present in the record.
									if (user.getIdentified().equalsIgnoreCase("1")) {
										user.setAnonymous(false);
										user.setDisplayName(user.getProfile().getFirstName());
									} else {
										user.setAnonymous(true);
										user.setDisplayName(user.getProfile().getNickname());
									}
									result.setRecentChat(user);
								}
							}
							
							if (data.has("chatlist")) {
								JSONArray chatList = data.getJSONArray("chatlist");
								List<UserAccount> chats = new ArrayList<UserAccount>();
								for (int i=0; i<chatList.length(); i++) {
									JSONObject record = chatList.getJSONObject(i);
									UserAccount user = parseChatItem(record);
									// In the list, the display name and avatar are set for every
									// chat that has a partner before filtering. The recent chat,
									// by contrast, is filtered first.
									if (user.getProfile() != null) {
										
										if (user.getIdentified().equalsIgnoreCase("1")) {
											user.setAnonymous(false);
											user.setDisplayName(user.getProfile().getFirstName());
										} else {
											user.setAnonymous(true);
											user.setDisplayName(user.getProfile().getNickname());
										}
										user.setAvatarResource( DateUtils.getProfileText(DateUtils.lookupProfile(activity, user.getProfile().getAvatarName()), activity));														
									}
									// A chat is kept only when it has a partner with a non-empty
									// nickname and blocked is not "1". Example: nickname "Sky"
									// with blocked "0" is kept, while the same chat with blocked
									// "1" is dropped.
									if (user.getProfile() != null && user.getProfile().getNickname() != null && !user.getProfile().getNickname().equals("") 
											&& !user.getBlocked().equalsIgnoreCase("1")) {
										chats.add(user);	
									}
								}									
									
								// setChats runs after the loop, so an exception in any record
								// drops the whole list and the status becomes APP_ERROR.
								result.setChats(chats);
							}
						}
						
              } else {
            	  result.setStatusCode(StatusCode.APP_ERROR);
              }
		   }	
		} catch (Exception e) {	
			result.setStatusCode(StatusCode.APP_ERROR);
		}
		return result;
	}
	
	private static UserAccount parseChatItem(JSONObject record) {
		// Fills a UserAccount from one chat record in key order. Any exception stops the copy and
		// returns what was filled so far, so later keys such as mate or last_message_content can
		// be missing after an early failure.
		UserAccount user = new UserAccount();
		try {
			if (record.has("id")) {
				String id = record.getString("id");
				if (id != null) {
					user.setChatId(id);
				}
			}
			//usera
			if (record.has("usera")) {
				String usera = record.getString("usera");
				if (usera != null) {
					user.setUserA(usera);
				}
			}
			//userb
			if (record.has("userb")) {
				String userb = record.getString("userb");
				if (userb != null) {
					user.setUserB(userb);
				}
			}
			
			//startTime
			if (record.has("startTime")) {
				String startTime = record.getString("startTime");
				if (startTime != null) {
					user.setStartTime(startTime);
				}
			}
			
			//start_time
			if (record.has("start_time")) {
				String startTime = record.getString("start_time");
				if (startTime != null) {
					user.setStartTime(startTime);
				}
			}
			
			//identified
			if (record.has("identified")) {
				String identified = record.getString("identified");
				if (identified != null) {
					user.setIdentified(identified);
				}
			}
			//blocked
			if (record.has("blocked")) {
				String blocked = record.getString("blocked");
				if (blocked != null) {
					user.setBlocked(blocked);
				}
			}
			//unread
			if (record.has("unread")) {
				if(record.getString("unread") != null && !record.getString("unread").equalsIgnoreCase("null") && !record.getString("unread").equals("")) {
					user.setUnread(Integer.parseInt(record.getString("unread")));
				}
			}
			//unreadb
			if (record.has("unreadb")) {
				String unreadb = record.getString("unreadb");
				if (unreadb != null) {
					user.setUnreadB(unreadb);
				}
			}
			//unreada
			if (record.has("unreada")) {
				String unreada = record.getString("unreada");
				if (unreada != null) {
					user.setUnreadA(unreada);
				}
			}
			//last_message
			if (record.has("last_message")) {
				String lastMessage = record.getString("last_message");
				if (lastMessage != null) {
					// last_message is URL-decoded and stored as the last message time, not as
					// message text.
					user.setLastMessageTime(URLDecoder.decode(lastMessage, "utf-8"));
				}
			}	
			//count
			if (record.has("count")) {
				String count = record.getString("count");
				if (count != null) {
					// The unread count is kept as the raw string from the record.
					user.setUnreadCount(count);
				}
			}
			
			//phone
			if (record.has("phone")) {
				String phone = record.getString("phone");
				if (phone != null) {
					user.setPhone(phone);
				}
			}
			
			//mate
			if (record.has("mate")) {
				Product product = parseUser(record.getJSONObject("mate"));
				// This reads the "identified" value set above, so "identified" must stay parsed
				// before "mate" for the identified flag to reflect it.
				if (user.getIdentified().equalsIgnoreCase("1")) {
					product.setIdentified(true);
				} else {
					product.setIdentified(false);
				}
				user.setProfile(product);
			} else {
				// Without a mate the profile is null. parseChatList relies on that to skip display
				// setup and to leave the chat out of its results.
				user.setProfile(null);
			}
			
			//last_message_content
			if (record.has("last_message_content")) {
				String lastMessageContent = record.getString("last_message_content");
				// The literal string "null" clears the last message rather than storing the text "null".
				if (lastMessageContent != null && !lastMessageContent.equals("null")) {
					// A malformed escape keeps the undecoded text as the last message, while an
					// unsupported encoding leaves the last message unset.
					try {
						lastMessageContent = URLDecoder.decode(lastMessageContent, "utf-8");
						user.setLastMessage(lastMessageContent);
					} catch (IllegalArgumentException iae) {
						iae.printStackTrace();
						user.setLastMessage(lastMessageContent);
					} catch (UnsupportedEncodingException e) {					
						e.printStackTrace();
					}					 
				} else {
					user.setLastMessage (null);
				}
			}
			//last_message_media
			if (user.getLastMessage() == null || user.getLastMessage().equalsIgnoreCase("")) {
				if (record.has("last_message_media")) {
					String lastMessageMedia = record.getString("last_message_media");
					if (lastMessageMedia != null && !lastMessageMedia.equals("null")) {
						user.setLastMessageMedia(lastMessageMedia);
					} else {
						user.setLastMessageMedia (null);
					}
				}
			}
			
		} catch (Exception e) {
			Log.d("##JsonParser##", "Exceptio rise");
			e.printStackTrace();
		}
		return user;
	}
	
	/**
	 *  Build JSON requests
	 */
	
	public static String buildProfilePictureRequest(AppConfig appConfig) {
		// Returns null if the JSON body cannot be built; the image data comes from
		// appConfig.getImageData().
		String returnString = null;
		JSONObject requestObject;
		try {
			requestObject = new JSONObject();
			requestObject.put("imagedata", appConfig.getImageData());
			requestObject.put("filename", "profilePicture.jpeg");
			// The body always names the file profilePicture.jpeg; only the image data varies
			// between calls.
			returnString = AesCipher.encrypt(requestObject.toString());
		} catch (JSONException exc) {
			exc.printStackTrace();
		}
		return returnString;
	}
	
	/**
	 * Builds the same body as buildProfilePictureRequest plus the contact strings under
	 * contactsKey, in list order. An empty list sends an empty array. Returns null when a
	 * JSONException is caught.
	 */
	public static String buildProfilePictureWithFriends(AppConfig appConfig, ArrayList<String> contacts) {
		String returnString = null;
		JSONObject requestObject;
		try {
			requestObject = new JSONObject();
			JSONArray contactArray = new JSONArray();
			for(int i = 0; i < contacts.size(); i++) {
				contactArray.put(contacts.get(i));
			}
			requestObject.put(contactsKey, contactArray);
			requestObject.put("imagedata", appConfig.getImageData());
			requestObject.put("filename", "profilePicture.jpeg");
			Log.v("req JSON", "Body: " + requestObject.toString());
			returnString = AesCipher.encrypt(requestObject.toString());
		} catch (JSONException exc) {
			exc.printStackTrace();
		}
		return returnString;
	}
	
	/**
	 * Returns -2 when decryption, JSON parsing or number parsing fails, and -1 when the reply is
	 * not a success or carries no "verified". Otherwise it returns the parsed "verified" number.
	 * Example: data {"verified":"1","userid":"42"} returns 1 and stores 42, while "verified":"0"
	 * returns 0 and stores nothing.
	 */
	public static int parseVerification(String strResult) {
		int responseValue = -2;
		try {

			try {
				strResult = AesCipher.decrypt(strResult);
			} catch (Exception e) {
				e.printStackTrace();
				return responseValue;
			}
			JSONObject response = new JSONObject(strResult);
			// Switching to -1 only after the JSON has parsed is what separates an unreadable reply
			// (-2) from a readable but unverified one (-1).
			responseValue = -1;
			if (response.has("status")) {
				if (response.getString("status").equalsIgnoreCase("success")) {
					if (response.has("data")) {
						JSONObject data = response.getJSONObject("data");
						if (data.has("verified")) {
							// A non-numeric "verified" throws NumberFormatException, which the
							// handler below turns into -2.
							responseValue = Integer
									.parseInt(data.getString("verified"));
						}

						if (data.has("userid")) {
							String userIdString = data.getString("userid");
							// Because "verified" is read before "userid", the id is saved only for
							// a value of exactly 1. A non-numeric userid throws inside parseInt
							// before either store runs, so nothing is saved and the method returns
							// -2.
							if (responseValue == 1) {
								AppConfig.getInstance().setUserId(
										Integer.parseInt(userIdString));
								PreferenceStore.setString("userId",
										userIdString);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			responseValue = -2;
		}
		return responseValue;
	}
	
	public static ArrayList<Contact> parseCountryList(String strResult) {
		// Reads a plain, undecrypted JSON array of country records into Contact objects, in array
		// order. A JSON error returns null rather than a partial or empty list. Keys are matched
		// exactly as spelled, and "SortType" fills the name while "Flag" fills the country field.
		ArrayList<Contact> countries = null;
		try {
			countries = new ArrayList<Contact>();
			JSONArray array = new JSONArray(strResult);
			for(int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Contact country = new Contact();
				if(object.has("SortType")) {
					country.setName(object.getString("SortType"));
				}
				if(object.has("CountryCode")) {
					country.setCountryCode(object.getString("CountryCode"));
				}
				if(object.has("Currancy")) {
					country.setCurrency(object.getString("Currancy"));
				}
				if(object.has("Acode")) {
					country.setPhoneCode(object.getString("Acode"));
				}
				if(object.has("Flag")) {
					country.setCountry(object.getString("Flag"));
				}
				if(object.has("FlagURL")) {
					country.setFlagUrl(object.getString("FlagURL"));
				}
				if(object.has("Entity")) {
					country.setEntity(object.getString("Entity"));
				}
				countries.add(country);
			}
		} catch (JSONException e) {
			countries = null;
		}
		return countries;
	}
	
	public static String buildFriendsRequest(ArrayList<String> numbers) {
		// Puts the numbers into a "friends" array in list order. Example: ["555","777"] encrypts
		// the text {"friends":["555","777"]}. Returns null when a JSONException is caught.
		String returnString = null;
		JSONObject requestObject;
		try {
			requestObject = new JSONObject();
			JSONArray contactArray = new JSONArray();
			for(int i = 0; i < numbers.size(); i++) {
				contactArray.put(numbers.get(i));
			}
			requestObject.put(friendsKey, contactArray);
			returnString = AesCipher.encrypt(requestObject.toString());
		} catch (JSONException exc) {
			exc.printStackTrace();
		}
		return returnString;
	}
	
	public static String buildContactsRequest(ArrayList<JSONObject> contacts) {
		// Each JSONObject is nested into the contactsKey array in list order, so the caller
		// controls each contact's fields.
		String returnString = null;
		JSONObject requestObject;
		try {
			requestObject = new JSONObject();
			JSONArray contactArray = new JSONArray();
			for(int i = 0; i < contacts.size(); i++) {
				contactArray.put(contacts.get(i));
			}
			requestObject.put(contactsKey, contactArray);
			returnString = AesCipher.encrypt(requestObject.toString());
		} catch (JSONException exc) {
			exc.printStackTrace();
		}
		return returnString;
	}
	
	public static boolean isSuccessResponse(String strResult) {
		// True only when the decrypted reply is JSON whose status equals "success" in any case. A
		// decryption failure or a JSONException gives false.
		boolean returnValue = false;
		try {
			try {
				strResult = AesCipher.decrypt(strResult);
			} catch(Exception e) {
				e.printStackTrace();
				return returnValue;
			}
			JSONObject response = new JSONObject(strResult);
			if(response.has("status")) {
				if(response.getString("status").equalsIgnoreCase("success")) {
					returnValue = true;
				}
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
	public static String parseFileUrl (String strResult) {
		// Returns data.fileUrl on success and null otherwise. Unlike parseMessage, the URL is
		// returned exactly as sent, with no base URL added.
		String returnString = null;
		try {
			try {
				strResult = AesCipher.decrypt(strResult);
			} catch(Exception e) {
				e.printStackTrace();
				return returnString;
			}
			JSONObject response = new JSONObject(strResult);
			if(response.has("status")) {
				if(response.getString("status").equalsIgnoreCase("success")) {
					if(response.has("data")) {
						JSONObject dataObject = response.getJSONObject("data");
						if(dataObject.has("fileUrl")) {
							returnString = dataObject.getString("fileUrl");
						}
					}
				}
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return returnString;
	}
	
	public static String buildFileUploadRequest(String encodedData) {
		// Pairs the encoded data with the fixed name uploadFile.jpeg under the shared file keys.
		// This builder catches every exception, so any failure, including one from encryption,
		// returns null.
		String returnString = null;
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put(fileDataKey, encodedData);
			requestObject.put(fileNameKey, "uploadFile.jpeg");
			returnString = AesCipher.encrypt(requestObject.toString());
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return returnString;
	} 
}
