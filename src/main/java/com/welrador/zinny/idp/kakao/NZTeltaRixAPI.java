package com.welrador.zinny.idp.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.kakao.auth.Session;
import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.GameAPI;
import com.kakao.game.GameMultichatContext;
import com.kakao.game.InvitableFriendContext;
import com.kakao.game.ReachInvitableFriendContext;
import com.kakao.game.RegisteredFriendContext;
import com.kakao.game.response.ExtendedFriendsResponse;
import com.kakao.game.response.GameImageResponse;
import com.kakao.game.response.InvitationEventListResponse;
import com.kakao.game.response.InvitationEventResponse;
import com.kakao.game.response.InvitationSenderResponse;
import com.kakao.game.response.InvitationStatesResponse;
import com.kakao.game.response.PlusFriendResponse;
import com.kakao.game.response.model.ExtendedFriendInfo;
import com.kakao.game.response.model.InvitationEvent;
import com.kakao.game.response.model.InvitationSender;
import com.kakao.game.response.model.InvitationState;
import com.kakao.gameshop.sdk.response.CoinBalanceResponse;
import com.kakao.gameshop.sdk.response.UserOrderListResponse;
import com.kakao.gameshop.sdk.response.model.CoinBalance;
import com.kakao.gameshop.sdk.response.model.UserOrder;
import com.kakao.kakaotalk.ChatFilterBuilder;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.ChatListResponse;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.kakaotalk.response.model.ChatInfo;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.welrador.zinny.NZAuthActivity;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;
import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.idp.kakao.response.NZKakaoInvitationSender;
import com.welrador.zinny.idp.kakao.response.NZKakaoInvitationState;
import com.welrador.zinny.log.APILogManager;
import com.welrador.zinny.player.Player;
import com.welrador.zinny.player.PlayerService;
import com.welrador.zinny.ui.AgreementManager;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.Stopwatch;
import com.welrador.zinny.util.json.JSONArray;
import com.welrador.zinny.util.json.JSONObject;
import com.welrador.zinny.util.json.JSONValue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NZTeltaRixAPI {
	
	/**
	 * Log tag passed to every NZLog call in this class, including the ones inside the anonymous
	 * broker handlers.
	 */
	private static final String TAG = "NZTeltaRixAPI"; 
	
	/**
	 * Cache of SDK FriendInfo objects keyed by UUID, filled by requestInvitableFriends and
	 * requestRegisteredFriends and read by the invite, game and image message senders, which need
	 * the SDK object rather than the NZKakaoFriendInfo wrapper. A UUID seen again overwrites its
	 * entry, and nothing in this class removes entries, so the map keeps every friend returned
	 * since the class was loaded.
	 */
	private static final Map<String, FriendInfo> friendInfoMap = new LinkedHashMap<String, FriendInfo>();
	/**
	 * Separate cache for recommended friends, filled only by requestRecommendedInvitableFriends
	 * and read only by the two recommended-invite senders. Because the maps are separate, a UUID
	 * cached here cannot be used with requestSendInviteMessage, and a UUID from an ordinary friend
	 * list gives 9999 in the recommended senders.
	 */
	private static final Map<String, ExtendedFriendInfo> extendedFriendInfoMap = new LinkedHashMap<String, ExtendedFriendInfo>(); 
	/**
	 * Cache of SDK ChatInfo objects keyed by chat id, filled by requestMultiChatList and read by
	 * the two multi-chat message senders.
	 */
	private static final Map<Long, ChatInfo> chatInfoMap = new LinkedHashMap<Long, ChatInfo>();

	/**
	 * Entry point for this class's setup; it only registers the broker handlers, so the broker
	 * keys handled here can be resolved only after it has run.
	 */
	static void initialize(Context context) {
		initInterfaceBroker();
	}

	//////////////////////////////////////////////////////////////////////////////
	// NZTeltaRixAPI.requestMe
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * 카카오 유저 프로필 정보를 가져온다.
	 */
	public static NZResult<NZKakaoUserProfile> requestMe() {
		NZLog.d(TAG, "requestMe");

		// requestResult starts null and is assigned on every path before a return, because the
		// finally block logs whatever it holds at that moment; a return that skipped the
		// assignment would log null instead of the real outcome.
		NZResult<NZKakaoUserProfile> requestResult = null;
		// The stopwatch name is also the API name written by APILogManager, so each method uses
		// its own qualified name to keep its log entries apart.
		Stopwatch stopwatch = Stopwatch.start("NZTeltaRixAPI.requestMe");
		try {
			// KakaoManager.requestMe is called directly on the calling thread, unlike the GameAPI
			// calls elsewhere in this class that are posted to the UI thread. On failure its
			// result is re-wrapped with NZResult.getResult, so the caller receives KakaoManager's
			// error rather than a new one.
			NZResult<UserProfile> result = KakaoManager.requestMe();
			if (result.isSuccess() == false) {
				requestResult = NZResult.getResult(result);
				return requestResult;
			}

			// The SDK UserProfile is wrapped in NZKakaoUserProfile so callers and the broker
			// handler never see the SDK type.
			NZKakaoUserProfile userProfile = new NZKakaoUserProfile(result.getContent());
			requestResult = NZResult.getSuccessResult(userProfile);
		} catch (Exception e) {
			// Any exception, including one from the wrapper constructor, is logged with its stack
			// trace and turned into code 4001 with the exception text as the message.
			NZLog.e(TAG, e.toString(), e);
			requestResult = NZResult.getResult(4001, e.toString());
		} finally {
			// The finally block runs on the early return above too, so failed calls are timed and
			// logged like successful ones.
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), requestResult, stopwatch.getDurationMs());
		}

		return requestResult;
	}

	/**
	 * 카카오 유저 프로필 정보를 가져온다.
	 */
	public static void requestMe(final NZResultCallback<NZKakaoUserProfile> callback) {
		// The blocking requestMe must not run on the main thread while it waits, so this overload
		// runs it in doInBackground on an AsyncTask worker thread, and onPostExecute hands the
		// result to the caller on the main thread.
		AsyncTask<Object, Integer, NZResult<NZKakaoUserProfile>> task = new AsyncTask<Object, Integer, NZResult<NZKakaoUserProfile>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<NZKakaoUserProfile> doInBackground(Object... params) {
				return requestMe();
			}

			@Override
			protected void onPostExecute(NZResult<NZKakaoUserProfile> result) {
				// A null callback is allowed; the request still runs and is logged, and only the
				// delivery of its result is skipped.
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		// The task is started through AsyncTaskManager rather than task.execute, so the executor
		// used is whatever that manager chooses.
		AsyncTaskManager.execute(task);
	}

	//////////////////////////////////////////////////////////////////////////////
	// NZTeltaRixAPI.requestInvitableFriends
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * 카카오게임에 가입되어있지 않은 카카오톡 친구 목록을 가져온다.
	 */
	public static NZResult<NZKakaoFriendsResponse> requestInvitableFriends(final int offset, final int limit) {
		NZLog.d(TAG, "requestInvitableFriends: " + offset + " : " + limit);

		NZResult<NZKakaoFriendsResponse> requestResult = null;
		Stopwatch stopwatch = Stopwatch.start("NZTeltaRixAPI.requestInvitableFriends");
		try {
			// Arguments are checked before any SDK work: offset -1 gives 4000 with message "offset
			// is negative: -1", and limit 0 gives 4000 with "limit is negative/zero: 0". No upper
			// bound is checked, so a large limit is passed to the SDK unchanged.
			if (offset < 0) {
				requestResult = NZResult.getResult(4000, "offset is negative: " + offset);
				return requestResult;
			}
			if (limit <= 0) {
				requestResult = NZResult.getResult(4000, "limit is negative/zero: " + limit);
				return requestResult;
			}
			
			// The lock is created before the SDK call is posted so that both callbacks can capture
			// it; its content is the only channel that carries the SDK result back to this thread.
			final MutexLock<NZResult<FriendsResponse>> requestFriendsLock = MutexLock.createLock();
			// KakaoManager.isReachTeltaRix decides which SDK endpoint lists invitable friends;
			// both branches deliver a FriendsResponse into the same lock, so everything after the
			// wait is shared.
			if (KakaoManager.isReachTeltaRix()) {
				final ReachInvitableFriendContext invitableFriendContext = ReachInvitableFriendContext.createContext(offset, limit);
				// The GameAPI call is posted to the UI thread, and this thread continues straight
				// on to requestFriendsLock.lock below, where it waits for one of the two
				// callbacks.
				UiThreadManager.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GameAPI.requestReachInvitableFriends(new ResponseCallback<FriendsResponse>() {
							
							@Override
							public void onFailure(ErrorResult errorResult) {
								// An SDK failure keeps the SDK's own error code and message, so
								// callers can tell these errors apart from the 4000 and 4001 codes
								// this class produces.
								NZResult<FriendsResponse> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
								// setContent comes before unlock in every callback so that the
								// thread released from lock() reads a stored result; reversing the
								// order risks the waiting thread reading no content yet.
								requestFriendsLock.setContent(requestResult);
								requestFriendsLock.unlock();
							}

							@Override
							public void onSuccess(FriendsResponse result) {
								NZResult<FriendsResponse> requestResult = NZResult.getSuccessResult(result);
								requestFriendsLock.setContent(requestResult);
								requestFriendsLock.unlock();
							}
						}, invitableFriendContext);
					}
				});
			} else {
				// Non-Reach path: the same offset and limit go into an InvitableFriendContext, and
				// the callbacks below mirror the Reach branch exactly.
				final InvitableFriendContext invitableFriendContext = InvitableFriendContext.createContext(offset, limit);
				UiThreadManager.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GameAPI.requestInvitableFriends(new ResponseCallback<FriendsResponse>() {
							
							@Override
							public void onFailure(ErrorResult errorResult) {
								NZResult<FriendsResponse> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
								requestFriendsLock.setContent(requestResult);
								requestFriendsLock.unlock();
							}

							@Override
							public void onSuccess(FriendsResponse result) {
								NZResult<FriendsResponse> requestResult = NZResult.getSuccessResult(result);
								requestFriendsLock.setContent(requestResult);
								requestFriendsLock.unlock();
							}
						}, invitableFriendContext);
					}
				});
			}
			
			// The calling thread waits here until a callback has stored a result and called
			// unlock.
			requestFriendsLock.lock();
			
			NZResult<FriendsResponse> result = requestFriendsLock.getContent();
			// A failed SDK result is returned without touching the friendInfoMap cache, so earlier
			// cached entries stay usable.
			if (result.isSuccess() == false) {
				requestResult = NZResult.getResult(result);
				return requestResult;
			}

			FriendsResponse content = result.getContent();
			List<NZKakaoFriendInfo> kakaoFriendInfoList = new ArrayList<NZKakaoFriendInfo>();
			// Writes to friendInfoMap are synchronized on the map itself, so two list requests
			// finishing at once do not interleave their puts in the LinkedHashMap.
			synchronized (friendInfoMap) {
				// A null friend list in a successful response is treated as empty: the method
				// still succeeds with an empty list and the response's total count.
				if (content.getFriendInfoList() != null) {
					for (FriendInfo friendInfo : content.getFriendInfoList()) {
						String uuid = friendInfo.getUUID();
						// Caching by UUID is what makes this friend sendable later; the send
						// methods look up the SDK FriendInfo by the UUID carried in the
						// NZKakaoFriendInfo they receive.
						friendInfoMap.put(uuid, friendInfo);

						NZKakaoFriendInfo kakaoFriendInfo = new NZKakaoFriendInfo(friendInfo);
						kakaoFriendInfoList.add(kakaoFriendInfo);
					}
				}
			}
			// totalCount is taken from the response rather than counted here, so it can be larger
			// than the page returned; for example, a page of 20 can come with a total of 57.
			NZKakaoFriendsResponse kakaoFriendResponse = new NZKakaoFriendsResponse(content.getTotalCount(), kakaoFriendInfoList);
			requestResult = NZResult.getSuccessResult(kakaoFriendResponse);
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			requestResult = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), requestResult, stopwatch.getDurationMs());
		}

		return requestResult;
	}

	/**
	 * 카카오게임에 가입되어있지 않은 카카오톡 친구 목록을 가져온다.
	 */
	public static void requestInvitableFriends(final int offset, final int limit,
			final NZResultCallback<NZKakaoFriendsResponse> callback) {
		// Same AsyncTask pattern as requestMe: offset and limit are captured as finals, the
		// blocking call runs in doInBackground, and the result reaches a non-null callback on the
		// main thread.
		AsyncTask<Object, Integer, NZResult<NZKakaoFriendsResponse>> task = new AsyncTask<Object, Integer, NZResult<NZKakaoFriendsResponse>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<NZKakaoFriendsResponse> doInBackground(Object... params) {
				return requestInvitableFriends(offset, limit);
			}

			@Override
			protected void onPostExecute(NZResult<NZKakaoFriendsResponse> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	//////////////////////////////////////////////////////////////////////////////
	// NZTeltaRixAPI.requestRegisteredFriends
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * 카카오게임에 가입한 카카오톡 친구 목록을 가져온다.
	 */
	public static NZResult<NZKakaoFriendsResponse> requestRegisteredFriends(final int offset, final int limit) {
		NZLog.d(TAG, "requestRegisteredFriends: " + offset + " : " + limit);

		NZResult<NZKakaoFriendsResponse> requestResult = null;
		Stopwatch stopwatch = Stopwatch.start("NZTeltaRixAPI.requestRegisteredFriends");
		try {
			// Same argument checks and 4000 results as requestInvitableFriends.
			if (offset < 0) {
				requestResult = NZResult.getResult(4000, "offset is negative: " + offset);
				return requestResult;
			}
			if (limit <= 0) {
				requestResult = NZResult.getResult(4000, "limit is negative/zero: " + limit);
				return requestResult;
			}
	
			// The context is created on the calling thread and captured by the Runnable, so the UI
			// thread only makes the SDK call.
			final RegisteredFriendContext registeredFriendContext = RegisteredFriendContext.createContext(offset, limit);
			final MutexLock<NZResult<FriendsResponse>> requestFriendsLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Registered friends come from a single endpoint; there is no Reach branch for
					// this request.
					GameAPI.requestRegisteredFriends(new ResponseCallback<FriendsResponse>() {
						
						@Override
						public void onFailure(ErrorResult errorResult) {
							NZResult<FriendsResponse> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestFriendsLock.setContent(requestResult);
							requestFriendsLock.unlock();
						}

						@Override
						public void onSuccess(FriendsResponse content) {
							NZResult<FriendsResponse> requestResult = NZResult.getSuccessResult(content);
							requestFriendsLock.setContent(requestResult);
							requestFriendsLock.unlock();
						}
					}, registeredFriendContext);
				}
			});
			
			// Waits here until one of the two callbacks above stores its result and unlocks.
			requestFriendsLock.lock();
			
			NZResult<FriendsResponse> result = requestFriendsLock.getContent();
			if (result.isSuccess() == false) {
				requestResult = NZResult.getResult(result);
				return requestResult;
			}
			
			FriendsResponse content = result.getContent();
			// A second, per-call map keys the same FriendInfo objects by Kakao numeric id written
			// as a decimal string, for example id 12345 becomes "12345", because PlayerService is
			// queried with ids in that form.
			Map<String, FriendInfo> kakaoFriendInfoMap = new LinkedHashMap<String, FriendInfo>();
			// One locked pass fills both the shared UUID cache and the local id map, so the cache
			// is updated even if the player lookup below fails.
			synchronized (friendInfoMap) {
				if (content.getFriendInfoList() != null) {
					for (FriendInfo friendInfo : content.getFriendInfoList()) {
						String uuid = friendInfo.getUUID();
						friendInfoMap.put(uuid, friendInfo);

						String kakaoId = Long.toString(friendInfo.getId());
						kakaoFriendInfoMap.put(kakaoId, friendInfo);
					}
				}
			}

			List<NZKakaoFriendInfo> kakaoFriendInfoList = new ArrayList<NZKakaoFriendInfo>();
			// With no friends returned, the PlayerService round trip is skipped and the method
			// succeeds with an empty list and the response's total count.
			if (kakaoFriendInfoMap.isEmpty() == false) {
				List<String> idpIds = new ArrayList<String>(kakaoFriendInfoMap.keySet());
				// One batched lookup resolves all friend ids against the "kakao2" identity
				// provider; the third argument is passed as null.
				NZResult<Map<String, Player>> playerResult = PlayerService.getListWithIdpId("kakao2", idpIds, null);
				// A failed player lookup fails the whole call with PlayerService's error, even
				// though the friend list itself was fetched and cached.
				if (playerResult.isSuccess() == false) {
					requestResult = NZResult.getResult(playerResult);
					return requestResult;
				}

				Map<String, Player> playerMap = playerResult.getContent();
				// The loop walks playerMap, not the friend list, so only friends that have a
				// player are returned and they come in playerMap's iteration order. For example,
				// friends A, B and C with players for A and C only give a two-entry list, while
				// totalCount stays the server total.
				for (Map.Entry<String, Player> entry : playerMap.entrySet()) {
					String idpId = entry.getKey();
					Player player = entry.getValue();
					// The null check skips any key in playerMap that was not among the requested
					// friend ids.
					FriendInfo friendInfo = kakaoFriendInfoMap.get(idpId);
					if (friendInfo != null) {
						// Registered friends are wrapped together with their player id, unlike
						// invitable friends, which have none.
						NZKakaoFriendInfo kakaoFriendInfo = new NZKakaoFriendInfo(friendInfo, player.getPlayerId());
						kakaoFriendInfoList.add(kakaoFriendInfo);
					}
				}
			}
			
			// totalCount still comes from the SDK response, so it counts friends without players
			// too and can exceed the list size.
			NZKakaoFriendsResponse kakaoFriendResponse = new NZKakaoFriendsResponse(content.getTotalCount(), kakaoFriendInfoList);
			requestResult = NZResult.getSuccessResult(kakaoFriendResponse);
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			requestResult = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), requestResult, stopwatch.getDurationMs());
		}

		return requestResult;
	}

	/**
	 * 카카오게임에 가입한 카카오톡 친구 목록을 가져온다.
	 */
	public static void requestRegisteredFriends(final int offset, final int limit,
			final NZResultCallback<NZKakaoFriendsResponse> callback) {
		// Callback overload; see requestMe for how the AsyncTask moves the blocking call off the
		// main thread and delivers the result.
		AsyncTask<Object, Integer, NZResult<NZKakaoFriendsResponse>> task = new AsyncTask<Object, Integer, NZResult<NZKakaoFriendsResponse>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<NZKakaoFriendsResponse> doInBackground(Object... params) {
				return requestRegisteredFriends(offset, limit);
			}

			@Override
			protected void onPostExecute(NZResult<NZKakaoFriendsResponse> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	//////////////////////////////////////////////////////////////////////////////
	// NZTeltaRixAPI.requestSendInviteMessage
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * 카카오게임에 가입하지 않은 친구에게 초대 메시지를 전송한다.
	 */
	public static NZResult<Boolean> requestSendInviteMessage(final NZKakaoFriendInfo kakaoFriendInfo, final String templateId, final Map<String, String> args) {
		NZLog.d(TAG, "requestSendInviteMessage: " + kakaoFriendInfo + " : " + templateId + " : " + args);

		NZResult<Boolean> requestResult = null;
		Stopwatch stopwatch = Stopwatch.start("NZTeltaRixAPI.requestSendInviteMessage");
		try {
			// kakaoFriendInfo and templateId must be non-null (4000 otherwise); args may be null,
			// in which case no placeholder keys are added and null is passed to the SDK.
			if (kakaoFriendInfo == null) {
				requestResult = NZResult.getResult(4000, "kakaoFriendInfo is null");
				return requestResult;
			}
			if (templateId == null) {
				requestResult = NZResult.getResult(4000, "templateId is null");
				return requestResult;
			}

			// Only the wrapper's UUID is used, to find the SDK FriendInfo cached by a friend list
			// call. A friend that no list request has returned since the class was loaded gives
			// 9999, even if the wrapper itself is well formed.
			final FriendInfo friendInfo = friendInfoMap.get(kakaoFriendInfo.getUUID());
			if (friendInfo == null) {			
				requestResult = NZResult.getResult(9999, "friendInfo is not exist");
				return requestResult;
			}
			if (args != null) {
				// remakeArgs changes the caller's map in place, adding a "${key}" copy of each key
				// before the SDK sees it, so a caller that reuses the map will find those extra
				// entries.
				remakeArgs(args);
			}
			// A fresh lock per call, so concurrent sends each wait for their own SDK callback.
			final MutexLock<NZResult<Boolean>> requestLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// TalkResponseCallback has five outcomes, and each one stores a result and
					// unlocks, so whichever one the SDK calls releases the waiting thread.
					GameAPI.requestSendInviteMessage(new TalkResponseCallback<Boolean>() {
						
						@Override
						public void onSuccess(Boolean result) {
							NZResult<Boolean> requestResult = NZResult.getSuccessResult(result);
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onSessionClosed(ErrorResult errorResult) {
							// A closed session keeps the SDK's error code and message, the same as
							// onFailure.
							NZResult<Boolean> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onNotSignedUp() {
							// onNotSignedUp carries no ErrorResult, so a fixed code 3002 is used
							// with the callback name as the message.
							NZResult<Boolean> requestResult = NZResult.getResult(3002, "onNotSignedUp");
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onNotKakaoTalkUser() {
							// onNotKakaoTalkUser likewise has no ErrorResult and maps to a fixed
							// 4010.
							NZResult<Boolean> requestResult = NZResult.getResult(4010, "onNotKakaoTalkUser");
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onFailure(ErrorResult errorResult) {
							NZResult<Boolean> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
					}, friendInfo, templateId, args);
				}
			});
			// Waits for the SDK outcome; the result is then returned as stored, with the SDK's
			// Boolean as content on success.
			requestLock.lock();
			requestResult = requestLock.getContent();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			requestResult = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), requestResult, stopwatch.getDurationMs());
		}

		return requestResult;
	}

	/**
	 * 카카오게임에 가입하지 않은 친구에게 초대 메시지를 전송한다.
	 */
	public static void requestSendInviteMessage(final NZKakaoFriendInfo kakaoFriendInfo, final String templateId, final Map<String, String> args,
			final NZResultCallback<Boolean> callback) {
		// Callback overload; the three arguments are captured as finals and passed unchanged to
		// the blocking method in doInBackground.
		AsyncTask<Object, Integer, NZResult<Boolean>> task = new AsyncTask<Object, Integer, NZResult<Boolean>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<Boolean> doInBackground(Object... params) {
				return requestSendInviteMessage(kakaoFriendInfo, templateId, args);
			}

			@Override
			protected void onPostExecute(NZResult<Boolean> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	//////////////////////////////////////////////////////////////////////////////
	// NZTeltaRixAPI.requestSendNewInviteMessage
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * 카카오게임에 가입하지 않은 친구에게 초대 메시지를 전송한다.
	 */
	public static NZResult<Boolean> requestSendNewInviteMessage(final NZKakaoFriendInfo kakaoFriendInfo, final String templateId, final Map<String, String> args) {
		NZLog.d(TAG, "requestSendInviteMessage: " + kakaoFriendInfo + " : " + templateId + " : " + args);

		NZResult<Boolean> requestResult = null;
		Stopwatch stopwatch = Stopwatch.start("NZTeltaRixAPI.requestSendNewInviteMessage");
		try {
			// Same null checks, cache lookup and remakeArgs step as requestSendInviteMessage; only
			// the GameAPI method called differs, and the stopwatch name keeps the two apart in the
			// call log.
			if (kakaoFriendInfo == null) {
				requestResult = NZResult.getResult(4000, "kakaoFriendInfo is null");
				return requestResult;
			}
			if (templateId == null) {
				requestResult = NZResult.getResult(4000, "templateId is null");
				return requestResult;
			}

			// The friend must already be in friendInfoMap from requestInvitableFriends or
			// requestRegisteredFriends; otherwise 9999 is returned.
			final FriendInfo friendInfo = friendInfoMap.get(kakaoFriendInfo.getUUID());
			if (friendInfo == null) {			
				requestResult = NZResult.getResult(9999, "friendInfo is not exist");
				return requestResult;
			}
			if (args != null) {
				remakeArgs(args);
			}
			// Lock and callback wiring are identical to requestSendInviteMessage: five outcomes,
			// each storing a result before unlocking.
			final MutexLock<NZResult<Boolean>> requestLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Calls GameAPI.requestSendNewInviteMessage with the cached FriendInfo, the
					// template id and the args map as modified by remakeArgs.
					GameAPI.requestSendNewInviteMessage(new TalkResponseCallback<Boolean>() {
						
						@Override
						public void onSuccess(Boolean result) {
							NZResult<Boolean> requestResult = NZResult.getSuccessResult(result);
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onSessionClosed(ErrorResult errorResult) {
							NZResult<Boolean> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onNotSignedUp() {
							// Fixed 3002 for onNotSignedUp, matching the other message senders.
							NZResult<Boolean> requestResult = NZResult.getResult(3002, "onNotSignedUp");
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onNotKakaoTalkUser() {
							// Fixed 4010 for onNotKakaoTalkUser, matching the other message
							// senders.
							NZResult<Boolean> requestResult = NZResult.getResult(4010, "onNotKakaoTalkUser");
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onFailure(ErrorResult errorResult) {
							NZResult<Boolean> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
					}, friendInfo, templateId, args);
				}
			});
			// Waits until one of the five callbacks has run.
			requestLock.lock();
			requestResult = requestLock.getContent();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			requestResult = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), requestResult, stopwatch.getDurationMs());
		}

		return requestResult;
	}

	/**
	 * 카카오게임에 가입하지 않은 친구에게 초대 메시지를 전송한다.
	 */
	public static void requestSendNewInviteMessage(final NZKakaoFriendInfo kakaoFriendInfo, final String templateId, final Map<String, String> args,
			final NZResultCallback<Boolean> callback) {
		// Callback overload for requestSendNewInviteMessage.
		AsyncTask<Object, Integer, NZResult<Boolean>> task = new AsyncTask<Object, Integer, NZResult<Boolean>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<Boolean> doInBackground(Object... params) {
				return requestSendNewInviteMessage(kakaoFriendInfo, templateId, args);
			}

			@Override
			protected void onPostExecute(NZResult<Boolean> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	//////////////////////////////////////////////////////////////////////////////
	// NZTeltaRixAPI.requestSendGameMessage
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * 카카오게임에 가입한 친구에게 게임 메시지를 전송한다.
	 */
	public static NZResult<Boolean> requestSendGameMessage(final NZKakaoFriendInfo kakaoFriendInfo, final String templateId, final Map<String, String> args) {
		NZLog.d(TAG, "requestSendGameMessage: " + kakaoFriendInfo + " : " + templateId + " : " + args);

		NZResult<Boolean> requestResult = null;
		Stopwatch stopwatch = Stopwatch.start("NZTeltaRixAPI.requestSendGameMessage");
		try {
			// Same checks as the invite senders: null kakaoFriendInfo or templateId gives 4000.
			if (kakaoFriendInfo == null) {
				requestResult = NZResult.getResult(4000, "kakaoFriendInfo is null");
				return requestResult;
			}
			if (templateId == null) {
				requestResult = NZResult.getResult(4000, "templateId is null");
				return requestResult;
			}

			// The cached entry can come from either friend list request, since both write to
			// friendInfoMap; the lookup does not check which list the friend came from.
			final FriendInfo friendInfo = friendInfoMap.get(kakaoFriendInfo.getUUID());
			if (friendInfo == null) {			
				requestResult = NZResult.getResult(9999, "friendInfo is not exist");
				return requestResult;
			}
			if (args != null) {
				// Placeholder keys are added to args before the game message is sent, as for the
				// invite messages.
				remakeArgs(args);
			}
			final MutexLock<NZResult<Boolean>> requestLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The TalkResponseCallback mapping below is the same as in the invite senders;
					// only the GameAPI method differs.
					GameAPI.requestSendGameMessage(new TalkResponseCallback<Boolean>() {
						
						@Override
						public void onSuccess(Boolean result) {
							NZResult<Boolean> requestResult = NZResult.getSuccessResult(result);
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onSessionClosed(ErrorResult errorResult) {
							NZResult<Boolean> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onNotSignedUp() {
							NZResult<Boolean> requestResult = NZResult.getResult(3002, "onNotSignedUp");
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onNotKakaoTalkUser() {
							NZResult<Boolean> requestResult = NZResult.getResult(4010, "onNotKakaoTalkUser");
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onFailure(ErrorResult errorResult) {
							NZResult<Boolean> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
					}, friendInfo, templateId, args);
				}
			});
			// Waits, then returns the stored result unchanged.
			requestLock.lock();
			requestResult = requestLock.getContent();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			requestResult = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), requestResult, stopwatch.getDurationMs());
		}

		return requestResult;
	}

	/**
	 * 카카오게임에 가입한 친구에게 게임 메시지를 전송한다.
	 */
	public static void requestSendGameMessage(final NZKakaoFriendInfo kakaoFriendInfo, final String templateId, final Map<String, String> args,
			final NZResultCallback<Boolean> callback) {
		// Callback overload for requestSendGameMessage.
		AsyncTask<Object, Integer, NZResult<Boolean>> task = new AsyncTask<Object, Integer, NZResult<Boolean>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<Boolean> doInBackground(Object... params) {
				return requestSendGameMessage(kakaoFriendInfo, templateId, args);
			}

			@Override
			protected void onPostExecute(NZResult<Boolean> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	//////////////////////////////////////////////////////////////////////////////
	// NZTeltaRixAPI.requestSendNewGameMessage
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * 카카오게임에 가입한 친구에게 게임 메시지를 전송한다.
	 */
	public static NZResult<Boolean> requestSendNewGameMessage(final NZKakaoFriendInfo kakaoFriendInfo, final String templateId, final Map<String, String> args) {
		NZLog.d(TAG, "requestSendGameMessage: " + kakaoFriendInfo + " : " + templateId + " : " + args);

		NZResult<Boolean> requestResult = null;
		Stopwatch stopwatch = Stopwatch.start("NZTeltaRixAPI.requestSendNewGameMessage");
		try {
			// Same validation order as requestSendGameMessage: null checks first, then the
			// friendInfoMap lookup, then remakeArgs.
			if (kakaoFriendInfo == null) {
				requestResult = NZResult.getResult(4000, "kakaoFriendInfo is null");
				return requestResult;
			}
			if (templateId == null) {
				requestResult = NZResult.getResult(4000, "templateId is null");
				return requestResult;
			}

			// 9999 when no friend list request has cached this UUID.
			final FriendInfo friendInfo = friendInfoMap.get(kakaoFriendInfo.getUUID());
			if (friendInfo == null) {			
				requestResult = NZResult.getResult(9999, "friendInfo is not exist");
				return requestResult;
			}
			if (args != null) {
				remakeArgs(args);
			}
			final MutexLock<NZResult<Boolean>> requestLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Calls GameAPI.requestSendNewGameMessage; the rest of the flow matches
					// requestSendGameMessage.
					GameAPI.requestSendNewGameMessage(new TalkResponseCallback<Boolean>() {
						
						@Override
						public void onSuccess(Boolean result) {
							NZResult<Boolean> requestResult = NZResult.getSuccessResult(result);
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onSessionClosed(ErrorResult errorResult) {
							NZResult<Boolean> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onNotSignedUp() {
							// Fixed codes for the two outcomes that carry no ErrorResult: 3002
							// here and 4010 below.
							NZResult<Boolean> requestResult = NZResult.getResult(3002, "onNotSignedUp");
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onNotKakaoTalkUser() {
							NZResult<Boolean> requestResult = NZResult.getResult(4010, "onNotKakaoTalkUser");
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onFailure(ErrorResult errorResult) {
							NZResult<Boolean> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
					}, friendInfo, templateId, args);
				}
			});
			// Waits for the SDK callback.
			requestLock.lock();
			requestResult = requestLock.getContent();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			requestResult = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), requestResult, stopwatch.getDurationMs());
		}

		return requestResult;
	}

	/**
	 * 카카오게임에 가입한 친구에게 게임 메시지를 전송한다.
	 */
	public static void requestSendNewGameMessage(final NZKakaoFriendInfo kakaoFriendInfo, final String templateId, final Map<String, String> args,
			final NZResultCallback<Boolean> callback) {
		// Callback overload for requestSendNewGameMessage.
		AsyncTask<Object, Integer, NZResult<Boolean>> task = new AsyncTask<Object, Integer, NZResult<Boolean>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<Boolean> doInBackground(Object... params) {
				return requestSendNewGameMessage(kakaoFriendInfo, templateId, args);
			}

			@Override
			protected void onPostExecute(NZResult<Boolean> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	//////////////////////////////////////////////////////////////////////////////
	// NZTeltaRixAPI.requestMultiChatList
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * 멀티 채팅방 목록을 가져온다.
	 */
	public static NZResult<NZKakaoChatListResponse> requestMultiChatList(final int offset, final int limit) {
		NZLog.d(TAG, "requestMultiChatList: " + offset + " : " + limit);

		NZResult<NZKakaoChatListResponse> requestResult = null;
		Stopwatch stopwatch = Stopwatch.start("NZTeltaRixAPI.requestMultiChatList");
		try {
			// Same offset and limit checks and 4000 results as the friend list requests.
			if (offset < 0) {
				requestResult = NZResult.getResult(4000, "offset is negative: " + offset);
				return requestResult;
			}
			if (limit <= 0) {
				requestResult = NZResult.getResult(4000, "limit is negative/zero: " + limit);
				return requestResult;
			}

			// The filter holds only MULTI, so only group chats are requested.
			final ChatFilterBuilder chatFilterBuilder = new ChatFilterBuilder();
			chatFilterBuilder.addFilter(ChatFilterBuilder.ChatFilter.MULTI);
			// Filter, offset and limit are combined into a single context that the SDK call
			// receives.
			final GameMultichatContext gameMultichatContext = GameMultichatContext.createContext(chatFilterBuilder, offset, limit);
			final MutexLock<NZResult<ChatListResponse>> requestLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Chat listing goes through a TalkResponseCallback, so it has the same five
					// outcomes as the message senders, including the fixed 3002 and 4010.
					GameAPI.requestMultiChatList(new TalkResponseCallback<ChatListResponse>() {
						
						@Override
						public void onSuccess(ChatListResponse result) {
							NZResult<ChatListResponse> requestResult = NZResult.getSuccessResult(result);
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onSessionClosed(ErrorResult errorResult) {
							NZResult<ChatListResponse> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onNotSignedUp() {
							NZResult<ChatListResponse> requestResult = NZResult.getResult(3002, "onNotSignedUp");
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onNotKakaoTalkUser() {
							NZResult<ChatListResponse> requestResult = NZResult.getResult(4010, "onNotKakaoTalkUser");
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onFailure(ErrorResult errorResult) {
							NZResult<ChatListResponse> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
					}, gameMultichatContext);
				}
			});
			
			// Waits for the chat list or an error.
			requestLock.lock();
			
			NZResult<ChatListResponse> result = requestLock.getContent();
			// A failure is returned before anything is cached.
			if (result.isSuccess() == false) {
				requestResult = NZResult.getResult(result);
				return requestResult;
			}

			ChatListResponse content = result.getContent();
			List<NZKakaoChatInfo> kakaoChatInfoList = new ArrayList<NZKakaoChatInfo>();
			// Each chat is wrapped for the caller and also cached by chat id, which is what
			// requestSendMultiChatMessage and requestSendNewMultiChatMessage later look up.
			for (ChatInfo chatInfo : content.getChatInfoList()) {
				NZKakaoChatInfo kakaoChatInfo = new NZKakaoChatInfo(chatInfo);
				kakaoChatInfoList.add(kakaoChatInfo);
				// The lock is taken around each single put rather than the whole loop, so other
				// threads can write to chatInfoMap between chats.
				synchronized (chatInfoMap) {
					chatInfoMap.put(chatInfo.getChatId(), chatInfo);
				}
			}
			// As with friends, totalCount is the server's total, not the size of this page.
			NZKakaoChatListResponse kakaoChatListResponse = new NZKakaoChatListResponse(content.getTotalCount(), kakaoChatInfoList);
			requestResult = NZResult.getSuccessResult(kakaoChatListResponse);
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			requestResult = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), requestResult, stopwatch.getDurationMs());
		}

		return requestResult;
	}

	/**
	 * 멀티 채팅방 목록을 가져온다.
	 */
	public static void requestMultiChatList(final int offset, final int limit, final NZResultCallback<NZKakaoChatListResponse> callback) {
		// Callback overload for requestMultiChatList.
		AsyncTask<Object, Integer, NZResult<NZKakaoChatListResponse>> task = new AsyncTask<Object, Integer, NZResult<NZKakaoChatListResponse>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<NZKakaoChatListResponse> doInBackground(Object... params) {
				return requestMultiChatList(offset, limit);
			}

			@Override
			protected void onPostExecute(NZResult<NZKakaoChatListResponse> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	//////////////////////////////////////////////////////////////////////////////
	// NZTeltaRixAPI.requestSendMultiChatMessage
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * 멀티 채팅방에 메시지를 전송한다.
	 */
	public static NZResult<Boolean> requestSendMultiChatMessage(final NZKakaoChatInfo kakaoChatInfo, final String templateId, final Map<String, String> args) {
		NZLog.d(TAG, "requestSendMultiChatMessage: " + kakaoChatInfo + " : " + templateId + " : " + args);

		NZResult<Boolean> requestResult = null;
		Stopwatch stopwatch = Stopwatch.start("NZTeltaRixAPI.requestSendMultiChatMessage");
		try {
			// kakaoChatInfo and templateId must be non-null; args may be null.
			if (kakaoChatInfo == null) {
				requestResult = NZResult.getResult(4000, "kakaoChatInfo is null");
				return requestResult;
			}
			if (templateId == null) {
				requestResult = NZResult.getResult(4000, "templateId is null");
				return requestResult;
			}

			// Only the wrapper's chat id is used, to find the SDK ChatInfo cached by
			// requestMultiChatList; a chat not returned by an earlier list call gives 9999.
			final ChatInfo chatInfo = chatInfoMap.get(kakaoChatInfo.getChatId());
			if (chatInfo == null) {			
				requestResult = NZResult.getResult(9999, "chatInfo is not exist");
				return requestResult;
			}
			if (args != null) {
				// Placeholder keys are added to the caller's args map before sending.
				remakeArgs(args);
			}
			final MutexLock<NZResult<Boolean>> requestLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Sends to the cached ChatInfo using the same five-outcome callback pattern as
					// the friend message senders.
					GameAPI.requestSendMultiChatMessage(new TalkResponseCallback<Boolean>() {
						
						@Override
						public void onSuccess(Boolean result) {
							NZResult<Boolean> requestResult = NZResult.getSuccessResult(result);
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onSessionClosed(ErrorResult errorResult) {
							NZResult<Boolean> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onNotSignedUp() {
							NZResult<Boolean> requestResult = NZResult.getResult(3002, "onNotSignedUp");
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onNotKakaoTalkUser() {
							NZResult<Boolean> requestResult = NZResult.getResult(4010, "onNotKakaoTalkUser");
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onFailure(ErrorResult errorResult) {
							NZResult<Boolean> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
					}, chatInfo, templateId, args);
				}
			});
			// Waits for the callback; the stored result is returned as is.
			requestLock.lock();
			requestResult = requestLock.getContent();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			requestResult = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), requestResult, stopwatch.getDurationMs());
		}

		return requestResult;
	}

	/**
	 * 멀티 채팅방에 메시지를 전송한다.
	 */
	public static void requestSendMultiChatMessage(final NZKakaoChatInfo kakaoChatInfo, final String templateId, final Map<String, String> args,
			final NZResultCallback<Boolean> callback) {
		// Callback overload for requestSendMultiChatMessage.
		AsyncTask<Object, Integer, NZResult<Boolean>> task = new AsyncTask<Object, Integer, NZResult<Boolean>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<Boolean> doInBackground(Object... params) {
				return requestSendMultiChatMessage(kakaoChatInfo, templateId, args);
			}

			@Override
			protected void onPostExecute(NZResult<Boolean> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	//////////////////////////////////////////////////////////////////////////////
	// NZTeltaRixAPI.requestSendNewMultiChatMessage
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * 멀티 채팅방에 메시지를 전송한다.
	 */
	public static NZResult<Boolean> requestSendNewMultiChatMessage(final NZKakaoChatInfo kakaoChatInfo, final String templateId, final Map<String, String> args) {
		NZLog.d(TAG, "requestSendMultiChatMessage: " + kakaoChatInfo + " : " + templateId + " : " + args);

		NZResult<Boolean> requestResult = null;
		Stopwatch stopwatch = Stopwatch.start("NZTeltaRixAPI.requestSendNewMultiChatMessage");
		try {
			// Same checks and chat lookup as requestSendMultiChatMessage; only the GameAPI method
			// differs.
			if (kakaoChatInfo == null) {
				requestResult = NZResult.getResult(4000, "kakaoChatInfo is null");
				return requestResult;
			}
			if (templateId == null) {
				requestResult = NZResult.getResult(4000, "templateId is null");
				return requestResult;
			}

			// 9999 when the chat id is not in chatInfoMap.
			final ChatInfo chatInfo = chatInfoMap.get(kakaoChatInfo.getChatId());
			if (chatInfo == null) {			
				requestResult = NZResult.getResult(9999, "chatInfo is not exist");
				return requestResult;
			}
			if (args != null) {
				remakeArgs(args);
			}
			final MutexLock<NZResult<Boolean>> requestLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Calls GameAPI.requestSendNewMultiChatMessage with the cached chat, template
					// id and modified args.
					GameAPI.requestSendNewMultiChatMessage(new TalkResponseCallback<Boolean>() {
						
						@Override
						public void onSuccess(Boolean result) {
							NZResult<Boolean> requestResult = NZResult.getSuccessResult(result);
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onSessionClosed(ErrorResult errorResult) {
							NZResult<Boolean> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onNotSignedUp() {
							NZResult<Boolean> requestResult = NZResult.getResult(3002, "onNotSignedUp");
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onNotKakaoTalkUser() {
							NZResult<Boolean> requestResult = NZResult.getResult(4010, "onNotKakaoTalkUser");
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onFailure(ErrorResult errorResult) {
							NZResult<Boolean> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
					}, chatInfo, templateId, args);
				}
			});
			// Waits for one of the five outcomes.
			requestLock.lock();
			requestResult = requestLock.getContent();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			requestResult = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), requestResult, stopwatch.getDurationMs());
		}

		return requestResult;
	}

	/**
	 * 멀티 채팅방에 메시지를 전송한다.
	 */
	public static void requestSendNewMultiChatMessage(final NZKakaoChatInfo kakaoChatInfo, final String templateId, final Map<String, String> args,
			final NZResultCallback<Boolean> callback) {
		// Callback overload for requestSendNewMultiChatMessage.
		AsyncTask<Object, Integer, NZResult<Boolean>> task = new AsyncTask<Object, Integer, NZResult<Boolean>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<Boolean> doInBackground(Object... params) {
				return requestSendNewMultiChatMessage(kakaoChatInfo, templateId, args);
			}

			@Override
			protected void onPostExecute(NZResult<Boolean> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	//////////////////////////////////////////////////////////////////////////////
	// NZTeltaRixAPI.showMessageBlockDialog
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * 메시지 수신 거부 정보를 변경하는 팝업창을 보여준다.
	 */
	public static NZResult<Boolean> showMessageBlockDialog(final Activity activity) {
		NZLog.d(TAG, "showMessageBlockDialog");

		NZResult<Boolean> requestResult = null;
		Stopwatch stopwatch = Stopwatch.start("NZTeltaRixAPI.showMessageBlockDialog");
		try {
			// The dialog needs a host activity, so null is rejected with 4000 before anything is
			// posted.
			if (activity == null) {
				requestResult = NZResult.getResult(4000, "activity is null");
				return requestResult;
			}

			// The lock holds NZResult<Void>: the dialog's own Boolean is discarded, and the value
			// returned to the caller is read from the user profile afterwards.
			final MutexLock<NZResult<Void>> resultLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The dialog is shown on the UI thread, and this thread stays blocked at
					// resultLock.lock until the SDK reports that the dialog finished or failed.
					GameAPI.showMessageBlockDialog(activity, new ResponseCallback<Boolean>() {
						
						@Override
						public void onFailure(ErrorResult errorResult) {
							NZResult<Void> resultData = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							resultLock.setContent(resultData);
							resultLock.unlock();
						}

						@Override
						public void onSuccess(Boolean result) {
							// Success is recorded without content; only the fact that the dialog
							// completed matters here.
							NZResult<Void> resultData = NZResult.getSuccessResult();
							resultLock.setContent(resultData);
							resultLock.unlock();
						}
					});
				}
			});
			resultLock.lock();

			NZResult<Void> showResult = resultLock.getContent();
			// A dialog failure is returned before any profile request is made.
			if (showResult.isSuccess() == false) {
				requestResult = NZResult.getResult(showResult);
				return requestResult;
			}
			
			// After the dialog, the user profile is requested again through KakaoManager; if that
			// fails, the whole call fails even though the dialog itself completed.
			NZResult<UserProfile> userProfileResult = KakaoManager.requestMe();
			if (userProfileResult.isSuccess() == false) {
				requestResult = NZResult.getResult(userProfileResult);
				return requestResult;
			}
			
			// The returned Boolean is the message-blocked flag read from
			// NZKakaoUserProfile.getUserProfile(), and it is read only after the profile request
			// above has succeeded.
			boolean isMsgBlocked = NZKakaoUserProfile.getUserProfile().isMsgBlocked();
			requestResult = NZResult.getSuccessResult(isMsgBlocked);
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			requestResult = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), requestResult, stopwatch.getDurationMs());
		}

		return requestResult;
	}

	/**
	 * 메시지 수신 거부 정보를 변경하는 팝업창을 보여준다.
	 */
	public static void showMessageBlockDialog(final Activity activity, final NZResultCallback<Boolean> callback) {
		// Callback overload; the activity is captured and passed to the blocking method on the
		// worker thread, which then posts the dialog to the UI thread.
		AsyncTask<Object, Integer, NZResult<Boolean>> task = new AsyncTask<Object, Integer, NZResult<Boolean>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<Boolean> doInBackground(Object... params) {
				return showMessageBlockDialog(activity);
			}

			@Override
			protected void onPostExecute(NZResult<Boolean> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	//////////////////////////////////////////////////////////////////////////////
	// NZTeltaRixAPI.requestTalkProfile
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * 카카오톡 프로필 정보를 가져온다.
	 */
	public static NZResult<NZKakaoTalkProfile> requestTalkProfile() {
		NZLog.d(TAG, "requestTalkProfile");

		NZResult<NZKakaoTalkProfile> requestResult = null;
		Stopwatch stopwatch = Stopwatch.start("NZTeltaRixAPI.requestTalkProfile");
		try {
			// The lock carries the SDK KakaoTalkProfile; it is wrapped only after the wait.
			final MutexLock<NZResult<KakaoTalkProfile>> resultLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Talk profile requests use TalkResponseCallback, so the fixed 3002 and 4010
					// codes apply here as well.
					GameAPI.requestTalkProfile(new TalkResponseCallback<KakaoTalkProfile>() {
						
						@Override
						public void onSuccess(KakaoTalkProfile result) {
							NZResult<KakaoTalkProfile> requestResult = NZResult.getSuccessResult(result);
							resultLock.setContent(requestResult);
							resultLock.unlock();
						}
						
						@Override
						public void onSessionClosed(ErrorResult errorResult) {
							NZResult<KakaoTalkProfile> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							resultLock.setContent(requestResult);
							resultLock.unlock();
						}
						
						@Override
						public void onNotSignedUp() {
							NZResult<KakaoTalkProfile> requestResult = NZResult.getResult(3002, "onNotSignedUp");
							resultLock.setContent(requestResult);
							resultLock.unlock();
						}
						
						@Override
						public void onNotKakaoTalkUser() {
							NZResult<KakaoTalkProfile> requestResult = NZResult.getResult(4010, "onNotKakaoTalkUser");
							resultLock.setContent(requestResult);
							resultLock.unlock();
						}
						
						@Override
						public void onFailure(ErrorResult errorResult) {
							NZResult<KakaoTalkProfile> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							resultLock.setContent(requestResult);
							resultLock.unlock();
						}
					});
				}
			});
			// Waits until one of the five callbacks has stored a result.
			resultLock.lock();

			NZResult<KakaoTalkProfile> result = resultLock.getContent();
			// Calls getContent on the result before checking success, so failures are logged too,
			// with null content.
			NZLog.d(TAG, "requestTalkProfile: " + result + " : " + result.getContent());
			if (result.isSuccess() == false) {
				requestResult = NZResult.getResult(result);
				return requestResult;
			}
			
			KakaoTalkProfile talkProfile = result.getContent();
			// Wrapped in NZKakaoTalkProfile so the SDK type does not reach callers or the broker
			// handler.
			NZKakaoTalkProfile kakaoTalkProfile = new NZKakaoTalkProfile(talkProfile);
			requestResult = NZResult.getSuccessResult(kakaoTalkProfile);
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			requestResult = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), requestResult, stopwatch.getDurationMs());
		}

		return requestResult;
	}

	/**
	 * 카카오톡 프로필 정보를 가져온다.
	 */
	public static void requestTalkProfile(final NZResultCallback<NZKakaoTalkProfile> callback) {
		// Callback overload for requestTalkProfile.
		AsyncTask<Object, Integer, NZResult<NZKakaoTalkProfile>> task = new AsyncTask<Object, Integer, NZResult<NZKakaoTalkProfile>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<NZKakaoTalkProfile> doInBackground(Object... params) {
				return requestTalkProfile();
			}

			@Override
			protected void onPostExecute(NZResult<NZKakaoTalkProfile> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	//////////////////////////////////////////////////////////////////////////////
	// NZTeltaRixAPI.requestRecommendedInvitableFriends
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * 추천 친구 목록을 가져온다.
	 */
	public static NZResult<NZKakaoFriendsResponse> requestRecommendedInvitableFriends(final int offset, final int limit) {
		NZLog.d(TAG, "requestRecommendedInvitableFriends: " + offset + " : " + limit);

		NZResult<NZKakaoFriendsResponse> requestResult = null;
		Stopwatch stopwatch = Stopwatch.start("NZTeltaRixAPI.requestRecommendedInvitableFriends");
		try {
			// Same offset and limit checks and 4000 results as the other list requests.
			if (offset < 0) {
				requestResult = NZResult.getResult(4000, "offset is negative: " + offset);
				return requestResult;
			}
			if (limit <= 0) {
				requestResult = NZResult.getResult(4000, "limit is negative/zero: " + limit);
				return requestResult;
			}
			
			// Recommended friends always use the plain InvitableFriendContext; there is no
			// isReachTeltaRix branch here.
			final InvitableFriendContext invitableFriendContext = InvitableFriendContext.createContext(offset, limit);
			final MutexLock<NZResult<ExtendedFriendsResponse>> requestFriendsLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The SDK returns ExtendedFriendsResponse, whose entries are
					// ExtendedFriendInfo objects rather than FriendInfo.
					GameAPI.requestRecommendedInvitableFriends(new ResponseCallback<ExtendedFriendsResponse>() {
						
						@Override
						public void onFailure(ErrorResult errorResult) {
							NZResult<ExtendedFriendsResponse> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestFriendsLock.setContent(requestResult);
							requestFriendsLock.unlock();
						}

						@Override
						public void onSuccess(ExtendedFriendsResponse result) {
							NZResult<ExtendedFriendsResponse> requestResult = NZResult.getSuccessResult(result);
							requestFriendsLock.setContent(requestResult);
							requestFriendsLock.unlock();
						}
					}, invitableFriendContext);
				}
			});
			
			// Waits for the recommended-friend list or an error.
			requestFriendsLock.lock();
			
			NZResult<ExtendedFriendsResponse> result = requestFriendsLock.getContent();
			if (result.isSuccess() == false) {
				requestResult = NZResult.getResult(result);
				return requestResult;
			}

			ExtendedFriendsResponse content = result.getContent();
			List<NZKakaoFriendInfo> kakaoFriendInfoList = new ArrayList<NZKakaoFriendInfo>();
			synchronized (friendInfoMap) {
				if (content.getFriendInfoList() != null) {
					// Each recommended friend is cached by UUID in extendedFriendInfoMap, which
					// the two recommended-invite senders read, and is wrapped for the caller.
					for (ExtendedFriendInfo friendInfo : content.getExtendedFriendInfoList()) {
						String uuid = friendInfo.getUUID();
						extendedFriendInfoMap.put(uuid, friendInfo);

						NZKakaoFriendInfo kakaoFriendInfo = new NZKakaoFriendInfo(friendInfo);
						kakaoFriendInfoList.add(kakaoFriendInfo);
					}
				}
			}
			// totalCount comes from the response, as in the other list requests.
			NZKakaoFriendsResponse kakaoFriendResponse = new NZKakaoFriendsResponse(content.getTotalCount(), kakaoFriendInfoList);
			requestResult = NZResult.getSuccessResult(kakaoFriendResponse);
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			requestResult = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), requestResult, stopwatch.getDurationMs());
		}

		return requestResult;
	}

	/**
	 * 추천 친구 목록을 가져온다.
	 */
	public static void requestRecommendedInvitableFriends(final int offset, final int limit,
			final NZResultCallback<NZKakaoFriendsResponse> callback) {
		// Callback overload for requestRecommendedInvitableFriends.
		AsyncTask<Object, Integer, NZResult<NZKakaoFriendsResponse>> task = new AsyncTask<Object, Integer, NZResult<NZKakaoFriendsResponse>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<NZKakaoFriendsResponse> doInBackground(Object... params) {
				return requestRecommendedInvitableFriends(offset, limit);
			}

			@Override
			protected void onPostExecute(NZResult<NZKakaoFriendsResponse> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	//////////////////////////////////////////////////////////////////////////////
	// NZTeltaRixAPI.requestSendRecommendedInviteMessage
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * 추천 친구를 초대한다.
	 */
	public static NZResult<Boolean> requestSendRecommendedInviteMessage(final NZKakaoFriendInfo kakaoFriendInfo, final String templateId, final Map<String, String> args) {
		NZLog.d(TAG, "requestSendRecommendedInviteMessage: " + kakaoFriendInfo + " : " + templateId + " : " + args);

		NZResult<Boolean> requestResult = null;
		Stopwatch stopwatch = Stopwatch.start("NZTeltaRixAPI.requestSendRecommendedInviteMessage");
		try {
			// The cache lookup comes before any argument check, so a null kakaoFriendInfo throws
			// at getUUID and comes back as 4001, and a UUID not returned by
			// requestRecommendedInvitableFriends gives 9999 even when templateId is also bad.
			final ExtendedFriendInfo extendedFriendInfo = extendedFriendInfoMap.get(kakaoFriendInfo.getUUID());
			if (extendedFriendInfo == null) {			
				requestResult = NZResult.getResult(9999, "extendedFriendInfo is not exist");
				return requestResult;
			}
			// TextUtils.isEmpty rejects both null and an empty template id with 4000.
			if (TextUtils.isEmpty(templateId)) {
				requestResult = NZResult.getResult(4000, "templateId is null: " + templateId);
				return requestResult;
			}

			if (args != null) {
				// Placeholder keys are added to the caller's args map before sending.
				remakeArgs(args);
			}
			final MutexLock<NZResult<Boolean>> requestLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Sends to the cached ExtendedFriendInfo with the same five-outcome callback
					// mapping as the other message senders.
					GameAPI.requestSendRecommendedInviteMessage(new TalkResponseCallback<Boolean>() {
						
						@Override
						public void onSuccess(Boolean result) {
							NZResult<Boolean> requestResult = NZResult.getSuccessResult(result);
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onSessionClosed(ErrorResult errorResult) {
							NZResult<Boolean> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onNotSignedUp() {
							NZResult<Boolean> requestResult = NZResult.getResult(3002, "onNotSignedUp");
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onNotKakaoTalkUser() {
							NZResult<Boolean> requestResult = NZResult.getResult(4010, "onNotKakaoTalkUser");
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onFailure(ErrorResult errorResult) {
							NZResult<Boolean> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
					}, extendedFriendInfo, templateId, args);
				}
			});
			// Waits for the callback and returns the stored result unchanged.
			requestLock.lock();
			requestResult = requestLock.getContent();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			requestResult = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), requestResult, stopwatch.getDurationMs());
		}

		return requestResult;
	}

	/**
	 * 추천 친구를 초대한다.
	 */
	public static void requestSendRecommendedInviteMessage(final NZKakaoFriendInfo kakaoFriendInfo, final String templateId, final Map<String, String> args,
			final NZResultCallback<Boolean> callback) {
		// Callback overload for requestSendRecommendedInviteMessage.
		AsyncTask<Object, Integer, NZResult<Boolean>> task = new AsyncTask<Object, Integer, NZResult<Boolean>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<Boolean> doInBackground(Object... params) {
				return requestSendRecommendedInviteMessage(kakaoFriendInfo, templateId, args);
			}

			@Override
			protected void onPostExecute(NZResult<Boolean> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	//////////////////////////////////////////////////////////////////////////////
	// NZTeltaRixAPI.requestSendNewRecommendedInviteMessage
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * 추천 친구를 초대한다.
	 */
	public static NZResult<Boolean> requestSendNewRecommendedInviteMessage(final NZKakaoFriendInfo kakaoFriendInfo, final String templateId, final Map<String, String> args) {
		NZLog.d(TAG, "requestSendNewRecommendedInviteMessage: " + kakaoFriendInfo + " : " + templateId + " : " + args);

		NZResult<Boolean> requestResult = null;
		Stopwatch stopwatch = Stopwatch.start("NZTeltaRixAPI.requestSendNewRecommendedInviteMessage");
		try {
			// Same order as requestSendRecommendedInviteMessage: cache lookup first (null
			// kakaoFriendInfo gives 4001, unknown UUID gives 9999), then the template check.
			final ExtendedFriendInfo extendedFriendInfo = extendedFriendInfoMap.get(kakaoFriendInfo.getUUID());
			if (extendedFriendInfo == null) {			
				requestResult = NZResult.getResult(9999, "extendedFriendInfo is not exist");
				return requestResult;
			}
			// Null or empty template id gives 4000.
			if (TextUtils.isEmpty(templateId)) {
				requestResult = NZResult.getResult(4000, "templateId is null: " + templateId);
				return requestResult;
			}

			if (args != null) {
				remakeArgs(args);
			}
			final MutexLock<NZResult<Boolean>> requestLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Calls GameAPI.requestSendNewRecommendedInviteMessage; everything else
					// matches the non-New variant.
					GameAPI.requestSendNewRecommendedInviteMessage(new TalkResponseCallback<Boolean>() {
						
						@Override
						public void onSuccess(Boolean result) {
							NZResult<Boolean> requestResult = NZResult.getSuccessResult(result);
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onSessionClosed(ErrorResult errorResult) {
							NZResult<Boolean> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onNotSignedUp() {
							NZResult<Boolean> requestResult = NZResult.getResult(3002, "onNotSignedUp");
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onNotKakaoTalkUser() {
							NZResult<Boolean> requestResult = NZResult.getResult(4010, "onNotKakaoTalkUser");
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onFailure(ErrorResult errorResult) {
							NZResult<Boolean> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
					}, extendedFriendInfo, templateId, args);
				}
			});
			// Waits for one of the five outcomes.
			requestLock.lock();
			requestResult = requestLock.getContent();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			requestResult = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), requestResult, stopwatch.getDurationMs());
		}

		return requestResult;
	}

	/**
	 * 추천 친구를 초대한다.
	 */
	public static void requestSendNewRecommendedInviteMessage(final NZKakaoFriendInfo kakaoFriendInfo, final String templateId, final Map<String, String> args,
			final NZResultCallback<Boolean> callback) {
		// Callback overload for requestSendNewRecommendedInviteMessage.
		AsyncTask<Object, Integer, NZResult<Boolean>> task = new AsyncTask<Object, Integer, NZResult<Boolean>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<Boolean> doInBackground(Object... params) {
				return requestSendNewRecommendedInviteMessage(kakaoFriendInfo, templateId, args);
			}

			@Override
			protected void onPostExecute(NZResult<Boolean> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	//////////////////////////////////////////////////////////////////////////////
	// NZTeltaRixAPI.requestInvitationStates
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * 특정 초대 이벤트에 연결된 카카오 유저 정보 목록을 가져온다.
	 */
	public static NZResult<List<NZKakaoInvitationState>> requestInvitationStates(final int eventId) {
		NZLog.d(TAG, "requestInvitationStates: " + eventId);

		NZResult<List<NZKakaoInvitationState>> requestResult = null;
		Stopwatch stopwatch = Stopwatch.start("NZTeltaRixAPI.requestInvitationStates");
		try {
			// eventId is passed to the SDK without any range check.
			final MutexLock<NZResult<InvitationStatesResponse>> requestLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Invitation states use a plain ResponseCallback, so there are only two
					// outcomes and no fixed 3002 or 4010 codes.
					GameAPI.requestInvitationStates(new ResponseCallback<InvitationStatesResponse>() {
						
						@Override
						public void onSuccess(InvitationStatesResponse result) {
							NZResult<InvitationStatesResponse> requestResult = NZResult.getSuccessResult(result);
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onFailure(ErrorResult errorResult) {
							NZResult<InvitationStatesResponse> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
					}, eventId);
				}
			});
			// Waits for the states list or an error.
			requestLock.lock();
			NZResult<InvitationStatesResponse> result = requestLock.getContent();
			if (result.isSuccess() == false) {
				requestResult = NZResult.getResult(result);
				return requestResult;
			}

			InvitationStatesResponse content = result.getContent();
			List<InvitationState> stateList = content.getInvitationStates();
			
			List<NZKakaoInvitationState> kakaoStateList = new ArrayList<NZKakaoInvitationState>();
			// A null or empty state list succeeds with an empty list and skips the player lookup.
			if (stateList != null && stateList.isEmpty() == false) {
				List<String> idpIds = new ArrayList<String>();
				// User ids are turned into decimal strings so they match the id form PlayerService
				// uses for "kakao2".
				for (InvitationState state : stateList) {
            		idpIds.add(Long.toString(state.getUserId()));
            	}
				
				// One batched PlayerService call covers every state; if it fails, the whole
				// request fails.
				NZResult<Map<String, Player>> playerResult = PlayerService.getListWithIdpId("kakao2", idpIds, null);
				if (playerResult.isSuccess() == false) {
					requestResult = NZResult.getResult(playerResult);
					return requestResult;
				}
				
				Map<String, Player> playerMap = playerResult.getContent();
				// Walking stateList rather than playerMap keeps the server's order. States whose
				// user has no player are dropped, so three states with players for only two users
				// give a two-entry list.
				for (InvitationState state : stateList) {
					Player player = playerMap.get(Long.toString(state.getUserId()));
            		if (player != null) {
            			NZKakaoInvitationState kakaoState = new NZKakaoInvitationState(state, player.getPlayerId());
            			kakaoStateList.add(kakaoState);
            		}
            	}
			}
			// There is no total count here; the list is all the caller receives.
			requestResult = NZResult.getSuccessResult(kakaoStateList);
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			requestResult = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), requestResult, stopwatch.getDurationMs());
		}

		return requestResult;
	}

	/**
	 * 특정 초대 이벤트에 연결된 카카오 유저 정보 목록을 가져온다.
	 */
	public static void requestInvitationStates(final int eventId,
			final NZResultCallback<List<NZKakaoInvitationState>> callback) {
		// Callback overload for requestInvitationStates.
		AsyncTask<Object, Integer, NZResult<List<NZKakaoInvitationState>>> task = new AsyncTask<Object, Integer, NZResult<List<NZKakaoInvitationState>>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<List<NZKakaoInvitationState>> doInBackground(Object... params) {
				return requestInvitationStates(eventId);
			}

			@Override
			protected void onPostExecute(NZResult<List<NZKakaoInvitationState>> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	//////////////////////////////////////////////////////////////////////////////
	// NZTeltaRixAPI.requestInvitationSender
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * 나를 초대한 카카오 유저 정보를 가져온다.
	 */
	public static NZResult<NZKakaoInvitationSender> requestInvitationSender(final int eventId) {
		NZLog.d(TAG, "requestInvitationSender: " + eventId);

		NZResult<NZKakaoInvitationSender> requestResult = null;
		Stopwatch stopwatch = Stopwatch.start("NZTeltaRixAPI.requestInvitationSender");
		try {
			// Same two-callback pattern as requestInvitationStates, with eventId passed straight
			// to the SDK.
			final MutexLock<NZResult<InvitationSenderResponse>> requestLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					GameAPI.requestInvitationSender(new ResponseCallback<InvitationSenderResponse>() {
						
						@Override
						public void onSuccess(InvitationSenderResponse result) {
							NZResult<InvitationSenderResponse> requestResult = NZResult.getSuccessResult(result);
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onFailure(ErrorResult errorResult) {
							NZResult<InvitationSenderResponse> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
					}, eventId);
				}
			});
			// Waits for the sender response or an error.
			requestLock.lock();
			NZResult<InvitationSenderResponse> result = requestLock.getContent();
			if (result.isSuccess() == false) {
				requestResult = NZResult.getResult(result);
				return requestResult;
			}

			InvitationSenderResponse content = result.getContent();
			InvitationSender sender = content.getInvitationSender();
			
			NZKakaoInvitationSender kakaoSender = null;
			// No sender is not an error: the call succeeds with null content, so callers and the
			// broker handler must accept a null sender.
			if (sender == null) {
				requestResult = NZResult.getSuccessResult(kakaoSender);
				return requestResult;
			}
			
			// The sender's Kakao id is looked up through PlayerService as a one-element list in
			// decimal string form.
			String kakaoId = Long.toString(sender.getUserId());
			List<String> idpIds = Arrays.asList(kakaoId);
			NZResult<Map<String, Player>> playerResult = PlayerService.getListWithIdpId("kakao2", idpIds, null);
			if (playerResult.isSuccess() == false) {
				requestResult = NZResult.getResult(playerResult);
				return requestResult;
			}
			
			Map<String, Player> playerMap = playerResult.getContent();
			Player player = playerMap.get(kakaoId);
			// A sender who has no player gives 4002 instead of a result with a missing player id.
			if (player == null) {
				requestResult = NZResult.getResult(4002, "invitation sender's player id is not exist");
				return requestResult;
			}
			
			// The sender is returned together with the player id found for them.
			kakaoSender = new NZKakaoInvitationSender(sender, player.getPlayerId());
			requestResult = NZResult.getSuccessResult(kakaoSender);
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			requestResult = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), requestResult, stopwatch.getDurationMs());
		}

		return requestResult;
	}

	/**
	 * 나를 초대한 카카오 유저 정보를 가져온다.
	 */
	public static void requestInvitationSender(final int eventId,
			final NZResultCallback<NZKakaoInvitationSender> callback) {
		// Callback overload for requestInvitationSender.
		AsyncTask<Object, Integer, NZResult<NZKakaoInvitationSender>> task = new AsyncTask<Object, Integer, NZResult<NZKakaoInvitationSender>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<NZKakaoInvitationSender> doInBackground(Object... params) {
				return requestInvitationSender(eventId);
			}

			@Override
			protected void onPostExecute(NZResult<NZKakaoInvitationSender> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	//////////////////////////////////////////////////////////////////////////////
	// NZTeltaRixAPI.requestSendImageMessage
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * 친구에게 이미지 메시지를 전송한다.
	 */
	public static NZResult<Boolean> requestSendImageMessage(final NZKakaoFriendInfo kakaoFriendInfo, final String templateId,
			final Map<String, String> args, final Bitmap image) {
		NZResult<Boolean> requestResult = null;
		Stopwatch stopwatch = Stopwatch.start("NZTeltaRixAPI.requestSendImageMessage");
		try {
			// There is no null check before the lookup, so a null kakaoFriendInfo throws at
			// getUUID and is reported as 4001; an uncached UUID gives 9999.
			final FriendInfo friendInfo = friendInfoMap.get(kakaoFriendInfo.getUUID());
			if (friendInfo == null) {			
				requestResult = NZResult.getResult(9999, "friendInfo is not exist");
				return requestResult;
			}
			// A null bitmap gives 9999; the broker handler reaches this case when the image file
			// cannot be decoded.
			if (image == null) {			
				requestResult = NZResult.getResult(9999, "image is null");
				return requestResult;
			}
			if (args != null) {
				// Placeholder keys are added to args before the image message is sent.
				remakeArgs(args);
			}
			
			final MutexLock<NZResult<Boolean>> requestLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The bitmap is passed to the SDK along with the cached friend, template id
					// and args; the callback mapping matches the other message senders.
					GameAPI.requestSendImageMessage(new TalkResponseCallback<Boolean>() {
						
						@Override
						public void onSuccess(Boolean result) {
							NZResult<Boolean> requestResult = NZResult.getSuccessResult(result);
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onSessionClosed(ErrorResult errorResult) {
							NZResult<Boolean> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onNotSignedUp() {
							NZResult<Boolean> requestResult = NZResult.getResult(3002, "onNotSignedUp");
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onNotKakaoTalkUser() {
							NZResult<Boolean> requestResult = NZResult.getResult(4010, "onNotKakaoTalkUser");
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onFailure(ErrorResult errorResult) {
							NZResult<Boolean> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
					}, friendInfo, templateId, args, image);
				}
			});
			
			// Waits for the callback.
			requestLock.lock();
			NZResult<Boolean> result = requestLock.getContent();
			if (result.isSuccess() == false) {
				requestResult = NZResult.getResult(result);
				return requestResult;
			}
			
			// On success the SDK's Boolean is re-wrapped in a new success result; failures were
			// already returned above.
			requestResult = NZResult.getSuccessResult(result.getContent());
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			requestResult = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), requestResult, stopwatch.getDurationMs());
		}

		return requestResult;
	}

	/**
	 * 친구에게 이미지 메시지를 전송한다.
	 */
	public static void requestSendImageMessage(final NZKakaoFriendInfo kakaoFriendInfo, final String templateId,
			final Map<String, String> args, final Bitmap image, final NZResultCallback<Boolean> callback) {
		AsyncTask<Object, Integer, NZResult<Boolean>> task = new AsyncTask<Object, Integer, NZResult<Boolean>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<Boolean> doInBackground(Object... params) {
				return requestSendImageMessage(kakaoFriendInfo, templateId, args, image);
			}

			@Override
			protected void onPostExecute(NZResult<Boolean> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	//////////////////////////////////////////////////////////////////////////////
	// NZTeltaRixAPI.requestShowAgreementView
	//////////////////////////////////////////////////////////////////////////////
	public static NZResult<Void> requestShowAgreementView(final Activity activity) {
		// There is no callback overload for this method; it is reached only as a blocking call.
		NZResult<Void> requestResult = null;
		Stopwatch stopwatch = Stopwatch.start("NZTeltaRixAPI.requestShowAgreementView");
		try {
			NZLog.i(TAG, "requestShowAgreementView");

			// The SDK reports the agreement outcome as a string-to-string map, which the lock
			// carries back to this thread.
			final MutexLock<NZResult<Map<String, String>>> requestLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The agreement view is shown on the UI thread with the caller's activity, and
					// this thread waits at requestLock.lock until the view reports a result.
					GameAPI.requestShowAgreementView(activity, new ResponseCallback<Map<String,String>>() {
						
						@Override
						public void onSuccess(Map<String, String> result) {
							NZResult<Map<String, String>> requestResult = NZResult.getSuccessResult(result);
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
						
						@Override
						public void onFailure(ErrorResult errorResult) {
							NZResult<Map<String, String>> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							requestLock.setContent(requestResult);
							requestLock.unlock();
						}
					});
				}
			});
			
			requestLock.lock();
			NZResult<Map<String, String>> result = requestLock.getContent();
			NZLog.i(TAG, "requestShowAgreementView: " + result);
			// A failure is returned before any agreement data is shown or stored.
			if (result.isSuccess() == false) {
				requestResult = NZResult.getResult(result);
				return requestResult;
			}
			
			Map<String, String> agreementMap = result.getContent(); 
			NZLog.i(TAG, "agreementMap: " + agreementMap);
			// A null map still counts as success, but neither the toast nor the stored agreements
			// are touched.
			if (agreementMap != null) {
				// The push toast is shown from the map before the same map is serialized and
				// stored.
				AgreementManager.showPushToast(activity, agreementMap);
				
				// The map is stored as a JSON string produced by JSONValue.toJSONString, so
				// AgreementManager receives text rather than the map.
				String agreementsStr = JSONValue.toJSONString(agreementMap);
				AgreementManager.setAgreements(agreementsStr);
			}
			
			// Success carries no content; callers read stored agreements through AgreementManager
			// instead.
			requestResult = NZResult.getSuccessResult();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			requestResult = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), requestResult, stopwatch.getDurationMs());
		}

		return requestResult;
	}

	//////////////////////////////////////////////////////////////////////////////
	// NZTeltaRixAPI.requestCheckPlusFriend
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * PlusFriend 친구 관계를 확인한다. 
	 */
	public static NZResult<Boolean> requestCheckPlusFriend(final int plusFriendId) {
		NZLog.d(TAG, "requestCheckPlusFriend");

		NZResult<Boolean> requestResult = null;
		Stopwatch stopwatch = Stopwatch.start("NZTeltaRixAPI.requestCheckPlusFriend");
		try {
			// The lock carries a Boolean directly, because onSuccess pulls isFriend out of the SDK
			// response.
			final MutexLock<NZResult<Boolean>> resultLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// plusFriendId is passed to the SDK as given, with no check.
					GameAPI.requestCheckPlusFriend(new ResponseCallback<PlusFriendResponse>() {
						
						@Override
						public void onSuccess(PlusFriendResponse result) {
							NZResult<Boolean> resultData = NZResult.getSuccessResult(result.isFriend());
							resultLock.setContent(resultData);
							resultLock.unlock();
						}
						
						@Override
						public void onFailure(ErrorResult errorResult) {
							NZResult<Boolean> resultData = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							resultLock.setContent(resultData);
							resultLock.unlock();
						}
					}, plusFriendId);
				}
			});
			// Waits for the check result.
			resultLock.lock();

			NZResult<Boolean> result = resultLock.getContent();
			if (result.isSuccess() == false) {
				requestResult = NZResult.getResult(result);
				return requestResult;
			}
			
			// The stored Boolean is re-wrapped in a new success result.
			requestResult = NZResult.getSuccessResult(result.getContent());
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			requestResult = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), requestResult, stopwatch.getDurationMs());
		}

		return requestResult;
	}

	//////////////////////////////////////////////////////////////////////////////
	// NZTeltaRixAPI.requestAddPlusFriend
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * PlusFriend 친구 추가한다. 
	 */
	public static NZResult<Boolean> requestAddPlusFriend(final int plusFriendId) {
		NZLog.d(TAG, "requestAddPlusFriend");

		NZResult<Boolean> requestResult = null;
		Stopwatch stopwatch = Stopwatch.start("NZTeltaRixAPI.requestAddPlusFriend");
		try {
			// Same shape as requestCheckPlusFriend, but the SDK's onSuccess already delivers a
			// Boolean.
			final MutexLock<NZResult<Boolean>> resultLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The add request is posted to the UI thread and its outcome stored in the
					// lock.
					GameAPI.requestAddPlusFriend(new ResponseCallback<Boolean>() {
						
						@Override
						public void onSuccess(Boolean result) {
							NZResult<Boolean> resultData = NZResult.getSuccessResult(result);
							resultLock.setContent(resultData);
							resultLock.unlock();
						}
						
						@Override
						public void onFailure(ErrorResult errorResult) {
							NZResult<Boolean> resultData = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							resultLock.setContent(resultData);
							resultLock.unlock();
						}
					}, plusFriendId);
				}
			});
			// Waits for the add result.
			resultLock.lock();

			NZResult<Boolean> result = resultLock.getContent();
			if (result.isSuccess() == false) {
				requestResult = NZResult.getResult(result);
				return requestResult;
			}
			
			// The SDK's Boolean is returned unchanged in a success result.
			requestResult = NZResult.getSuccessResult(result.getContent());
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			requestResult = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), requestResult, stopwatch.getDurationMs());
		}

		return requestResult;
	}

	//////////////////////////////////////////////////////////////////////////////
	// GameAPI.startPayment
	//////////////////////////////////////////////////////////////////////////////
	public static NZResult<String> startPayment(final Activity activity, final String itemCode, final String developerPayload,
			final String phase, final Map<String, String> extraParams) {
		// Unlike the other blocking methods here, startPayment is not timed or written to the API
		// call log.
		NZResult<String> result = null;
		try {
			// The app key is read from the current SDK session on the calling thread and captured
			// for the payment action.
			String appKey = Session.getCurrentSession().getAppKey();
			// This lock is both the wait point and the token handed to NZAuthActivity.start and
			// finishActivity.
			MutexLock<NZResult<String>> resultLock = MutexLock.createLock();
			NZAuthActivity.NZActivityResultListener listener = new NZAuthActivity.NZActivityResultListener() {
				
				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					// Only request code 2001 is handled; results for any other request code are
					// ignored and do not release the lock.
					if (requestCode == 2001) {
						// Result code 86 is the success case, and the order token is read from the
						// "order_token" extra.
						if (resultCode == 86) {
							String orderToken = data.getStringExtra("order_token");
							NZResult<String> result = NZResult.getSuccessResult(orderToken);
							resultLock.setContent(result);
						} else {
							// Any other result code for request 2001 becomes the NZResult code
							// itself, with no message.
							NZResult<String> result = NZResult.getResult(resultCode);
							resultLock.setContent(result);
						}
						// unlock is inside the 2001 branch, so only the payment result releases
						// the waiting thread.
						resultLock.unlock();
					}
				}
			};
			NZAuthActivity.NZActivityAction action = new NZAuthActivity.NZActivityAction() {
				
				@Override
				public void onActivityAction(Activity activity) {
					// The payment screen is started from the activity NZAuthActivity supplies, not
					// from the caller's activity.
					GameAPI.startPaymentActivity(activity, appKey, itemCode, developerPayload, phase, null, extraParams);
				}
			};
			
			// The listener is registered before NZAuthActivity is started so that the payment
			// result cannot arrive before anything is listening for it.
			NZAuthActivity.addResultListener(listener);
			NZAuthActivity.start(activity, action, resultLock);
			// Waits until the listener has stored a result and unlocked.
			resultLock.lock();
			// NZAuthActivity is finished first, then the listener is removed, so later activity
			// results are no longer routed here.
			NZAuthActivity.finishActivity(resultLock);
			NZAuthActivity.removeResultListener(listener);
			
			result = resultLock.getContent();
			// If no result was stored, the call returns code 9001 instead of null.
			if (result == null) {
				result = NZResult.getResult(9001);
			}
		} catch (Exception e) {
			// Exceptions become 4001 with the exception text.
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
		}
		return result;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Adds every key again in its "${key}" placeholder form.
	private static void remakeArgs(final Map<String, String> args) {
		if (args == null) {
			return;
		}

		// The loop iterates over a copy because adding keys to args while iterating its own entry
		// set would throw ConcurrentModificationException; LinkedHashMap keeps the copy in the
		// caller's order.
		for (Map.Entry<String, String> entry : new LinkedHashMap<String, String>(args).entrySet()) {
			String originKey = entry.getKey();
			// Keys already starting with "${" are left alone, so a second call does not produce
			// "${${score}}". For {"score": "120"} one call adds "${score}" with value "120", keeps
			// "score", and ends with two entries. A null key would throw at startsWith.
			if (originKey.startsWith("${") == false) {
				String newKey = "${" + originKey + "}";
				args.put(newKey, entry.getValue());
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////
	private static void initInterfaceBrokerForGameShop() {
		// GameShopAPI.startPayment
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixShop.startPayment", new InterfaceBrokerHandler.InterfaceBroker() {
			// Payment handler: itemCode, developerPayload, phase and extraParams are cast from the
			// request and may be null if absent. The call blocks in startPayment until the payment
			// activity returns.
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				String itemCode = (String) request.getParameter("itemCode");
				String developerPayload = (String) request.getParameter("developerPayload");
				String phase = (String) request.getParameter("phase");
				@SuppressWarnings("unchecked")
				Map<String, String> extraParams = (Map<String, String>) request.getParameter("extraParams");
				NZResult<String> requestResult = startPayment(activity, itemCode, developerPayload, phase, extraParams);

				NZResult<?> result = null;
				// A failed payment is re-wrapped; a successful one returns a map whose only key,
				// orderToken, holds the token from the activity result.
				if (requestResult.isSuccess() == false) {
					result = NZResult.getResult(requestResult);
				} else {
					Map<String, Object> content = new LinkedHashMap<String, Object>();
					content.put("orderToken", requestResult.getContent());
					result = NZResult.getSuccessResult(content);
				}
				return result;
			}
		});

		// GameShopAPI.showPaymentList
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixShop.showPaymentList", new InterfaceBrokerHandler.InterfaceBroker() {
			// Starts the payment list screen and returns success at once, without waiting for that
			// screen to close.
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				GameAPI.startPaymentListActivity(activity);
				return NZResult.getSuccessResult();
			}
		});

		// GameShopAPI.loadUserOrderList
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixShop.loadUserOrderList", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// The date strings are passed through unchanged. offset and limit are read as
				// Number so any numeric type works (2.7 becomes 2); a missing value throws
				// NullPointerException, which this handler does not catch.
				String fromDate = (String) request.getParameter("fromDate");
				String toDate = (String) request.getParameter("toDate");
				int offset = ((Number) request.getParameter("offset")).intValue();
				int limit = ((Number) request.getParameter("limit")).intValue();

				// Same post-and-wait pattern as the blocking API methods, but inline in the
				// handler with no stopwatch or call log.
				final MutexLock<NZResult<UserOrderListResponse>> requestLock = MutexLock.createLock();
				UiThreadManager.runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						// The SDK takes offset and limit before fromDate and toDate, in the
						// reverse order from how they are read above.
						GameAPI.showUserOrderList(new ResponseCallback<UserOrderListResponse>() {					
							@Override
							public void onSuccess(UserOrderListResponse result) {
								NZResult<UserOrderListResponse> requestResult = NZResult.getSuccessResult(result);
								requestLock.setContent(requestResult);
								requestLock.unlock();
							}
							
							@Override
							public void onFailure(ErrorResult errorResult) {	
								NZResult<UserOrderListResponse> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
								requestLock.setContent(requestResult);
								requestLock.unlock();
							}
						}, offset, limit, fromDate, toDate);
					}
				});

				// Waits for the order list or an error.
				requestLock.lock();
				NZResult<UserOrderListResponse> requestResult = requestLock.getContent();

				NZResult<?> result = null;
				if (requestResult.isSuccess() == false) {
					result = NZResult.getResult(requestResult);
				} else {
					UserOrderListResponse response = requestResult.getContent();
					List<UserOrder> userOrderList = response.getUserOrderList();
					// Each UserOrder is flattened into a JSONObject with fixed keys and getter
					// values as returned; a null order list gives an empty array, not null.
					JSONArray orderArray = new JSONArray();
					if (userOrderList != null) {
						for (UserOrder userOrder : userOrderList) {
							JSONObject orderMap = new JSONObject();
							orderMap.put("tradeNo", userOrder.getTradeNo());
							orderMap.put("accountId", userOrder.getAccountId());
							orderMap.put("deviceType", userOrder.getDeviceType());
							orderMap.put("developerPayload", userOrder.getDeveloperPayload());
							orderMap.put("serviceUserId", userOrder.getServiceUserId());
							orderMap.put("date", userOrder.getDate());

							orderMap.put("orderId", userOrder.getOrderId());
							orderMap.put("orderStatus", userOrder.getOrderStatus());
							orderMap.put("orderAmount", userOrder.getOrderAmount());
							orderMap.put("cancelTime", userOrder.getCancelTime());
							orderMap.put("approvalTime", userOrder.getApprovalTime());

							orderMap.put("itemCode", userOrder.getItemCode());
							orderMap.put("itemName", userOrder.getItemName());
							orderMap.put("itemId", userOrder.getItemId());

							orderMap.put("gCenterAppId", userOrder.getGcenterAppId());
							orderMap.put("capriAppId", userOrder.getCapriAppId());
							orderMap.put("userId", userOrder.getUserId());
							orderMap.put("clientId", userOrder.getClientId());
							orderMap.put("payId", userOrder.getPayId());
							orderMap.put("orderToken", userOrder.getOrderToken());

							orderArray.add(orderMap);
						}
					}

					// The array is returned under the single key userOrderList.
					Map<String, Object> content = new LinkedHashMap<String, Object>();
					content.put("userOrderList", orderArray);
					result = NZResult.getSuccessResult(content);
				}
				return result;
			}
		});

		// GameShopAPI.loadCoinBalance
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixShop.loadCoinBalance", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// Coin balance takes no request parameters; the SDK call is posted to the UI
				// thread and this handler waits on the lock.
				final MutexLock<NZResult<CoinBalanceResponse>> requestLock = MutexLock.createLock();
				UiThreadManager.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						GameAPI.getCoinBalance(new ResponseCallback<CoinBalanceResponse>() {					
							@Override
							public void onSuccess(CoinBalanceResponse result) {
								NZResult<CoinBalanceResponse> requestResult = NZResult.getSuccessResult(result);
								requestLock.setContent(requestResult);
								requestLock.unlock();
							}
							@Override
							public void onFailure(ErrorResult errorResult) {
								NZResult<CoinBalanceResponse> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
								requestLock.setContent(requestResult);
								requestLock.unlock();
							}
						});
					}
				});
				// Waits for the balance or an error.
				requestLock.lock();
				NZResult<CoinBalanceResponse> requestResult = requestLock.getContent();

				NZResult<?> result = null;
				if (requestResult.isSuccess() == false) {
					result = NZResult.getResult(requestResult);
				} else {
					CoinBalanceResponse response = requestResult.getContent();
					CoinBalance coinBalance = response.getCoinBalance();
					// Six balance fields are copied into a JSONObject under fixed keys, and the
					// object is returned under coinBalance.
					JSONObject coinBalanceMap = new JSONObject();
					coinBalanceMap.put("amount", coinBalance.getAmount());
					coinBalanceMap.put("amountPaid", coinBalance.getAmountPaid());
					coinBalanceMap.put("amountBonus", coinBalance.getAmountBonus());
					coinBalanceMap.put("amountEvent", coinBalance.getAmountEvent());
					coinBalanceMap.put("toBeExpired", coinBalance.getToBeExpired());
					coinBalanceMap.put("checkExpireDay", coinBalance.getCheckExpireDay());

					Map<String, Object> content = new LinkedHashMap<String, Object>();
					content.put("coinBalance", coinBalanceMap);
					result = NZResult.getSuccessResult(content);
				}
				return result;
			}
		});
	}
	
	private static void initInterfaceBroker() {
		// Shop handlers are registered first, then the API handlers below; each handler adapts
		// request parameters to a blocking method and reshapes its result into a string-keyed map.
		initInterfaceBrokerForGameShop();
		
		// NZTeltaRixAPI.requestMe
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestMe", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// Runs the blocking requestMe on the broker's thread and returns the wrapped
				// profile under userProfile.
				NZResult<NZKakaoUserProfile> requestResult = NZTeltaRixAPI.requestMe();
				
				NZResult<?> result = null;
				if (requestResult.isSuccess() == false) {
					result = NZResult.getResult(requestResult);
				} else {
					NZKakaoUserProfile content = requestResult.getContent();
					Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
					valueMap.put("userProfile", content);
					result = NZResult.getSuccessResult(valueMap);
				}
				return result;
			}
		});

		// NZTeltaRixAPI.requestInvitableFriends
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestInvitableFriends", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// offset and limit must be numeric parameters; a missing one throws before the API
				// call, and invalid values are rejected inside requestInvitableFriends with 4000.
				int offset = ((Number) request.getParameter("offset")).intValue();
				int limit = ((Number) request.getParameter("limit")).intValue();
				NZResult<NZKakaoFriendsResponse> result = NZTeltaRixAPI.requestInvitableFriends(offset, limit);
				
				// On failure the API result is returned as is; on success the wrapper is split
				// into totalCount and friendInfoList entries.
				if (result.isSuccess()) {
					NZKakaoFriendsResponse content = result.getContent();
					Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
					valueMap.put("totalCount", content.getTotalCount());
					valueMap.put("friendInfoList", content.getFriendInfoList());
					return NZResult.getSuccessResult(valueMap);
				}
				return result;
			}
		});

		// NZTeltaRixAPI.requestRegisteredFriends
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestRegisteredFriends", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// Same parameter handling and result shape as the invitable-friends handler;
				// registered friends also carry player ids.
				int offset = ((Number) request.getParameter("offset")).intValue();
				int limit = ((Number) request.getParameter("limit")).intValue();
				NZResult<NZKakaoFriendsResponse> result = NZTeltaRixAPI.requestRegisteredFriends(offset, limit);
				
				if (result.isSuccess()) {
					NZKakaoFriendsResponse content = result.getContent();
					Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
					valueMap.put("totalCount", content.getTotalCount());
					valueMap.put("friendInfoList", content.getFriendInfoList());
					return NZResult.getSuccessResult(valueMap);
				}
				return result;
			}
		});

		// NZTeltaRixAPI.requestSendInviteMessage
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestSendInviteMessage", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// The friend arrives as a plain map and is rebuilt into NZKakaoFriendInfo; the
				// send method then uses only its UUID, so the friend must already be cached by a
				// list call.
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) request.getParameter("kakaoFriendInfo");
				NZKakaoFriendInfo kakaoFriendInfo = new NZKakaoFriendInfo(map);
				String templateId = (String) request.getParameter("templateId");
				@SuppressWarnings("unchecked")
				Map<String, String> args = (Map<String, String>) request.getParameter("args");
				// args is passed on as received, so remakeArgs adds its "${key}" entries to the
				// request's own map.
				NZResult<Boolean> result = NZTeltaRixAPI.requestSendInviteMessage(kakaoFriendInfo, templateId, args);
				
				// A success returns the SDK's Boolean under the key result; a failure is returned
				// unchanged.
				if (result.isSuccess()) {
					Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
					valueMap.put("result", result.getContent());
					return NZResult.getSuccessResult(valueMap);
				}
				return result;
			}
		});

		// NZTeltaRixAPI.requestSendNewInviteMessage
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestSendNewInviteMessage", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// Same as the requestSendInviteMessage handler but routed to
				// requestSendNewInviteMessage.
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) request.getParameter("kakaoFriendInfo");
				NZKakaoFriendInfo kakaoFriendInfo = new NZKakaoFriendInfo(map);
				String templateId = (String) request.getParameter("templateId");
				@SuppressWarnings("unchecked")
				Map<String, String> args = (Map<String, String>) request.getParameter("args");
				NZResult<Boolean> result = NZTeltaRixAPI.requestSendNewInviteMessage(kakaoFriendInfo, templateId, args);
				
				if (result.isSuccess()) {
					Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
					valueMap.put("result", result.getContent());
					return NZResult.getSuccessResult(valueMap);
				}
				return result;
			}
		});

		// NZTeltaRixAPI.requestSendGameMessage
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestSendGameMessage", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// Game message handler; the friend map is rebuilt the same way and must match a
				// cached UUID.
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) request.getParameter("kakaoFriendInfo");
				NZKakaoFriendInfo kakaoFriendInfo = new NZKakaoFriendInfo(map);
				String templateId = (String) request.getParameter("templateId");
				@SuppressWarnings("unchecked")
				Map<String, String> args = (Map<String, String>) request.getParameter("args");
				NZResult<Boolean> result = NZTeltaRixAPI.requestSendGameMessage(kakaoFriendInfo, templateId, args);
				
				if (result.isSuccess()) {
					Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
					valueMap.put("result", result.getContent());
					return NZResult.getSuccessResult(valueMap);
				}
				return result;
			}
		});

		// NZTeltaRixAPI.requestSendNewGameMessage
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestSendNewGameMessage", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// Same as the game message handler but calls requestSendNewGameMessage.
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) request.getParameter("kakaoFriendInfo");
				NZKakaoFriendInfo kakaoFriendInfo = new NZKakaoFriendInfo(map);
				String templateId = (String) request.getParameter("templateId");
				@SuppressWarnings("unchecked")
				Map<String, String> args = (Map<String, String>) request.getParameter("args");
				NZResult<Boolean> result = NZTeltaRixAPI.requestSendNewGameMessage(kakaoFriendInfo, templateId, args);
				
				if (result.isSuccess()) {
					Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
					valueMap.put("result", result.getContent());
					return NZResult.getSuccessResult(valueMap);
				}
				return result;
			}
		});

		// NZTeltaRixAPI.requestMultiChatList
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestMultiChatList", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// Numeric offset and limit are read and passed to requestMultiChatList; a success
				// returns totalCount and chatInfoList, which also leaves the chats cached for the
				// send handlers below.
				int offset = ((Number) request.getParameter("offset")).intValue();
				int limit = ((Number) request.getParameter("limit")).intValue();
				NZResult<NZKakaoChatListResponse> result = NZTeltaRixAPI.requestMultiChatList(offset, limit);

				NZResult<?> requestResult = null;
				if (result.isSuccess() == false) {
					requestResult = NZResult.getResult(result);
				} else {
					NZKakaoChatListResponse content = result.getContent();
					Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
					valueMap.put("totalCount", content.getTotalCount());
					valueMap.put("chatInfoList", content.getChatInfoList());
					requestResult = NZResult.getSuccessResult(valueMap);
				}
				return requestResult;
			}
		});

		// NZTeltaRixAPI.requestSendMultiChatMessage
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestSendMultiChatMessage", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// The chat arrives as a map and is rebuilt into NZKakaoChatInfo; only its chat id
				// is used to find the cached ChatInfo.
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) request.getParameter("kakaoChatInfo");
				NZKakaoChatInfo kakaoChatInfo = new NZKakaoChatInfo(map);
				String templateId = (String) request.getParameter("templateId");
				@SuppressWarnings("unchecked")
				Map<String, String> args = (Map<String, String>) request.getParameter("args");
				NZResult<Boolean> result = NZTeltaRixAPI.requestSendMultiChatMessage(kakaoChatInfo, templateId, args);

				NZResult<?> requestResult = null;
				if (result.isSuccess() == false) {
					requestResult = NZResult.getResult(result);
				} else {
					Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
					valueMap.put("result", result.getContent());
					requestResult = NZResult.getSuccessResult(valueMap);
				}
				return requestResult;
			}
		});

		// NZTeltaRixAPI.requestSendNewMultiChatMessage
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestSendNewMultiChatMessage", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// Same as the multi-chat handler above, routed to requestSendNewMultiChatMessage.
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) request.getParameter("kakaoChatInfo");
				NZKakaoChatInfo kakaoChatInfo = new NZKakaoChatInfo(map);
				String templateId = (String) request.getParameter("templateId");
				@SuppressWarnings("unchecked")
				Map<String, String> args = (Map<String, String>) request.getParameter("args");
				NZResult<Boolean> result = NZTeltaRixAPI.requestSendNewMultiChatMessage(kakaoChatInfo, templateId, args);

				NZResult<?> requestResult = null;
				if (result.isSuccess() == false) {
					requestResult = NZResult.getResult(result);
				} else {
					Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
					valueMap.put("result", result.getContent());
					requestResult = NZResult.getSuccessResult(valueMap);
				}
				return requestResult;
			}
		});

		// NZTeltaRixAPI.showMessageBlockDialog
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.showMessageBlockDialog", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {		
				// The broker supplies the activity that hosts the dialog; the returned Boolean is
				// the message-blocked flag read after the dialog.
				NZResult<Boolean> requestResult = NZTeltaRixAPI.showMessageBlockDialog(activity);
				
				NZResult<?> result = null;
				if (requestResult.isSuccess() == false) {
					result = NZResult.getResult(requestResult);
				} else {
					Boolean content = requestResult.getContent();
					Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
					valueMap.put("result", content);
					result = NZResult.getSuccessResult(valueMap);
				}
				return result;
			}
		});

		// NZTeltaRixAPI.requestTalkProfile
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestTalkProfile", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {		
				// The wrapped talk profile is returned under the key result, not under a
				// profile-named key as in the requestMe handler.
				NZResult<NZKakaoTalkProfile> requestResult = NZTeltaRixAPI.requestTalkProfile();
				
				NZResult<?> result = null;
				if (requestResult.isSuccess() == false) {
					result = NZResult.getResult(requestResult);
				} else {
					NZKakaoTalkProfile content = requestResult.getContent();
					Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
					valueMap.put("result", content);
					result = NZResult.getSuccessResult(valueMap);
				}
				return result;
			}
		});

		// NZTeltaRixAPI.requestInvitationStates
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestInvitationStates", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {	
				// eventId must be numeric; a missing value throws before the API call.
				int eventId = ((Number) request.getParameter("eventId")).intValue();

				NZResult<List<NZKakaoInvitationState>> requestResult = NZTeltaRixAPI.requestInvitationStates(eventId);
				
				NZResult<?> result = null;
				if (requestResult.isSuccess() == false) {
					result = NZResult.getResult(requestResult);
				} else {
					List<NZKakaoInvitationState> content = requestResult.getContent();
					Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
					// The filtered list of states with player ids is returned under
					// invitationStates; it can be empty but is never null on success.
					valueMap.put("invitationStates", content);
					result = NZResult.getSuccessResult(valueMap);
				}
				return result;
			}
		});

		// NZTeltaRixAPI.requestInvitationSender
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestInvitationSender", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// eventId is read the same way as in the states handler.
				int eventId = ((Number) request.getParameter("eventId")).intValue();
				
				NZResult<NZKakaoInvitationSender> requestResult = NZTeltaRixAPI.requestInvitationSender(eventId);
				
				NZResult<?> result = null;
				if (requestResult.isSuccess() == false) {
					result = NZResult.getResult(requestResult);
				} else {
					NZKakaoInvitationSender content = requestResult.getContent();
					Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
					// A null sender is a success, so invitationSender can map to null.
					valueMap.put("invitationSender", content);
					result = NZResult.getSuccessResult(valueMap);
				}
				return result;
			}
		});

		// NZTeltaRixAPI.requestRecommendedInvitableFriends
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestRecommendedInvitableFriends", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// Same parameters as the other list handlers, but the friend list is returned
				// under recommendedInvitableFriends instead of friendInfoList.
				int offset = ((Number) request.getParameter("offset")).intValue();
				int limit = ((Number) request.getParameter("limit")).intValue();
				NZResult<NZKakaoFriendsResponse> result = NZTeltaRixAPI.requestRecommendedInvitableFriends(offset, limit);

				NZResult<?> requestResult = null;
				if (result.isSuccess() == false) {
					requestResult = NZResult.getResult(result);
				} else {
					NZKakaoFriendsResponse content = result.getContent();
					Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
					valueMap.put("totalCount", content.getTotalCount());
					valueMap.put("recommendedInvitableFriends", content.getFriendInfoList());
					requestResult = NZResult.getSuccessResult(valueMap);
				}
				return requestResult;
			}
		});
		
		// NZTeltaRixAPI.requestSendRecommendedInviteMessage
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestSendRecommendedInviteMessage", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// The rebuilt friend must have been returned by
				// requestRecommendedInvitableFriends, because the lookup uses
				// extendedFriendInfoMap.
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) request.getParameter("kakaoFriendInfo");
				NZKakaoFriendInfo kakaoFriendInfo = new NZKakaoFriendInfo(map);
				String templateId = (String) request.getParameter("templateId");
				@SuppressWarnings("unchecked")
				Map<String, String> args = (Map<String, String>) request.getParameter("args");
				NZResult<Boolean> result = requestSendRecommendedInviteMessage(kakaoFriendInfo, templateId, args);

				NZResult<?> requestResult = null;
				if (result.isSuccess() == false) {
					requestResult = NZResult.getResult(result);
				} else {
					Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
					valueMap.put("result", result.getContent());
					requestResult = NZResult.getSuccessResult(valueMap);
				}
				return requestResult;
			}
		});

		// NZTeltaRixAPI.requestSendNewRecommendedInviteMessage
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestSendNewRecommendedInviteMessage", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// Same as the handler above, routed to requestSendNewRecommendedInviteMessage.
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) request.getParameter("kakaoFriendInfo");
				NZKakaoFriendInfo kakaoFriendInfo = new NZKakaoFriendInfo(map);
				String templateId = (String) request.getParameter("templateId");
				@SuppressWarnings("unchecked")
				Map<String, String> args = (Map<String, String>) request.getParameter("args");
				NZResult<Boolean> result = requestSendNewRecommendedInviteMessage(kakaoFriendInfo, templateId, args);

				NZResult<?> requestResult = null;
				if (result.isSuccess() == false) {
					requestResult = NZResult.getResult(result);
				} else {
					Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
					valueMap.put("result", result.getContent());
					requestResult = NZResult.getSuccessResult(valueMap);
				}
				return requestResult;
			}
		});
		
		// NZTeltaRixAPI.requestInvitationEventList
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestInvitationEventList", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// This request has no blocking method of its own; the handler posts the SDK call
				// and waits on the lock inline, without a stopwatch or call log.
				final MutexLock<NZResult<InvitationEventListResponse>> requestLock = MutexLock.createLock();
				UiThreadManager.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						GameAPI.requestInvitationEventList(new ResponseCallback<InvitationEventListResponse>() {				
							@Override
							public void onSuccess(InvitationEventListResponse result) {
								NZResult<InvitationEventListResponse> requestResult = NZResult.getSuccessResult(result);
								requestLock.setContent(requestResult);
								requestLock.unlock();
							}
							
							@Override
							public void onFailure(ErrorResult errorResult) {
								NZResult<InvitationEventListResponse> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
								requestLock.setContent(requestResult);
								requestLock.unlock();
							}
						});
					}
				});
				// Waits for the event list or an error.
				requestLock.lock();
				NZResult<InvitationEventListResponse> requestResult = requestLock.getContent();
				NZLog.d(TAG, "requestResult: " + requestResult);
				
				NZResult<?> result = null;
				if (requestResult.isSuccess() == false) {
					result = NZResult.getResult(requestResult);
				} else {
					InvitationEventListResponse response = requestResult.getContent();
					NZLog.d(TAG, "InvitationEventListResponse: " + response);
					// A null response or a null event list both give success with null content
					// rather than an empty list.
					if (response == null) {
						result = NZResult.getSuccessResult(null);
					} else {
						List<InvitationEvent> invitationEventList = response.getInvitationEventList();
						NZLog.d(TAG, "invitationEventList: " + invitationEventList);
						if (invitationEventList == null) {
							result = NZResult.getSuccessResult(null);
						} else {
							List<JSONObject> list = new ArrayList<JSONObject>();
							// getObject returns null only for a null event, and those entries are
							// skipped, so the returned list can be shorter than the SDK list.
							for (InvitationEvent invitationEvent : invitationEventList) {
								JSONObject obj = getObject(invitationEvent);
								if (obj != null) {
									list.add(obj);
								}
							}
							
							Map<String, Object> content = new LinkedHashMap<String, Object>();
							content.put("invitationEventList", list);
							result = NZResult.getSuccessResult(content);
						}
					}
				}
				return result;
			}
		});

		// NZTeltaRixAPI.requestInvitationEvent
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestInvitationEvent", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {	
				// The event id parameter must be numeric; a missing value throws before anything
				// is posted.
				int id = ((Number) request.getParameter("id")).intValue();
				
				final MutexLock<NZResult<InvitationEventResponse>> requestLock = MutexLock.createLock();
				UiThreadManager.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						GameAPI.requestInvitationEvent(new ResponseCallback<InvitationEventResponse>() {				
							@Override
							public void onSuccess(InvitationEventResponse result) {
								NZResult<InvitationEventResponse> requestResult = NZResult.getSuccessResult(result);
								requestLock.setContent(requestResult);
								requestLock.unlock();
							}
							
							@Override
							public void onFailure(ErrorResult errorResult) {
								NZResult<InvitationEventResponse> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
								requestLock.setContent(requestResult);
								requestLock.unlock();
							}
						}, id);
					}
				});
				// Waits for the single event or an error.
				requestLock.lock();
				NZResult<InvitationEventResponse> requestResult = requestLock.getContent();
				NZLog.d(TAG, "requestResult: " + requestResult);
				
				NZResult<?> result = null;
				if (requestResult.isSuccess() == false) {
					result = NZResult.getResult(requestResult);
				} else {
					InvitationEventResponse response = requestResult.getContent();
					NZLog.d(TAG, "InvitationEventResponse: " + response);
					if (response == null) {
						result = NZResult.getSuccessResult(null);
					} else {
						InvitationEvent invitationEvent = response.getInvitationEvent();
						NZLog.d(TAG, "invitationEvent: " + invitationEvent);
						// As in the list handler, a missing response or event gives success with
						// null content.
						if (invitationEvent == null) {
							result = NZResult.getSuccessResult(null);
						} else {
							// The single event is flattened with getObject and returned under
							// invitationEvent.
							JSONObject obj = getObject(invitationEvent);
							Map<String, Object> content = new LinkedHashMap<String, Object>();
							content.put("invitationEvent", obj);
							result = NZResult.getSuccessResult(content);
						}
					}
				}
				return result;
			}
		});
		
		// NZTeltaRixAPI.requestSendImageMessage
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestSendImageMessage", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) request.getParameter("kakaoFriendInfo");
				NZKakaoFriendInfo kakaoFriendInfo = new NZKakaoFriendInfo(map);
				String templateId = (String) request.getParameter("templateId");
				@SuppressWarnings("unchecked")
				Map<String, String> args = (Map<String, String>) request.getParameter("args");
				// The image comes in as a file path; a null or empty path gives 9999 before any
				// decoding.
				String imagePath = (String) request.getParameter("imagePath");
				NZLog.i(TAG, "imagePath: " + imagePath);
				NZResult<?> requestResult = null;
				if (TextUtils.isEmpty(imagePath)) {
					requestResult = NZResult.getResult(9999, "imagePath is null: " + imagePath);
					return requestResult;
				}
				
				// ARGB_8888 is requested for the decoded bitmap. BitmapFactory.decodeFile returns
				// null for a file it cannot read or decode, and requestSendImageMessage then
				// answers 9999 "image is null".
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
				NZLog.i(TAG, "bitmap: " + bitmap);
				NZResult<Boolean> result = requestSendImageMessage(kakaoFriendInfo, templateId, args, bitmap);

				// A failure is re-wrapped; a success returns the SDK's Boolean under result.
				if (result.isSuccess() == false) {
					requestResult = NZResult.getResult(result);
				} else {
					Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
					valueMap.put("result", result.getContent());
					requestResult = NZResult.getSuccessResult(valueMap);
				}
				return requestResult;
			}
		});
		
		// NZTeltaRixAPI.requestGameImageUpload
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestGameImageUpload", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				NZResult<?> result = null;
				try {
					// The whole handler is inside try, so unlike most handlers here a bad
					// parameter or SDK exception becomes 4001 instead of propagating.
					String imagePath = (String) request.getParameter("imagePath");
					NZLog.i(TAG, "imagePath: " + imagePath);
					if (TextUtils.isEmpty(imagePath)) {
						result = NZResult.getResult(9999, "imagePath is null: " + imagePath);
						return result;
					}
					
					File imageFile = new File(imagePath);
					NZLog.i(TAG, "file: " + imageFile);
					// The upload is called directly on the broker's thread and returns its
					// response without any callback or UI-thread post.
					GameImageResponse response = GameAPI.requestGameImageUpload(imageFile);
					String imageUrl = response.getImageUrl();
					// A null or empty image URL in the response gives 9999; otherwise the URL is
					// returned under imageUrl.
					if (TextUtils.isEmpty(imageUrl)) {
						result = NZResult.getResult(9999, "image url is null");
						return result;
					}
					
					Map<String, Object> content = new LinkedHashMap<String, Object>();
					content.put("imageUrl", imageUrl);
					result = NZResult.getSuccessResult(content);
				}  catch (Exception e) { 
					NZLog.e(TAG, e.toString(), e);
					result = NZResult.getResult(4001, e.toString());
				}
				
				return result;
			}
		});
		
		// NZTeltaRixAPI.requestCheckPlusFriend
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestCheckPlusFriend", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// plusFriendId must be numeric; intValue truncates a fractional value.
				int plusFriendId = ((Number) request.getParameter("plusFriendId")).intValue();
				NZResult<Boolean> requestResult = NZTeltaRixAPI.requestCheckPlusFriend(plusFriendId);
				
				NZResult<?> result = null;
				if (requestResult.isSuccess() == false) {
					result = NZResult.getResult(requestResult);
				} else {
					Boolean isFriend = requestResult.getContent();
					Map<String, Object> content = new LinkedHashMap<String, Object>();
					// The friendship flag is returned under isFriend.
					content.put("isFriend", isFriend);
					result = NZResult.getSuccessResult(content);
				}
				return result;
			}
		});

		// NZTeltaRixAPI.requestAddPlusFriend
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixAPI.requestAddPlusFriend", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// Same parameter handling as the check handler.
				int plusFriendId = ((Number) request.getParameter("plusFriendId")).intValue();
				NZResult<Boolean> requestResult = NZTeltaRixAPI.requestAddPlusFriend(plusFriendId);
				
				NZResult<?> result = null;
				if (requestResult.isSuccess() == false) {
					result = NZResult.getResult(requestResult);
				} else {
					Boolean isFriend = requestResult.getContent();
					Map<String, Object> content = new LinkedHashMap<String, Object>();
					// The add call's Boolean is returned under isFriend, the same key the check
					// handler uses, so a caller reads both results the same way.
					content.put("isFriend", isFriend);
					result = NZResult.getSuccessResult(content);
				}
				return result;
			}
		});
	}
	
	/**
	 * Flattens an InvitationEvent into a JSONObject with nine fixed keys and getter values as
	 * returned; a null event gives null, which the list handler relies on to skip entries.
	 */
	private static JSONObject getObject(final InvitationEvent invitationEvent) {
		NZLog.d(TAG, "getObject: " + invitationEvent);
		
		JSONObject invitationEventObj = new JSONObject();
		if (invitationEvent == null) {
			invitationEventObj = null;
		} else {
			invitationEventObj.put("id", invitationEvent.getId());
			invitationEventObj.put("enabled", invitationEvent.getEnabled());
			invitationEventObj.put("startsAt", invitationEvent.getStartsAt());
			invitationEventObj.put("endsAt", invitationEvent.getEndsAt());

			invitationEventObj.put("maxSenderRewardsCount", invitationEvent.getMaxSenderRewardsCount());
			invitationEventObj.put("senderReward", invitationEvent.getSenderReward());

			invitationEventObj.put("receiverReward", invitationEvent.getReceiverReward());
			invitationEventObj.put("invitationUrl", invitationEvent.getInvitationUrl());
			invitationEventObj.put("totalReceiversCount", invitationEvent.getTotalReceiversCount());
		}
		return invitationEventObj;
	}
}
