/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.constants;

/** Message type codes and their names. */
public class MessageConstants {
	public static final int HELLO_MESSAGE = 1;
	public static final int BYE_MESSAGE = 2;
	public static final int PROBE_MESSAGE = 3;
	public static final int PROBE_MATCHES_MESSAGE = 4;
	public static final int RESOLVE_MESSAGE = 5;
	public static final int RESOLVE_MATCHES_MESSAGE = 6;
	public static final int GET_MESSAGE = 101;
	public static final int GET_RESPONSE_MESSAGE = 102;
	public static final int GET_METADATA_MESSAGE = 201;
	public static final int GET_METADATA_RESPONSE_MESSAGE = 202;
	public static final int SUBSCRIBE_MESSAGE = 301;
	public static final int SUBSCRIBE_RESPONSE_MESSAGE = 302;
	public static final int UNSUBSCRIBE_MESSAGE = 303;
	public static final int UNSUBSCRIBE_RESPONSE_MESSAGE = 304;
	public static final int RENEW_MESSAGE = 305;
	public static final int RENEW_RESPONSE_MESSAGE = 306;
	public static final int GET_STATUS_MESSAGE = 307;
	public static final int GET_STATUS_RESPONSE_MESSAGE = 308;
	public static final int SUBSCRIPTION_END_MESSAGE = 309;
	public static final int INVOKE_MESSAGE = 400;
	public static final int FAULT_MESSAGE = 500;

	public static String getMessageNameForType(int type) {
		switch (type) {
		case HELLO_MESSAGE: return "Hello";
		case BYE_MESSAGE: return "Bye";
		case PROBE_MESSAGE: return "Probe";
		case PROBE_MATCHES_MESSAGE: return "ProbeMatches";
		case RESOLVE_MESSAGE: return "Resolve";
		case RESOLVE_MATCHES_MESSAGE: return "ResolveMatches";
		case GET_MESSAGE: return "Get";
		case GET_RESPONSE_MESSAGE: return "GetResponse";
		case GET_METADATA_MESSAGE: return "GetMetadata";
		case GET_METADATA_RESPONSE_MESSAGE: return "GetMetadataResponse";
		case SUBSCRIBE_MESSAGE: return "Subscribe";
		case SUBSCRIBE_RESPONSE_MESSAGE: return "SubscribeResponse";
		case UNSUBSCRIBE_MESSAGE: return "Unsubscribe";
		case UNSUBSCRIBE_RESPONSE_MESSAGE: return "UnsubscribeResponse";
		case RENEW_MESSAGE: return "Renew";
		case RENEW_RESPONSE_MESSAGE: return "RenewResponse";
		case GET_STATUS_MESSAGE: return "GetStatus";
		case GET_STATUS_RESPONSE_MESSAGE: return "GetStatusResponse";
		case SUBSCRIPTION_END_MESSAGE: return "SubscriptionEnd";
		case INVOKE_MESSAGE: return "Invoke";
		case FAULT_MESSAGE: return "Fault";
		default: return "Invalid";
		}
	}
}
