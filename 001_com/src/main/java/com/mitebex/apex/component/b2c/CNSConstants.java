/*
 * Shared string keys for request parameters and attributes, such as mode, status, node id,
 * callback URL and provider name. It also holds the xM API paths for vendor responses and
 * responses.
 */
package com.mitebex.apex.component.b2c;

public interface CNSConstants {

  String MODE = "mode";

  String MODE_DELIVERY_STATUS = "modedeliverystatus";

  String MODE_RESPONSE = "moderesponse";
  String MODE_STATUS = "modestatus";

  String NTFN_STATUS = "notificationStatus";

  String NODE_ID = "nodeId";

  String IS_SMS_RESPONSE = "issmsresponse";

  String IS_SMS_BOUNCED = "issmsbounced";
  String CALLBACK_URL = "callbackurl";
  String STATUS = "status";
  String ERROR = "error";
  String PROVIDER = "providername";

  /**
   * Relative paths, to be joined onto a base URL by the caller.
   */
  String XM_VENDOR_RESPONSES_PATH = "/api/xm/1/vendor-responses";

  String XM_RESPONSES_PATH = "/api/xm/1/responses";

}
