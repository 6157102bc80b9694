/*
 * Gson deserializer that fills one OAuthCredsValidationResult from a JSON object. It reads the
 * token fields and the error fields (code, reason, message, requestId) into the same result. Each
 * key is looked up on its own, so a body with only token fields or only error fields still
 * deserializes. The fields it lacks arrive as null elements.
 */
package com.quabelor.reb.services.integrations;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.quabelor.reb.helper.NullUtil;

import java.lang.reflect.Type;

public class OAuthCredsValidationResultDeserializer implements JsonDeserializer<OAuthCredsValidationResult> {

    /**
     * These are exact JSON member names. JsonObject.get matches them literally, so ".issued" and
     * "as:client_id" are single keys with a leading dot or a colon, not paths.
     */
    public String ACCESS_TOKEN = "access_token";
    public String TOKEN_TYPE = "token_type";
    public String REFRESH_TOKEN = "refresh_token";
    public String EXPIRES_IN = "expires_in";
    public String CLIENT_ID = "as:client_id";
    public String USERNAME = "username";
    public String ISSUED = ".issued";
    public String EXPIRES = ".expires";
    public String CODE = "code";
    public String REASON = "reason";
    public String MESSAGE = "message";
    public String REQUESTID = "requestId";

    @Override
    public OAuthCredsValidationResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
        OAuthCredsValidationResult result = new OAuthCredsValidationResult();

        // getAsJsonObject throws IllegalStateException if the root is an array, a primitive or
        // JSON null, so only object bodies get past this line.
        JsonObject resultObj = json.getAsJsonObject();

        // Gson returns null when deserializing a null element, so a missing key reaches
        // NullUtil.nullCleanString as null.
        String accessToken = NullUtil.nullCleanString((String) context.deserialize(resultObj.get(ACCESS_TOKEN),
            String.class));
        result.setAccessToken(accessToken);
        String tokenType = NullUtil.nullCleanString((String) context.deserialize(resultObj.get(TOKEN_TYPE),
            String.class));
        result.setTokenType(tokenType);
        String refreshToken = NullUtil.nullCleanString((String) context.deserialize(resultObj.get(REFRESH_TOKEN),
            String.class));
        result.setRefreshToken(refreshToken);
        // expires_in goes through Gson's Long handling, so 3600 becomes 3600L, a missing key stays
        // null and a non-numeric value throws JsonSyntaxException.
        Long expires_in = (Long) context.deserialize(resultObj.get(EXPIRES_IN), Long.class);
        result.setExpiresIn(expires_in);
        String clientId = NullUtil.nullCleanString((String) context.deserialize(resultObj.get(CLIENT_ID), String.class));
        result.setClientId(clientId);
        String username = NullUtil.nullCleanString((String) context.deserialize(resultObj.get(USERNAME), String.class));
        result.setUsername(username);
        String issued = NullUtil.nullCleanString((String) context.deserialize(resultObj.get(ISSUED), String.class));
        result.setIssued(issued);
        String expires = NullUtil.nullCleanString((String) context.deserialize(resultObj.get(EXPIRES), String.class));
        result.setExpires(expires);

        // code is read as an Integer, so a value outside int range fails to parse, where
        // expires_in, read as a Long, would not.
        Integer code = (Integer) context.deserialize(resultObj.get(CODE), Integer.class);
        result.setCode(code);
        String reason = NullUtil.nullCleanString((String) context.deserialize(resultObj.get(REASON), String.class));
        result.setReason(reason);
        String message = NullUtil.nullCleanString((String) context.deserialize(resultObj.get(MESSAGE), String.class));
        result.setMessage(message);
        String requestId = NullUtil.nullCleanString((String) context.deserialize(resultObj.get(REQUESTID), String.class));
        result.setRequestId(requestId);

        return result;
    }
}
