package com.welrador.zinny.player;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.core.HttpService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Platform requests about other players.
 */
public class PlayerService {
    private static final String TAG = "PlayerService";

    /**
     * The players of the given idp accounts, keyed by idp id. An account with no player is not in
     * the map. fields names the player fields to answer (null: the default ones).
     */
    @SuppressWarnings("unchecked")
    public static NZResult<Map<String, Player>> getListWithIdpId(String idpCode, List<String> idpIds, List<String> fields) {
        NZLog.d(TAG, "getListWithIdpId: " + idpCode + " : " + idpIds);

        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("idpCode", idpCode);
        body.put("idpIds", idpIds);
        if (fields != null) {
            body.put("fields", fields);
        }

        NZResult<Map<String, Object>> result = HttpService.request("player://v2/player/getListWithIdpId", body);
        if (!result.isSuccess()) {
            return NZResult.getResult(result);
        }

        Map<String, Player> players = new LinkedHashMap<String, Player>();
        if (result.getContent() != null) {
            for (Map.Entry<String, Object> entry : result.getContent().entrySet()) {
                players.put(entry.getKey(), new Player((Map<String, Object>) entry.getValue()));
            }
        }
        return NZResult.getSuccessResult(players);
    }
}
